// Stand-in for XXPermissions (not served by any registry): checks permissions with ContextCompat.checkSelfPermission
// and asks Android for the missing ones through a headless fragment (androidx on a FragmentActivity, the framework
// one otherwise), then calls OnPermission.hasPermission / noPermission. With constantRequest() a denial that is not
// permanent is asked again. gotoPermissionSettings opens the app-details settings screen.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private static final int REQUEST_CODE = 0x4a21;
    private static final String FRAGMENT_TAG = "XXPermissions.request";

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private boolean constant;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Keeps asking after a denial until the user grants or denies for good. */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        for (String p : permissions) {
            if (!this.permissions.contains(p)) {
                this.permissions.add(p);
            }
        }
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = denied(activity, permissions);
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.hasPermission(new ArrayList<>(permissions), true);
            }
            return;
        }
        Request request = new Request(activity, permissions, constant, callback);
        if (activity instanceof FragmentActivity) {
            SupportRequestFragment fragment = new SupportRequestFragment();
            fragment.request = request;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else {
            FrameworkRequestFragment fragment = new FrameworkRequestFragment();
            fragment.request = request;
            activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            list.add(p);
        }
        return denied(context, list).isEmpty();
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This stub checks every permission with checkSelfPermission and asks for it as a runtime
     * permission, special ones such as SYSTEM_ALERT_WINDOW and REQUEST_INSTALL_PACKAGES included.
     * XXPermissions instead checks those through their own APIs and sends the user to their
     * settings screens.
     */
    private static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    /** One request in flight: what was asked, and what to do with Android's answer. */
    private static final class Request {
        final Activity activity;
        final List<String> permissions;
        final boolean constant;
        final OnPermission callback;

        Request(Activity activity, List<String> permissions, boolean constant, OnPermission callback) {
            this.activity = activity;
            this.permissions = new ArrayList<>(permissions);
            this.constant = constant;
            this.callback = callback;
        }

        String[] missing() {
            return denied(activity, permissions).toArray(new String[0]);
        }

        /** Returns true when the request is over (the fragment may go), false when it is asked again. */
        boolean onResult(Runnable askAgain) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(p);
                } else {
                    denied.add(p);
                }
            }
            if (denied.isEmpty()) {
                if (callback != null) {
                    callback.hasPermission(granted, true);
                }
                return true;
            }
            boolean permanently = false;
            for (String p : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    permanently = true;
                }
            }
            if (constant && !permanently) {
                askAgain.run();
                return false;
            }
            if (callback != null) {
                if (!granted.isEmpty()) {
                    callback.hasPermission(granted, false);
                }
                callback.noPermission(denied, permanently);
            }
            return true;
        }
    }

    /** Headless androidx fragment that asks once it is attached and removes itself when answered. */
    public static final class SupportRequestFragment extends Fragment {
        Request request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // Recreated by the system without its request: nothing to ask.
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(request.missing(), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            if (request.onResult(() -> requestPermissions(request.missing(), REQUEST_CODE))) {
                request = null;
                if (isAdded()) {
                    requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            }
        }
    }

    /** Same as SupportRequestFragment for an Activity that is not a FragmentActivity. */
    @SuppressWarnings("deprecation")
    public static final class FrameworkRequestFragment extends android.app.Fragment {
        Request request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(request.missing(), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            if (request.onResult(() -> requestPermissions(request.missing(), REQUEST_CODE))) {
                request = null;
                if (isAdded()) {
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            }
        }
    }
}
