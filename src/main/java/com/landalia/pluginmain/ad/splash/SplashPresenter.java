/*
 * Drives the splash sequence for a SplashView. The constructor builds a main-looper handler for
 * two message codes and preloads a splash ad. start loads the ad configuration and a random
 * statement, then either shows the ad directly or first asks for phone and storage permissions.
 * The permission results lead to showing the ad, asking again, or a trip to app settings that
 * resumePendingSplash picks up on return. fetchSplashAd shows the ad at most once; when ads are
 * off or the app is ad-free, it asks the view to move on after one second. release cancels
 * everything still queued on the handler.
 */
package com.landalia.pluginmain.ad.splash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.landalia.plugincommonbase.config.AppKeyUtils;
import com.landalia.plugincommonbase.utils.AppStateUtils;
import com.landalia.pluginmain.MyApplication;
import com.landalia.pluginmain.R;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.ad.helper.AdExitHelper;
import com.landalia.pluginmain.ad.slot.AdSlotInfo;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.SpUtils;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.SplashStatements;
import com.landalia.pluginmain.update.PermissionUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Random;

public class SplashPresenter implements SplashPresenterBase {
    private Handler handler;
    private SplashView view;
    private ViewGroup container;
    private Context context;
    private volatile boolean adFetched = false;
    private boolean pendingPermissionRetry = false;

    private SplashAD splashAD;

    public SplashPresenter(Context context, SplashView view, ViewGroup container) {
        // Bound to the main looper, so view callbacks run on the UI thread even when the message
        // comes from the IO thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 加载开屏语句
                    case 10002:
                        SplashStatements splashStatements = (SplashStatements) msg.obj;
                        view.showStatements(splashStatements);
                        break;
                    // 不展示广告，进入下一步
                    case 10001:
                        view.next();
                        break;
                }
            }
        };
        this.context = context;
        this.view = view;
        this.container = container;
        if (!AppStateUtils.isAdFree(this.context)) {
            AdSlotInfo[] adSlotInfos = new AdSlotInfo[]{
                    new AdSlotInfo(Manifest.permission.READ_PHONE_STATE, this.context.getString(R.string.explain_phone_state_permission), 257),
                    new AdSlotInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.context.getString(R.string.explain_write_external_storage_permission), 258),
            };
        }
        // The context must be an Activity; this cast, and the ones in start, fetchSplashAd and
        // onNoAD, throw ClassCastException otherwise.
        Activity activity = (Activity) this.context;
        String appId = AppKeyUtils.getGdtAppId(this.context);
        String posId = AppKeyUtils.getSplashPosId(this.context);
        SplashADListener adListener = new SplashADListener() {

            @Override
            public void onADClicked() {
                Log.i("SplashPresenter", "onADClicked");
            }

            @Override
            public void onADDismissed() {
                Log.i("SplashPresenter", "SplashADDismissed");
                // Goes through the view's skipReady gate rather than finishing directly.
                view.next();
            }

            @Override
            public void onADExposure() {
                Log.i("SplashPresenter", "onADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.i("SplashPresenter", "onADLoaded");
            }

            @Override
            public void onADPresent() {
                Log.i("SplashPresenter", "onADPresent");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i("SplashPresenter", "onADTick");
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i("SplashPresenter", "LoadSplashADFail, eCode= " + adError.getErrorCode() + " msg= " + adError.getErrorMsg());
                // After 2000 ms the screen closes through AdExitHelper and finishes directly,
                // bypassing the view's next gate. release removes this runnable if the activity is
                // destroyed first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdExitHelper.close((Activity) SplashPresenter.this.context);
                        ((Activity) SplashPresenter.this.context).finish();
                    }
                }, 2000);
            }
        };
        // Passed to the SplashAD constructor as its delay argument, in milliseconds.
        int splashAdSdkTimedelay = 5000;
        splashAD = new SplashAD(activity, appId, posId, adListener, splashAdSdkTimedelay);
        // Preloading starts here in the constructor, before start() and before privacy consent.
        splashAD.preLoad();
    }

    private void requestPermissions() {
        PermissionUtils permissionUtils =
                PermissionUtils.create(Manifest.permission_group.PHONE, Manifest.permission_group.STORAGE);
        // Granted leads straight to the ad. Denied shows a non-cancelable dialog that explains the
        // denied permissions.
        permissionUtils.setCallback(new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                showSplashAd();
            }

            @Override
            public void onDenied(final List<String> permissionsDeniedForever, final List<String> permissionsDenied) {
                Log.i("SplashPresenter", "onDenied :  permissionsDeniedForever = " + permissionsDeniedForever.toString() + " permissionsDenied = " + permissionsDenied);

                // Only phone state and read-storage entries add lines. Example: if only
                // READ_PHONE_STATE was denied, the message is one line with the phone explanation.
                // If neither appears, the dialog has an empty message.
                String msg = "";
                if (permissionsDeniedForever.contains(Manifest.permission.READ_PHONE_STATE)
                        || permissionsDenied.contains(Manifest.permission.READ_PHONE_STATE)) {
                    msg += SplashPresenter.this.context.getString(R.string.explain_phone_state_permission) + "\n";
                }
                if (permissionsDeniedForever.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || permissionsDenied.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    msg += SplashPresenter.this.context.getString(R.string.explain_write_external_storage_permission) + "\n";
                }

                new AlertDialog.Builder(SplashPresenter.this.context)
                        .setTitle(SplashPresenter.this.context.getString(R.string.title_request_permission))
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any permanently denied permission sends the user to app settings
                                // and marks a retry for resumePendingSplash. Otherwise the request
                                // is repeated, and this repeats each time the user denies again
                                // and presses OK.
                                if (permissionsDeniedForever.size() > 0) {
                                    // 被永久拒绝，打开应用设置界面，请求权限
                                    Toast.makeText(SplashPresenter.this.context, SplashPresenter.this.context.getString(R.string.tips_if_permission_deny), Toast.LENGTH_LONG).show();
                                    PermissionUtils.openAppSettings();
                                    SplashPresenter.this.pendingPermissionRetry = true;
                                } else {
                                    // 该操作只会弹弹窗
                                    requestPermissions();
                                }
                            }
                        }).
                        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel goes on to the ad without the permissions.
                                showSplashAd();
                            }
                        }).setCancelable(false).show();
            }
        });
        permissionUtils.request();
    }


    private void showSplashAd() {
        fetchSplashAd(container);
    }

    private void loadSplashStatements() {
        // The database read runs on the IO executor; the result reaches the view through the
        // main-looper handler.
        ExecutorHolder.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<SplashStatements> splashStatementsList =
                        PluginmainDataBase.getInstance(MyApplication.getAppContext()).splashStatementsDao().getAllSplashState();
                int size = splashStatementsList.size();
                // With no stored statements nothing is sent and the layout text stays as it is.
                if (size <= 0) {
                    return;
                }
                // Uniform index in [0, size); with 3 rows it is 0, 1 or 2.
                int random = new Random().nextInt(size);
                SplashStatements splashStatements = splashStatementsList.get(random);
                handler.sendMessage(handler.obtainMessage(10002, splashStatements));
                Log.d("SplashPresenter", "random is " + random + " size is " + size + " splashStatements is " + splashStatements);
            }
        });

    }

    public void resumePendingSplash() {
        // onResume calls this every time, but it only acts once per trip to settings because the
        // flag is cleared.
        if (pendingPermissionRetry) {
            showSplashAd();
            pendingPermissionRetry = false;
        }
    }

    /**
     * Called once the privacy check is agreed. Ad configuration and statements start loading
     * before the permission decision.
     */
    public void start() {
        AdManager.fetchAdConfig((Activity) context);
        loadSplashStatements();
        String key = "com.landalia.pluginmain.ad.splash.SplashPresenter_KEY_SP_REQUEST_PERMISSION";
        String oldvalue = SpUtils.get(key);
        // Below Android M there are no runtime permission prompts, so the ad is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int value = new Random().nextInt(10);
            Log.i("SplashPresenter", "random = " + value);
            // nextInt(10) gives 0 to 9, and only 6 to 9 skip the request, which is 4 in 10
            // launches. This skip only applies when the key was stored before, so the first launch
            // always requests.
            if (value > 5 && !TextUtils.isEmpty(oldvalue)) {
                showSplashAd();
            } else {
                requestPermissions();
                // Marks that a request has happened, enabling the random skip on later launches.
                SpUtils.put(key, "1");
            }
        } else {
            showSplashAd();
        }
    }


    /**
     * Uses the container argument, which shadows the field; showSplashAd passes the field.
     */
    public void fetchSplashAd(ViewGroup container) {
        boolean adEnabled = AdManager.isAdEnabled((Activity) context);
        if (adEnabled && !AppStateUtils.isAdFree(context)) {
            Log.i("SplashPresenter", "fetchSplashAD:  start");
            // adFetched keeps fetchAndShowIn to one call even though showSplashAd can be reached
            // from grant, cancel and settings return.
            if (!adFetched) {
                splashAD.fetchAndShowIn(container);
                adFetched = true;
            }
        } else {
            // After 1000 ms message 10001 calls view.next, which closes the screen only if the
            // view's gate is already open.
            handler.sendEmptyMessageDelayed(10001, 1000);
        }
    }

    public void release() {
        if (handler != null) {
            // A null token removes every pending message and runnable on this handler, including
            // the delayed finish from onNoAD.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
