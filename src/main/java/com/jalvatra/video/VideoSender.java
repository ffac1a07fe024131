/*
 * Starts and stops native video sending. start checks frame rate (1 to 25), size (at most 640x480)
 * and bit rate (48000 to 768000). It then parses an in-memory SDP text for server, port, payload
 * type and codec, and passes everything to senderInit. The started flag makes a second start or an
 * unmatched stop only log a message; stop frees the native sender and clears the SDP fields.
 */
package com.jalvatra.video;

import com.jalvatra.util.Log2;

public final class VideoSender {

	private int fps;
	private int width;
	private int height;
	private int bitRate;

	private String server;
	private int port;
	private int payloadType;
	private int codec;

	private boolean started = false;

	VideoSender() {
		super();
	}

	public final void start(int fps, int width, int height, int bitRate, String sdpDescription, boolean autoAdjust, int deviceOrientation) throws VideoException {
		if (started) {
			Log2.logDebug("VideoSender: start: already started");
		}
		else {
			// Get parameters
			setFps(fps);
			// The setters validate in order and store as they go, so a bad size throws after fps
			// is already stored and before any SDP is read.
			setSize(width, height);
			setBitRate(bitRate);

			// Parse input media parameters
			parseSdp(sdpDescription);

			if ( (server != null) &&
					(port > 0) &&
					(codec > 0) ) {

				// started is set before the native call, so it stays true when senderInit fails
				// and start throws; a later stop still calls senderFree.
				started = true;

				// Init sender and Rtp
				if (Video.senderInit(server, port, this.width, this.height, this.fps, codec, this.bitRate, payloadType, autoAdjust, deviceOrientation) != 0) {
					throw new VideoException("VideoSender: start: native ERROR");
				}
			}
			else {
				String status = "VideoSender: start: mServer=" + server +
						" mPort=" + port +
						" mCodec=" + codec;

				Log2.check();

				reset();

				throw new VideoException("VideoSender: start: parameter check ERROR");
			}
		}
	}

	public static void writeFrame(byte[] data, int length) throws VideoException {
		if (Video.writeFrame(data, length) < 0) {
			throw new VideoException();
		}
	}

	public final void stop() {
		if (!started) {
			Log2.logDebug("VideoSender: stop: not started");
		}
		else {
			started = false;

			// Close
			Video.senderFree();

			reset();
		}
	}

	private boolean setFps(int fps) throws VideoException {
		if ((fps <= 0) || (fps > 25)) {
			throw new VideoException("VideoSender: setFps: parameter check ERROR");
		}

		this.fps = fps;

		return true;
	}

	private boolean setSize(int width, int height) throws VideoException {
		if ((width <= 0) || (width > 640) ||
				(height <= 0)|| (height > 480)) {
			throw new VideoException("VideoSender: setSize: parameter check ERROR");
		}

		this.width= width;
		this.height = height;

		return true;
	}

	private boolean setBitRate(int bitRate) throws VideoException {
		if ((48000 > bitRate) || (bitRate > 768000)) {
			throw new VideoException("VideoSender: setbitRate: parameter check ERROR");
		}

		this.bitRate = bitRate;

		return true;
	}

	private boolean parseSdp(String sdpFileString) {
		// Lines are split on "\n" only. The index m is shared with the inner attribute loop so
		// that loop can consume lines.
		final String[] lines = sdpFileString.split("\n");
		final int mx = lines.length;
		boolean bOK = false;

		String strLine;
		for(int m = 0; m < mx; ++m){
			strLine = lines[m];

			if (strLine.length() == 0)
				continue;

			if (strLine.charAt(0) == 'o') {
				int pos = strLine.indexOf("IP4");
				if (pos >= 0)
					server = strLine.substring(pos + 3).trim();
				else
					server = null;
			}
			else if (strLine.charAt(0) == 'm') {
				int pos = strLine.indexOf("video");
				if (pos <= 0)
					continue;

				try {
					String[] sdpTokens = strLine.substring(pos+5).trim().split(" ");

					port = Integer.parseInt(sdpTokens[0].trim());
					payloadType = Integer.parseInt(sdpTokens[2].trim());

					while(++m < mx){
						strLine = lines[m];

						if (strLine.charAt(0) != 'a') {
							// let the outer loop handle this line
							--m;
							break;
						}

						pos = strLine.indexOf("rtpmap:");
						if (pos > 0) {
							sdpTokens = strLine.substring(pos + 7).trim().split(" ");

							if (Integer.parseInt(sdpTokens[0].trim()) == payloadType) {
								strLine = sdpTokens[1].toUpperCase();

								// H263-1998 must be checked before H263, which it contains; 3, 2
								// and 1 are the codec ids passed to senderInit.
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
				catch (Exception e){
					// Any parse error clears all fields, so the server, port and codec check in
					// start fails.
					reset();
					Log2.inspect();
					bOK = true;
				}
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
