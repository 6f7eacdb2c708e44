/*
 * Tests the permission helper without the system dialog. split sorts request results into denied
 * and denied-forever lists. A request for groups whose permissions are all held calls onGranted at
 * once without asking. ActivityUtils.init gives the helper its activity before create is called.
 */
package com.landalia.pluginmain.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.landalia.plugincommonbase.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void splitKeepsGrantedOutAndSeparatesDeniedFromDeniedForever() {
        // Only READ_PHONE_STATE shows a rationale, so when denied it counts as denied;
        // READ_EXTERNAL_STORAGE, denied with no rationale, counts as denied forever; granted
        // CAMERA goes in neither list.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        PermissionUtils.split(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED},
                denied, deniedForever);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), denied);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), deniedForever);
    }

    /** Only the manifest's permissions of the asked groups count; all held means no request. */
    @Test
    public void groupsAlreadyGrantedGoOnWithoutAsking() {
        ActivityUtils.init(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String> granted = new ArrayList<>();
        // The PHONE and STORAGE groups are expanded to the manifest's permissions in them, all
        // three granted above.
        PermissionUtils request = PermissionUtils.create(Manifest.permission_group.PHONE, Manifest.permission_group.STORAGE);
        request.setCallback(new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                granted.addAll(permissionsGranted);
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // Any denial fails the test.
                throw new AssertionError("denied");
            }
        });
        request.request();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), granted);
        // No request was recorded because every permission was already held.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
