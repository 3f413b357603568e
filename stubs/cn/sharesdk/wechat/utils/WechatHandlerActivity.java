// Stand-in for Mob ShareSDK's WechatHandlerActivity: the activity WeChat starts to hand the app a
// message. Here the message comes in plain Intent extras: EXTRA_EXT_INFO (the app message's
// extInfo) and EXTRA_REQUEST = REQUEST_SHOW when WeChat asks the app to show the message
// (REQUEST_GET or none: WeChat asks the app for a message).
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wechat.request";
    public static final String EXTRA_EXT_INFO = "wechat.extInfo";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    private void handle(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_EXT_INFO)) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO));
        if (REQUEST_SHOW.equals(intent.getStringExtra(EXTRA_REQUEST))) {
            onShowMessageFromWXReq(msg);
        } else {
            onGetMessageFromWXReq(msg);
        }
    }

    /** WeChat asks the app for a message to send. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat asks the app to show a message it received. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
