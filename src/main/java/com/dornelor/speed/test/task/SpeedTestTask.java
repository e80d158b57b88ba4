/*
 * Measures upload throughput by running four UploadWorker jobs on a fixed thread pool against one
 * URL (system property speed.upload.url, or a default). While they run, this thread polls every
 * 100 ms and reports transferredBytes divided by elapsed seconds, rounded to two places. Once the
 * pool has terminated, it computes the overall average and reports it through onFinish, or through
 * onError when the average is zero. The byte counter and cancel flag are static, so they are
 * shared by every instance, and run() resets both before starting.
 */
package com.dornelor.speed.test.task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 测速任务
 */
public class SpeedTestTask extends Thread {
	long startTime;
	/**
	 * Static, so every instance reads and resets the same counter; this class only resets it and
	 * reads it while polling.
	 */
	static int transferredBytes;
	/**
	 * Static as well: one cancel() affects every instance until run() starts the next test.
	 */
	public static volatile boolean cancelled = false;
	// 上传url
	public String uploadUrl = System.getProperty("speed.upload.url", "http://speedtest.example/upload_lua");
	double duration = 0;
	double seconds = 0;
	double finalSpeed = 0;
	private long now;
	private SpeedTestListener listener;

	/**
	 * Rounds half up through BigDecimal; for example, 12.3456 with 2 places gives 12.35. For NaN
	 * or an infinite value the BigDecimal constructor throws NumberFormatException, and 0.0 is
	 * returned.
	 */
	private double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();
		BigDecimal bd;
		try {
			bd = new BigDecimal(value);
		} catch (Exception e) {
			return 0.0;
		}
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	public void run() {
		try {
			final URL url = new URL(uploadUrl);
			transferredBytes = 0;
			cancelled = false;
			startTime = System.currentTimeMillis();
			// Four threads for four jobs, so all uploads run at the same time against the same
			// URL.
			ExecutorService executor = Executors.newFixedThreadPool(4);
			for (int i = 0; i < 4; i++) {
				executor.execute(new UploadWorker(url));
			}
			// After shutdown, the queued jobs still finish but no new ones are accepted;
			// isTerminated turns true only after all four jobs return, which ends the polling
			// loop.
			executor.shutdown();
			while (!executor.isTerminated()) {
				if(listener != null && !cancelled) {
					if(transferredBytes >= 0) {
						now = System.currentTimeMillis();
						seconds = (now - startTime) / 1000.0;
						// If the first poll falls in the same millisecond as startTime, seconds is
						// 0, the quotient is Infinity, and round turns it into 0.0.
						listener.onProgress(round(transferredBytes / seconds, 2));
					} else {
						listener.onProgress(0);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			duration = (System.currentTimeMillis() - startTime) / 1000.0;
			// For example, 5,000,000 bytes in 10.0 s gives 500000.0, which is rounded again before
			// onFinish.
			finalSpeed = transferredBytes / duration;
		} catch (Exception e) {
			// A malformed uploadUrl ends up here before any job starts; finalSpeed then keeps its
			// current value, which is 0 on a new instance, so onError follows unless the test was
			// cancelled.
			e.printStackTrace();
		}
		if(listener != null && finalSpeed == 0 && !cancelled) {
			listener.onError();
		} else if(listener != null && !cancelled) {
			listener.onFinish(round(finalSpeed, 2));
		}
	}

	/**
	 * 取消上传测试
	 */
	public void cancel() {
		cancelled = true;
	}

	public void setListener(SpeedTestListener listener) {
		this.listener = listener;
	}

    public interface SpeedTestListener {
		void onProgress(double speed);
		void onFinish(double result);
		void onError();
	}
}
