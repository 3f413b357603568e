/*
 * Confirms a change of Alipay account with an SMS code. onCreate takes the new account from
 * "nApplyAccount" and the current binding from "bingdingInfo", shows the username and the new
 * account, and routes both button taps through one shared listener. Tapping the code label calls
 * sendCode. Tapping submit calls updateBinding, which needs a non-empty code and reuses the name
 * from the existing binding. onResponseParsed tells the two replies apart by comparing the Call
 * with the stored sendCodeCall and updateCall. A successful send starts a 60-second countdown on
 * the code label, and a successful update closes the screen.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.common.lib.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.BingdingInfo;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.pridevik.lib.Logger;

import java.lang.reflect.Type;

import okhttp3.Call;

public class AliBingdingChangeActivity extends HttpAppActivity {

    private BingdingInfo bingdingInfo = null;

    /**
     * Trimmed text read from codeEt each time submit is tapped.
     */
    private String code;     //验证码
    private String applyAccount;//支付宝账号

    private Gson gson;
    private CodeCountDownTimer countDownTimer;
    private EditText codeEt;
    /**
     * Shared by both buttons and dispatched on view id; taps from any other id do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.getCodeTv: // 获取验证码
                    sendCode();
                    break;
                case R.id.btn:
                    updateBinding();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        applyAccount = getIntent().getStringExtra("nApplyAccount");
        bingdingInfo = (BingdingInfo) getIntent().getSerializableExtra("bingdingInfo");
        // 60000 ms in total with 1000 ms ticks; each tick shows millisUntilFinished / 1000, so
        // 59000 ms remaining displays as 59.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.ali_bingding_change_activity);
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("支付宝换绑");

        accountTv = (TextView) findViewById(R.id.accountTv);
        codeEt = (EditText) findViewById(R.id.mCodeEt);

        applyAccountTv = (TextView) findViewById(R.id.nApplyAccountTv);

        submitBtn = (TextView) findViewById(R.id.btn);
        getCodeTv = (TextView) findViewById(R.id.getCodeTv);

        // The labels are filled only when a binding was passed in. append keeps any text the
        // layout already put in nApplyAccountTv before the account.
        if (bingdingInfo != null) {
            accountTv.setText(LJApp.currentUser.userModel.nUsername);
            applyAccountTv.append(applyAccount);
        }

        submitBtn.setOnClickListener(clickListener);
        getCodeTv.setOnClickListener(clickListener);

    }

    /**
     * 验证输入是否为空
     *
     * @param value
     */
    private boolean checkEmpty(String value, String hint) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(value)) {
            DensityUtils.showToast(this, hint);
            isEmpty = true;
        }
        return isEmpty;
    }


    //获取验证码
    private Call sendCodeCall;

    private void sendCode() {
        String ip = DensityUtils.getIpAddress(this);
        Logger.info("ip---------------" + ip);

        // MD5加密
        String md5Str = StringUtils.md5("lj-01," + ip);
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/user/sendSmsEncrypt");
        request.addParam("nUsername",LJApp.currentUser.userModel.nUsername);
        // codeStatus is fixed at 1 for this request.
        request.addParam("codeStatus", 1);
        request.addParam("parameterOne", StringUtils.base64Encode(ip));
        request.addParam("parameterTwo",md5Str);
        sendCodeCall = post(request);
    }

    //更换支付宝
    private Call updateCall;
    /**
     * nApplyAccount is the new account from the intent, while nApplyName comes from the old
     * binding, so the name cannot be changed on this screen.
     */
    private void updateBinding() {
        code = codeEt.getText().toString().trim();
        if (checkEmpty(code, "请输入验证码")) {
            return;
        }
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/apply/updateBindingAlipay");
        request.addParam("nUserId", LJApp.currentUser.userModel.nId);
        request.addParam("nUsername", LJApp.currentUser.userModel.nUsername);
        request.addParam("code", code);
        request.addParam("nApplyAccount", applyAccount);
        request.addParam("nApplyName",bingdingInfo.nApplyName);
        updateCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        // Both replies are parsed as a raw Response. Only status 1 triggers an action; any other
        // status is ignored with no message.
        if (call == sendCodeCall) {
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(result, type);
            if( response.status == 1 ){
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the label clickable for another try.
                countDownTimer.start();
                DensityUtils.showToast(this, response.msg);
            }
        } else if (call == updateCall) {
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(result, type);
            if( response.status == 1 ){
                DensityUtils.showToast(this, response.msg);
                finish();
            }
        }
    }

    /**
     * Inner class so it can reach getCodeTv. onTick disables the label on every tick, and onFinish
     * restores its text and clickability.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeTv.setClickable(false);
            getCodeTv.setText("重新发送(" + (millisUntilFinished / 1000) + ") ");
        }

        @Override
        public void onFinish() {
            getCodeTv.setText("重新获取验证码");
            getCodeTv.setClickable(true);
        }
    }

    private TextView accountTv;
    private TextView applyAccountTv;
    private TextView submitBtn;
    private TextView getCodeTv;
}
