/*
 * Holds process-wide state in static fields, such as the current user, the preferences, the last
 * location and the upload manager, and initialises third-party SDKs. attachBaseContext installs
 * MultiDex before onCreate runs. onCreate records the instance and context, then, in the main
 * process only, sets up the location helper, vibrator, Baidu map SDK, Fresco, MobSDK, preferences,
 * the Qiniu upload manager and the Alibaba trade SDK. In any other process of the app, SDK-backed
 * statics such as preferences and uploadManager stay null. ensureLoggedIn lets screens check
 * currentUser and send the user to LoginActivity.
 */
package com.fennetor.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.common.lib.PreferenceStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.fennetor.application.bean.CountFocus;
import com.fennetor.application.bean.CreditMoney;
import com.fennetor.application.bean.User;
import com.fennetor.application.bean.VeKey;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.LocationHelper;
import com.pridevik.lib.Logger;
import com.mob.MobSDK;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.List;

public class LJApp extends MultiDexApplication {

    public static LJApp instance = null;
    public static Context appContext;
    public static PreferenceStore preferences = null;
    public static int initFlag = 0;
    /**
     * Set by LoginActivity after a successful login; ensureLoggedIn treats null as logged out.
     */
    public static User currentUser = null;//当前登录用户
    public static List<String> keywords;
    public static BDLocation lastLocation = null;
    public static CountFocus countFocus = null;
    public static CreditMoney creditMoney = null;
    public static VeKey veKey = null;
    public static UploadManager uploadManager = null;
    public static LocationHelper appHelper;

    /**
     * Sort keys stored as strings: the suffix _des means descending and _asc means ascending.
     */
    public static String SORT_TK_RATE_DESC = "tk_rate_des";
    public static String SORT_DEFAULT = "";
    public static String SORT_TOTAL_SALES_DESC = "total_sales_des";
    public static String SORT_TOTAL_SALES_ASC = "total_sales_asc";
    public static String SORT_COUPON_DESC = "coupon_des";
    public static String SORT_COUPON_ASC = "coupon_asc";
    public static String SORT_PRICE_DESC = "price_des";
    public static String SORT_PRICE_ASC = "price_asc";
    public static String SORT_TK_TOTAL_SALES_DESC = "tk_total_sales_des";
    public static String SORT_TK_TOTAL_SALES_ASC = "tk_total_sales_asc";
    /**
     * String flags: "1" means enabled and "0" means disabled.
     */
    public static String ENABLED = "1";
    public static String DISABLED = "0";
    public Vibrator vibrator;        //震动

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Every process of the app creates this Application, so the SDK setup is limited to the
        // main process to avoid initialising it again elsewhere.
        if(isMainProcess(this)){
            appHelper = new LocationHelper(this);
            vibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            SDKInitializer.initialize(this);
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and downsampling
            // decodes large images at a smaller size; both save memory.
            Fresco.initialize(this, ImagePipelineConfig.newBuilder(getApplicationContext()).setDownsampleEnabled(true).setResizeAndRotateEnabledForNetwork(true).setBitmapsConfig(Bitmap.Config.RGB_565).build());
            MobSDK.init(this);
            preferences = new PreferenceStore(this, "fennetorInfo");
            initUploadManager();
            AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    Logger.info(message + "");
                }

                @Override
                public void onFailure(int code, String msg) {
                    Logger.info(msg+"" + code +"" + msg);

                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load on
        // older Android versions.
        MultiDex.install(base);
    }

    private void initUploadManager(){
        Configuration.Builder builder = new Configuration.Builder();
        // Files over 1 MiB (1024*1024 bytes) are sent in 512 KiB chunks; the timeouts are in
        // seconds, and zone0 fixes the upload region.
        builder.chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .zone(FixedZone.zone0)
                // Uploads go to the backend setting; its http scheme replaces the https one.
                .urlConverter(new UrlConverter() {
                    @Override
                    public String convert(String url) {
                        return AppHttpRequest.toBackend(url);
                    }
                });
        Configuration config = builder.build();
        uploadManager = new UploadManager(config);
    }

    //获取当前进程名字
    private String getProcessName(Context context) {
        // Scans the running processes for this pid; the result is null if none of them matches.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    /**
     判断当前进程是否主进程
     */
    private boolean isMainProcess(Context ctx) {
        String processName = getProcessName(ctx);
        // True when this process's name equals the application's default process name.
        return processName.equals(ctx.getApplicationInfo().processName);
    }

    private  String message = "";

    /**
     * 确保已经登录
     */
    public static boolean ensureLoggedIn(Context context) {
        // Returns false and opens LoginActivity when nobody is logged in, so callers should stop
        // their action on false; a true result starts nothing.
        boolean ret = currentUser != null;
        if (!ret) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return ret;
    }

}
