/*
 * Settings screen with rows for location sharing, the Alipay account, WeChat binding, the update
 * check and cache clearing, plus a logout button. On creation it asks the server which accounts
 * the user has bound; if Alipay is bound, a second request fetches the binding details so the
 * account can be shown. Each request stores its returned Call in a field, and onResponseParsed
 * picks its branch by comparing the finished call with those fields. The location switch flips the
 * static state before sending it, and the reply either redraws the icon through the handler
 * (message 5) or flips the state back. WeChat authorization runs through ShareSDK, whose listener
 * callbacks either forward the user ids to the server or post to the handler.
 */
package com.fennetor.application;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.common.lib.CacheUtils;
import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.bean.BindingAccount;
import com.fennetor.application.bean.BingdingInfo;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.Version;
import com.fennetor.application.bean.WeChatAuthorization;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.AppUpdateManager;
import com.pridevik.lib.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 系统设置
 */
public class SystemSetting extends HttpAppActivity implements PlatformActionListener {
    /**
     * Static, so the value outlives this activity instance; initHeader overwrites it from the user
     * model each time the screen is built, and the handler reads it to choose the icon.
     */
    private static int shareLocationState = 0;//默认0为关闭状态 1为开启状态
    private Call bindingCall;
    private View currentItem;
    private ConstraintLayout shareLocationLayout;
    private ImageView shareLocationIv;
    private TextView itemTitleTv, cacheSizeTv, versionTv, alipayAccountTv;
    private TextView titleTv, logoutBtn;
    private Gson gson;
    /**
     * Set to false only on logout confirmation; while true, both closing paths report back to
     * parentHandler with message 5 (onDestroy directly, the back arrow through finish); after
     * logout, onDestroy sends nothing.
     */
    private boolean isActive = true;
    /**
     * Filled from the isbindingAccount response; while false, tapping the WeChat row starts
     * authorization instead of showing the already-bound toast.
     */
    private boolean weChatBound = false;
    private int[] switchIcons = {R.drawable.setting_off, R.drawable.setting_on};
    private WeChatAuthorization weChatAuth = new WeChatAuthorization();
    /**
     * Taken from MyFragment's static handler when the activity is constructed, so it refers to
     * whatever handler that field held at that moment.
     */
    public Handler parentHandler = MyFragment.refreshHandler;
    private Handler handler;
    /**
     * Must equal the requestCode checked in onActivityResult, so only results from the Alipay
     * binding screen update the account text.
     */
    private int requestCode = 999;
    /**
     * Stays null until the bindingByUser reply carries data or the Alipay screen returns a result;
     * it is passed to that screen even when null.
     */
    private BingdingInfo bindingInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent before the rows exist; its reply can chain into requestBinding, whose reply writes
        // to alipayAccountTv, which bindItems assigns.
        checkBinding();
    }

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.system_setting);
        initHeader();
        initItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isActive)
            parentHandler.sendEmptyMessage(5);

    }

    @SuppressLint("HandlerLeak")
    private void initHeader() {
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive)
                    finish();
                else
                    parentHandler.sendEmptyMessage(5);
            }
        });
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("设置");
        gson = new Gson();
        shareLocationLayout = (ConstraintLayout) findViewById(R.id.shardLocation);
        shareLocationIv = (ImageView) shareLocationLayout.findViewById(R.id.iv_shared_location);
        shareLocationIv.setOnClickListener(clickListener);
        // The switch starts from the server-side flag in the logged-in user's model, not from the
        // static field, so a state left by an earlier instance is replaced here.
        if (LJApp.currentUser.userModel.nIsOpen == 1) {
            shareLocationIv.setImageResource(R.drawable.setting_on);
            Logger.info("--------------开启共享位置" + LJApp.currentUser.isLocation);
            shareLocationState = 1;
        } else {
            shareLocationIv.setImageResource(R.drawable.setting_off);
            Logger.info("--------------关闭共享位置" + LJApp.currentUser.isLocation);
            shareLocationState = 0;
        }

        // Created on the UI thread, so it is bound to the main looper and SDK callbacks can post
        // UI work to it; what == 5 redraws the switch, and arg1 selects the WeChat outcome.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 5) {
                    if (shareLocationState == 1) {
                        shareLocationIv.setImageResource(R.drawable.setting_on);
                    } else {
                        shareLocationIv.setImageResource(R.drawable.setting_off);
                    }
                }
                // Runs for every message; message 5 carries arg1 0, which matches no case, and
                // arg1 3 from onCancel also falls through, so a cancelled authorization shows
                // nothing.
                switch (msg.arg1) {
                    case 1: {
                        //微信授权成功处理
                        sendWeChatAuth(weChatAuth.getUnionid(), weChatAuth.getOpenid(), weChatAuth.getNickname());
                        break;
                    }
                    case 2: {
                        // 失败
                        Toast.makeText(SystemSetting.this, "授权失败", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        };
        logoutBtn = (TextView) findViewById(R.id.btn_out);
        logoutBtn.setOnClickListener(clickListener);
    }

    private void initItems() {
        List<String> titles = new ArrayList<>();
        titles.add("共享位置");
        titles.add("我的支付宝");
        titles.add("我的微信");
        titles.add("检查更新");
        titles.add("清空缓存");
        List<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.shardLocation);
        viewIds.add(R.id.settingMyAliPay);
        viewIds.add(R.id.settingMyWeChat);
        viewIds.add(R.id.settingCheckUpdate);
        viewIds.add(R.id.settingClearCache);
        // viewIds and titles are read by the same index, so both lists must keep this order and
        // length; bindItems also relies on positions 1, 3 and 4 being Alipay, update and cache.
        bindItems(viewIds, titles, R.id.iv_shared, R.id.tv_shared);
    }

    private void bindItems(List<Integer> viewIds, List<String> titles, int iconId, int titleId) {
        for (int i = 0; i < viewIds.size(); i++) {
            // currentItem and itemTitleTv are fields reused on every pass, so after the loop they
            // refer to the last row only.
            currentItem = findViewById(viewIds.get(i));
            currentItem.setOnClickListener(clickListener);
            itemTitleTv = (TextView) currentItem.findViewById(titleId);
            itemTitleTv.setText(titles.get(i));
            // Only some rows need their right-hand text view kept: index 1 shows the Alipay
            // account later, 3 the installed version, and 4 the cache size, which is also
            // recomputed after clearing.
            switch (i) {
                case 1:
                    alipayAccountTv = (TextView) currentItem.findViewById(R.id.tv_cache_data);
                    break;
                case 4:
                    cacheSizeTv = (TextView) currentItem.findViewById(R.id.tv_cache_data);
                    Logger.info("缓存大小" + getCacheSize());
                    cacheSizeTv.setText(getCacheSize());
                    break;
                case 3:
                    versionTv = (TextView) currentItem.findViewById(R.id.tv_cache_data);
                    versionTv.setText(getVersionName(this));
                    break;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_shared_location: {
                    // The state is flipped before the request and the icon is left alone; for
                    // example 0 becomes 1 and is sent, then status 1 redraws the icon to on, while
                    // status -1 computes 1 - 1 = 0 and restores the old value.
                    if (shareLocationState == 1) {
                        shareLocationState = 0;
                    } else {
                        shareLocationState = 1;
                    }
                    setShareLocation(shareLocationState);
                    break;
                }
                case R.id.btn_out: {
                    showLogoutDialog();
                    break;
                }
                case R.id.settingClearCache:
                    showClearCacheDialog();
                    break;
                case R.id.settingCheckUpdate:
                    checkUpdate();
                    break;
                case R.id.settingMyWeChat:
                    if (weChatBound) {
                        Toast.makeText(SystemSetting.this, "账号已绑定微信", Toast.LENGTH_LONG).show();
                    } else {
                        authorizeWeChat();
                    }
                    break;
                case R.id.settingMyAliPay: {
                    Intent aIntent = new Intent(SystemSetting.this, AliBingdingActivity.class);
                    // bindingInfo may still be null here if the account is unbound or its details
                    // have not arrived; the result comes back through onActivityResult.
                    aIntent.putExtra("bingdingInfo", bindingInfo);
                    startActivityForResult(aIntent, requestCode);
                    break;
                }

            }
        }
    };


    private void clearCache() {
        CacheUtils.clearCache(SystemSetting.this);
    }

    /**
     * Returns an empty string when CacheUtils throws, so the row shows blank text instead of
     * failing.
     */
    private String getCacheSize() {
        String size = "";
        try {
            size = CacheUtils.getCacheSize(SystemSetting.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private void checkUpdate() {
        AppHttpRequest versionRequest = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/system/queryAndroidVersion");
        // The Call is kept only so onResponseParsed can tell this reply apart; a second tap
        // replaces it, and a reply to the earlier call then matches no branch.
        versionCall = this.get(versionRequest);
    }

    private void setShareLocation(int status) {
        AppHttpRequest openAddress = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/openMyAddress");
        openAddress.addParam("nId", LJApp.currentUser.userModel.nId);
        // status is 0 to turn sharing off and 1 to turn it on, matching shareLocationState.
        openAddress.addParam("nStatus", status);
        openAddressCall = this.post(openAddress);
    }

    /**
     * onComplete passes the union id as applyAccount, the open id as applyName and the platform
     * user name as wechatName.
     */
    private void sendWeChatAuth(String applyAccount, String applyName, String wechatName) {
        AppHttpRequest weChatAuth = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/weChat/weChatAuth");
        weChatAuth.addParam("nUserId", LJApp.currentUser.userModel.nId);
        weChatAuth.addParam("nApplyAccount", applyAccount);
        weChatAuth.addParam("nApplyName", applyName);
        weChatAuth.addParam("nWechatName", wechatName);
        weChatAuthCall = this.post(weChatAuth);
    }

    /**
     * Every request call is compared by reference in onResponseParsed, so each field must hold the
     * most recent call of its kind.
     */
    private Call versionCall, openAddressCall, weChatAuthCall, isBindingCall;

    private void checkBinding() {
        AppHttpRequest isBindingRequest = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/apply/isbindingAccount");
        isBindingRequest.addParam("nUserId", LJApp.currentUser.userModel.nId);
        isBindingCall = this.post(isBindingRequest);
    }

    private void requestBinding(int nApplyClassify) {
        AppHttpRequest isBindingRequest = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/apply/bindingByUser");
        isBindingRequest.addParam("nUserId", LJApp.currentUser.userModel.nId);
        //nApplyClassify 0是支付宝
        isBindingRequest.addParam("nApplyClassify", nApplyClassify);
        // The reply is read as BingdingInfo in onResponseParsed and fills the Alipay row.
        bindingCall = this.post(isBindingRequest);
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        // Stays empty if the package lookup throws, so the version row then shows blank text.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }


    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        if (call == versionCall) {
            Type type = new TypeToken<Response<Version>>() {
            }.getType();
            Response<Version> response = gson.fromJson(result, type);
            if (response.status == 1) {
                // Plain string inequality, so any difference triggers the dialog: installed
                // "1.0.2" against server "1.0.1" prompts just as "1.0.1" against "1.0.2" does.
                if (!(DensityUtils.getVersionName(this)).equals(response.data.nVersionNum)) {
                    //yes 更新
                    AppUpdateManager.showUpdateDialog(this, response.data);
                }
            }
        } else if (call == openAddressCall) {
            //开启共享位置请求返回 重绘UI
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(result, type);
            if (response.status == 1) {
                Logger.info("--------------openMyAddressCall开启共享位置操作成功");
                // The redraw goes through the handler rather than being done inline, so the switch
                // icon only changes after the server confirms.
                handler.sendEmptyMessage(5);
            } else if (response.status == -1) {
                //开启共享位置操作失败
                shareLocationState = 1 - shareLocationState;
                Logger.info("------------------openMyAddressCall" + response.msg);
            }
        } else if (call == weChatAuthCall) {
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(result, type);
            if (response.status == 1) {
                //微信授权成功
                Toast.makeText(SystemSetting.this, "授权成功!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SystemSetting.this, response.msg, Toast.LENGTH_LONG).show();
            }
        } else if (call == isBindingCall) {
            Type type = new TypeToken<Response<BindingAccount>>() {
            }.getType();
            Response<BindingAccount> response = gson.fromJson(result, type);
            if (response.status == 1) {
                //解析是否绑定了
                if (response.data.isBindingAlipay) {
                    // Alipay details come from a second request; only the bound flag arrives in
                    // this reply.
                    requestBinding(0);
                }
                if (response.data.isBindingWechat) {
                    weChatBound = true;
                }
            }
        } else if (call == bindingCall) {
            Type type = new TypeToken<Response<BingdingInfo>>() {
            }.getType();
            Response<BingdingInfo> response = gson.fromJson(result, type);
            if (response.status == 1) {
                //请求绑定的信息成功
                if (response.data != null) {
                    bindingInfo = response.data;
                    alipayAccountTv.setText(bindingInfo.nApplyAccount);
                }
            }
        }
    }

    public void authorizeWeChat() {
        cn.sharesdk.framework.Platform weChat;
        HashMap<String, Object> weChatAppInfo = buildWeChatConfig();
        // The developer info is set again on every tap before the platform is fetched, so the
        // platform always uses this map.
        ShareSDK.setPlatformDevInfo(Wechat.NAME, weChatAppInfo);
        weChat = ShareSDK.getPlatform(Wechat.NAME);
        // Clearing the stored authorization makes each tap go through a full authorization again
        // instead of reusing a cached session.
        weChat.removeAccount(false);//移除授权状态和本地缓存，下次授权，会重新授权
        weChat.SSOSetting(true);
        // Routes the result to this activity's onComplete, onError or onCancel.
        weChat.setPlatformActionListener(this);
        weChat.showUser(null);
    }

    public HashMap<String, Object> buildWeChatConfig() {
        // All values are strings, including the numeric and boolean ones, because they go into
        // ShareSDK's developer info map.
        HashMap<String, Object> weChatAppInfo = new HashMap<String, Object>();
        weChatAppInfo.put("Id", "1");
        weChatAppInfo.put("AppId", "YOUR_WECHAT_APP_ID");
        weChatAppInfo.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
        weChatAppInfo.put("BypassApproval", "false");
        weChatAppInfo.put("Enable", "true");
        weChatAppInfo.put("SortId", "4");
        return weChatAppInfo;
    }

    @Override
    public void onComplete(cn.sharesdk.framework.Platform platform, int i, HashMap<String, Object> hashMap) {
        // Both ids are read from the result map by key and are null if a key is absent; the
        // display name comes from the platform's stored user data.
        String unionID = (String) hashMap.get("unionid");//微信唯一ID :
        String openID = (String) hashMap.get("openid");//微信唯一标识
        String name = platform.getDb().getUserName();
        sendWeChatAuth(unionID, openID, name);
        Logger.error(unionID + openID + name);
    }

    @Override
    public void onError(cn.sharesdk.framework.Platform platform, int i, Throwable throwable) {
        // Sent through the handler so the failure toast is shown from the main looper; arg1 2
        // selects the failure branch.
        Message message = new Message();
        message.arg1 = 2;
        handler.sendMessage(message);
    }

    @Override
    public void onCancel(cn.sharesdk.framework.Platform platform, int i) {
        Message message = new Message();
        message.arg1 = 3;
        handler.sendMessage(message);
    }

    private void showClearCacheDialog() {
        // The builder is made only once; later opens call show on the same builder, which makes a
        // new dialog with the same buttons.
        if (clearCacheDialog == null) {
            clearCacheDialog = new AlertDialog.Builder(SystemSetting.this);
            clearCacheDialog.setTitle("提示").setMessage("将会清除所有的缓存数据");
            clearCacheDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The cache is cleared first and then measured again, so the row shows the
                    // size left after clearing.
                    clearCache();
                    cacheSizeTv.setText(getCacheSize());
                }
            });
            clearCacheDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            clearCacheDialog.setCancelable(false);
            clearCacheDialog.show();
        } else {
            clearCacheDialog.show();
        }
    }


    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new AlertDialog.Builder(SystemSetting.this);
            logoutDialog.setTitle("提示").setMessage("您确定退出登录账号吗？");
            logoutDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dropping the user, blanking the saved credentials and clearing isActive all
                    // happen before finish, so onDestroy sees isActive as false and skips message
                    // 5.
                    LJApp.currentUser = null;
                    LJApp.preferences.putString("ACCOUNT", "");
                    LJApp.preferences.putString("PASSWORD", "");
                    isActive = false;
                    // Other components learn about the logout through this local broadcast action
                    // string.
                    LocalBroadcastHelper.sendBroadcast(SystemSetting.this, "com.fennetor.application.AppBroadcastReceiver.ACTION_LOGOUT");
                    dialog.cancel();
                    finish();
                }
            });
            logoutDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            logoutDialog.setCancelable(false);
            logoutDialog.show();
        } else {
            logoutDialog.show();
        }
    }

    /**
     * Created lazily by the two dialog methods and reused on later opens.
     */
    private AlertDialog.Builder clearCacheDialog = null;
    private AlertDialog.Builder logoutDialog = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass: a cancelled result or a result for a different request leaves
        // bindingInfo and the row unchanged.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            //解析绑定标识
            bindingInfo = (BingdingInfo) data.getSerializableExtra("INFO");
            alipayAccountTv.setText(bindingInfo.nApplyAccount);
        }
    }
}
