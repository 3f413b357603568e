// Stand-in for the WeChat SDK's WXMediaMessage as ShareSDK's WeChat wrapper hands it on: a message
// WeChat sends to the app, with its media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
