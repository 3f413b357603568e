/*
 * Feedback form: the user types text and submits it in a POST that carries the current user's id
 * and the content. An empty field shows a toast instead of sending anything. The reply is matched
 * to the stored submit Call. Status 1 shows the server message and closes the screen, while status
 * -1 shows the message and keeps the form open.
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
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;

import java.lang.reflect.Type;

import okhttp3.Call;

public class FeedBackActivity extends HttpAppActivity {

    private TextView titleTv;

    private ImageView backIv;

    private EditText feedbackEt;

    private TextView submitTv;

    private String content;

    private Gson gson;

    /**
     * Null until the first submit; each later submit replaces it.
     */
    private Call submitCall;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);

        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.feed_back_activity);

        initViews();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
            }
        }
    };

    private void initViews() {
        // Gson is created here, so onResponseParsed depends on initViews having run during
        // onContentCreated.
        gson = new Gson();

        backIv = (ImageView) findViewById(R.id.backIv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("反馈问题");

        backIv.setOnClickListener(clickListener);

        feedbackEt = (EditText) findViewById(R.id.et_feed_back);

        submitTv = (TextView) findViewById(R.id.btn_submit);
        submitTv.setOnClickListener(clickListener);
    }

    private void submit(){

        content=feedbackEt.getText().toString();
        // Only zero length is rejected; text made only of spaces is still sent untrimmed.
        if(content.length()>0) {
            AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/opinion/insertOpinion");
            request.addForm("nUserId", LJApp.currentUser.userModel.nId);
            request.addForm("nOpinionContent", content);
            // The returned Call is kept so onResponseParsed can recognise this reply by identity.
            submitCall = post(request);
        }else{
            DensityUtils.showToast(this,"您的建议是我们前进的动力！");
        }
    }



    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        Type type;
        Response response;
        if (call == submitCall) {
            type = new TypeToken<Response>(){}.getType();
            response = gson.fromJson(result, type);
            if (response.status == 1) {
                DensityUtils.showToast(this,response.msg);
                finish();
            } else if (response.status == -1) {
                DensityUtils.showToast(this,response.msg);
            }
        }
    }

}
