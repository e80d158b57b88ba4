/*
 * Measures download throughput on its own thread by reading one URL (system property
 * speed.download.url, or a default) up to twice in sequence, counting all bytes against a single
 * start time. After each buffer read it reports cumulative bytes divided by seconds since the
 * start. Reading stops after 15 seconds, on cancel, or on a read failure; a non-200 answer reports
 * onError and moves on to the next link. At the end it computes the overall average and calls
 * onFinish, or onError when no bytes arrived; once cancel() sets the volatile flag, listener calls
 * are skipped.
 */
package com.dornelor.speed.test.task;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends Thread {
	long startTime = 0;
	long endTime = 0;
	double elapsedSeconds = 0;
	int totalBytes=0;
	double speed=0d;
	/**
	 * The limit is measured from startTime across both links, not separately for each link.
	 */
	int timeoutSeconds=15;
	/**
	 * Volatile so the read loop on this thread sees a cancel() made from another thread.
	 */
	private volatile boolean cancelled;
	private ProgressListener listener;
	HttpURLConnection connection = null;

	public DownloadTask() {
		super();
		cancelled = false;
	}
	/**
	 * newBytes is passed the cumulative total, so the reported value is the average since the
	 * start; for example, 1,048,576 bytes after 2.0 s gives 524288.0 bytes per second. A negative
	 * count reports 0.
	 */
	public void reportProgress(int newBytes, double duration) {
		if(newBytes>=0) {
			if(listener != null && !cancelled) {
				listener.onProgress(newBytes / duration);
			}
		} else {
			if(listener != null && !cancelled) {
				listener.onProgress(0);
			}
		}
	}

	public void run() {
		totalBytes = 0;
		List<String> links = new ArrayList<String>();
		String linkUrl = System.getProperty("speed.download.url", "https://s1.ax2x.com/2018/11/07/5mPT5H.jpg");
		// Adding the same URL twice makes the loop read the file a second time if the first pass
		// ends before the time limit.
		links.add(linkUrl);
		links.add(linkUrl);
		// Set once before the loop, so both passes share one clock and the time limit covers them
		// together.
		startTime = System.currentTimeMillis();
		for (String linkSrc : links) {
			  if(cancelled) {
				  break;
			  }
			  int response;
			  try {
				URL link = new URL(linkSrc);				
				connection = (HttpURLConnection) link.openConnection();
				response = connection.getResponseCode();
			  } catch (Exception e) {
				e.printStackTrace();
				  Log.e("devlog", "URL");
				break;
			  }
			  // Checked again after the blocking getResponseCode, so a cancel that arrives during
			  // the connect skips reading.
			  if(cancelled) {
				  connection.disconnect();
				  break;
			  }
			  // CHECK RESPONSE
			  try {
				if(response==200) {
					// INPUT STREAM
					InputStream input = null;
					byte[] buffer = new byte[10 * 1024]; // 10 kb
					int size = 0;
					boolean timedOut = false;
					input = connection.getInputStream();
					// CALCULATE DOWNLOAD SPEED
					while ((size = input.read(buffer)) != -1 && !cancelled) {
						totalBytes += size; // ОБЩЕЕ СКАЧАНО
						endTime = System.currentTimeMillis(); // СЕЙЧАС
						elapsedSeconds = (endTime - startTime) / 1000.0; //(10^3) мсек
						reportProgress(totalBytes, elapsedSeconds);
						if(elapsedSeconds >= timeoutSeconds) {
							timedOut = true;
							break;	
						}		
					}
					input.close();
					connection.disconnect();
					// the time limit ends the test, otherwise the next link is read
					if(timedOut) {
						break;
					}
				} else {
					  // This branch does not break, so the next link is still tried after onError.
					  Log.e("devlog", "Link not found...");
					  connection.disconnect();
					  if(listener != null) {
						  listener.onError();
					  }
				}
			} catch (Exception e) {			
				// A failure while reading ends the whole test after onError, and the averaging
				// below still runs.
				e.printStackTrace();
				connection.disconnect();
				  Log.e("devlog", "printStackTrace");
				if(listener != null) {
					listener.onError();
				}
				break;
			}
		}
		// Проверка времени здесь (для случая, когда весь список не был скачан)
		endTime = System.currentTimeMillis();
		elapsedSeconds = (endTime - startTime) / 1000.0;		
		// Overall average over the whole run; for example, 3,000,000 bytes in 15.0 s gives
		// 200000.0. onFinish carries no value, so this field is the only place the final average
		// is kept.
		speed = totalBytes / elapsedSeconds;
		if(listener != null && speed == 0 && !cancelled) {
			listener.onError();
		} else if(listener != null && !cancelled) {
			listener.onFinish();
		}
	}

	/**
	 * ОТМЕНА ВЫПОЛНЕНИЯ СКАЧИВАНИЯ ИЛИ ТЕСТИРОВАНИЯ
	 */
	public void cancel() {
		this.cancelled = true;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public interface ProgressListener {
		public void onProgress(double speed);
		public void onError();
		public void onFinish();
	}
}
