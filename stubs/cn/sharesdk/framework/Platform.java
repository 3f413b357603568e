// Stand-in for Mob ShareSDK's Platform (share and sign-in service). There is no WeChat here: a
// share is checked for content and reported done; showUser signs in an identity derived from the
// platform name (no real account). Results reach the listener on a background thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_SHOW_USER = 8;
    private static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public static class ShareParams {
        int shareType = SHARE_TEXT;
        String title;
        String text;
        Bitmap imageData;
        String imageUrl;
        String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        boolean hasContent() {
            switch (shareType) {
                case SHARE_IMAGE:
                    return imageData != null || imageUrl != null;
                case SHARE_WEBPAGE:
                    return url != null && title != null;
                default:
                    return text != null;
            }
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true: sign in through the web page rather than the installed app; both are the same here. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /** Forgets the signed-in account; the flag (also drop the cookies) has nothing to act on here. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void share(final ShareParams params) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (params.hasContent()) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onError(Platform.this, ACTION_SHARE,
                            new IllegalArgumentException("nothing to share for type " + params.shareType));
                }
            }
        });
    }

    /** Signs in (account null: the platform's own user) and reports the user's identity. */
    public void showUser(String account) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String openId = UUID.nameUUIDFromBytes(("openid:" + getName()).getBytes()).toString();
                String unionId = UUID.nameUUIDFromBytes(("unionid:" + getName()).getBytes()).toString();
                String nickname = getName() + " user";
                db.save(openId, nickname, UUID.randomUUID().toString());
                if (listener == null) {
                    return;
                }
                HashMap<String, Object> user = new HashMap<String, Object>();
                user.put("openid", openId);
                user.put("unionid", unionId);
                user.put("nickname", nickname);
                listener.onComplete(Platform.this, ACTION_SHOW_USER, user);
            }
        });
    }

    private static void runInBackground(Runnable task) {
        new Thread(task, "sharesdk").start();
    }
}
