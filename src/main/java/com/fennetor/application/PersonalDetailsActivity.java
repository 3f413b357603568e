package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.bean.User;

/**
 * 个人资料：头像、昵称、个人简介、手机号
 */
public class PersonalDetailsActivity extends HttpAppActivity {
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_SYNOPSIS = 2;

    private SimpleDraweeView logoView;
    private TextView nameText;
    private TextView synopsisText;
    private TextView phoneText;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.personal_details_activity);

        ((TextView) findViewById(R.id.titleTv)).setText("个人资料");
        ((ImageView) findViewById(R.id.backIv)).setOnClickListener(clickListener);
        logoView = (SimpleDraweeView) findViewById(R.id.logoSv);
        nameText = (TextView) findViewById(R.id.nameTv);
        synopsisText = (TextView) findViewById(R.id.synopsisTv);
        phoneText = (TextView) findViewById(R.id.phoneTv);
        findViewById(R.id.nameLayout).setOnClickListener(clickListener);
        findViewById(R.id.synopsisLayout).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.nameLayout:
                    startActivityForResult(new Intent(PersonalDetailsActivity.this, UpdateNikeNameActivity.class), REQUEST_NAME);
                    break;
                case R.id.synopsisLayout:
                    startActivityForResult(new Intent(PersonalDetailsActivity.this, IndividualResumeActivity.class), REQUEST_SYNOPSIS);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        showUserInfo();
    }

    private void showUserInfo() {
        User.UserModelBean user = LJApp.currentUser.userModel;
        logoView.setImageURI(user.nLogo);
        nameText.setText(user.nName);
        synopsisText.setText(user.nSynopsis);
        phoneText.setText(user.nUsername);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showUserInfo();
            // 通知“我的”页面刷新
            LocalBroadcastHelper.sendBroadcast2(this, "com.fennetor.application.AppBroadcastReceiver.USER_INFO");
        }
    }
}
