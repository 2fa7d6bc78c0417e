// Stand-in for MNUpdateAPK's InstallUtils (not served by any registry): downloads the APK URL with HttpURLConnection
// on a background thread into the app's cache dir, reporting onStart / onLoading(total, current) / onComplete(path) /
// onFail on the main thread; installAPK fires an ACTION_VIEW intent for the file; checkInstallPermission and
// openInstallPermissionSetting use PackageManager.canRequestPackageInstalls and the "install unknown apps" settings screen.
package com.maning.updatelibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InstallUtils {

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        /** total is the size in bytes (> 0); current the bytes received so far. */
        void onLoading(long total, long current);

        void onFail(Exception e);

        /** The download was cancelled. */
        default void cancle() {
        }
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private String apkUrl;
    private String apkName;
    private DownloadCallBack callBack;

    private InstallUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Older form: everything given at once, then downloadAPK(). */
    public InstallUtils(Context context, String apkUrl, String apkName, DownloadCallBack callBack) {
        this(context);
        this.apkUrl = apkUrl;
        this.apkName = apkName;
        this.callBack = callBack;
    }

    public static InstallUtils with(Activity activity) {
        return new InstallUtils(activity);
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void startDownload() {
        downloadAPK();
    }

    /**
     * Nothing here cancels a running download, and cancle() is never called, so once started the
     * worker always ends in onComplete or onFail. MNUpdateAPK, by contrast, lets a download be
     * cancelled and reports that through cancle().
     */
    public void downloadAPK() {
        final DownloadCallBack cb = callBack;
        final String url = apkUrl;
        post(() -> {
            if (cb != null) {
                cb.onStart();
            }
        });
        Thread worker = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                if (url == null || url.isEmpty()) {
                    throw new IOException("no APK URL");
                }
                File dir = new File(context.getCacheDir(), "update");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                File target = new File(dir, fileName(url));
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                final long total = connection.getContentLengthLong();
                long current = 0;
                long lastReport = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (total > 0 && (now - lastReport >= 100 || current == total)) {
                            lastReport = now;
                            final long done = current;
                            post(() -> {
                                if (cb != null) {
                                    cb.onLoading(total, done);
                                }
                            });
                        }
                    }
                }
                final long size = current;
                final String path = target.getAbsolutePath();
                post(() -> {
                    if (cb != null) {
                        if (total <= 0 && size > 0) {
                            // Size was unknown until the end: report it once, complete.
                            cb.onLoading(size, size);
                        }
                        cb.onComplete(path);
                    }
                });
            } catch (final Exception e) {
                post(() -> {
                    if (cb != null) {
                        cb.onFail(e);
                    }
                });
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "InstallUtils-download");
        worker.start();
    }

    private String fileName(String url) {
        if (apkName != null && !apkName.isEmpty()) {
            return apkName.endsWith(".apk") ? apkName : apkName + ".apk";
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null && path.endsWith(".apk")) {
            return path;
        }
        return "update.apk";
    }

    /** Starts the system installer for the APK at filePath. */
    public static void installAPK(Context context, String filePath, InstallCallBack callBack) {
        try {
            File file = new File(filePath);
            if (!file.isFile()) {
                throw new IOException("no such file: " + filePath);
            }
            Uri uri;
            try {
                // Works when the manifest declares a FileProvider with authority <package>.fileprovider.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (RuntimeException noProvider) {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            if (callBack != null) {
                callBack.onSuccess();
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFail(e);
            }
        }
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (canInstall(activity)) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /** Opens the "install unknown apps" screen for this app and answers when the user comes back. */
    public static void openInstallPermissionSetting(final Activity activity, final InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted();
            return;
        }
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean left;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    left = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && left) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    checkInstallPermission(activity, callBack);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private static boolean canInstall(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || context.getPackageManager().canRequestPackageInstalls();
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }
}
