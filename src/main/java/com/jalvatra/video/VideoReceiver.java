/*
 * Sets up native video reception from an SDP file. start parses the file into server, port,
 * payload type and codec, checks them, then calls receiverInit with the codec. The frame, size,
 * stop and free calls are static and pass straight to the native side, so they do not use this
 * object's fields.
 */
package com.jalvatra.video;

import com.jalvatra.util.Log2;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class VideoReceiver {

	private String server;
	private int port;
	private int payloadType;
	private int codec;

	VideoReceiver() {
	}

	/**
	 * Reads the SDP from a file. Native init runs only if parsing produced a server, a
	 * positive port and a known codec. Otherwise all fields are reset and VideoException is
	 * thrown.
	 */
	public final void start(String sdpFilePath) throws VideoException {
		// Parse input media parameters
		reset();
		// reset runs first so that values from an earlier call cannot pass the check below.
		parseSdp(sdpFilePath);

		if ((server != null) &&
				(port > 0) &&
				(codec > 0)) {

			// Video receiver initialization
			if (Video.receiverInit(codec) != 0)
				throw new VideoException();
		}
		else {
			String status = "VideoReceiver: start: mServer=" + server +
					" mPort=" + port +
					" mCodec=" + codec;

			Log2.check();

			reset();

			throw new VideoException("VideoSender: start: parameter check ERROR");
		}
	}

	public static void readFrame(int[] readBuf) throws VideoException {
		if (Video.readFrame(readBuf, false) < 0)
			throw new VideoException();
	}

	public static void stop() {
		Video.receiverStop();
	}

	public static void free() {
		Video.receiverFree();
	}

	public static int getWidth() {
		return Video.receiverGetWidth();
	}

	public static int getHeight() {
		return Video.receiverGetHeight();
	}

	@SuppressWarnings("resource")
	private boolean parseSdp(String sdpFilePath) {
		DataInputStream br = null;
		boolean bOK = false;

		try{
			// Open the file
			br = new DataInputStream(new BufferedInputStream(new FileInputStream(sdpFilePath)));

			String strLine = null;

			// Read File Line By Line
			while (br.available() > 0) {
				strLine = br.readLine();

				if (strLine.length() == 0)
					continue;

				// The server is the text after "IP4" on an o= line; a later o= line without it
				// clears the server.
				if (strLine.charAt(0) == 'o') {
					int pos = strLine.indexOf("IP4");
					if (pos >= 0)
						server = strLine.substring(pos+3).trim();
					else
						server = null;
				}
				else if (strLine.charAt(0) == 'm') {
					// Example: "m=video 5004 RTP/AVP 96" leaves "5004 RTP/AVP 96", giving port
					// 5004 from token 0 and payload type 96 from token 2.
					int pos = strLine.indexOf("video");
					if (pos <= 0)
						continue;

					try {
						String[] sdpTokens = strLine.substring(pos+5).trim().split(" ");

						port = Integer.parseInt(sdpTokens[0].trim());
						payloadType = Integer.parseInt(sdpTokens[2].trim());

						while (br.available() > 0) {
							strLine = br.readLine();

							// The first non-attribute line ends the block, but it has already been
							// read, so the outer loop never sees it. An empty line here throws and
							// lands in the catch below.
							if (strLine.charAt(0) != 'a')
								break;

							pos = strLine.indexOf("rtpmap:");
							if (pos > 0) {
								sdpTokens = strLine.substring(pos+7).trim().split(" ");

								if (Integer.parseInt(sdpTokens[0].trim()) == payloadType) {
									strLine = sdpTokens[1].toUpperCase();

									// H263-1998 is tested before H263 because the longer name
									// contains "H263". With payload type 96, "a=rtpmap:96
									// H264/90000" gives codec 3.
									if (strLine.indexOf("H264") >= 0) {
										codec = 3;
									}
									else if (strLine.indexOf("H263-1998") >= 0) {
										codec = 2;
									}
									else if (strLine.indexOf("H263") >= 0) {
										codec = 1;
									}
								}
							}
							else {
								// fmtp attributes are not handled
								strLine.indexOf("fmtp:");
							}
						}

						bOK = true;
					}
					catch (Exception e) {
						// Any parse error clears every field, the server included, so start then
						// rejects the SDP.
						reset();
						bOK = true;
						Log2.inspect();
					}
				}
			}

		}
		catch (Exception e){
			Log2.inspect();
		}
		finally{
			try {
				if (br != null)
					br.close();
			}
			catch (IOException e) {
				Log2.inspect();
			}
		}

		return bOK;
	}

	private void reset() {
		server = null;
		port = 0;
		payloadType = 0;
		codec = 0;
	}
}
