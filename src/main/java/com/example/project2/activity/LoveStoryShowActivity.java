/*
 * Displays a story passed as a serialized extra, putting its title in the custom title bar and its
 * content and author below, and on each resume asks the cloud to count a view. onCreate returns
 * before binding any view when the intent or the extra is missing, leaving loveStory null, which
 * incrementView checks before building its request. A view is sent only when a network connection
 * is reported, and the reply is ignored.
 */
package com.example.project2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.NetworkUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveStoryResponse;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveViewOrLoveNumRequest;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

/**
 * use to show love story that user want to read,just can read it!
 */
public class LoveStoryShowActivity extends BaseActivity {

    private TextView contentText;
    private TextView writerText;

    private String title;
    private String content;
    private String writerNickName;
    private LoveStoryResponse loveStory = null;
    private CustomTitle titleView;


    /*
     * increment view for current think
     */
    private void incrementView() {
        //无网络状态反馈
        boolean is_network_connected = NetworkUtils.isNetworkConnected(this);
        if (!is_network_connected) {
            return;
        }

        // onCreate may have returned early without a story
        if (loveStory == null) {
            return;
        }

        LoveViewOrLoveNumRequest request = new LoveViewOrLoveNumRequest();
        request.setThink_id(loveStory.getThink_id());
        // Type 1 is the value this screen sends to mark a view of the story identified by its
        // think id.
        request.setType(1);

        // Both callbacks are empty, so neither success nor failure changes the screen.
        CloudRequestUtils.incrementViewOrLoveNum(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object result) {
            }

            @Override
            public void onFailure(int err_code, Object result) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_love_story_show);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The cast yields null when the extra is absent, and the early return then leaves the
        // views unbound.
        loveStory = (LoveStoryResponse)intent.getSerializableExtra("EXTRAL_ATICAL");
        if (loveStory == null) {
            return;
        }

        title = loveStory.getTitle();
        content = loveStory.getContent();
        writerNickName = loveStory.getWriterNickName();

        titleView = findViewById(R.id.custom_title);
        titleView.setTitleText(title);

        contentText = findViewById(R.id.story_content);
        writerText = findViewById(R.id.writerName);

        contentText.setText(content);
        // String concatenation turns a null nickname into the text "null" after the prefix.
        writerText.setText("by: " + writerNickName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //广告Banner条
        AdManager.showAd(this, R.id.fl_adBanner);

        // Called on every resume, so coming back to this screen counts another view.
        incrementView();
    }
}
