/*
 * Base for share requests: it holds the target platform name and builds the matching ShareSDK
 * parameters.
 */
package com.mob.lib;

import cn.sharesdk.framework.Platform;

public abstract class ShareParam
{
    public String sharePlat;

    abstract Platform.ShareParams getShareParams();
}
