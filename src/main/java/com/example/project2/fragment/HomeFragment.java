/*
 * Builds the home menu screen. onCreateView inflates the layout, records the host activity and
 * passes the view to initViews. initViews looks up the menu entries, registers the fragment as
 * their shared click listener and starts the banner carousel. onClick then switches on the clicked
 * view's id. For each entry it handles, it reports an analytics event with that entry's own id and
 * a shared click payload, then starts the matching activity from the host activity.
 */
package com.example.project2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landalia.plugincommonbase.analytics.EventTracker;
import com.landalia.pluginmain.about.AboutActivity;
import com.landalia.pluginmain.banner.BannerHelper;
import com.example.project2.AppSettingActivity;
import com.example.project2.AweSomeQRcodeActivity;
import com.example.project2.FuctionQRcodeActivity;
import com.example.project2.R;
import com.example.project2.acrostic.AcrosticMakeActivity;
import com.example.project2.activity.loveregionactivity.LoveRegionStep1Activity;
import com.example.project2.gifmake.GifMakeTypeActivity;
import com.example.project2.gifqrcode.GifQrcodeActivity;
import com.example.project2.personalqr.PersonalQRActivity;
import com.example.project2.qrcode.CaptureActivity;
import com.youth.banner.Banner;

import java.util.HashMap;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView before the listeners are registered. onClick uses it as the Context for
     * each analytics event and each Intent.
     */
    private Activity hostActivity;
    private Banner banner;
    private BannerHelper bannerHelper;
    private View acrosticButton;
    private View captureButton;
    private View functionQrButton;
    private View awesomeQrButton;
    private View aboutButton;
    private View gifQrButton;
    private View loveRegionButton;
    private View gifMakeButton;
    private View qrMakeButton;
    private View personalQrButton;
    private View settingButton;
    private View cardButton;

    /**
     * Every lookup is made against the inflated root passed in, so this must run after inflation.
     * An id absent from that layout would give null, and the setOnClickListener call after it
     * would throw.
     */
    private void initViews(View view) {

        captureButton = view.findViewById(R.id.menu_capture);
        qrMakeButton = view.findViewById(R.id.menu_make_awesome_qrcode);
        cardButton = view.findViewById(R.id.menu_love_card);
        functionQrButton = view.findViewById(R.id.menu_function_qrcode);
        awesomeQrButton = view.findViewById(R.id.menu_love_awesome_qrcode);
        loveRegionButton = view.findViewById(R.id.menu_love_region);
        personalQrButton = view.findViewById(R.id.menu_personal_qr);


        gifQrButton = view.findViewById(R.id.menu_gif_qrcode);
        aboutButton = view.findViewById(R.id.menu_about);
        gifMakeButton = view.findViewById(R.id.menu_make_gif);
        settingButton = view.findViewById(R.id.menu_setting);
        acrosticButton = view.findViewById(R.id.menu_acrostic);
        // All entries share this fragment as their listener, so onClick can tell them apart only
        // by view id.
        acrosticButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        qrMakeButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        functionQrButton.setOnClickListener(this);
        awesomeQrButton.setOnClickListener(this);
        loveRegionButton.setOnClickListener(this);
        personalQrButton.setOnClickListener(this);

        gifQrButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        gifMakeButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        //轮播图
        banner = view.findViewById(R.id.banner);
        // The helper gets the host activity and the banner view. initBanner is called right away,
        // so the carousel is set up as soon as the view is built.
        bannerHelper = new BannerHelper(getActivity(), banner);
        bannerHelper.initBanner();
    }

    @Override
    public void onClick(View view) {
        // A fresh map is built on each click and passed with whichever event id the matching case
        // reports, so every event carries the same payload, click=1.
        HashMap<String, String> value = new HashMap<>();
        value.put("click", "1");
        // An id with no case falls through the switch silently: no event is sent and no activity
        // starts.
        switch (view.getId()){
            case R.id.menu_acrostic:
                {
                    // The getInstance result is not kept. onEvent is called statically with the
                    // host activity, this entry's event id and the shared payload.
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1014" , value);
                }
                // The event is recorded before the launch, so it is logged even if starting the
                // activity then fails.
                startActivity(new Intent(hostActivity, AcrosticMakeActivity.class));
                break;

            case R.id.menu_function_qrcode :
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1004" , value);
                }
                startActivity(new Intent(hostActivity, FuctionQRcodeActivity.class));
                break;

            case R.id.menu_gif_qrcode :
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1013" , value);
                }
                startActivity(new Intent(hostActivity, GifQrcodeActivity.class));
                break;

            case R.id.menu_make_gif:
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1008" , value);
                }
                startActivity(new Intent(hostActivity, GifMakeTypeActivity.class));
                break;
            case R.id.menu_about:
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1007" , value);
                }
                startActivity(new Intent(hostActivity, AboutActivity.class));
                break;
            case R.id.menu_personal_qr:
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1006" , value);
                }
                startActivity(new Intent(hostActivity, PersonalQRActivity.class));
                break;

            case R.id.menu_setting:
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1009" , value);
                }
                startActivity(new Intent(hostActivity , AppSettingActivity.class));
                break;

            case R.id.menu_capture:
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1010" , value);
                }
                startActivity(new Intent(hostActivity , CaptureActivity.class));
                break;

            case R.id.menu_love_region:
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1012" , value);
                }
                startActivity(new Intent(hostActivity , LoveRegionStep1Activity.class));
                break;

            case R.id.menu_love_awesome_qrcode:
                {
                    EventTracker.getInstance();
                    EventTracker.onEvent(hostActivity, "1005" , value);
                }
                startActivity(new Intent(hostActivity , AweSomeQRcodeActivity.class));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Captured before initViews registers any listener, so onClick sees it set.
        hostActivity = getActivity();
        initViews(view);
        return view;
    }
}
