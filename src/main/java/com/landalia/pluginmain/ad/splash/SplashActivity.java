/*
 * Splash screen that shows the app icon and an optional statement line, runs the privacy check,
 * and only after agreement starts the presenter that fetches and shows a splash ad. The presenter
 * calls back through SplashView: showStatements for the text and next to leave. The skipReady flag
 * makes leaving a two-step gate: next only closes the screen when the activity has already resumed
 * or next was called before. onPause clears the flag and onResume sets it. So if an ad opened
 * another screen and was dismissed there, the splash finishes when the user returns. Back and Home
 * key events are consumed.
 */
package com.landalia.pluginmain.ad.splash;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.ActivityUtils;
import com.landalia.pluginmain.R;
import com.landalia.pluginmain.ad.helper.AdExitHelper;
import com.landalia.pluginmain.room.entity.SplashStatements;
import com.landalia.pluginmain.utils.ExecutorHolder;

public class SplashActivity extends BaseActivity implements SplashView {
    private ImageView logoIcon;
    private ViewGroup spreadLayout;
    private SplashPresenter presenter;
    private TextView statementsText;
    private Activity activity;
    /**
     * False until the first onResume or the first next call; see next and onResume for how it is
     * toggled.
     */
    public boolean skipReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ActivityUtils.init(activity);
        setContentView(R.layout.activity_spread_layout);
        spreadLayout = findViewById(R.id.spreadlayout);
        statementsText = findViewById(R.id.txtStatements);
        logoIcon = findViewById(R.id.logo_icon);

        // Constructing the presenter already preloads the ad, before privacy consent;
        // presenter.start only runs from onAgree.
        presenter = new SplashPresenter(this, this, spreadLayout);
        com.landalia.pluginmain.privacy.PrivacyHelper.check(this, getSupportFragmentManager(), new com.landalia.pluginmain.privacy.PrivacyHelper.OnAgreeListener() {
            @Override
            public void onAgree() {
                presenter.start();
            }
        });

        loadAppIcon();
    }

    /**
     * If the package lookup fails, appInfo stays null and the logo keeps whatever the layout gave
     * it.
     */
    private void loadAppIcon() {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) return;
        Drawable icon = appInfo.loadIcon(pm);
        logoIcon.setImageDrawable(icon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing drops pending handler messages and runnables, so a delayed next or finish
        // cannot fire on a destroyed activity.
        presenter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back键和home键都不应该跳过跳屏广告
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the event, so these keys do nothing here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void next() {
        // Example: after the first onResume skipReady is true, so an ad dismissal closes and
        // finishes at once. If the ad opened another screen, onPause cleared it, so the dismissal
        // only sets it and onResume later calls next again.
        if (skipReady) {
            AdExitHelper.close(activity);
            finish();
        } else {
            skipReady = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 每次获取跳转之前，先置为false，从广告返回后，会走一次onResume，如果此时skipReady为true，则广告已经展示完毕，直接next
        skipReady = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the skipReady check, so coming back from the app settings screen retries the
        // ad fetch.
        presenter.resumePendingSplash();
        if (skipReady) {
            next();
        }
        // Set after the check, so the first onResume after onCreate never calls next itself.
        skipReady = true;
    }


    @Override
    public void showStatements(final SplashStatements splashStatements) {
        final String statementText = splashStatements.statements;
        final String colorText = splashStatements.txtColor;
        // The statement arrives from a handler message, but is posted to the main executor before
        // touching the view.
        ExecutorHolder.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // An empty text or colour keeps the layout's defaults.
                if (!TextUtils.isEmpty(statementText)) {
                    statementsText.setText(statementText);
                }
                if (!TextUtils.isEmpty(colorText)) {
                    try {
                        // parseColor throws on a string it cannot parse; the error is logged and
                        // the text keeps its current colour.
                        statementsText.setTextColor(Color.parseColor(colorText));
                    } catch (Exception e) {
                        Log.e("SplashActivity", "setStatementsText: " + e.toString());
                    }
                }
            }
        });
    }

}
