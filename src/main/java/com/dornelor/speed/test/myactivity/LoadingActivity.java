/*
 * Splash screen that runs three chained scale animations, then types the app name one character at
 * a time and opens MainActivity. Each animation end advances animStep and starts the next stage.
 * The third end starts typeAppName, which shows growing prefixes of the name from background
 * threads and finally posts the switch through handler. Pressing back cancels the animation and
 * clears handler, which stops the switch.
 */
package com.dornelor.speed.test.myactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;

import com.android.client.AndroidSdk;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.util.SharedPrefs;
import com.dornelor.speed.test.myview.MyScaleView;

public class LoadingActivity extends BaseActivity {
    @BindView(R.id.df)
    MyScaleView scale;
    @BindView(R.id.ce)
    TextView loading_appname;
    private Handler handler;
    private String appName;
    private int appNameLength;
    private int animStep; // 动画播放的阶段
    private int charIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        handler = new Handler();
        SharedPrefs.put(LoadingActivity.this, "datachange", true);
        appName = getString(R.string.a3);
        appNameLength = appName.length();
        animStep = 0;

        scale.setsNums(new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100});
        scale.animateTo(0, 120, 600, 600);
        scale.setOnAnimListener(new MyScaleView.AnimEndListener() {
            @Override
            public void onAnimEnd() {
                // animStep goes 0, 1, 2, 3; at 3 any further animation end falls to default and
                // does nothing, so typing starts only once.
                switch (animStep) {
                    case 0: // 第一阶段
                        scale.animateTo(120, 60, 0, 500);
                        animStep = 1;
                        break;
                    case 1: // 第二阶段
                        scale.animateTo(60, 240, 0, 600);
                        animStep = 2;
                        break;
                    case 2: // 第三阶段
                        typeAppName(0);
                        animStep = 3;
                        break;

                    default:
                        break;
                }
            }
        });
        AndroidSdk.track("Loading", "启动", "", 1);

}


	/**
	 * 逐字显示名称，再跳主页面
	 */
	public void typeAppName(int index) {
		// Each call starts a new thread that shows the prefix of length index on the UI thread,
		// sleeps 100 ms, then calls itself with index + 1. Example: a 5-character name shows
		// prefixes of length 0 to 5 across six threads, about 600 ms, before the 500 ms delay to
		// MainActivity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
                    final String text = appName.substring(0, index);
					loading_appname.post(new Runnable() {

						@Override
						public void run() {
							loading_appname.setText(text);
						}
					});
					Thread.sleep(100);
					// charIndex holds the next index; once it passes appNameLength, every prefix
					// has been shown.
					charIndex = index + 1;
					if (charIndex <= appNameLength) {
						typeAppName(charIndex);
					} else {
						// A null handler means back was pressed, so MainActivity is not opened. It is
						// read once, as back may clear it meanwhile.
						Handler handler = LoadingActivity.this.handler;
						if (handler == null) {
							return;
						}
						// 最后跳主页面
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(LoadingActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							}
						}, 500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


    @Override
    public void onBackPressed() {
        scale.cancelAnimation();
        // Removes a switch to MainActivity that is already posted; nulling handler stops
        // typeAppName from posting one later.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onBackPressed();
    }
}
