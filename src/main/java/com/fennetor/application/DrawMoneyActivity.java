/*
 * Withdrawal screen: it shows the user's credits with their money equivalent, a grid of withdrawal
 * packages and the bound payout account, and it submits a withdrawal. Creation reads the Credits
 * extra, builds the views, then sends two requests, one for packages and one for the user's
 * binding; the withdrawal itself is posted from the submit button. onResponseParsed tells replies
 * apart by comparing the Call with the three stored Call fields. bindingInfo is the shared state:
 * the binding reply or the binding activity's result fills it, and withdraw posts only once it is
 * set.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.BingdingInfo;
import com.fennetor.application.bean.Credits;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.WithDrawPackage;
import com.fennetor.application.http.AppHttpRequest;
import com.support.adapter.DataAdapter;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//提现
public class DrawMoneyActivity extends HttpAppActivity {

    private ImageView backIv;
    ImageView yellowIv;
    private TextView creditsNumberTv;
    private TextView moneyTv;
    private TextView totalRevenueTv;
    private RelativeLayout aliPayLayout;
    private RelativeLayout wechatPayLayout;
    private ImageView aliIv;
    private ImageView wxIv;
    private TextView alipayTitleTv;
    private TextView submitBtn;

    private RecyclerView recyclerView;
    /**
     * One list object is shared by reference with PackageAdapter; it is cleared and refilled in
     * place, so the grid reflects changes after notifyDataSetChanged.
     */
    private List<WithDrawPackage.ApplyPackageModelBean> packages;
    private PackageAdapter adapter;
    private Credits credits;


    /**
     * These hold the handles returned by get and post. A reply whose Call matches none of the
     * three by identity is ignored, and a newer request of the same kind replaces its handle.
     */
    private Call packageCall;
    private Call bindingCall;
    private Call withdrawCall;

    /**
     * Set only by a package tap; it stays 0 until then and is not reset when packages reload.
     */
    private int selectedPackageId;
    /**
     * Sent as nApplyClassify when the binding is loaded.
     */
    private int classifyType = 0;

    private Gson gson = new Gson();

    /**
     * Null until a binding is known; withdraw refuses to post while it is null.
     */
    private BingdingInfo bindingInfo = null;

    /**
     * onActivityResult accepts a binding result only when it carries this code.
     */
    private int requestCode = 999;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        // Credits is read before initViews, which fills the header texts from it; if the extra is
        // absent those texts are left unset.
        credits = (Credits) getIntent().getSerializableExtra("INFO");
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.my_credits_draw_activity);
        initViews();

        // Both loads start together; their replies may arrive in either order and each is handled
        // on its own.
        loadPackages();
        loadBinding();
    }

    private void loadPackages(){
        packageCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/apply/findPackageAndCredit"));
    }

    private void loadBinding(){
        AppHttpRequest request=new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/apply/bindingByUser");
        // Reads the static current user on LJApp, so a logged-in user must already be set there.
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        request.addForm("nApplyClassify",classifyType);
        bindingCall=post(request);
    }

    private void withdraw(){
        // Only the binding is checked; the package id is sent as it stands.
        if(bindingInfo!=null) {
            AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/apply/applyWithdrawal");
            request.addForm("nUserId", LJApp.currentUser.userModel.nId);
            request.addForm("nApplyPackageId", selectedPackageId);
            request.addForm("nApplyClassify", 1);
            withdrawCall = post(request);
        }else{
            DensityUtils.showToast(this,"请选择支付方式");
        }

    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        Type type;
        Response response;
        // The matched Call decides which type Gson parses into; each branch builds its own
        // TypeToken because generic types are erased at runtime.
        if (call == packageCall) {
            type = new TypeToken<Response<WithDrawPackage>>(){}.getType();
            response = gson.fromJson(result, type);
            if (response.status == 1) {
                packages.clear();
                // Any status-1 reply clears the old packages, but new ones are added only when
                // data holds a non-empty applyPackageModel list.
                if(response.data!=null && ((WithDrawPackage)response.data).applyPackageModel.size()>0) {
                    clearSelection();
                    packages.addAll(((WithDrawPackage) response.data).applyPackageModel);
                    adapter.notifyDataSetChanged();
                }
            }
        }else if (call == bindingCall) {
            type = new TypeToken<Response<BingdingInfo>>(){}.getType();
            response = gson.fromJson(result, type);
            if (response.status == 1 && response.data!=null) {
                bindingInfo=(BingdingInfo)response.data;
                StringBuilder builder=new StringBuilder(bindingInfo.nApplyName);
                // The holder's name is masked by replacing its second character with an asterisk,
                // so a three-character name keeps its first and last characters with * between
                // them.
                builder.replace(1,2,"*");
                alipayTitleTv.setText("支付宝  ("+builder+"     "+bindingInfo.nApplyAccount+")");
                //设置支付宝的状态
                aliIv.setImageResource(R.drawable.ic_check_1);
            }
        }else if(call==withdrawCall){
            // A raw Response is enough here, because only status and msg are read.
            type = new TypeToken<Response>(){}.getType();
            response = gson.fromJson(result, type);
            if (response.status == 1) {
                finish();
            }
            // The server message is shown whatever the status; on success finish has already been
            // requested.
            DensityUtils.showToast(this,response.msg);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.rl_alipay:
                    // With no binding, the row opens the binding activity for a result, which
                    // onActivityResult handles; with a binding it only marks the option as
                    // checked.
                    if(bindingInfo==null){
                        //跳转到绑定页面
                        Intent intent=new Intent(DrawMoneyActivity.this, AliBingdingActivity.class);
                        startActivityForResult(intent,requestCode);
                    }else {
                        //设置支付宝的状态
                        aliIv.setImageResource(R.drawable.ic_check_1);
                    }
                    break;
                case R.id.iv_yellow:
                    Intent intent=new Intent(DrawMoneyActivity.this,IncomeExpensesDetailsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn:
                    withdraw();
                    break;
            }
        }
    };

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("提现");

        backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setOnClickListener(clickListener);

        RelativeLayout creditsHeader=(RelativeLayout)findViewById(R.id.common_credits_redgb);
        // The icon is looked up inside the credits header, and its image is switched to the detail
        // drawable; tapping it opens IncomeExpensesDetailsActivity.
        yellowIv=(ImageView)creditsHeader.findViewById(R.id.iv_yellow);
        yellowIv.setImageResource(R.drawable.ic_draw_detail);
        yellowIv.setOnClickListener(clickListener);

        creditsNumberTv = (TextView) findViewById(R.id.tv_credits_now_number);
        moneyTv = (TextView) findViewById(R.id.moneyTv);

        totalRevenueTv = (TextView) findViewById(R.id.tv_total_revenue_number);

        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        wechatPayLayout = (RelativeLayout) findViewById(R.id.rl_wechat_pay);

        aliIv = (ImageView) findViewById(R.id.aliIv);
        wxIv = (ImageView) findViewById(R.id.wxIv);

        submitBtn = (TextView) findViewById(R.id.btn);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        packages = new ArrayList<>();
        adapter = new PackageAdapter(packages);
        // Three packages per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The id is read first, then every flag is cleared and only this one is set, so
                // exactly one package is marked; the full refresh redraws every cell's frame.
                selectedPackageId = packages.get(position).nApplyPackageId;
                clearSelection();
                packages.get(position).isSelect = true;
                adapter.notifyDataSetChanged();
            }
        });

        alipayTitleTv = (TextView) findViewById(R.id.alipayTitleTv);

        wechatPayLayout.setOnClickListener(clickListener);
        aliPayLayout.setOnClickListener(clickListener);
        submitBtn.setOnClickListener(clickListener);

        if(credits != null){
            // nCreditMoney is divided by 1000 and rounded half-up to two decimals, e.g. 5678 gives
            // 5.678 and shows as about 5.68.
            BigDecimal bigDecimal = new BigDecimal(credits.nCreditMoney/1000.0);
            double value = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            creditsNumberTv.setText(credits.nCreditMoney+"");
            moneyTv.setText("约" + value + "元");
            totalRevenueTv.setText(credits.withdrawableMoney+"");
        }
    }

    private void clearSelection() {
        // Guards against the list not yet existing or being empty.
        if(packages != null && packages.size() > 0) {
            for(WithDrawPackage.ApplyPackageModelBean data : packages) {
                data.isSelect = false;
            }
        }
    }

    private class PackageAdapter extends DataAdapter {

        /**
         * Holds the activity's own packages list object, not a copy.
         */
        private List<WithDrawPackage.ApplyPackageModelBean> packages;

        public PackageAdapter(List<WithDrawPackage.ApplyPackageModelBean> packages) {
            this.packages = packages;
        }

        @Override
        public int getDataCount() {
            return packages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(DrawMoneyActivity.this).inflate(R.layout.my_credits_draw_item_layout, null);
            return new PackageViewHolder(view);
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PackageViewHolder)holder).bind(packages.get(position));
        }

        private class PackageViewHolder extends RecyclerView.ViewHolder {
            private TextView drawMoneyTv;
            private TextView drawCreditsTv;
            private LinearLayout bgLayout;

            public PackageViewHolder(@NonNull View itemView) {
                super(itemView);
                drawMoneyTv = (TextView) itemView.findViewById(R.id.tv_draw_money);
                drawCreditsTv = (TextView) itemView.findViewById(R.id.tv_draw_credits);
                bgLayout = (LinearLayout) itemView.findViewById(R.id.bgLayout);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }

            public void bind(WithDrawPackage.ApplyPackageModelBean data) {
                // Selection is shown only through the background: a red frame for the selected
                // package, the plain frame otherwise.
                if (data.isSelect) {
                    bgLayout.setBackgroundResource(R.drawable.layout_frame_red_1dp);
                } else {
                    bgLayout.setBackgroundResource(R.drawable.layout_frame);
                }
                drawMoneyTv.setText(data.nApplyPackageMoney + "元");
                drawCreditsTv.setText(data.nApplyDetail);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and this screen's request code must match. The returned binding
        // then replaces bindingInfo and is shown with the same name masking used for the binding
        // reply.
        if(resultCode==RESULT_OK && requestCode==this.requestCode){
            bindingInfo=(BingdingInfo)data.getSerializableExtra("INFO");
            aliIv.setImageResource(R.drawable.ic_check_1);
            StringBuilder builder=new StringBuilder(bindingInfo.nApplyName);
            builder.replace(1,2,"*");
            alipayTitleTv.setText("支付宝(" + builder + " " + bindingInfo.nApplyAccount + ")");
        }
    }
}
