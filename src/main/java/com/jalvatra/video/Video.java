/*
 * Owns the one video sender and receiver pair and declares the native codec entry points they
 * call. Loading the class runs the static block, which binds those natives. On ARMv7 or later
 * without NEON it copies the armeabi build out of the APK into the app data directory and loads it
 * by path; otherwise it loads the "video" library by name.
 */
package com.jalvatra.video;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.util.CpuInfo;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.util.Log2;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

public class Video {

	private static Video instance = null;

	private VideoSender sender = new VideoSender();
	private VideoReceiver receiver = new VideoReceiver();

	private Video() {
	}

	/**
	 * Synchronizing on the class makes concurrent first calls share one instance.
	 */
	public static final Video getInstance() {
		synchronized (Video.class) {
			if (instance == null)
				instance = new Video();
		}

		return instance;
	}

	public final VideoSender getSender() {
		return sender;
	}

	public final VideoReceiver getReceiver() {
		return receiver;
	}

	static {
		Log2.check();

		final CpuInfo info = DeviceInfo.getCpuInfo();

		if (info.armVersion >= 7 && !info.hasNeon) {
			Log2.logDebug("Video: ARMv" + info.armVersion + " without NEON!");
			extractNativeLib();
		}
		else {
			System.loadLibrary("video");
		}
	}

	private static void extractNativeLib() {
		try {
			final Context appContext = VippieApplication.getAppContext();
			final PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			final String appDataDir = pi.applicationInfo.dataDir;
			final String fullLibPath = appDataDir + "/libvideo.so";

			ZipFile zipfile;

			try {
				// If the APK cannot be opened as a zip, the method returns without loading
				// anything, leaving the natives unbound.
				zipfile = new ZipFile(pi.applicationInfo.sourceDir);
			}
			catch (Exception e) { // NOSONAR
				Log2.inspect();
				return;
			}

			InputStream is = zipfile.getInputStream(zipfile.getEntry("lib/armeabi/libvideo.so"));
			OutputStream os = new FileOutputStream(fullLibPath);

			byte[] buffer = new byte[8092];

			int count;
			// read returns -1 at end of stream, which ends the copy; FileOutputStream replaces any
			// earlier copy at this path.
			while ((count = is.read(buffer)) > 0)
				os.write(buffer, 0, count);

			os.flush();
			os.close();
			is.close();

			zipfile.close();

			// System.load needs an absolute path, which is why the copied file's full path is
			// used.
			System.load(fullLibPath);
		}
		catch (Exception e) { // NOSONAR
			Log2.inspect();
		}
	}

	protected static final native int receiverInit(int codec);

	protected static final native void receiverStop();

	protected static final native void receiverFree();

	protected static final native int receiverGetWidth();

	protected static final native int receiverGetHeight();

	protected static final native int readFrame(int[] buf, boolean autoAdjust);

	/** Video sender native method */
	protected static final native int senderInit(
			String serverAddr,
			int serverPort,
			int localWidth,
			int localHeight,
			int localFrameRate,
			int localCodecId,
			int localBitRate,
			int payloadType,
			boolean autoAdjust,
			int deviceOrientation
	);
	protected static final native void senderFree();
	protected static final native int writeFrame(byte[] data, int length);
}
