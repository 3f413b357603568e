// Stand-in for Mob ShareSDK's ShareSDK entry point: keeps one Platform per name and the developer
// info registered for it.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();

    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        devInfos.put(name, devInfo);
    }

    /** The platform of that name, or null when there is none by that name or its info disables it. */
    public static synchronized Platform getPlatform(String name) {
        HashMap<String, Object> devInfo = devInfos.get(name);
        if (devInfo != null && "false".equals(devInfo.get("Enable"))) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
