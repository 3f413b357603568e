// Stand-in for the WeChat SDK's WXAppExtendObject: an app message whose extInfo the app itself
// put in when sharing.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
