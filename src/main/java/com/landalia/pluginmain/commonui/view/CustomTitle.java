package com.landalia.pluginmain.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalia.pluginmain.R;

/**
 * Title bar drawn by each screen: a left button with text, the title, and a right button with an
 * image and text. The right button starts hidden and shows a share icon until a caller sets its
 * own image.
 */
public class CustomTitle extends LinearLayout {
    private TextView leftBtn;
    private TextView titleText;
    private View rightBtn;
    private ImageView rightImage;
    private TextView rightText;

    public CustomTitle(Context context) {
        this(context, null);
    }

    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_title, this, true);
        leftBtn = findViewById(R.id.title_left_btn);
        titleText = findViewById(R.id.title_text);
        rightBtn = findViewById(R.id.title_right_btn);
        rightImage = findViewById(R.id.title_right_img);
        rightText = findViewById(R.id.title_right_text);
    }

    public void setLeftBtnOnClickListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setLeftBtnText(String text) {
        leftBtn.setText(text);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setRightBtnVisible(int visibility) {
        rightBtn.setVisibility(visibility);
    }

    public void setRightBtnOnClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    /**
     * A caller's own image replaces the share icon, so the share label goes with it.
     */
    public void setRightBtnImg(int resId) {
        rightImage.setImageResource(resId);
        rightText.setText("");
    }

    public void setRightBtnImgVisible(int visibility) {
        rightImage.setVisibility(visibility);
    }

    public void setRightBtnText(String text) {
        rightText.setText(text);
    }

    public ImageView getRightImageView() {
        return rightImage;
    }
}
