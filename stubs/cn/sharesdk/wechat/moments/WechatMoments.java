// Stand-in for Mob ShareSDK's WeChat Moments platform; see cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
