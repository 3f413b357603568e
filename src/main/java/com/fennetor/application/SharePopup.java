/*
 * Shows a bottom sheet with two share targets and shares an invite link for the current user to
 * the one tapped, using MobHelper. showShare must run before any click, because the click listener
 * dismisses the dialog held in the field.
 */
package com.fennetor.application;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.lib.MobHelper;
import com.mob.lib.WebShareParam;

/**
 * 分享邀请链接：微信好友、朋友圈
 */
public class SharePopup {
    private Activity activity;
    private BottomSheetDialog dialog;

    public SharePopup(Activity activity) {
        this.activity = activity;
    }

    public void showShare() {
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.share_popup_layout);
        dialog.findViewById(R.id.shareWechatTv).setOnClickListener(clickListener);
        dialog.findViewById(R.id.shareMomentsTv).setOnClickListener(clickListener);
        dialog.show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shareWechatTv:
                    share(Wechat.NAME);
                    break;
                case R.id.shareMomentsTv:
                    share(WechatMoments.NAME);
                    break;
            }
            // The sheet is dismissed after every click, whichever target was chosen.
            dialog.dismiss();
        }
    };

    private void share(String platform) {
        WebShareParam param = new WebShareParam();
        param.sharePlat = platform;
        // The title and the short description are both the app name.
        param.title = activity.getString(R.string.app_name);
        param.shortDesc = activity.getString(R.string.app_name);
        // 与邀请页二维码相同的链接
        param.url = "https://invite.example:9999/neighbour-goods/apprentice.html?userId=" + LJApp.currentUser.userModel.nId;
        new MobHelper(activity, new MobHelper.OnResultListener()).share(param);
    }
}
