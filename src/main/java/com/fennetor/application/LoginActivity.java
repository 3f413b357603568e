/*
 * Handles login by phone number and password. doLogin checks the phone number, salts the password
 * with the last six characters of the phone, hashes it with MD5 and posts it, and onResponseParsed
 * handles only that call's reply. On status 1 it stores the user in LJApp.currentUser, saves the
 * account and hashed password in preferences, broadcasts a login action and closes the screen;
 * status -1 shows a toast. Other buttons open password recovery or registration, or close the
 * screen.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends HttpAppActivity {
    private TextView rightTextView;
    private TextView registerButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView backButton;
    private ImageView wechatButton;
    private TextView loginButton;

    private Gson gson;
    private Call loginCall;
    /**
     * The password plus the last six characters of the phone; it is kept so that the same MD5 can
     * be saved after a successful login.
     */
    private String saltedPassword;
    private String phone;
    private String password;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        // Both layouts must be set before initViews, because its findViewById calls look up views
        // in the body and title layouts.
        setBodyLayout(R.layout.login_activity);
        setTitleLayout(R.layout.title_right_text_layout);
        gson = new Gson();
        initViews();
    }

    private void initViews(){
        rightTextView = (TextView) findViewById(R.id.rightTv);
        registerButton = (TextView) findViewById(R.id.tv_register_now);
        backButton = (ImageView)findViewById(R.id.backIv);
        wechatButton = (ImageView)findViewById(R.id.iv_wechat);
        rightTextView.setText("");
        rightTextView.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        loginButton = (TextView)findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        phoneEdit = (EditText)findViewById(R.id.mPhoneEt);
        // The phone input type brings up the numeric dial-pad keyboard.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordEdit = (EditText)findViewById(R.id.mPasswordEt);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backIv:
                    finish();
                    break;
                case R.id.btn_login:
                    doLogin();
                    break;
                case R.id.rightTv:
                    Intent retrievePasswordIntent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
                    startActivity(retrievePasswordIntent);
                    break;
                case R.id.tv_register_now:
                    Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(registerIntent);
                    break;
            }
        }
    };

    private void doLogin() {
        if(true){
            phone = phoneEdit.getText().toString();
            if(StringUtils.isPhoneNumber(phone)){
                password = passwordEdit.getText().toString();
                if(password.length() !=0 && password != null){
                    //开始请求登录
                    saltedPassword= password + phone.substring( phone.length() -6);
                    AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/login");
                    request.addParam("nUsername",phone);
                    // Only the MD5 of the salted password is sent, never the raw password.
                    request.addParam("nPassword", StringUtils.md5(saltedPassword));
                    loginCall = post(request);
                } else{
                    DensityUtils.showToast(LoginActivity.this, "");
                }
            }else{
                DensityUtils.showToast(LoginActivity.this, "");
            }
        }
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        // Replies to any other request made through this activity are ignored.
        if(call == loginCall ){
            Type type = new TypeToken<Response<User>>(){}.getType();
            Response<User> response = gson.fromJson(json, type);// parse  information

            if(response.status == 1){
                // LJApp.ensureLoggedIn checks currentUser, so other screens treat the user as
                // logged in from this point on.
                LJApp.currentUser = response.data;
                LJApp.preferences.putString("ACCOUNT", phone);
                // The stored value is the same hash that was sent as nPassword, so the plain
                // password is never saved.
                LJApp.preferences.putString("PASSWORD", StringUtils.md5(saltedPassword));
                // Sends the login action string through LocalBroadcastHelper so that parts of the
                // app listening for it learn of the login.
                LocalBroadcastHelper.sendBroadcast(getApplicationContext(), "com.fennetor.application.AppBroadcastReceiver.ACTION_LOGIN");
                DensityUtils.showToast(LoginActivity.this, "");
                finish();
            }else if(response.status == -1){
                DensityUtils.showToast(LoginActivity.this, "");
            }


        }
    }
}
