/*
 * When the splash ends, starts the activity whose class name comes from the YYSDK_GAME_MAIN_ACT
 * application meta-data, inside this package and as a new task, then finishes the splash; no
 * animation is supplied.
 */
package com.duowan.supersdk.ui;

import android.content.Intent;
import android.view.animation.Animation;

import com.duowan.supersdk.util.JUtils;

public class DefaultSplashActivity extends AbsSplashActivity
{

	@Override
	public Animation getAnimation()
	{
		return null;
	}

	@Override
	public void onSplashEnd()
	{
		String mainActName = JUtils.getApplicationMeta(this, "YYSDK_GAME_MAIN_ACT");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(DefaultSplashActivity.this.getPackageName(), mainActName);
		startActivity(intent);
		DefaultSplashActivity.this.finish();
	}
}
