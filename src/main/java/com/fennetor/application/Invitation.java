/*
 * Shows the user's invitation code and offers two ways to share it: a link popup and a poster
 * dialog built around a QR code of an invite address that carries the user id. The code comes from
 * the number intent extra when present; otherwise a server request fills the label. The activity
 * is registered on the event bus for its lifetime so that an EmptyPlaceholder event can close the
 * poster dialog.
 */
package com.fennetor.application;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.ConnectionList;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.EmptyPlaceholder;
import com.fennetor.application.view.SharePosterDialog;
import com.mob.MobSDK;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.lang.reflect.Type;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Invitation extends HttpAppActivity {
    private ImageView shareLinkView, sharePhotoView;
    private ConstraintLayout invitationLayout;
    private TextView invitationNumberText;
    int[] placeholderIcons = {R.drawable.icon_placeholder, R.drawable.icon_placeholder, R.drawable.icon_placeholder};
    private Bitmap qrBitmap = null;
    private String invitationNumber = null;
    private Call invitationCall;
    private Gson gson;
    SharePosterDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the other screens, the layout is built here in onCreate. initViews must run first
        // because showInvitationNumber writes to invitationNumberText.
        super.onCreate(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.invitation);
        initViews();
        showInvitationNumber();
    }

    /**
     * 初始化控件
     */
    @SuppressLint("HandlerLeak")
    private void initViews() {

        // The sharing SDK is initialised before any share popup can be opened.
        MobSDK.init(this);
        ((TextView) findViewById(R.id.titleTv)).setText("邀请好友");
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gson = new Gson();


        // Builds a 150 by 150 QR code with the logo drawable inside it, encoding the invite
        // address with the current user's id; a logged-in user is required.
        qrBitmap = CodeUtils.createImage("https://invite.example:9999/neighbour-goods/apprentice.html?userId=" + LJApp.currentUser.userModel.nId, 150, 150,
                BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_shard));
        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        EventBus.getDefault().register(this);

        invitationLayout = (ConstraintLayout) findViewById(R.id.invitationNumberIc);
        invitationNumberText = (TextView) invitationLayout.findViewById(R.id.invitationNumberTv);
        shareLinkView = (ImageView) findViewById(R.id.shard_by_link);
        sharePhotoView = (ImageView) findViewById(R.id.shard_by_photo);
        shareLinkView.setOnClickListener(clickListener);
        sharePhotoView.setOnClickListener(clickListener);


    }

    /**
     * 收到监听销毁dialog
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismiss(EmptyPlaceholder placeholder) {
        // ThreadMode.MAIN delivers this on the main thread, so the dialog can be dismissed
        // directly.
        shareDialog.dismiss();
    }


    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.shard_by_link: //点击分享链接
                    new SharePopup(Invitation.this).showShare();
                    break;
                case R.id.shard_by_photo://点击分享海报
                    // Each tap builds a new dialog from the QR bitmap and the invitation code as
                    // known at that moment.
                    shareDialog = new SharePosterDialog(Invitation.this, qrBitmap, invitationNumber);
                    shareDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示我的邀请码
     */
    private void showInvitationNumber() {
        String number = getIntent().getStringExtra("number");
        // A code passed in by the caller is shown directly, and no request is made.
        if (number != null) {
            invitationNumber = number;
            invitationNumberText.setText("我的邀请码:" + number);
        } else {
            requestInvitationNumber();
        }
    }

    /**
     * 获取我的邀请码
     */
    private void requestInvitationNumber() {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/invite/findMyApprentice");
        // Posts the user id with page 1 and page size 10; only nUserCode from the reply is used.
        request.addParam("nUserId", LJApp.currentUser.userModel.nId);
        request.addParam("nPage", 1);
        request.addParam("pageSize", "10");
        invitationCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        if (call == invitationCall) {
            Type type = new TypeToken<Response<ConnectionList>>() {
            }.getType();
            Response<ConnectionList> response = gson.fromJson(result, type);
            // On status 1 the label and invitationNumber are updated together; any other status
            // leaves both unchanged.
            if (response.status == 1) {
                invitationNumberText.setText("我的邀请码:" + response.data.nUserCode);
                invitationNumber = String.valueOf(response.data.nUserCode);
            }
        }

    }


}
