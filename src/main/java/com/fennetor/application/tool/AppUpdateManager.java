package com.fennetor.application.tool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.fennetor.application.bean.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * App update: the dialog that offers a new version, the download service behind it, and the
 * install of the downloaded package.
 */
public class AppUpdateManager {

    private static AppUpdateManager instance;
    private static AlertDialog dialog;
    private static Version dialogVersion;
    private static ServiceConnection connection;
    static volatile File downloadedFile;

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * The non-empty pieces of text between separators: "a,b," gives [a, b].
     */
    public List<String> split(String text, String separator) {
        List<String> list = new ArrayList<>();
        for (String piece : text.split(Pattern.quote(separator))) {
            if (!piece.isEmpty()) {
                list.add(piece);
            }
        }
        return list;
    }

    /**
     * Keeps the download service alive while the activity lives.
     */
    public static void bindDownloadService(Activity activity) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        activity.bindService(new Intent(activity, AppDownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindDownloadService(Activity activity) {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
    }

    /**
     * Shows nVersionText with an update button that starts the download. A compulsory version
     * (nVersionIsCompel == 1) gives a dialog that cannot be dismissed.
     */
    public static void showUpdateDialog(final Context context, final Version version) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final boolean compel = version.nVersionIsCompel == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(version.nVersionText)
                .setCancelable(!compel)
                .setPositiveButton(android.R.string.ok, null);
        if (!compel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        dialog = builder.create();
        dialogVersion = version;
        downloadedFile = null;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Set here so that a tap does not close the dialog: it shows the progress.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadedFile != null) {
                            install(context, downloadedFile);
                        } else {
                            v.setEnabled(false);
                            Intent intent = new Intent(context, AppDownloadService.class);
                            intent.putExtra("URL", version.nVersionUrl);
                            context.startService(intent);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Called when the download has finished: the update button shows text and now installs the
     * package; a version that is not compulsory may be dismissed again.
     */
    public static void updateProgress(String text, int isCompel) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setText(text);
        button.setEnabled(true);
        dialog.setCancelable(isCompel != 1);
    }

    /**
     * Progress from the download service, on the UI thread: 0..100, or -1 when it failed.
     */
    static void onDownloadProgress(int percent) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (percent < 0) {
            button.setText(android.R.string.ok);
            button.setEnabled(true);
        } else if (downloadedFile == null) {
            button.setText(percent + "%");
        }
    }

    private static void install(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updatefiles", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        if (dialogVersion != null && dialogVersion.nVersionIsCompel != 1) {
            dialog.dismiss();
        }
    }
}
