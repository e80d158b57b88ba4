/*
 * Measures upload by pushing zero-filled buffers over an HTTP POST and adding each one to
 * SpeedTestTask's shared total; any failure is printed and ends only this worker.
 */
package com.dornelor.speed.test.task;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One of SpeedTestTask's upload threads. It posts up to 2 MB to the URL in 10 kb pieces, adding
 * each piece sent to the shared transferredBytes, and stops when the task is cancelled, when its
 * body is sent or after 15 s.
 */
public class UploadWorker implements Runnable {
	static final int BODY_BYTES = 2 * 1024 * 1024;
	static final int TIMEOUT_MILLIS = 15000;
	private final URL url;

	public UploadWorker(URL url) {
		this.url = url;
	}

	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Chunked streaming sends each write as it happens instead of buffering the whole body
			// to learn its length.
			connection.setChunkedStreamingMode(10 * 1024);
			byte[] buffer = new byte[10 * 1024];
			long startTime = System.currentTimeMillis();
			OutputStream output = connection.getOutputStream();
			// The checks run before each write, so the last piece can pass the limit: 204 pieces
			// are 2,088,960 bytes, under 2,097,152, so a 205th is sent.
			for (int sent = 0; sent < BODY_BYTES && !SpeedTestTask.cancelled
					&& System.currentTimeMillis() - startTime < TIMEOUT_MILLIS; sent += buffer.length) {
				output.write(buffer);
				// Several workers add to the same counter, so updates are serialised on the class
				// lock.
				synchronized (SpeedTestTask.class) {
					SpeedTestTask.transferredBytes += buffer.length;
				}
			}
			output.close();
			connection.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
