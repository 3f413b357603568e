/*
 * Wraps ShareSDK login and sharing for an Activity and reports the results to an OnResultListener
 * on the UI thread. login and share both attach the same platformActionListener to the platform
 * they look up. Its callbacks pass each outcome through activity.runOnUiThread to the matching
 * listener method.
 */
package com.mob.lib;

import android.app.Activity;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.pridevik.lib.Logger;

import java.util.HashMap;

public class MobHelper extends Handler
{
	private Activity activity;
	private OnResultListener onResultListener;

	/**
	 * Every callback does nothing by default, so callers override only the outcomes they need.
	 */
	public static class OnResultListener
	{
		protected void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
		{

		}

		protected void onError(Platform platform, int i, Throwable throwable)
		{

		}

		protected void onCancel(Platform platform, int i)
		{

		}
	}

	public MobHelper(Activity activity, OnResultListener onResultListener)
	{
		this.activity = activity;
		this.onResultListener = onResultListener;
	}

	/**
	 * Looks up the platform by name, passes false to SSOSetting and requests user info with
	 * showUser(null); the result arrives through platformActionListener.
	 */
	public void login(String typePlat)
	{
		Platform platform = ShareSDK.getPlatform(typePlat);
		platform.setPlatformActionListener(platformActionListener);
		platform.SSOSetting(false);
		platform.showUser(null);
	}

    private PlatformActionListener platformActionListener = new PlatformActionListener()
    {
        @Override
        public void onComplete(final Platform platform, final int action, final HashMap<String, Object> hashMap)
        {
            Logger.error("-------------------------->onComplete");

			// The result is relayed onto the UI thread so listener code can touch views. activity
			// and onResultListener must be non-null, or this throws.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onResultListener.onComplete(platform,action,hashMap);
				}
			});
        }

        @Override
        public void onError(final Platform platform, final int action, final Throwable throwable)
        {
            Logger.error("-------------------------->onError");
			Logger.error("-------------------------->onError" + throwable.toString());
			Logger.error("-------------------------->onError" + throwable.getLocalizedMessage());

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onResultListener.onError(platform,action,throwable);
				}
			});
        }

        @Override
        public void onCancel(final Platform platform, final int action)
        {
            Logger.error("-------------------------->onCancel");

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onResultListener.onCancel(platform,action);
				}
			});
        }
    };

    public void share(ShareParam param)
    {
    	openRealShare(param.sharePlat,param.getShareParams());
    }

	private void openRealShare(final String platformName, final Platform.ShareParams params)
	{
		Platform platform = ShareSDK.getPlatform(platformName);
		if (platform != null)
		{
			platform.setPlatformActionListener(platformActionListener);
			// The SSO flag follows the stored authorization: true when the platform already has a
			// valid auth, false otherwise.
			if (platform.isAuthValid())
			{
				platform.SSOSetting(true);
			}
			else
			{
				platform.SSOSetting(false);
			}
			platform.share(params);
		}
		else
		{
			// An unknown platform name ends here: nothing is shared and no listener method runs.
			Logger.error("share为null");
		}
	}
}
