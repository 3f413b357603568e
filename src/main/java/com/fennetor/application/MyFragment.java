/*
 * Builds the signed-in user's profile screen. It inflates the layout, labels the fixed menu rows,
 * sends each tapped row to its own screen, and fills the name, photo, synopsis and money figures
 * from the shared LJApp.currentUser. Data arrives through a chain of posts. A user-info request is
 * sent from onCreate, onStart, pull-to-refresh or a message 5 on refreshHandler; its parsed reply
 * replaces LJApp.currentUser and updates the views, and messageHandler then fires the follow-count
 * and credit-money requests in turn. Replies come back through onResponseParsed, which tells them
 * apart only by comparing the Call with the one stored for each request. A local user-info
 * broadcast redraws the header from the cached user without a network call.
 */
package com.fennetor.application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppFragment;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.bean.CountFocus;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.User;
import com.fennetor.application.bean.Version;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.AppUpdateManager;
import com.pridevik.lib.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * post() from the base class hands back a Call, and that same object is what onResponseParsed
 * compares against the Call fields below.
 */
public class MyFragment extends HttpAppFragment {


    /**
     * Registered in onCreateView and unregistered in onDestroy; it passes the user-info broadcast
     * to broadcastListener.
     */
    private LocalBroadcastHelper userInfoReceiver;

    /**
     * Each Call field holds the most recent request of its kind, and onResponseParsed matches a
     * reply by identity against these fields. A reply to an earlier request that has since been
     * replaced matches none of them. Example: onCreate posts a user-info call, then onStart posts
     * another and overwrites loginCall, so only the second reply updates the screen.
     */
    private Call loginCall;
    private Call countFocusCall;
    private Call creditMoneyCall;
    private Call versionCall;
    private Call openAddressCall;

    /**
     * Created in onCreate, before any request is posted, and used to parse every reply body.
     */
    private Gson gson;

    private RelativeLayout titleBar;
    private TextView titleTv;
    private ImageView settingIv;
    private ImageView rightIv;
    /**
     * itemView, itemIconIv and itemTextTv are scratch fields reused by bindItems and
     * bindTextItems; after binding they hold whichever row was bound last.
     */
    private View itemView;
    private ImageView itemIconIv;
    private TextView itemTextTv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static so other screens can ask this fragment to reload: sending what 5 calls
     * requestUserInfo. It is reassigned by every initViews call, so the last fragment view built
     * is the one that receives it.
     */
    public static Handler refreshHandler;

    private RelativeLayout userInfoLayout;
    private SimpleDraweeView userPhotoIv;
    private TextView userNameTv;
    private TextView synopsisTv;
    private LinearLayout focusLayout;
    private LinearLayout fansLayout;
    private LinearLayout creditLayout;


    private TextView historyMoneyTv;
    private TextView estimatedRevenueTv;
    private TextView withdrawMoneyTv;
    private ImageView realNameIv;
    private ImageView sharedIv;

    private View rootView;

    private ConstraintLayout personalFunctionLayout;
    private LinearLayout moneyLayout;
    private LinearLayout orderLayout;
    private LinearLayout connectionLayout;
    private LinearLayout invitationLayout;

    //初始值为0
    private int mode = 0;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is not attached here and the fragment machinery
        // adds the returned view to the container.
        rootView = inflater.inflate(R.layout.my_fragment, null);
        userInfoReceiver = new LocalBroadcastHelper(getActivity(), broadcastListener);
        // This is the only action listened for; when it arrives, broadcastListener redraws the
        // header from the cached user.
        userInfoReceiver.addAction("com.fennetor.application.AppBroadcastReceiver.USER_INFO");
        userInfoReceiver.register();
        // initViews and initSynopsisViews must run before refreshUserInfo. It writes to
        // userPhotoIv, userNameTv and synopsisTv, which are still null until these two calls
        // assign them.
        initViews();
        initSynopsisViews();
        refreshUserInfo();
        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the profile each time the fragment becomes visible, so edits made on other
        // screens show on return; nothing is requested while signed out.
        if (LJApp.currentUser != null) {
            requestUserInfo();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        userInfoReceiver.unregister();
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {

        //初始化个人功能选项
        titleBar = rootView.findViewById(R.id.titleView);
        titleBar.setBackgroundColor(getResources().getColor(R.color.red0));


        personalFunctionLayout = rootView.findViewById(R.id.personal_function);
        // The four shortcut rows share clickListener, which tells them apart by view id.
        moneyLayout=personalFunctionLayout.findViewById(R.id.personal_money_lo);
        orderLayout=personalFunctionLayout.findViewById(R.id.personal_order_lo);
        connectionLayout=personalFunctionLayout.findViewById(R.id.personal_connection_lo);
        invitationLayout=personalFunctionLayout.findViewById(R.id.personal_invitation_lo);

        moneyLayout.setOnClickListener(clickListener);
        orderLayout.setOnClickListener(clickListener);
        connectionLayout.setOnClickListener(clickListener);
        invitationLayout.setOnClickListener(clickListener);

        //初始化头部
        titleTv = titleBar.findViewById(R.id.titleTv);
        // The view with id rightTv is an ImageView used as the settings button; clickListener
        // opens the settings screen when that id is tapped.
        settingIv = titleBar.findViewById(R.id.rightTv);
        settingIv.setImageDrawable(getResources().getDrawable(R.drawable.personal_setting));
        settingIv.setOnClickListener(clickListener);
        titleTv.setTextColor(getResources().getColor(R.color.white));
        titleTv.setText("个人中心");
        rightIv = titleBar.findViewById(R.id.rightIv);
        rightIv.setImageResource(R.drawable.ic_my_message);
        ImageView backIv = titleBar.findViewById(R.id.backIv);
        // Hidden rather than gone, so it keeps its space in the title bar and the title's position
        // is unchanged.
        backIv.setVisibility(View.INVISIBLE);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestUserInfo();
                // The spinner is stopped straight away, not when the reply arrives; the request
                // completes in the background and updates the views through onResponseParsed.
                refreshLayout.setRefreshing(false);
            }
        });

        // Created on the thread running initViews, the main thread, so requestUserInfo runs there
        // whichever thread sends the message. Any what other than 5 is ignored.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5:
                        requestUserInfo();
                        break;
                }
            }
        };

        refreshLayout.scrollTo(0, 0);

        initPublishItems();
        // The shared rows are labelled only if a user is signed in when the view is created;
        // signing in later leaves them unlabelled until initViews runs again.
        if (LJApp.currentUser != null) {
            initSharedItems();
        }

        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.userInfoLayout);
        userInfoLayout.setOnClickListener(clickListener);
        userNameTv = rootView.findViewById(R.id.tv_my_user);
        userPhotoIv = (SimpleDraweeView) rootView.findViewById(R.id.userPhotoIv);
        userPhotoIv.setImageResource(R.drawable.icon_error_photo);
        userPhotoIv.setOnClickListener(clickListener);

        focusLayout = (LinearLayout) rootView.findViewById(R.id.ll_focus);
        focusLayout.setOnClickListener(clickListener);
        fansLayout = (LinearLayout) rootView.findViewById(R.id.ll_fans);
        fansLayout.setOnClickListener(clickListener);
        creditLayout = (LinearLayout) rootView.findViewById(R.id.ll_credit);
        creditLayout.setOnClickListener(clickListener);

        // Pushes the title bar down by the status bar height so it sits below it; the cast
        // requires titleBar's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        param.topMargin = DensityUtils.getStatusBarHeight(getContext());
        titleBar.setLayoutParams(param);
    }

    private void initSynopsisViews() {
        // Only synopsisTv gets text from refreshUserInfo; the three money text views are filled
        // only by a successful user-info reply in onResponseParsed.
        synopsisTv = (TextView) rootView.findViewById(R.id.tv_my_synopsis);
        synopsisTv.setOnClickListener(clickListener);
        historyMoneyTv = rootView.findViewById(R.id.tv_history_money);
        estimatedRevenueTv = rootView.findViewById(R.id.tv_rstimatedrevenue_number);
        withdrawMoneyTv = rootView.findViewById(R.id.tv_withdraw_money);
        realNameIv = rootView.findViewById(R.id.iv_isRealName);
        realNameIv.setOnClickListener(clickListener);
    }

    //初始化第一项每个发布按钮
    private void initPublishItems() {
        // titles, icons and viewIds are parallel lists in which entry i of each describes one row.
        // All three need the same length, or bindItems throws IndexOutOfBoundsException.
        List<String> titles = new ArrayList<>();
        titles.add("我发布的");
        titles.add("我收藏的");
        titles.add("帮助中心");
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.ic_my_publish);
        icons.add(R.drawable.ic_my_favorite);
        icons.add(R.drawable.ic_help_center);
        List<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.my_publish1);
        viewIds.add(R.id.my_publish2);
        viewIds.add(R.id.my_publish4);
        // Every row in this group uses the same child ids for its icon and label, so one pair of
        // ids serves all three rows.
        bindItems(viewIds, titles, icons, R.id.iv_my_publish, R.id.tv_my_publish);

        //对发布里面共享栏的icon进行初始化
        sharedIv = rootView.findViewById(R.id.my_shared1).findViewById(R.id.iv_shared);
    }

    private void initSharedItems() {
        // Five text-only rows; titles and viewIds are matched by index, so index 1 puts 我的订单 on
        // my_shared3.
        List<String> titles = new ArrayList<>();
        titles.add("任务中心");
        titles.add("我的订单");
        titles.add("关于邻家");
        titles.add("意见反馈");
        titles.add("淘宝授权");
        List<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.my_shared1);
        viewIds.add(R.id.my_shared3);
        viewIds.add(R.id.my_shared4);
        viewIds.add(R.id.my_shared5);
        viewIds.add(R.id.my_shared6);
        bindTextItems(viewIds, titles, R.id.iv_shared, R.id.tv_shared);
    }

    private void bindItems(List<Integer> viewIds, List<String> list, List<Integer> icons,
                           int iconId, int textId) {
        // Looks up each row by id in rootView, then finds its icon and text children by the ids
        // shared by every row. Example: i = 2 gives row my_publish4 the ic_help_center icon and
        // the 帮助中心 label.
        for (int i = 0; i < viewIds.size(); i++) {
            itemView = rootView.findViewById(viewIds.get(i));
            itemIconIv = itemView.findViewById(iconId);
            itemTextTv = itemView.findViewById(textId);
            itemIconIv.setImageResource(icons.get(i));
            itemTextTv.setText(list.get(i));
            itemView.setOnClickListener(clickListener);
        }
    }

    private void bindTextItems(List<Integer> viewIds, List<String> list, int iconId, int textId) {
        // Works like bindItems but leaves each row's icon as the layout defines it; itemIconIv is
        // looked up but not changed.
        for (int i = 0; i < viewIds.size(); i++) {
            itemView = rootView.findViewById(viewIds.get(i));
            itemView.setOnClickListener(clickListener);
            itemIconIv = itemView.findViewById(iconId);
            itemTextTv = itemView.findViewById(textId);
            itemTextTv.setText(list.get(i));
            itemView.setOnClickListener(clickListener);
        }

    }

    private void refreshUserInfo() {
        // While signed out, the header keeps the placeholder photo set in initViews and whatever
        // text the layout holds.
        if (LJApp.currentUser == null) {
            return;
        }
        // Redraws only the photo, name and synopsis from the cached user, without a network call;
        // the money figures wait for the next user-info reply.
        userPhotoIv.setImageURI(LJApp.currentUser.userModel.nLogo);
        userNameTv.setText(LJApp.currentUser.userModel.nName);
        synopsisTv.setText(LJApp.currentUser.userModel.nSynopsis);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the id of the tapped view, and ids not listed do nothing. Some screens
            // have two entry points: the money row and the credit block both open
            // MyCreditsActivity, and the order row and my_shared3 both open MyOrder.
            switch (v.getId()) {
                case R.id.personal_money_lo://个人中心钱布局的点击事件
                    Intent money=new Intent(getActivity(), MyCreditsActivity.class);
                    startActivity(money);
                    break;
                case R.id.personal_order_lo://个人中心订单布局的点击事件
                    Intent order=new Intent(getContext(),MyOrder.class);
                    startActivity(order);
                    break;
                case R.id.personal_connection_lo://个人中心连接布局的点击事件
                    Intent connection=new Intent(getContext(),MyConnection.class);
                    startActivity(connection);
                    break;
                case R.id.personal_invitation_lo://个人中心邀请布局的点击事件
                    Intent invitation=new Intent(getContext(),Invitation.class);
                    startActivity(invitation);
                    break;
                case R.id.rightTv://点击设置
                    Intent setting = new Intent(getContext(), SystemSetting.class);

                    startActivity(setting);
                    break;
                case R.id.ll_focus:
                // Focus and fans open the same screen, and the TITLE extra tells them apart: 关注
                // for ll_focus and 粉丝 for ll_fans.
                case R.id.ll_fans:
                    Intent focusIntent = new Intent(getActivity(), MyFocusFansActivity.class);
                    focusIntent.putExtra("TITLE", v.getId() == R.id.ll_focus ? "关注" : "粉丝");
                    startActivity(focusIntent);
                    break;
                case R.id.ll_credit:
                    Intent creditsIntent = new Intent(getActivity(), MyCreditsActivity.class);
                    startActivity(creditsIntent);
                    break;
                case R.id.userInfoLayout:
                    Intent userInfoIntent = new Intent(getActivity(), PersonalDetailsActivity.class);
                    startActivity(userInfoIntent);
                    break;
                case R.id.my_publish1:
                    Intent publishIntent = new Intent(getActivity(), MyPublishActivity.class);
                    startActivity(publishIntent);
                    break;
                case R.id.my_publish2:
                    Intent favoriteIntent = new Intent(getActivity(), MyFavoriteActivity.class);
                    startActivity(favoriteIntent);
                    break;
                case R.id.my_publish4:
                    Logger.info("帮助中心");
                    // WebpageActivity receives the page title and address as the TITLE and URL
                    // extras.
                    Intent helpIntent = new Intent(getContext(), WebpageActivity.class);
                    helpIntent.putExtra("TITLE", "帮助中心");
                    helpIntent.putExtra("URL",
                            "https://neighbour.example:9999/neighbour-goods/helpCenter.html");
                    startActivity(helpIntent);
                    break;
                case R.id.my_shared1:
                    startActivity(new Intent(getContext(), TaskCenter.class));
                    break;
                case R.id.my_shared3:
                    Intent shoppingIntent = new Intent(getContext(), MyOrder.class);
                    startActivity(shoppingIntent);
                    break;
                case R.id.my_shared4:
                    Logger.info("关于邻家");
                    Intent aboutIntent = new Intent(getContext(), WebpageActivity.class);
                    aboutIntent.putExtra("TITLE", "关于邻家");
                    aboutIntent.putExtra("URL",
                            "https://neighbour.example:9999/neighbour-goods/about.html");
                    startActivity(aboutIntent);
                    break;
                case R.id.my_shared5:
                    Logger.info("意见反馈");
                    Intent feedIntent = new Intent(getContext(), FeedBackActivity.class);
                    startActivity(feedIntent);
                    break;
                case R.id.my_shared6:
                    // Opens an authorization page in WebpageActivity, with the client id and
                    // redirect fixed in the query string of the URL extra.
                    Intent openIntent = new Intent(getContext(), WebpageActivity.class);
                    openIntent.putExtra("TITLE", "淘宝授权");
                    openIntent.putExtra("URL",
                            "https://oauth.m.taobao.com/authorize?response_type=code&client_id=YOUR_TAOBAO_CLIENT_ID&redirect_uri=http://127.0.0.1:12345/error&view=wap");
                    startActivity(openIntent);
                    break;
                case R.id.userPhotoIv:
                    startActivity(new Intent(getContext(), TestLayout.class));
                    break;
            }
        }
    };

    private LocalBroadcastHelper.ReceiverCallback broadcastListener =
            new LocalBroadcastHelper.ReceiverCallback() {

                @Override
                public void onReceive(Intent intent) {
                    // Only the user-info action is acted on; other actions fall through the switch
                    // unchanged.
                    switch (intent.getAction()) {
                        case "com.fennetor.application.AppBroadcastReceiver.USER_INFO":
                            Logger.info("--------------->MyFragment广播刷新数据<---------");
                            refreshUserInfo();
                            break;
                    }
                }

            };


    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        Logger.info("------->initLoginCall" + loginCall);
        Logger.info("------->countFocusCall" + countFocusCall);
        Logger.info("------->creditMoneyCall" + creditMoneyCall);
        // The branch is chosen by the identity of the Call object, not by the URL or the body.
        if (call == loginCall) {
            Type type = new TypeToken<Response<User>>() {
            }.getType();
            Response<User> response = gson.fromJson(json, type);
            // Status 1 means success, and the new user then replaces LJApp.currentUser for the
            // whole app. With -1 or any other status nothing changes and the follow-count request
            // is not started.
            if (response.status == 1) {
                LJApp.currentUser = response.data;

                if (LJApp.currentUser != null) {
                    // Each amount is shown as ¥ followed by the value's string form, so 12.5
                    // becomes ¥12.5.
                    historyMoneyTv.setText("¥" + String.format("%s", LJApp.currentUser.userModel.nHistoryMoney));
                    estimatedRevenueTv.setText("¥" + String.format("%s", LJApp.currentUser.userModel.nCreditCount));
                    withdrawMoneyTv.setText("¥" + String.format("%s", LJApp.currentUser.rstimatedRevenue));
                    userPhotoIv.setImageURI(LJApp.currentUser.userModel.nLogo);
                    userNameTv.setText(LJApp.currentUser.userModel.nName);
                    synopsisTv.setText(LJApp.currentUser.userModel.nSynopsis);
                }
                // Starts the chain. Message 0 leads to the follow-count request, whose reply sends
                // message 1 for the credit-money request, and routing through messageHandler runs
                // each next request on the main thread.
                messageHandler.sendEmptyMessage(0);
            } else if (response.status == -1) {

            }
        } else if (call == countFocusCall) {
            Type type = new TypeToken<Response<CountFocus>>() {
            }.getType();
            Response<CountFocus> response = gson.fromJson(json, type);
            if (response.status == 1) {
                LJApp.countFocus = response.data;
            }
            // Sent whatever the status, so the credit-money request follows even when the follow
            // count fails; LJApp.countFocus then keeps its previous value.
            messageHandler.sendEmptyMessage(1);
        } else if (call == versionCall) {
            Type type = new TypeToken<Response<Version>>() {
            }.getType();
            Response<Version> response = gson.fromJson(json, type);
            if (response.status == 1) {
                // Any difference in the version strings shows the dialog, not only a higher
                // number: a reply of 1.2.0 against an installed 1.2 still prompts.
                if (!DensityUtils.getVersionName(getContext()).equals(
                        response.data.nVersionNum)) {
                    Version version = response.data;

                    AppUpdateManager.showUpdateDialog(getContext(), version);

                }
            }
        } else if (call == openAddressCall) {
            // Parsed as a raw Response because only status and msg are read.
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(json, type);
            if (response.status == 1) {
                Logger.info("--------------openMyAddressCall开启共享位置操作成功");
            } else if (response.status == -1) {
                Logger.info("------------------openMyAddressCall" + response.msg);
            }
        }
    }

    /**
     * Sequences the follow-up requests so each one starts after the previous reply was parsed:
     * what 0 asks for the follow count, and 1 for credit money.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestCountFocus();
                    break;
                case 1:
                    requestCreditMoney();
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gson must exist before any reply arrives, so it is built here ahead of the first post.
        gson = new Gson();
        if (LJApp.currentUser != null) {
            // This is the same user-info request as requestUserInfo, posted as soon as the
            // fragment is created. onStart sends it again, and that second Call replaces this one
            // in loginCall.
            AppHttpRequest req = new AppHttpRequest(
                    "http://192.168.2.139:8080/neighbour-goods/user/getUserInfo");
            req.addForm("nId", LJApp.currentUser.userModel.nId);
            this.loginCall = post(req);
        }
    }

    private void requestCountFocus() {
        AppHttpRequest req = new AppHttpRequest(
                "http://192.168.2.139:8080/neighbour-goods/focus/countFocus");
        // Reads LJApp.currentUser without a check; it runs only from messageHandler after a
        // successful user-info reply.
        req.addForm("nFocusUserId", LJApp.currentUser.userModel.nId);
        this.countFocusCall = post(req);
    }

    private void requestCreditMoney() {
        AppHttpRequest req = new AppHttpRequest(
                "http://192.168.2.139:8080/neighbour-goods/user/findCreditMoney");
        req.addForm("nUserId", LJApp.currentUser.userModel.nId);
        this.creditMoneyCall = post(req);
    }

    private void requestUserInfo() {
        // Returns without posting while signed out, so onStart, pull-to-refresh and refreshHandler
        // can call it without checking first.
        if (LJApp.currentUser == null) {
            return;
        }
        AppHttpRequest req = new AppHttpRequest(
                "http://192.168.2.139:8080/neighbour-goods/user/getUserInfo");
        req.addForm("nId", LJApp.currentUser.userModel.nId);
        // Replacing loginCall means only the reply to this newest request is recognised in
        // onResponseParsed.
        this.loginCall = post(req);
    }



}
