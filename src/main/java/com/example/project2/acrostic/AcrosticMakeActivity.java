/*
 * Collects a word and three choices (line length, where the word's characters go, vocabulary
 * level) and hands them to AcrosticResultActivity as one AcrosticRequest. The buttons fall into
 * three groups, each listed by id, and every click reaches onClick. onClick offers the id to the
 * length, position and vocabulary handlers in turn. Each handler stores a string code in its field
 * and repaints its group through highlightSelected. initViews picks the starting choices, and
 * those codes must match the buttons it paints as selected. submitRequest reads the trimmed word,
 * packs the three codes into the request and starts the result screen with it under the extra key
 * "EXTRA_ACROSTIC_REQUEST".
 */
package com.example.project2.acrostic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.acrostic.AcrosticRequest;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

import java.util.ArrayList;
import java.util.List;

public class AcrosticMakeActivity extends BaseActivity {

    private Context context;
    private CustomTitle titleBar;

    /**
     * Holds the trimmed input; it is filled only when submit is pressed, not while typing.
     */
    private String word;
    /**
     * The code strings below are sent unchanged in the request. Length is "5" or "7". Position is
     * "1" to "7", "lr" or "rl". Vocabulary is "simple", "medium" or "hard".
     */
    private String lengthCode;
    private String posCode;
    private String vocabCode;

    private EditText wordInput;
    private Button length5Button;
    private Button length7Button;
    private Button pos1Button;
    private Button pos2Button;
    private Button pos3Button;
    private Button pos4Button;
    private Button pos5Button;
    private Button pos6Button;
    private Button pos7Button;
    private Button posLrButton;
    private Button posRlButton;
    private Button vocabSimpleButton;
    private Button vocabMediumButton;
    private Button vocabHardButton;
    private Button submitButton;

    /**
     * Each list defines one button group for highlightSelected, which repaints only the ids in the
     * list, so a button left out of its list would keep a stale look.
     */
    private List<Integer> lengthButtonIds;
    private List<Integer> posButtonIds;
    private List<Integer> vocabButtonIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acrostic_make);
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the ad container is refilled each time the screen comes back to
        // the front.
        AdManager.showAd(this, R.id.ad_container);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        wordInput = findViewById(R.id.input_word);
        length5Button = findViewById(R.id.btn_length_5);
        length7Button = findViewById(R.id.btn_length_7);
        pos1Button = findViewById(R.id.btn_pos_1);
        pos2Button = findViewById(R.id.btn_pos_2);
        pos3Button = findViewById(R.id.btn_pos_3);
        pos4Button = findViewById(R.id.btn_pos_4);
        pos5Button = findViewById(R.id.btn_pos_5);
        pos6Button = findViewById(R.id.btn_pos_6);
        pos7Button = findViewById(R.id.btn_pos_7);
        posLrButton = findViewById(R.id.btn_pos_lr);
        posRlButton = findViewById(R.id.btn_pos_rl);
        vocabSimpleButton = findViewById(R.id.btn_vocab_simple);
        vocabMediumButton = findViewById(R.id.btn_vocab_medium);
        vocabHardButton = findViewById(R.id.btn_vocab_hard);
        submitButton = findViewById(R.id.btn_submit);

        lengthButtonIds = new ArrayList<>();
        posButtonIds = new ArrayList<>();
        vocabButtonIds = new ArrayList<>();

        // The order of ids in a list does not matter, since highlightSelected compares every entry
        // against the tapped id.
        lengthButtonIds.add(R.id.btn_length_5);
        lengthButtonIds.add(R.id.btn_length_7);

        posButtonIds.add(R.id.btn_pos_1);
        posButtonIds.add(R.id.btn_pos_2);
        posButtonIds.add(R.id.btn_pos_3);
        posButtonIds.add(R.id.btn_pos_4);
        posButtonIds.add(R.id.btn_pos_5);
        posButtonIds.add(R.id.btn_pos_6);
        posButtonIds.add(R.id.btn_pos_7);
        posButtonIds.add(R.id.btn_pos_lr);
        posButtonIds.add(R.id.btn_pos_rl);

        vocabButtonIds.add(R.id.btn_vocab_simple);
        vocabButtonIds.add(R.id.btn_vocab_medium);
        vocabButtonIds.add(R.id.btn_vocab_hard);

        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setLeftBtnText(getString(R.string.back));

        // The activity itself is the listener, so all fifteen buttons go to the single onClick
        // below.
        length5Button.setOnClickListener(this);
        length7Button.setOnClickListener(this);
        pos1Button.setOnClickListener(this);
        pos2Button.setOnClickListener(this);
        pos3Button.setOnClickListener(this);
        pos4Button.setOnClickListener(this);
        pos5Button.setOnClickListener(this);
        pos6Button.setOnClickListener(this);
        pos7Button.setOnClickListener(this);
        posLrButton.setOnClickListener(this);
        posRlButton.setOnClickListener(this);
        vocabSimpleButton.setOnClickListener(this);
        vocabMediumButton.setOnClickListener(this);
        vocabHardButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // initialize data.
        Drawable enabledDrawable = getResources().getDrawable(R.drawable.bg_button_radius_corner);
        // The default look is painted by hand here because highlightSelected only runs after a
        // tap; 7, 1 and simple are shown as selected.
        length7Button.setBackground(enabledDrawable);
        length7Button.setTextColor(Color.WHITE);

        pos1Button.setBackground(enabledDrawable);
        vocabSimpleButton.setBackground(enabledDrawable);

        pos1Button.setTextColor(Color.WHITE);
        vocabSimpleButton.setTextColor(Color.WHITE);

        // These defaults must match the buttons painted above; otherwise the screen would show one
        // choice while the request sends another.
        lengthCode = "7";
        posCode = "1";
        vocabCode = "simple";
    }

    @Override
    public void onClick(View view) {
        // Each handler returns true only for ids in its own group, so at most one branch acts, and
        // submit is checked last.
        super.onClick(view);
        if (onLengthClick(view.getId()) == true) return;

        if (onPosClick(view.getId()) == true) return;

        if (onVocabClick(view.getId()) == true) return;

        if (view.getId() == R.id.btn_submit) {
            submitRequest();
        }
    }

    // ================================  Click Events ================================
    private boolean onLengthClick(int id) {
        // Choosing 7 keeps the current position, since every position fits seven characters; only
        // the switch to 5 has to correct it.
        switch (id) {
            case R.id.btn_length_5: {
                lengthCode = "5";
                highlightSelected(id, lengthButtonIds);
                // Positions 6 and 7 don't fit five characters: back to the default, position 1.
                if (posCode.equals("6") || posCode.equals("7")) {
                    posCode = "1";
                    highlightSelected(R.id.btn_pos_1, posButtonIds);
                }
                return true;
            }
            case R.id.btn_length_7: {
                lengthCode = "7";
                highlightSelected(id, lengthButtonIds);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onPosClick(int id) {
        switch (id) {
            // Picking a position only sets posCode and moves the highlight; only positions 6 and 7
            // check the current length.
            case R.id.btn_pos_1: {
                posCode = "1";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_2: {
                posCode = "2";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_3: {
                posCode = "3";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_4: {
                posCode = "4";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_5: {
                posCode = "5";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_6: {
                // With length 5 the tap is still consumed (returns true) but posCode and the
                // highlight stay as they were. For example, with length 5 and position 3, tapping
                // 6 shows the toast and keeps "3".
                if (lengthCode.equals("5")) {
                    Toast.makeText(context,
                            getString(R.string.posNotSupportError),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                posCode = "6";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_7: {
                if (lengthCode.equals("5")) {
                    Toast.makeText(context,
                            getString(R.string.posNotSupportError),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                posCode = "7";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_lr: {
                // "lr" and "rl" need no length check, so they are accepted with either length.
                posCode = "lr";
                highlightSelected(id, posButtonIds);
                return true;
            }
            case R.id.btn_pos_rl: {
                posCode = "rl";
                highlightSelected(id, posButtonIds);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onVocabClick(int id) {
        switch (id) {
            // Vocabulary has no dependency on the other groups, so each case only sets the code
            // and repaints.
            case R.id.btn_vocab_simple: {
                vocabCode = "simple";
                highlightSelected(id, vocabButtonIds);
                return true;
            }
            case R.id.btn_vocab_medium: {
                vocabCode = "medium";
                highlightSelected(id, vocabButtonIds);
                return true;
            }
            case R.id.btn_vocab_hard: {
                vocabCode = "hard";
                highlightSelected(id, vocabButtonIds);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private void submitRequest() {
        // Trimming first makes input made only of spaces count as empty. For example, "   "
        // becomes "" and triggers the toast, so no request is built.
        word = wordInput.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            Toast.makeText(context,
                    getString(R.string.inputWordError),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        AcrosticRequest request = new AcrosticRequest();
        request.setLength(lengthCode);
        request.setVocab(vocabCode);
        request.setWord(word);
        request.setPos(posCode);
        // The source is taken from the context at submit time and travels with the other fields.
        request.setSource(CommonUtils.getSource(context));

        Intent showResultIntent = new Intent(context, AcrosticResultActivity.class);
        // The key must match the one AcrosticResultActivity.readRequest reads, or that screen
        // finds no request and closes.
        showResultIntent.putExtra("EXTRA_ACROSTIC_REQUEST", request);
        startActivity(showResultIntent);
    }

    private void highlightSelected(int id, List<Integer> list) {
        // A null list only logs and returns, so no button changes.
        if (list == null) {
            Log.i("LOG_AcrosticMake", "handleLenghtBtnList: list == null");
            return;
        }

        Button button;

        // Both drawables are loaded on every call. Only the tapped button gets the selected one,
        // so at most one button per group holds it.
        Drawable enabledDrawable = getResources().getDrawable(R.drawable.bg_button_radius_corner);
        Drawable disabledDrawable = getResources().getDrawable(R.drawable.bg_button_radius_corner_not_selected);
        for (int i = 0; i < list.size(); i++) {
            button = findViewById(list.get(i));
            // list.get(i) is an Integer and id an int, so Java unboxes it and compares by value,
            // not by reference.
            if (list.get(i) == id) {
                button.setBackground(enabledDrawable);
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackground(disabledDrawable);
                button.setTextColor(Color.BLACK);
            }
        }
    }
}
