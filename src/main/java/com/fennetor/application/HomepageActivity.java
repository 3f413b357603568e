/*
 * Hosts the four bottom tabs. It keeps one fragment per tab in a single container, shows only the
 * selected one, and updates the tab icons and text colours to match. On start it builds the views,
 * shows tab 0, tries a silent login from saved credentials, listens for local login, logout and
 * download broadcasts, asks for location, storage and phone-state permissions, binds the download
 * service and queues a version check. Network replies come back through onResponseParsed, which
 * tells them apart by comparing Call objects. Tab taps and messages on the static handler both end
 * in switchTab.
 */
package com.fennetor.application;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.common.lib.PermissionHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.User;
import com.fennetor.application.bean.Version;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.AppUpdateManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class HomepageActivity extends HttpAppActivity {

    /**
     * The row index is the tab number; column 0 is the selected icon and column 1 the unselected
     * one, as switchTab reads them.
     */
    private int[][] tabIconRes = {{R.drawable.ic_brokerage_1,
                                   R.drawable.ic_brokerage_0},
                                  {R.drawable.ic_idle_1,
                                   R.drawable.ic_idle_0},
                                  {R.drawable.ic_find_1,
                                   R.drawable.ic_find_0},
                                  {R.drawable.ic_my_1,
                                   R.drawable.ic_my_0}};

    /**
     * initViews fills each of these arrays with the index equal to the tab number, so they must
     * stay in step with the rows of tabIconRes.
     */
    private ImageView[] tabIcons = new ImageView[4];
    private TextView[] tabTexts = new TextView[4];
    private View[] tabLayouts = new View[4];
    /**
     * Starts at -1 so the first switchTab call, for any tab, never hits the no-op guard.
     */
    private int currentTab = -1;
    /**
     * Milliseconds of the last back press; its initial 0 makes the first press always show the
     * warning toast.
     */
    private long lastBackPressTime;

    /**
     * These are kept only to be compared by identity in onResponseParsed; a reply whose Call
     * matches neither is ignored here.
     */
    private Call versionCall, loginCall;
    /**
     * Set only when the server reports a version name different from the installed one; message 1
     * reads its compulsory flag.
     */
    private Version version;
    private Gson gson = new Gson();
    /**
     * Assigned in initViews; because it is public and static, code outside this class can send it
     * what 3, 4 or 5 to switch tabs.
     */
    public static Handler tabSwitchHandler;
    /**
     * Maps a tab index to the fragment already added to the container, so each tab's fragment is
     * added once and afterwards only shown or hidden.
     */
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<>();
    // fragment
    private BaiduFragment baiduFragment = new BaiduFragment();

    /**
     * One instance per tab lives as long as the activity; switchTab ignores the passed instance
     * once its tab is already in fragmentMap.
     */
    private MoneyFragment moneyFragment = new MoneyFragment();
    private MyFragment myFragment = new MyFragment();
    private IdleFragment idleFragment = new IdleFragment();

    private LocalBroadcastHelper broadcastReceiver;
    private PermissionHelper permissionHelper;


    @Override
    public void onContentCreated(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // switchTab, which writes to tabIcons and tabTexts.
        setBodyLayout(R.layout.home_activity);
        initViews();
        switchTab(0, moneyFragment);
        autoLogin();
        broadcastReceiver = new LocalBroadcastHelper(this, broadcastCallback);
        broadcastReceiver.addAction("com.fennetor.application.AppBroadcastReceiver.ACTION_LOGOUT");
        broadcastReceiver.addAction("com.fennetor.application.AppBroadcastReceiver.ACTION_LOGIN");
        broadcastReceiver.addAction("com.fennetor.application.AppBroadcastReceiver.DOWNLOAD_APP");
        // All three actions are added before register, and broadcastCallback handles exactly these
        // three.
        broadcastReceiver.register();
        initPermissions();
        AppUpdateManager.bindDownloadService(this);
        // The version request goes through the message queue, so it starts only after this method
        // returns rather than inline.
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * what 0 starts the version request; what 1 tells AppUpdateManager the download has finished
     * and passes whether the update is compulsory.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requestVersion();
                    break;
                case 1:
                    AppUpdateManager.updateProgress("下载完成", version.nVersionIsCompel);
                    break;
            }
        }
    };


    private void requestVersion() {
        // The reply is matched by versionCall in onResponseParsed.
        versionCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/system/queryAndroidVersion"));
    }

    private void initPermissions() {
        permissionHelper = new PermissionHelper(permissionCallback, this);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // The system dialog appears only if at least one of the four permissions is missing;
        // request code 6666 ties the reply to onGranted.
        if (!permissionHelper.checkPermissions(permissions)) {
            permissionHelper.requestPermissions(6666);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the helper pass it on to permissionCallback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onGranted(int requestCode) {
            super.onGranted(requestCode);
            // When the 6666 request is granted, a LOCATION_INFO local broadcast announces it.
            switch (requestCode) {
                case 6666:
                    LocalBroadcastHelper.sendBroadcast(HomepageActivity.this, "com.fennetor.application.AppBroadcastReceiver.LOCATION_INFO");
                    break;
            }
        }

        @Override
        public void onDenied(int requestCode) {
            super.onDenied(requestCode);
        }

        @Override
        public void onRationaleNeeded(int requestCode) {
            super.onRationaleNeeded(requestCode);
            switch (requestCode) {
            }
        }
    };

    private LocalBroadcastHelper.ReceiverCallback broadcastCallback = new LocalBroadcastHelper.ReceiverCallback() {
        @Override
        public void onReceive(Intent intent) {
            // Login and logout both return the user to tab 0, the only tab reachable without
            // ensureLoggedIn; a download broadcast becomes handler message 1.
            switch (intent.getAction()) {
                case "com.fennetor.application.AppBroadcastReceiver.ACTION_LOGOUT":
                    switchTab(0, moneyFragment);
                    break;
                case "com.fennetor.application.AppBroadcastReceiver.ACTION_LOGIN":
                    switchTab(0, moneyFragment);
                    break;
                case "com.fennetor.application.AppBroadcastReceiver.DOWNLOAD_APP":
                    messageHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * 获取状态栏高度
     */
    @Override
    public int getStatusBarHeight() {
        // Always reports 0 rather than measuring the device's status bar.
        return 0;
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {
        // Indexes 0 to 3 are home, idle, find and my, matching the tab numbers used by every
        // switchTab caller.
        tabIcons[0] = (ImageView) findViewById(R.id.homeIv);
        tabIcons[1] = (ImageView) findViewById(R.id.idleIv);
        tabIcons[2] = (ImageView) findViewById(R.id.findIv);
        tabIcons[3] = (ImageView) findViewById(R.id.myIv);
        tabTexts[0] = (TextView) findViewById(R.id.homeTv);
        tabTexts[1] = (TextView) findViewById(R.id.idleTv);
        tabTexts[2] = (TextView) findViewById(R.id.findTv);
        tabTexts[3] = (TextView) findViewById(R.id.myTv);
        tabLayouts[0] = findViewById(R.id.homeLayout);
        tabLayouts[0].setOnClickListener(tabClickListener);
        tabLayouts[1] = findViewById(R.id.idleLayout);
        tabLayouts[1].setOnClickListener(tabClickListener);
        tabLayouts[2] = findViewById(R.id.findLayout);
        tabLayouts[2].setOnClickListener(tabClickListener);
        tabLayouts[3] = findViewById(R.id.myLayout);
        tabLayouts[3].setOnClickListener(tabClickListener);
        // Message codes 3, 4 and 5 select tabs 0, 1 and 2. No code selects tab 3, and unlike taps
        // these switches skip the login check.
        tabSwitchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 3:
                        switchTab(0, moneyFragment);
                        break;
                    case 4:
                        switchTab(1, idleFragment);

                        break;
                    case 5:
                        switchTab(2, baiduFragment);
                        break;
                }
            }
        };

    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // The login request is sent only when no user is in memory and both saved values are
        // non-empty; the empty-string defaults mean a missing preference skips it.
        if (LJApp.currentUser == null) {
            String phone = LJApp.preferences.getString("ACCOUNT", "");
            String password = LJApp.preferences.getString("PASSWORD", "");
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/login");
                request.addParam("nUsername", phone);
                request.addParam("nPassword", password);
                loginCall = post(request);
            }
        }
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        // A login reply with a status other than 1 leaves currentUser unchanged.
        if (call == loginCall) {
            Type type = new TypeToken<Response<User>>() {
            }.getType();
            Response<User> response = gson.fromJson(result, type);
            if (response.status == 1) {
                LJApp.currentUser = response.data;
            }
        } else if (call == versionCall) {
            Type type = new TypeToken<Response<Version>>() {
            }.getType();
            Response<Version> response = gson.fromJson(result, type);
            // A dialog needs status 1 and a server version name that differs from the installed
            // one. It is then shown if that name also differs from the one saved under
            // VERSION_CODE, or if the update is compulsory. Example: installed 1.0, saved 1.1,
            // server 1.2 not compulsory: 1.2 is saved and the dialog shown; on the next launch the
            // saved 1.2 matches, so there is no dialog unless nVersionIsCompel is 1.
            if (response.status == 1 && !DensityUtils.getVersionName(this).equals(response.data.nVersionNum)) {
                version = response.data;
                if (!LJApp.preferences.getString("VERSION_CODE", "").equals(version.nVersionNum) || version.nVersionIsCompel == 1) {
                    // Because the version is saved before the dialog is shown, a non-compulsory
                    // update is offered only once per version name.
                    LJApp.preferences.putString("VERSION_CODE", version.nVersionNum);
                    AppUpdateManager.showUpdateDialog(this, version);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the in-memory user means the next launch goes through autoLogin again.
        LJApp.currentUser = null;
        // 取消绑定服务
        AppUpdateManager.unbindDownloadService(this);
        // Unregistering here balances the register call in onContentCreated.
        broadcastReceiver.unregister();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The home tab is always reachable; the other three switch only when
            // LJApp.ensureLoggedIn returns true.
            switch (view.getId()) {
                case R.id.homeLayout:
                    switchTab(0, moneyFragment);
                    break;
                case R.id.idleLayout:
                    if (LJApp.ensureLoggedIn(HomepageActivity.this)) {
                        switchTab(1, idleFragment);
                    }
                    break;
                case R.id.findLayout:
                    if (LJApp.ensureLoggedIn(HomepageActivity.this)) {
                        switchTab(2, baiduFragment);
                    }
                    break;
                case R.id.myLayout:
                    if (LJApp.ensureLoggedIn(HomepageActivity.this)) {
                        switchTab(3, myFragment);
                    }
                    break;
            }
        }
    };


    private <T extends Fragment> void switchTab(int tab, T fragment) {
        // Selecting the tab already shown does nothing, so repeated taps add no transactions.
        if (currentTab != tab) {
            currentTab = tab;
            // Every tab is first reset to its unselected icon and gray text, then the current one
            // is highlighted.
            for (int i = 0; i < tabIcons.length; i++) {
                tabIcons[i].setImageResource(tabIconRes[i][1]);
                tabTexts[i].setTextColor(getResources().getColor(R.color.grayF9));
            }
            tabIcons[currentTab].setImageResource(tabIconRes[currentTab][0]);
            tabTexts[currentTab].setTextColor(getResources().getColor(R.color.blackF1));
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment f = fragmentMap.get(currentTab);
            // The fragment is added only the first time its tab is chosen; later calls reuse the
            // stored instance.
            if (f == null) {
                ft.add(R.id.home_frameLayout, fragment);
                fragmentMap.put(currentTab, fragment);
            }
            // Example: going from tab 0 to tab 2 makes the map hold keys 0 and 2; 2 is shown and 0
            // hidden, so tab 0 keeps its state while not visible.
            for (Map.Entry<Integer, Fragment> entry : fragmentMap.entrySet()) {
                int key = entry.getKey();
                Fragment v = entry.getValue();
                if (key == currentTab) {
                    ft.show(v);
                } else {
                    ft.hide(v);
                }
            }
            // commitAllowingStateLoss avoids the exception a plain commit throws after the
            // activity state is saved, which a broadcast or handler message arriving then could
            // otherwise cause.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 三秒内连按两次返回键退出程序
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only a first, non-repeated back key is handled here; every other key goes to the base
        // class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            long currentTime = System.currentTimeMillis();
            // Presses more than 3000 ms apart only show the toast and restart the window. Example:
            // presses at 10000 and 12000 ms exit; presses at 10000 and 14000 ms show the toast
            // again.
            if ((currentTime - lastBackPressTime) > 3000) {
                DensityUtils.showToast(this, "再按一次退出程序");
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }


}
