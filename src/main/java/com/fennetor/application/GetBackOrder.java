/*
 * Recovers an order by its number: the entered id is posted together with the current user's id,
 * and the reply is matched to the stored orderCall. A second control opens the trade SDK's
 * my-orders page through AlibcTrade, after first asking AlibcLogin to show its sign-in when no one
 * is logged in. Setup runs in onCreate after super.onCreate. initViews must run before any click,
 * because it creates the Gson, the show parameters and the extra parameters that the handlers use.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Response;
import com.fennetor.application.callback.MyAlibcTradeCallback;
import com.fennetor.application.http.AppHttpRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GetBackOrder extends HttpAppActivity {
    private EditText orderNumberEt;
    private Button getBackBtn;
    private TextView taobaoTv;

    public Call orderCall;

    private Gson gson;

    private AlibcShowParams showParams;

    private Map<String, String> extraParams;

    /**
     * Never reassigned, so every my-orders page opens with 0 as its first argument.
     */
    private int myOrdersType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.get_back_order);
        initViews();
    }

    private void initViews(){
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("手动找回");

        // Auto open type with the second flag false; this one instance is reused for every
        // my-orders launch.
        showParams=new AlibcShowParams(OpenType.Auto, false);
        gson=new Gson();

        extraParams = new HashMap<>();
        // These fixed pairs are passed unchanged to AlibcTrade.show on each launch.
        extraParams.put("isv_code", "appisvcode");
        extraParams.put("alibaba", "阿里巴巴");

        orderNumberEt=(EditText)findViewById(R.id.getBackOrderNumber);

        getBackBtn=(Button)findViewById(R.id.getBack);
        getBackBtn.setOnClickListener(clickListener);

        taobaoTv=(TextView)findViewById(R.id.goTaoBao);
        taobaoTv.setOnClickListener(clickListener);
    }


    /*
    * 请求后台，根据订单号找回订单
    */
    public void requestGetBack(String id){
        AppHttpRequest request=new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/taobao/orderGetBack");
        request.addForm("nUserId",LJApp.currentUser.userModel.nId);
        request.addForm("tradeId",id);
        // Kept so onResponseParsed can pick out this reply by identity; a newer request replaces
        // it.
        orderCall=post(request);
    }


    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        Type type;
        Response response;
        if (call == orderCall) {
            type = new TypeToken<Response>(){}.getType();
            response = gson.fromJson(result, type);
            // Any status other than 1 shows the server's msg.
            if (response.status == 1) {
                DensityUtils.showToast(this,"");
            } else{
                DensityUtils.showToast(this,response.msg);
            }
        }
    }



    public View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.getBack:
                    String id=orderNumberEt.getText().toString();
                    // Trimming is used only for the emptiness check; the untrimmed text is what
                    // gets sent, so " 123 " is posted with its spaces.
                    if(id.trim().length()!=0) {
                        requestGetBack(id);
                    }else{
                        DensityUtils.showToast(GetBackOrder.this,"订单号不能为空");
                    }
                    break;
                case R.id.goTaoBao:
                    // ensureLogin only starts the SDK login when needed and returns at once; the
                    // orders page is shown straight after, without waiting for the login callback.
                    ensureLogin();
                    AlibcMyOrdersPage myOrdersPage = new AlibcMyOrdersPage(myOrdersType, true);
                    // Each launch reports its outcome to a fresh MyAlibcTradeCallback.
                    AlibcTrade.show(GetBackOrder.this, myOrdersPage, showParams, null, extraParams, new MyAlibcTradeCallback());
                    break;
            }
        }
    };

    private void ensureLogin(){
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Nothing happens if a user is already logged in; otherwise the callbacks only show a
        // success or failure toast.
        if(!alibcLogin.isLogin()){
            alibcLogin.showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int loginResult) {
                    DensityUtils.showToast(GetBackOrder.this,"登录成功");
                }
                @Override
                public void onFailure(int code, String msg) {
                    DensityUtils.showToast(GetBackOrder.this,"登录失败");
                }
            });
        }
    }
}
