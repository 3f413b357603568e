/*
 * Lets the user edit a self-introduction. The current one is shown as a hint, and the done button
 * stores non-empty new text on the in-memory user model, returning RESULT_OK only when the text
 * changed.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.fennetor.application.base.HttpAppActivity;

public class IndividualResumeActivity extends HttpAppActivity {
    private ImageView backButton;
    private TextView titleText, doneText;
    private EditText synopsisEdit;
    private Gson gson;
    private String synopsis;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);

        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.individual_resume_activity);
        initViews();
    }

    private void initViews() {
        gson = new Gson();
        backButton = (ImageView) findViewById(R.id.backIv);
        titleText = (TextView) findViewById(R.id.titleTv);
        titleText.setText("个人简历");
        doneText = (TextView) findViewById(R.id.rightTv);
        doneText.setText("完成");
        backButton.setOnClickListener(clickListener);
        doneText.setOnClickListener(clickListener);
        synopsisEdit = (EditText) findViewById(R.id.et_new);
        // Because the old text is a hint rather than content, the field starts empty and the user
        // types the whole introduction afresh.
        synopsisEdit.setHint(LJApp.currentUser.userModel.nSynopsis);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.rightTv:
                    saveSynopsis();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empty text shows a toast and keeps the screen open. Text equal to the stored one finishes
     * with no result set. Different text is written to currentUser and finishes with RESULT_OK.
     * Nothing is sent to the server here.
     */
    private void saveSynopsis() {
        synopsis = synopsisEdit.getText().toString();
        if (synopsis.length() > 0) {
            if (!LJApp.currentUser.userModel.nSynopsis.equals(synopsis)) {
                LJApp.currentUser.userModel.nSynopsis = synopsis;
                setResult(RESULT_OK);
            }
            finish();
        } else {
            DensityUtils.showToast(this, "请介绍介绍自己");
        }
    }

}
