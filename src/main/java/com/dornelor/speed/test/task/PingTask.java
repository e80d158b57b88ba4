/*
 * Runs the system ping command with four packets against a host (system property speed.ping.host,
 * or a default) on its own thread. It parses the average round-trip time from the first output
 * line that contains "avg" and passes that value's integer part to onResult. An IOException, or
 * output with no such line, leads to onError. cancel() sets a volatile flag that stops the read
 * loop and suppresses listener calls.
 */
package com.dornelor.speed.test.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingTask extends Thread{
    private volatile boolean cancelled;
	private PingListener listener;

	public PingTask(){
		super();
		cancelled = false;
	}

	@Override
	public void run() {
		super.run();
		ping();
	}

	public void ping(){
		String result = new String();
		try {
			Process p = Runtime.getRuntime().exec("ping -c 4 " + System.getProperty("speed.ping.host", "8.8.8.8"));
			BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = new String();
			while ((line = buf.readLine()) != null) {
				String avg = "";
				if (line.contains("avg")) {
					// The search for a slash starts at index 20, which skips the field names, and
					// the result is cut at the next dot. For example, "rtt min/avg/max/mdev =
					// 10.1/20.7/30.2/4.0 ms" gives i = 27 and j = 30, so the result is "20".
					int i = line.indexOf("/", 20);
					int j = line.indexOf(".", i);					
					// Ex: 获取延迟值 "/110.464/"
					Log.e("devlog", "延迟:" + line.substring(i + 1, j));
					avg = line.substring(i + 1, j);
					result = line.substring(i + 1, j);
					if(listener != null && !cancelled) {
						listener.onResult(avg);
						// The loop stops at the avg line only after the value was delivered; with
						// no listener, or after cancel, reading goes on to the cancel check or the
						// end of the output.
						break;
					}
				}
				if(cancelled) {
					break;
				}
			}
			buf.close();
			// Ends the ping process if it is still running, for example after an early break.
			p.destroy();
		}
		catch (IOException ex) {
			ex.printStackTrace();
			if(listener != null && !cancelled) {
				listener.onError();
			}
			return;
		}
		// Reached when no avg line was found. It reports onError unless cancelled.
		if(result.isEmpty() && listener != null && !cancelled) {
			listener.onError();
		}
	}

	/**
	 * 取消PING测试
	 */
	public void cancel() {
		cancelled = true;
	}

	public void setListener(PingListener listener) {
		this.listener = listener;
	}

    public interface PingListener {
		void onResult(String result);
		void onError();
	}
}
