/*
 * Lets the user enter an Alipay account and name, then either binds it with a POST or passes a
 * different account on to the change screen. onCreate reads an optional BingdingInfo from the
 * intent extra "bingdingInfo". When it is present, the fields are prefilled and the button is
 * relabelled, which sends later taps down the change branch. A first binding goes through
 * bindAlipay, and its reply arrives in onResponseParsed. On status 1 with data, the parsed
 * BingdingInfo goes back to the caller under "INFO" with RESULT_OK and the screen closes.
 */
package com.fennetor.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.BingdingInfo;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;

import java.lang.reflect.Type;

import okhttp3.Call;

public class AliBingdingActivity extends HttpAppActivity{

    private String applyAccount;  //账户
    private String applyName;   //名字

    /**
     * Null when the caller passed no existing binding; replaced by the server's data after a
     * successful bind.
     */
    private BingdingInfo bingdingInfo = null;
    private Gson gson = new Gson();
    private EditText accountEt;
    private EditText nameEt;
    private TextView submitBtn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bingdingInfo = (BingdingInfo) getIntent().getSerializableExtra("bingdingInfo");

        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.ali_bingding_activity);
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.titleTv)).setText("支付宝绑定");

        accountEt = (EditText) findViewById(R.id.accountEt);
        nameEt = (EditText) findViewById(R.id.nameEt);

        submitBtn = (TextView) findViewById(R.id.btn);
        // Prefilling and relabelling here decide the branch the click handler takes, because that
        // handler switches on the button text rather than on bingdingInfo.
        if (bingdingInfo != null) {
            accountEt.setText(bingdingInfo.nApplyAccount);
            nameEt.setText(bingdingInfo.nApplyName);
            submitBtn.setText("更换支付宝");
        }
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The "提现" label means a new binding, and any other label means changing an
               // existing one. Inputs are trimmed and checked account first, so only the first
               // missing field is reported.
               if( "提现".equals(submitBtn.getText()) ){
                   applyAccount = accountEt.getText().toString().trim();
                   if(TextUtils.isEmpty(applyAccount)){
                       DensityUtils.showToast(AliBingdingActivity.this,"请输入支付宝账号");
                   }else{
                       applyName = nameEt.getText().toString().trim();
                       if(TextUtils.isEmpty(applyName)){
                           DensityUtils.showToast(AliBingdingActivity.this,"请输入姓名");
                       }else{
                           // The loading indicator stays up until onResponseParsed dismisses it.
                           DensityUtils.showLoading(AliBingdingActivity.this);
                           bindAlipay();
                       }
                   }
               }else {
                   applyAccount = accountEt.getText().toString().trim();
                   // Entering the account already bound only shows a toast. A different account is
                   // passed, with the full existing info, to AliBingdingChangeActivity, which
                   // handles the SMS code and the update request.
                   if(applyAccount.equals(bingdingInfo.nApplyAccount)){
                       DensityUtils.showToast(AliBingdingActivity.this,"已绑定该支付宝");
                   }else {
                       Intent intent = new Intent(AliBingdingActivity.this,AliBingdingChangeActivity.class);
                       intent.putExtra("nApplyAccount",applyAccount);
                       intent.putExtra("bingdingInfo",bingdingInfo);
                       startActivity(intent);
                   }
               }


            }
        });

    }


    //添加支付宝
    private void bindAlipay() {
        // Sends the current user's id with the trimmed account and name set by the click handler,
        // so it must run after those fields are assigned.
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/apply/bindingAlipay");
        request.addParam("nUserId",LJApp.currentUser.userModel.nId);
        request.addParam("nApplyAccount",applyAccount);
        request.addParam("nApplyName",applyName);
        post(request);
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        // Parses the whole body as a Response wrapping BingdingInfo. The loading dialog is
        // dismissed before the status check, so it closes on both success and failure. Status 1
        // with null data leaves the screen open with no message.
        Type type = new TypeToken<Response<BingdingInfo>>() {}.getType();
        Response<BingdingInfo> response = gson.fromJson(result, type);
        DensityUtils.dismissLoading();
        if (response.status == 1){
            if( response.data != null ){
                bingdingInfo = response.data;
                Intent intent = new Intent();
                intent.putExtra("INFO",bingdingInfo);
                setResult(Activity.RESULT_OK,intent);
                AliBingdingActivity.this.finish();
            }
        }else{
            DensityUtils.showToast(this,response.msg);
        }
    }

}
