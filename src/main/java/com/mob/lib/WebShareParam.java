/*
 * Builds ShareSDK web-page share parameters from the title, description, image address and link.
 */
package com.mob.lib;

import cn.sharesdk.framework.Platform;

public class WebShareParam extends ShareParam
{
    public String title;
    public String shortDesc;
    public String img;
    public String url;

    @Override
    Platform.ShareParams getShareParams()
    {
        Platform.ShareParams params = new Platform.ShareParams();
        // Cuts shortDesc to its first 140 characters (150 characters become 140) and writes it
        // back to the field. A null shortDesc throws here.
        if (this.shortDesc.length() > 140)
        {
            this.shortDesc = this.shortDesc.substring(0,140);
        }
        params.setTitle(this.title);
        params.setText(this.shortDesc);
        params.setImageUrl(this.img);
        params.setUrl(this.url);
        params.setShareType(Platform.SHARE_WEBPAGE);
        return params;
    }
}
