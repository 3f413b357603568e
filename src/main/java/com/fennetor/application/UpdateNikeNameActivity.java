/*
 * Screen that edits the logged-in user's nickname in memory. Tapping done checks the length and,
 * when the name has changed, writes it into the shared user model and reports RESULT_OK to the
 * caller; the back arrow closes without any change.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.fennetor.application.base.HttpAppActivity;

public class UpdateNikeNameActivity extends HttpAppActivity {
    private String newName;
    private EditText nameEt;
    private ImageView backIv;
    private TextView rightTv;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.update_nickname_activity);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTv)).setText("修改昵称");
        ((TextView) findViewById(R.id.rightTv)).setText("完成");
        backIv = (ImageView) findViewById(R.id.backIv);
        rightTv = (TextView) findViewById(R.id.rightTv);
        backIv.setOnClickListener(clickListener);
        rightTv.setOnClickListener(clickListener);
        nameEt = (EditText) findViewById(R.id.et_name_new);
        // The current name is only a hint, so the field starts empty, and confirming without
        // typing fails the length check.
        nameEt.setHint(LJApp.currentUser.userModel.nName);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.rightTv:
                    saveNickname();
                    break;
            }
        }
    };

    private void saveNickname() {
        newName = nameEt.getText().toString();
        // Accepts 2 to 12 characters inclusive; for example "A" (1) and a 13-character name are
        // rejected and the screen stays open, while "Alex" (4) passes.
        if (newName.length() < 2 || newName.length() > 12) {
            DensityUtils.showToast(this, "昵称格式不对");
        } else {
            // An unchanged name closes the screen without setting a result, so the caller sees
            // only a changed nickname as RESULT_OK; no request is sent from here.
            if (!LJApp.currentUser.userModel.nName.equals(newName)) {
                LJApp.currentUser.userModel.nName = newName;
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
