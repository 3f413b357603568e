/*
 * Reuses the registration screen for a password reset by overriding the title, the code status (2)
 * and the submit URL. On status 1 its onSubmitted only shows the message and closes; it stores no
 * user and sends no login broadcast.
 */
package com.fennetor.application;

import com.common.lib.DensityUtils;
import com.fennetor.application.bean.Response;

/**
 * 找回密码：手机号、验证码、新密码
 */
public class RetrievePasswordActivity extends RegisterActivity {

    @Override
    protected String getTitleText() {
        return "找回密码";
    }

    @Override
    protected int getCodeStatus() {
        return 2;
    }

    @Override
    protected String getSubmitUrl() {
        return "http://192.168.2.139:8080/neighbour-goods/user/retrievePassword";
    }

    @Override
    protected void onSubmitted(String json) {
        Response response = gson.fromJson(json, Response.class);
        DensityUtils.showToast(this, response.msg);
        if (response.status == 1) {
            finish();
        }
    }
}
