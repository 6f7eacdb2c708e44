/*
 * Builds a permission request from permission groups and reports the outcome through
 * PermissionCallback. init must run first because the constructor, request and openAppSettings all
 * read the static context. create keeps the manifest's requested permissions whose group, looked
 * up in GROUPS, is among those asked for. request either calls onGranted at once or parks the
 * instance in the static pending field and asks the system. The static onRequestPermissionsResult,
 * fed by the activity, takes pending, splits the answers into denied and denied for ever, and
 * calls the callback. setCallback must come before request, since both answer paths call the
 * callback.
 */
package com.landalia.pluginmain.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.landalia.plugincommonbase.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the manifest's permissions of some permission groups. The answer comes back through
 * BaseActivity.onRequestPermissionsResult.
 */
public class PermissionUtils {
    /**
     * This code tags the system request, so onRequestPermissionsResult can ignore answers to any
     * other request of the same activity.
     */
    private static final int REQUEST_CODE = 1001;
    /**
     * The groups of the permissions the app asks for.
     */
    private static final Map<String, String> GROUPS = new HashMap<>();

    static {
        // A manifest permission missing from this map looks up as null, so it is left out unless
        // null is among the wanted groups.
        GROUPS.put(Manifest.permission.READ_PHONE_STATE, Manifest.permission_group.PHONE);
        // Both storage permissions share one group, so create(STORAGE) collects whichever of the
        // two the manifest declares.
        GROUPS.put(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
        GROUPS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
    }

    /**
     * Holds the application context set by init. The constructor, request and openAppSettings all
     * dereference it, so none of them works before init.
     */
    private static Context context;
    /**
     * The instance whose request is waiting for an answer.
     */
    private static PermissionUtils pending;

    /**
     * Holds the manifest permissions of the wanted groups, in manifest order. The list is empty
     * when none match or the package lookup failed.
     */
    private final List<String> permissions = new ArrayList<>();
    private PermissionCallback callback;

    /**
     * onGranted gets the instance's whole permission list. onDenied gets the refused ones, split
     * by whether the system will still ask for them.
     */
    public interface PermissionCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public static void init(Context ctx) {
        // Stores the application context rather than ctx itself, so the static field holds no
        // activity.
        context = ctx.getApplicationContext();
    }

    public static PermissionUtils create(String... groups) {
        return new PermissionUtils(groups);
    }

    private PermissionUtils(String... groups) {
        // Example: create(STORAGE) with a manifest that declares READ_PHONE_STATE and
        // WRITE_EXTERNAL_STORAGE keeps only WRITE_EXTERNAL_STORAGE.
        List<String> wanted = Arrays.asList(groups);
        try {
            // requestedPermissions is null when the manifest declares no permissions, hence the
            // check below.
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (wanted.contains(GROUPS.get(permission))) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails the list stays empty, so request finds nothing missing and
            // calls onGranted with an empty list.
            e.printStackTrace();
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void request() {
        // Only permissions that are not yet granted go to the system dialog.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask, onGranted runs at once on the caller's thread: no dialog is shown
        // and pending is left as it was.
        if (missing.isEmpty()) {
            callback.onGranted(permissions);
            return;
        }
        // pending is stored before the request so the static result handler can find this
        // instance. A second request before the answer replaces it.
        pending = this;
        // The dialog is raised on whichever activity ActivityUtils reports as current, and that
        // activity receives the answer.
        ActivityCompat.requestPermissions(ActivityUtils.getCurrentActivity(), missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers that carry another code, or that arrive with no request waiting, are dropped.
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionUtils request = pending;
        // pending is cleared before the callback runs, so one answer is handled once even if the
        // callback starts a new request.
        pending = null;
        List<String> deniedForever = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // split asks the same current activity whether a rationale may still be shown.
        split(ActivityUtils.getCurrentActivity(), permissions, grantResults, denied, deniedForever);
        // onGranted receives request.permissions, the full list, including those already granted
        // before the dialog and not only the ones just answered.
        if (denied.isEmpty() && deniedForever.isEmpty()) {
            request.callback.onGranted(request.permissions);
        } else {
            // The callback takes deniedForever first and denied second.
            request.callback.onDenied(deniedForever, denied);
        }
    }

    /**
     * A refused permission whose rationale may no longer be shown was denied for ever: asking
     * again shows nothing, only the app settings can grant it.
     */
    static void split(Activity activity, String[] permissions, int[] grantResults, List<String> denied, List<String> deniedForever) {
        // Both arrays are indexed with i, so grantResults must be at least as long as permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // A refusal the system will still ask about goes to denied, so calling request again
            // can show the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                denied.add(permissions[i]);
            } else {
                deniedForever.add(permissions[i]);
            }
        }
    }

    public static void openAppSettings() {
        // Opens the system details page for this package, where permissions denied for ever can be
        // switched on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required because an application context, not an activity, starts this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
