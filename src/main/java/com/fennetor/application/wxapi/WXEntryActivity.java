/*
 * Handles requests relayed from WeChat through ShareSDK's WechatHandlerActivity. A get-message
 * request starts the app's launch intent, and a show-message request with an app-extend payload
 * shows its extInfo as a short toast.
 */
package com.fennetor.application.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity
{
	@Override
	public void onGetMessageFromWXReq(final WXMediaMessage msg)
	{
		if (msg != null)
		{
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(launchIntent);
		}
	}

	@Override
	public void onShowMessageFromWXReq(final WXMediaMessage msg)
	{
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject))
		{
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
