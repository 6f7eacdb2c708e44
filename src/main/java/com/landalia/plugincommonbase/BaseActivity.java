package com.landalia.plugincommonbase;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.landalia.pluginmain.update.PermissionUtils;

/**
 * Base of every screen: a click listener that subclasses extend, and the permission results
 * handed on to PermissionUtils.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
