/*
 * Shows a two-choice message activity whose message and "yes"/"no" labels come from intent extras,
 * with the message rendered as HTML when it contains "</". Tapping yes finishes with RESULT_OK and
 * no with RESULT_CANCELED. Media keys offer a second path: rewind or fast-forward moves the
 * activated state between the two YesNoButtons, and play/pause acts on whichever is activated,
 * showing it pressed on key down and finishing on key up. Back is consumed and never closes the
 * popup.
 */
package com.zalravan.fourskillbefly.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.R;
import com.zalravan.fourskillbefly.ui.YesNoButton;
import com.zalravan.fourskillbefly.utils.CommonUtil;

public class PopupYesNo extends Activity {

    LinearLayout mLinearTodayPostscript;
    LinearLayout mLinearRecommend;
    LinearLayout mLinearRealTime;
    /**
     * The activated flag on these two buttons is the current selection for media-key control.
     */
    YesNoButton textYes;
    YesNoButton textNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_yesno);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });

        }

        // Listeners are attached through the TextView type; the same views are fetched again as
        // YesNoButton below.
        TextView textView = (TextView) findViewById(R.id.text_yes);
        textView.setOnClickListener(ClickListener);

        textView = (TextView) findViewById(R.id.text_no);
        textView.setOnClickListener(ClickListener);

        Intent intent = getIntent();
        String sMessage = intent.getStringExtra("message");
        String sYes = intent.getStringExtra("yes");
        String sNo = intent.getStringExtra("no");

        textView = (TextView) findViewById(R.id.text_message);
        if (sMessage.contains("</")) {
            textView.setText(Html.fromHtml(sMessage));
        } else {
            textView.setText(sMessage);
        }

        textYes = (YesNoButton) findViewById(R.id.text_yes);

        textYes.setText(sYes);
        textYes.setAppMode(Global.appRunMode != Global.RUN_MODE_FOREST);

        textNo = (YesNoButton) findViewById(R.id.text_no);

        textNo.setText(sNo);
        textNo.setAppMode(Global.appRunMode != Global.RUN_MODE_FOREST);
        

        // Only in forest mode does yes start activated. Otherwise neither is, so play/pause picks
        // no until rewind or fast-forward first moves the selection to yes.
        if (CommonUtil.isForestMode()) {
            textYes.setActivated(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Key down only shows which button will fire; no result is set until key up.
     */
    @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (textYes.isActivated()) {
                    textYes.setPressed(true);
                    textNo.setPressed(false);
                } else {
                    textYes.setPressed(false);
                    textNo.setPressed(true);
                }
                break;
        }
        return super.onKeyDown(nKeyCode, event);
    }


    @Override
    public boolean onKeyUp(int nKeyCode, KeyEvent event) {
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            // Either seek key toggles the selection, so two presses return it to where it started.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                nextFocus();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // The result follows the activated button: yes gives RESULT_OK, anything else
                // RESULT_CANCELED, matching the tap handlers.
                if (textYes.isActivated()) {
                    textYes.setPressed(false);
                    setResult(RESULT_OK, null);
                } else {
                    textNo.setPressed(false);
                    setResult(RESULT_CANCELED, null);
                }
                finish();
                break;
            default:
                return super.onKeyUp(nKeyCode, event);
        }
        return super.onKeyUp(nKeyCode, event);
    }

    /**
     * Swaps the activated flag between the buttons; if neither was activated, yes becomes the
     * active one, and from then on exactly one is.
     */
    private void nextFocus() {
        if (textYes.isActivated()) {
            textYes.setActivated(false);
            textNo.setActivated(true);
        } else {
            textYes.setActivated(true);
            textNo.setActivated(false);
        }
    }


    private View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_yes:
                    setResult(RESULT_OK, null);
                    finish();
                    break;

                case R.id.text_no:
                    setResult(RESULT_CANCELED, null);
                    finish();
                    break;

            }
        }
    };

}
