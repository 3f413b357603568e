// Stand-in for Mob ShareSDK's PlatformActionListener: how a Platform reports the end of a share or
// a sign-in. The stand-in calls it on a background thread, as the real service does.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
