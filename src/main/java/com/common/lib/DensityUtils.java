/*
 * Static helpers for an Android UI: pixel conversion and screen metrics, status-bar styling, asset
 * reading, dialing, app version, IPv4 lookup and a device summary. The only shared state is the
 * static loading dialog. showLoading and dismissLoading together keep at most one such dialog open
 * across all callers.
 */
package com.common.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Screen, toast, loading-dialog and device helpers.
 */
public class DensityUtils {

    /**
     * Holds the dialog between showLoading and dismissLoading; it is null when none is open.
     */
    private static ProgressDialog loadingDialog;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's status bar dimension by name and returns 0 when the resource is
        // not found.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public static void makeStatusBarTransparent(Window window) {
        // From Lollipop on, the bar is made transparent and the layout extends beneath it. On
        // KitKat only the translucent flag exists, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared because while it is set the window ignores the
            // status bar color set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The whole text of an asset file, read as UTF-8.
     */
    public static String readAssetFile(String name, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing asset or a read error gives null rather than an empty string; the stream
            // is still closed in finally.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dialPhone(String phone, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the app's own package lookup fails.
            return "";
        }
    }

    /**
     * The device's first non-loopback IPv4 address, or 127.0.0.1 when it has none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Returns the first match in the order the interfaces and their addresses are
            // enumerated, so on a device with several networks the result depends on that order.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces readable: fall through
        }
        // Reached when no interface has a non-loopback IPv4 address or the interface list cannot
        // be read.
        return "127.0.0.1";
    }

    /**
     * Device and screen description: "brand,model,Android release,width*height,density dpi".
     */
    public static String getScreenInfo() {
        // Uses the system resources, so no Context is needed. For example, a 1080x1920 screen at
        // 480 dpi ends the string with "1080*1920,480".
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ","
                + dm.widthPixels + "*" + dm.heightPixels + "," + dm.densityDpi;
    }

    /**
     * Shows one modal progress dialog; a second call replaces the first.
     */
    public static void showLoading(Context context) {
        // Closes any previous dialog first so the static field never loses track of one that is
        // still open.
        dismissLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The field is cleared even when the dialog was already hidden, so the next
            // showLoading starts fresh.
            loadingDialog = null;
        }
    }
}
