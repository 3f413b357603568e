/*
 * Shows a dialog with three poster pages in a ViewPager and lets the user send the page in view to
 * a WeChat chat or to WeChat Moments as an image through ShareSDK. Each page comes from its own
 * layout and shows the same bitmap and an invite-code label. onCreate wires the views, builds the
 * pages with createPagerAdapter and tracks the selected page in currentPosition. The click
 * listener renders that page to a bitmap with captureView and passes it to shareToWechat or
 * shareToMoments. The dismiss button, and every outcome of a chat share, post an EmptyPlaceholder
 * event on the default EventBus.
 */
package com.fennetor.application.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.fennetor.application.NoticePagerAdapter;
import com.fennetor.application.R;
import com.fennetor.application.NoticePagerTransformer;
import com.fennetor.application.tool.EmptyPlaceholder;
import com.pridevik.lib.Logger;
import com.mob.MobSDK;
import com.mob.tools.utils.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SharePosterDialog extends Dialog {
    private ViewPager viewPager = null;
    private ImageView dismissButton = null;
    private ImageView shareFriendView = null;
    private ImageView momentsView = null;
    private Bitmap shareBitmap;
    private List<View> views;
    /**
     * Index of the page in view. It starts at 0, the first page, and only onPageSelected changes
     * it. It is used to index views, so it assumes pager positions follow list order.
     */
    private int currentPosition;
    private String inviteCode = null;
    /**
     * One layout per page; createPagerAdapter reads indexes 0 to 2.
     */
    private int[] layoutIds = {R.layout.item_pager, R.layout.item_pager_second, R.layout.item_pager_third};

    public SharePosterDialog(@NonNull Context context, Bitmap shareBitmap, String inviteCode) {
        super(context, R.style.pagerDialog);
        this.shareBitmap = shareBitmap;
        this.inviteCode = inviteCode;
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Mob SDK before the share methods look up any ShareSDK platform.
        MobSDK.init(getContext());
        getWindow().setWindowAnimations(R.style.popupAnimation);
        setContentView(R.layout.pager_item_first);
        viewPager = (ViewPager) findViewById(R.id.dialog_viewpager);
        shareFriendView = (ImageView) findViewById(R.id.share_friend_pic);
        momentsView = (ImageView) findViewById(R.id.friendMomentsPic);
        // clickListener is set up by a field initializer, so it already exists here even though it
        // is declared further down.
        shareFriendView.setOnClickListener(clickListener);
        momentsView.setOnClickListener(clickListener);
        dismissButton = (ImageView) findViewById(R.id.imageview_dismiss_dialog);
        viewPager.setAdapter(createPagerAdapter());
        viewPager.setPageTransformer(true, new NoticePagerTransformer());
        // With three pages, a limit of 3 keeps every page instantiated while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        dismissButton.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_friend_pic:
                    shareToWechat(captureView(views.get(currentPosition)));
                    break;
                case R.id.friendMomentsPic:
                    shareToMoments(captureView(views.get(currentPosition)));
                    break;

                // This does not call dismiss; it only posts an EmptyPlaceholder event.
                case R.id.imageview_dismiss_dialog:
                    EventBus.getDefault().post(new EmptyPlaceholder());
                    break;
            }
        }
    };

    /**
     * Inflates each layout without a parent, sets its label to a fixed prefix plus inviteCode, and
     * loads shareBitmap into its ImageView with Glide. Every layout must contain R.id.imageView
     * and R.id.number_invitaition_shard, or the following call throws. A null inviteCode appears
     * as the text "null". It also fills views, which the click listener reads.
     */
    private PagerAdapter createPagerAdapter() {
        views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View view = LayoutInflater.from(getContext()).inflate(layoutIds[i], null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView number = (TextView) view.findViewById(R.id.number_invitaition_shard);
            number.setText("邀请码:" + inviteCode);
            Glide.with(getContext()).load(shareBitmap).into(imageView);
            views.add(view);
        }
        return new NoticePagerAdapter(views);
    }

    @Override
    public void show() {
        super.show();
    }

    private void shareToWechat(Bitmap bitmap) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(Strings.getString(R.string.app_name));
        sp.setImageData(bitmap);
        ShareSDK.setPlatformDevInfo(Wechat.NAME, getPlatformDevInfo());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // All three outcomes log a fixed message and post the same EmptyPlaceholder event, so the
        // event alone cannot tell success from error or cancel.
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Logger.error("成功");
                EventBus.getDefault().post(new EmptyPlaceholder());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.error("失败");
                EventBus.getDefault().post(new EmptyPlaceholder());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Logger.error("取消");
                EventBus.getDefault().post(new EmptyPlaceholder());
            }
        });
        wechat.share(sp);
    }

    private void shareToMoments(Bitmap bitmap) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(Strings.getString(R.string.app_name));
        sp.setImageData(bitmap);
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, getPlatformDevInfo());
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        // No action listener is set here, so a Moments share posts no event.
        moments.share(sp);
    }

    /**
     * 把布局转换成bitmap
     */
    public Bitmap captureView(View v) {
        // UNSPECIFIED specs let the view take its natural size. It is then laid out at the origin
        // with that size. The result is the view's own drawing-cache bitmap, not a copy, and the
        // drawing cache stays enabled afterwards.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    /**
     * ShareSDK developer info for the WeChat platforms.
     */
    public HashMap<String, Object> getPlatformDevInfo() {
        // Builds a new map on each call, and both share methods register it before sharing. Every
        // value is a string, the flags included.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("Id", "1");
        hashMap.put("AppId", "YOUR_WECHAT_APP_ID");
        hashMap.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
        hashMap.put("BypassApproval", "true");
        hashMap.put("Enable", "true");
        hashMap.put("SortId", "4");
        return hashMap;
    }
}
