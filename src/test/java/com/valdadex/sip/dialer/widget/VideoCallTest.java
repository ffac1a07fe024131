/*
 * Robolectric tests of video calls, driven by incoming calls from the scripted PJSIPWrapper engine
 * into CallingActivity, with a front camera provided and the dialer registered before each test.
 * The surface helper calls the fake surface holders' callbacks by hand, and camera preview frames
 * are fed through the camera shadow. The tests then check which content is shown, the preview
 * size, a frame's trip out to the remote view and back, hold and end, and that the remote render
 * thread exits when its surface goes. The last test calls the video sender and receiver directly
 * with parameters and SDP they must refuse.
 */
package com.valdadex.sip.dialer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valdadex.sip.AppProcess;
import com.valdadex.sip.R;
import com.valdadex.sip.dialer.CallingActivity;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoSender;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Video calls: the call screen's video content, the camera sending and the remote video. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppProcess process = new AppProcess();

	@Before
	public void registeredWithAFrontCamera() {
		AppProcess.frontCamera();
		process.registeredDialer();
	}

	/**
	 * Settles once so the engine's broadcast starts the call screen, then rebuilds that intent
	 * with its component set to CallingActivity and settles again so the call state reaches the
	 * screen.
	 */
	private ActivityController<CallingActivity> incomingCall(boolean video) {
		PJSIPWrapper.callArrives("sip:bob@sip.example.org", video);
		process.settle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		intent.setComponent(new ComponentName(app, CallingActivity.class));
		ActivityController<CallingActivity> screen = Robolectric.buildActivity(CallingActivity.class, intent).setup();
		process.settle();
		return screen;
	}

	/** The window makes or destroys a surface view's surface as it is shown or not. */
	private static void surface(SurfaceView view, boolean created) {
		// The fake holder is not driven by any window, so each registered callback is called
		// directly; on creation the callbacks are told of a 480x640 surface.
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			if (created) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 4, 480, 640);
			} else
				callback.surfaceDestroyed(holder);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 100 rounds of 50 ms (about 5 s) without idling the looper, for work done on the
		// video threads.
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	@Test
	public void aVideoCallAcceptedWithVideoShowsTheCameraAndTheRemoteVideoUntilHeldOrEnded() throws Exception {
		ActivityController<CallingActivity> screen = incomingCall(true);
		CallingActivity activity = screen.get();
		// The accept-with-video button is offered only on a video call.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_calling_accept_video).getVisibility());
		process.tap(activity, R.id.btn_calling_accept_video);
		View audio = activity.findViewById(R.id.calling_content);
		View video = activity.findViewById(R.id.calling_content_video);
		assertEquals(View.GONE, audio.getVisibility());
		assertEquals(View.VISIBLE, video.getVisibility());

		CameraPreview preview = activity.findViewById(R.id.calling_video_preview);
		VideoView remote = activity.findViewById(R.id.calling_video_remote);
		// Both surfaces must exist before the preview can open the camera and the remote view can
		// start its render thread.
		surface(preview, true);
		surface(remote, true);
		waitFor(() -> preview.surfaceReady);
		Camera camera = (Camera) field(preview, "camera");
		assertEquals(Arrays.asList(176, 144), Arrays.asList(camera.getParameters().getPreviewSize().width,
				camera.getParameters().getPreviewSize().height));
		// A 4:2:0 frame holds w*h luma bytes plus half as many chroma bytes: 176*144 = 25344, and
		// 25344*3/2 = 38016 bytes in all.
		byte[] white = new byte[176 * 144 * 3 / 2];
		// Luma at 235 and chroma at 128 are the video-range values for white, which the remote
		// view should show as 0xffffffff.
		Arrays.fill(white, 0, 176 * 144, (byte) 235);
		Arrays.fill(white, 176 * 144, white.length, (byte) 128);
		// A fresh copy is fed on each poll until the remote renderer's pixel buffer holds a full
		// 176x144 frame whose first and last pixels are opaque white.
		waitFor(() -> { // the camera's frames go out and come back to the remote view
			shadowOf(camera).invokePreviewCallback(white.clone());
			int[] pixels = (int[]) field(remote.renderThread, "pixels");
			return pixels != null && pixels.length == 176 * 144 && pixels[0] == 0xffffffff && pixels[pixels.length - 1] == 0xffffffff;
		});

		// Hold must swap back to the audio content, and once both surfaces are destroyed the
		// camera must have been released.
		shadowOf(activity).clickMenuItem(R.id.calling_menu_hold);
		process.settle();
		assertEquals(View.VISIBLE, audio.getVisibility());
		assertEquals(View.GONE, video.getVisibility());
		surface(preview, false);
		surface(remote, false);
		assertTrue(shadowOf(camera).isReleased());
		// A second hold click resumes the call, and the video content shows again.
		shadowOf(activity).clickMenuItem(R.id.calling_menu_hold);
		process.settle();
		assertEquals(View.VISIBLE, video.getVisibility());

		process.tap(activity, R.id.btn_calling_endcall);
		assertEquals(View.VISIBLE, audio.getVisibility());
		assertEquals(View.GONE, video.getVisibility());
	}

	@Test
	public void theRemoteVideoStopsWhenItsSurfaceGoesAsSoonAsItCame() throws Exception {
		CallingActivity activity = incomingCall(true).get();
		process.tap(activity, R.id.btn_calling_accept_video);
		VideoView remote = activity.findViewById(R.id.calling_video_remote);
		VideoRenderThread thread;
		// The surface is created and destroyed while this lock is held, so the render thread sees
		// its surface gone before it draws once. It must then exit within the 3 s join.
		synchronized (shadowOf(remote).getFakeSurfaceHolder()) { // the thread is held before it renders
			surface(remote, true);
			thread = remote.renderThread;
			surface(remote, false);
		}
		thread.join(3000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void anAudioCallOrAVideoCallAcceptedWithoutVideoShowsNoVideo() {
		CallingActivity audioCall = incomingCall(false).get();
		assertEquals(View.GONE, audioCall.findViewById(R.id.btn_calling_accept_video).getVisibility());
		process.tap(audioCall, R.id.btn_calling_endcall);

		CallingActivity videoCall = incomingCall(true).get();
		// Plain accept on a video call keeps the video content hidden.
		process.tap(videoCall, R.id.btn_calling_accept);
		assertEquals(View.GONE, videoCall.findViewById(R.id.calling_content_video).getVisibility());
		assertEquals(View.VISIBLE, videoCall.findViewById(R.id.calling_content).getVisibility());
	}

	@Test
	public void theSenderAndReceiverRefuseWhatTheyCannotCarry() throws Exception {
		VideoSender sender = Video.getInstance().getSender();
		String sdp = "o=- 1 1 IN IP4 127.0.0.1\r\nm=video 6002 RTP/AVP 97\r\na=rtpmap:97 H263-1998/90000\r\n";
		// Each row changes one value of the accepted set (10, 176, 144, 128000): 26, a width of
		// 641, or a bitrate of 47999. Each must make start throw.
		for (int[] bad : new int[][] { { 26, 176, 144, 128000 }, { 10, 641, 144, 128000 }, { 10, 176, 144, 47999 } })
			try {
				sender.start(bad[0], bad[1], bad[2], bad[3], sdp, false, 0);
				fail();
			} catch (com.jalvatra.video.VideoException expected) {
			}
		try {
			// The same SDP with an audio media line instead of video is also refused.
			sender.start(10, 176, 144, 128000, sdp.replace("m=video", "m=audio"), false, 0);
			fail();
		} catch (com.jalvatra.video.VideoException expected) {
		}

		File file = new File(app.getCacheDir(), "video9.sdp");
		try (FileWriter writer = new FileWriter(file)) {
			// A media line with port 0 declines the stream, so the receiver reading this file must
			// refuse to start.
			writer.write(sdp.replace("6002", "0")); // video declined
		}
		try {
			Video.getInstance().getReceiver().start(file.getPath());
			fail();
		} catch (com.jalvatra.video.VideoException expected) {
		}
	}
}
