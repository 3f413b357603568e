/*
 * Collects a phone number, an SMS code and a password, requests the code, then posts the
 * credentials to a submit endpoint. The title, code status and submit URL come from overridable
 * hooks, so a subclass can reuse the screen. sendCode and submit each keep their Call in a field,
 * and onResponseParsed compares the finished call with those fields to route the JSON either to
 * the countdown or to onSubmitted. submit stores phone and saltedPassword, which onSubmitted reads
 * later. A 60-second timer locks the code button after a successful send.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.common.lib.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.User;
import com.fennetor.application.http.AppHttpRequest;

import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * 注册：手机号、验证码、密码。RetrievePasswordActivity 沿用此页面
 */
public class RegisterActivity extends HttpAppActivity {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView getCodeTv;

    /**
     * Written by sendCode and submit, then read by onSubmitted when the submit response arrives.
     */
    private String phone;
    private String saltedPassword;

    /**
     * Protected so that a subclass's onSubmitted can parse with the same instance.
     */
    protected Gson gson;
    private CodeCountDownTimer countDownTimer;
    /**
     * Kept only to identify responses: onResponseParsed matches calls against these by reference.
     */
    private Call sendCodeCall, submitCall;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.phone_code_password_activity);
        gson = new Gson();
        // Runs for 60 s in total, with one tick per second; the ticks drive the button label.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

        ((TextView) findViewById(R.id.titleTv)).setText(getTitleText());
        findViewById(R.id.backIv).setOnClickListener(clickListener);
        phoneEdit = (EditText) findViewById(R.id.phoneEt);
        // Shows the phone keypad.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = (EditText) findViewById(R.id.codeEt);
        passwordEdit = (EditText) findViewById(R.id.passwordEt);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        getCodeTv = (TextView) findViewById(R.id.getCodeTv);
        getCodeTv.setOnClickListener(clickListener);
        findViewById(R.id.submitBtn).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.getCodeTv:
                    sendCode();
                    break;
                case R.id.submitBtn:
                    submit();
                    break;
            }
        }
    };

    /**
     * 输入为空或手机号不对时，提示该输入框的hint
     */
    private boolean checkInput(EditText edit, boolean valid) {
        // The field's hint doubles as the error message. The method returns its argument, so
        // callers can chain checks with || and stop at the first field that fails.
        if (!valid) {
            DensityUtils.showToast(this, edit.getHint().toString());
            edit.requestFocus();
        }
        return valid;
    }

    private void sendCode() {
        phone = phoneEdit.getText().toString().trim();
        // Nothing is sent unless the phone passes StringUtils.isPhoneNumber; checkInput has
        // already shown the hint and focused the field.
        if (!checkInput(phoneEdit, StringUtils.isPhoneNumber(phone))) {
            return;
        }
        String ip = DensityUtils.getIpAddress(this);
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/sendSmsEncrypt");
        request.addParam("nUsername", phone);
        // The status is 0 here and 2 in the retrieve-password subclass, which lets the same code
        // endpoint serve both flows.
        request.addParam("codeStatus", getCodeStatus());
        // The device IP is sent twice: once Base64-encoded, and once as the MD5 of a fixed prefix
        // joined to the IP by a comma.
        request.addParam("parameterOne", StringUtils.base64Encode(ip));
        request.addParam("parameterTwo", StringUtils.md5("lj-01," + ip));
        sendCodeCall = post(request);
    }

    private void submit() {
        phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Unlike the other fields, the password is not trimmed, so leading and trailing spaces
        // count as part of it.
        String password = passwordEdit.getText().toString();
        // Short-circuit order is phone, then code, then password, so only the first invalid field
        // is toasted and focused.
        if (!checkInput(phoneEdit, StringUtils.isPhoneNumber(phone))
                || !checkInput(codeEdit, !TextUtils.isEmpty(code))
                || !checkInput(passwordEdit, password.length() != 0)) {
            return;
        }
        // The salt is the last six characters of the phone, which relies on the phone having
        // passed the check above. For example, password "abc" with phone "13800138000" gives
        // "abc138000".
        saltedPassword = password + phone.substring(phone.length() - 6);
        AppHttpRequest request = new AppHttpRequest(getSubmitUrl());
        request.addParam("nUsername", phone);
        // Only the MD5 of the salted password leaves the device; the plain password is never sent.
        request.addParam("nPassword", StringUtils.md5(saltedPassword));
        request.addParam("code", code);
        submitCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        // Matching by reference means a response to an older call, whose field has since been
        // overwritten by a newer request, is ignored.
        if (call == sendCodeCall) {
            Response response = gson.fromJson(json, Response.class);
            // Status 1 is success; only then does the countdown start. The server message is shown
            // in either case.
            if (response.status == 1) {
                countDownTimer.start();
            }
            DensityUtils.showToast(this, response.msg);
        } else if (call == submitCall) {
            onSubmitted(json);
        }
    }

    protected String getTitleText() {
        return "注册";
    }

    protected int getCodeStatus() {
        return 0;
    }

    protected String getSubmitUrl() {
        return "http://192.168.2.139:8080/neighbour-goods/user/register";
    }

    /**
     * 注册成功即登录
     */
    protected void onSubmitted(String json) {
        // A TypeToken keeps the generic argument. With Response.class, data would not be
        // deserialized as a User.
        Type type = new TypeToken<Response<User>>() {
        }.getType();
        Response<User> response = gson.fromJson(json, type);
        DensityUtils.showToast(this, response.msg);
        if (response.status == 1) {
            // Saves the user and the account, along with the same MD5 of the salted password that
            // the server received, then broadcasts the login action and closes.
            LJApp.currentUser = response.data;
            LJApp.preferences.putString("ACCOUNT", phone);
            LJApp.preferences.putString("PASSWORD", StringUtils.md5(saltedPassword));
            LocalBroadcastHelper.sendBroadcast(getApplicationContext(), "com.fennetor.application.AppBroadcastReceiver.ACTION_LOGIN");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views after the activity is gone.
        countDownTimer.cancel();
    }

    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs on every tick, so the button stays unclickable for the whole countdown. The
            // label shows whole seconds from integer division, e.g. 45300 ms shows 45.
            getCodeTv.setClickable(false);
            getCodeTv.setText("重新发送(" + (millisUntilFinished / 1000) + ") ");
        }

        @Override
        public void onFinish() {
            // Restores the label and re-enables the button, so another code can be requested.
            getCodeTv.setText("重新获取验证码");
            getCodeTv.setClickable(true);
        }
    }
}
