/*
 * Splash screen that holds the game's orientation, plays a 1500 ms fade, and on end hands
 * TModule.runAsync a task that closes the activity and posts MESSAGE_SPLASHACTIVITY_END through
 * MessageManager. Orientation changes are only logged.
 */
package com.duowan.supersdk.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.Animation;

import com.duowan.supersdk.app.MessageConst;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.util.LogUtil;

public class DuowanSplashActivity extends AbsSplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 屏幕横竖屏切换时执行的方法 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (DuowanSplashActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.debug(this, "横屏" + newConfig.orientation);
		} else if (DuowanSplashActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LogUtil.debug(this, "竖屏" + newConfig.orientation);
		}
	}

	@Override
	protected void onResume() {
		// The orientation is requested only when it differs from the game's, so a matching
		// activity gets no new request before super.onResume.
		if (getRequestedOrientation() != TModule.getGameOrientation()) {
			setRequestedOrientation(TModule.getGameOrientation());
			LogUtil.debug(this, " setOrientation:" + TModule.getGameOrientation());
		}
		super.onResume();
	}

	@Override
	public void onSplashEnd() {
		TModule.runAsync(finishTask);
	}

	@Override
	public Animation getAnimation() {
		// 1500 is above the fade's 1000 ms floor, so it is used as given, about 3 seconds counting
		// the reverse pass.
		AnimationFactory animationFactory = new AnimationFactory(new AnimationFactory.SdkFadeAnimation(1500));
		return animationFactory.createAnimation();
	}

	private Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			// Finish is requested before the end message goes out, so whoever handles the message
			// sees the splash already closing.
			DuowanSplashActivity.this.finish();
			Message message = Message.obtain();
			message.what = MessageConst.MESSAGE_SPLASHACTIVITY_END;
			MessageManager.getInstance().sendNotifyMessage(message);
		}
	};
}
