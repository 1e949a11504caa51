/*
 * Builds the app's modal Android dialogs: a one-button notice, help screens for speaking and
 * writing, a save confirmation, a text preview, and self-check scoring sheets with five rows for
 * speaking and four for writing. Each show method stores its context and new dialog in static
 * fields, hides the navigation bar on KitKat and later, inflates a layout and wires its listeners.
 * The dialog is returned without being shown, so the caller must call show(). Results go back
 * through IAfterAction.actionResult with a string tag: "Help", "HelpClose", "PopSave" or
 * "SelfCheck". Because mDialog and selfCheck are static, hide() and every listener that dismisses
 * through mDialog act on whichever popup was built last.
 */
package com.zalravan.fourskillbefly.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.R;
import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.ui.YesNoButton;
import com.zalravan.fourskillbefly.utils.CommonUtil;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Dialogs;
import com.zalravan.fourskillbefly.utils.Utility;

import java.util.ArrayList;

public class NeatPopup {
    /**
     * Context of the most recent show call. The self-check OK handlers use it to show their alert.
     */
    private static Context mContext;
    private static LayoutInflater mInflater;
    /**
     * Last dialog built by any show method. hide(), hideSoftkey() and the dismiss calls inside the
     * listeners all go through this field rather than a local variable.
     */
    private static Dialog mDialog;
    /**
     * Scores per self-check row, where -1 means the row has no score yet. The speaking sheet
     * resets it to five entries and the writing sheet to four, and only when a Neat is given.
     */
    private static int selfCheck[];


    /**
     * Closes the most recently built popup. Before any show method has run, mDialog is null and
     * this does nothing.
     */
    public static void hide() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * One-button notice that shows strTitle as its message. A tap on the button, or releasing play
     * or pause, dismisses the dialog without reporting anything.
     */
    public static Dialog showNeatPopup(Context context, String strTitle) {
        mContext = context;


        mDialog = new Dialog(mContext, R.style.popupWindowStyle);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this call has to stay ahead of the content setup below.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // hideSoftkey reads the static mDialog, so it must run after mDialog has been assigned to
        // the new dialog.
        hideSoftkey();


        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A typed null is used as the parent, so the inflated root gets no layout params from a
        // parent.
        final ViewGroup nullParent = null;
        View recordLayout = mInflater.inflate(R.layout.popup_yes, nullParent);
        // Declared final so the key listener below can change its pressed state.
        final Button button = (Button) recordLayout.findViewById(R.id.text_yes);
        // KEYCODE_BACK is swallowed on both press and release so the hardware back key cannot close
        // the popup, in addition to setCancelable(false).
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    // Media play and pause work like the single button: press shows it pressed
                    // and release dismisses the dialog.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        button.setPressed(true);
                    }
                } else if (event.getAction() == event.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        button.setPressed(false);
                        dialog.dismiss();
                    }
                }

                // Any other key, and play or pause after handling, returns false, so default key
                // handling still runs for them.
                return false;
            }
        });
        // Along with the key listener, this stops the back key and touches outside the window from
        // cancelling the dialog.
        mDialog.setCancelable(false);
        mDialog.setContentView(recordLayout);

        TextView title = (TextView) recordLayout.findViewById(R.id.text_message);
        title.setText(strTitle);

        button.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // In forest mode the single button starts in the activated state.
        if (CommonUtil.isForestMode()) {
            button.setActivated(true);
        }

        return mDialog;
    }


    /**
     * Help screen for speaking. The close icon reports "HelpClose" and the skip button reports
     * "Help" with the checkbox state, but neither dismisses the dialog, so closing is left to the
     * callback or to hide(). With a null afterAction both taps do nothing.
     */
    public static Dialog showHelpSpeaking(Context context, final IAfterAction afterAction) {
        mContext = context;

        mDialog = new Dialog(mContext, R.style.SelfCheck);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSoftkey();


        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup nullParent = null;
        final View helpSpeakingLayout = mInflater.inflate(R.layout.popup_helpspeaking, nullParent);
        mDialog.setCancelable(false);
        mDialog.setContentView(helpSpeakingLayout);
        Button btnSkip = (Button) helpSpeakingLayout.findViewById(R.id.btn_skip);
        // Only xlarge and large screens change the skip text size; any other size keeps the size
        // from the layout.
        if(Global.screenSizeType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // getDimension returns a float, which is truncated to an int before it is passed as
            // the text size.
            btnSkip.setTextSize((int) context.getResources().getDimension(R.dimen.dimen_28));
        }else if(Global.screenSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE){
            btnSkip.setTextSize((int) context.getResources().getDimension(R.dimen.dimen_24));
        }

        CheckBox cbxMonth = (CheckBox) helpSpeakingLayout.findViewById(R.id.cbx_month);
        // The listener has no body, so the checkbox state is only read when skip is clicked.
        cbxMonth
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton c, boolean check) {
                    }
                });


        ImageView imgClose = (ImageView) helpSpeakingLayout.findViewById(R.id.iv_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (afterAction != null)
                    afterAction.actionResult("HelpClose");
            }
        });

        // Same btn_skip view as btnSkip above, looked up again.
        Button buttonOk = (Button) helpSpeakingLayout.findViewById(R.id.btn_skip);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (afterAction != null) {
                    // Looked up again from the layout because the outer cbxMonth is not final and
                    // cannot be captured here.
                    CheckBox cbxMonth = (CheckBox) helpSpeakingLayout.findViewById(R.id.cbx_month);
                    afterAction.actionResult("Help", cbxMonth.isChecked());
                }
            }
        });


        return mDialog;
    }

    /**
     * Speaking self-check sheet: five rows, each scored 0 to 5 with radio buttons, plus the answer
     * rendered from HTML. OK reports "SelfCheck" with the score array and dismisses only when
     * every row has a score. Otherwise it plays an error sound, shows an alert and leaves the
     * dialog open.
     */
    public static Dialog showSelfCheckSpeaking(Context context, final Neat neat, final IAfterAction afterAction) {
        mContext = context;

        mDialog = new Dialog(mContext, R.style.SelfCheck);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSoftkey();


        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup nullParent = null;
        final View selfCheckLayout = mInflater.inflate(R.layout.popup_selfcheck_speaking, nullParent);
        // The layout was inflated without a parent, so its root has no usable layout params, and
        // MATCH_PARENT in both directions is set here before setContentView.
        selfCheckLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.setCancelable(false);
        mDialog.setContentView(selfCheckLayout);


        // The font is loaded from the app assets on each call and is applied only to the answer
        // text.
        Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(), "neat/font/NanumGothic.ttf");

        TextView textView = (TextView) selfCheckLayout.findViewById(R.id.tv_answer);
        // Lets a long answer scroll inside its own TextView.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTypeface(typeface);

        // If neat is null, the rows are not wired, selfCheck is not reset and no answer is shown.
        if (neat != null) {
            RadioButton rBtn = null;

            // A new array on each call, so scores from an earlier sheet never carry over into this
            // one.
            selfCheck = new int[]{-1, -1, -1, -1, -1};

            // radioRS: R is the check item row, S is the score chosen for it
            class CheckListener implements RadioButton.OnCheckedChangeListener {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    int row = 0, score = 0;
                    // Only the checked event records a score. The event for the button that
                    // becomes unchecked is ignored, so each row keeps the score of its last
                    // checked button.
                    if (checked == true) {
                        switch (compoundButton.getId()) {
                            case R.id.radio05:
                                row = 0;
                                score = 5;
                                break;
                            case R.id.radio04:
                                row = 0;
                                score = 4;
                                break;
                            case R.id.radio03:
                                row = 0;
                                score = 3;
                                break;
                            case R.id.radio02:
                                row = 0;
                                score = 2;
                                break;
                            case R.id.radio01:
                                row = 0;
                                score = 1;
                                break;
                            case R.id.radio00:
                                score = row = 0;
                                break;
                            case R.id.radio15:
                                row = 1;
                                score = 5;
                                break;
                            case R.id.radio14:
                                row = 1;
                                score = 4;
                                break;
                            case R.id.radio13:
                                row = 1;
                                score = 3;
                                break;
                            case R.id.radio12:
                                row = 1;
                                score = 2;
                                break;
                            case R.id.radio11:
                                row = 1;
                                score = 1;
                                break;
                            case R.id.radio10:
                                row = 1;
                                score = 0;
                                break;
                            case R.id.radio25:
                                row = 2;
                                score = 5;
                                break;
                            case R.id.radio24:
                                row = 2;
                                score = 4;
                                break;
                            case R.id.radio23:
                                row = 2;
                                score = 3;
                                break;
                            case R.id.radio22:
                                row = 2;
                                score = 2;
                                break;
                            case R.id.radio21:
                                row = 2;
                                score = 1;
                                break;
                            case R.id.radio20:
                                row = 2;
                                score = 0;
                                break;
                            case R.id.radio35:
                                row = 3;
                                score = 5;
                                break;
                            case R.id.radio34:
                                row = 3;
                                score = 4;
                                break;
                            case R.id.radio33:
                                row = 3;
                                score = 3;
                                break;
                            case R.id.radio32:
                                row = 3;
                                score = 2;
                                break;
                            case R.id.radio31:
                                row = 3;
                                score = 1;
                                break;
                            case R.id.radio30:
                                row = 3;
                                score = 0;
                                break;
                            case R.id.radio45:
                                row = 4;
                                score = 5;
                                break;
                            case R.id.radio44:
                                row = 4;
                                score = 4;
                                break;
                            case R.id.radio43:
                                row = 4;
                                score = 3;
                                break;
                            case R.id.radio42:
                                row = 4;
                                score = 2;
                                break;
                            case R.id.radio41:
                                row = 4;
                                score = 1;
                                break;
                            case R.id.radio40:
                                row = 4;
                                score = 0;
                                break;
                        }
                        // For example, checking radio34 stores 4 at index 3. Checking radio31
                        // afterwards overwrites that entry with 1.
                        selfCheck[row] = score;
                        DebugSet.d("TAG", "Speaking selfCheck : " + selfCheck[0] + "," + selfCheck[1] + "," + selfCheck[2] + "," + selfCheck[3] + "," + selfCheck[4]);
                    }
                }
            }
            CheckListener listener = new CheckListener();

            // A non-null list must hold at least five items, or get throws
            // IndexOutOfBoundsException. When the list is null, the five labels keep the text from
            // the layout.
            ArrayList<Neat.CheckItem> checkItems = neat.getSelfCheckList();
            if (checkItems != null) {
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck1)).setText(checkItems.get(0).EVAL_TEXT);
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck2)).setText(checkItems.get(1).EVAL_TEXT);
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck3)).setText(checkItems.get(2).EVAL_TEXT);
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck4)).setText(checkItems.get(3).EVAL_TEXT);
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck5)).setText(checkItems.get(4).EVAL_TEXT);
            }


            // All thirty buttons, radio00 to radio45, share one listener instance. Each id must
            // exist in this layout, or the lookup returns null and the call on it throws.
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio00);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio01);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio02);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio03);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio04);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio05);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio10);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio11);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio12);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio13);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio14);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio15);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio20);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio21);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio22);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio23);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio24);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio25);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio30);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio31);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio32);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio33);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio34);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio35);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio40);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio41);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio42);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio43);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio44);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn = (RadioButton) selfCheckLayout.findViewById(R.id.radio45);
            rBtn.setOnCheckedChangeListener(listener);
        }
        // The answer is passed through Html.fromHtml, so markup in it is shown as formatted text.
        if (neat != null)
            textView.setText(Html.fromHtml(neat.getAnswer()));

        // With a null afterAction the OK button does nothing, and the dialog stays open.
        Button buttonOk = (Button) selfCheckLayout.findViewById(R.id.btn_skip);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("로그","팝업창닫기 클릭1");
                if (afterAction != null) {
                    // allFill becomes true only if the loop reaches the end without finding a -1.
                    // For {5,4,-1,3,2} it stops at index 2 with false; for {5,4,0,3,2} it ends
                    // true.
                    boolean allFill = false;
                    for(int i = 0; i < selfCheck.length; i++) {
                        if(selfCheck[i] < 0) {
                            allFill = false;
                            break;
                        }
                        allFill = true;
                    }

                    if(allFill) {
                        // Passes the static array object itself. A later self-check popup assigns
                        // a new array instead of writing into this one, so the array the callback
                        // received keeps these scores.
                        afterAction.actionResult("SelfCheck", selfCheck);

                        // The dialog is dismissed only after the callback has run.
                        mDialog.dismiss();

                    }else {
                        // The sound URI is built by appending the error resource id to
                        // Global.SOUND_PATH. The dialog stays open so the remaining rows can still
                        // be scored.
                        Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.error));
                        // The alert is built on mContext, which is the context of the last show
                        // call.
                        Dialogs.showAlertDlg(mContext,"셀프체크 항목에 점수 기입을\n하지 않았습니다.");
                    }
                }
            }
        });

        return mDialog;
    }


    /**
     * Help screen for writing. It is built like the speaking help, but the close icon dismisses
     * the dialog before reporting "HelpClose" with an empty string as the second argument. The
     * skip button reports "Help" with the checkbox state and does not dismiss.
     */
    public static Dialog showHelpWriting(Context context, final IAfterAction afterAction) {
        mContext = context;


        mDialog = new Dialog(mContext, R.style.SelfCheck);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSoftkey();


        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup nullParent = null;
        final View helpWritingLayout = mInflater.inflate(R.layout.popup_helpwriting, nullParent);
        mDialog.setCancelable(false);
        mDialog.setContentView(helpWritingLayout);
        // Only xlarge and large screens change the skip text size, as in the speaking help.
        Button btnSkip = (Button) helpWritingLayout.findViewById(R.id.btn_skip);
        if(Global.screenSizeType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            btnSkip.setTextSize((int) context.getResources().getDimension(R.dimen.dimen_28));
        }else if(Global.screenSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            btnSkip.setTextSize((int) context.getResources().getDimension(R.dimen.dimen_24));
        }


        ImageView imgClose = (ImageView) helpWritingLayout.findViewById(R.id.iv_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback runs, so the callback sees the dialog already
                // closed.
                mDialog.dismiss();
                if (afterAction != null)
                    afterAction.actionResult("HelpClose", "");
            }
        });


        // The listener has no body, so the checkbox state is read only in the skip handler below.
        CheckBox cbxMonth = (CheckBox) helpWritingLayout.findViewById(R.id.cbx_month);
        cbxMonth
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton c, boolean check) {
                    }
                });



        Button buttonOk = (Button) helpWritingLayout.findViewById(R.id.btn_skip);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (afterAction != null) {
                    // Looked up again from the layout because the outer cbxMonth is not final.
                    CheckBox cbxMonth = (CheckBox) helpWritingLayout.findViewById(R.id.cbx_month);
                    afterAction.actionResult("Help", cbxMonth.isChecked());
                }
            }
        });


        return mDialog;
    }


    /**
     * Yes/no confirmation before saving. Yes, by a tap or by releasing play or pause while yes is
     * activated, dismisses the dialog and reports "PopSave". No dismisses without reporting
     * anything.
     */
    public static Dialog showSave(Context context, final IAfterAction afterAction) {
        mContext = context;


        mDialog = new Dialog(mContext, R.style.popupWindowStyle);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSoftkey();


        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup nullParent = null;
        final View recordLayout = mInflater.inflate(R.layout.popup_yesno, nullParent);
        // Declared final so the key listener can read and change their activated and pressed
        // states.
        final YesNoButton yes, no;
        yes = (YesNoButton) recordLayout.findViewById(R.id.text_yes);
        no = (YesNoButton) recordLayout.findViewById(R.id.text_no);

        // Both buttons get app mode unless the app runs in forest mode.
        yes.setAppMode(!(Global.appRunMode == Global.RUN_MODE_FOREST)) ;
        no.setAppMode(!(Global.appRunMode == Global.RUN_MODE_FOREST)) ;

        // In forest mode yes starts activated. Otherwise neither button starts activated, and play
        // and pause act on no until rewind or fast-forward moves the focus to yes.
        if(CommonUtil.isForestMode()) {
            yes.setActivated(true);
        }

        mDialog.setCancelable(false);
        mDialog.setContentView(recordLayout);

        // Same text_yes view as yes, looked up again as a TextView to attach the click handler.
        TextView yesButton = (TextView) recordLayout.findViewById(R.id.text_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // "PopSave" is reported only after the dialog is dismissed.
                if (afterAction != null)
                    afterAction.actionResult("PopSave");
            }
        });



        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (event.getAction() == event.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        // Play and pause show a press on whichever button is activated, and "no"
                        // counts as activated whenever "yes" is not.
                        if(yes.isActivated()) {
                            yes.setPressed(true);
                            no.setPressed(false);
                        }
                        else {
                            yes.setPressed(false);
                            no.setPressed(true);
                        }
                    }

                } else if (event.getAction() == event.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    // Rewind and fast-forward on release swap the focus between yes and no.
                    if(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        // For example, with yes activated, one rewind release activates no and
                        // deactivates yes, and a second release moves the focus back to yes.
                        if(yes.isActivated()) {
                            yes.setActivated(false);
                            no.setActivated(true);
                        }
                        else {
                            yes.setActivated(true);
                            no.setActivated(false);
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        // The activated button decides the result: yes dismisses and reports
                        // "PopSave", while no only dismisses.
                        if(yes.isActivated()) {
                            yes.setPressed(false);
                            mDialog.dismiss();
                            if (afterAction != null)
                                afterAction.actionResult("PopSave");
                        }
                        else {
                            no.setPressed(false);
                            mDialog.dismiss();
                        }
                    }
                }

                // Every path that is not back returns false, so default key handling still runs
                // after these actions.
                return false;
            }
        });


        // No only closes the dialog, and afterAction is not called.
        TextView noButton = (TextView) recordLayout.findViewById(R.id.text_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        TextView title = (TextView) recordLayout
                .findViewById(R.id.text_message);
        // The message is fixed in code, not taken from a resource.
        title.setText("저장 버튼을 누른 뒤에는\n수정을 할 수 없습니다.\n저장 하시겠습니까?");


        return mDialog;
    }


    /**
     * Shows preview in a scrollable text view and the count from cntStc as a label, for example 12
     * becomes "12 words". The OK button only dismisses the dialog.
     */
    public static Dialog showPreviewPopup(Context context, String preview, int cntStc) {
        mContext = context;


        mDialog = new Dialog(mContext, R.style.popupWindowStyle);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSoftkey();


        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup nullParent = null;
        final View previewLayout = mInflater.inflate(R.layout.popup_preview, nullParent);
        mDialog.setCancelable(false);
        mDialog.setContentView(previewLayout);

        TextView textViewPreview = (TextView) previewLayout.findViewById(R.id.tv_preview);
        TextView textViewWords = (TextView) previewLayout.findViewById(R.id.tv_words);

        Button btnOk = (Button) previewLayout.findViewById(R.id.btn_skip);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        // ScrollingMovementMethod lets text longer than the view scroll inside it.
        textViewPreview.setText(preview);
        textViewPreview.setMovementMethod(new ScrollingMovementMethod());
        // Logs the preview in single quotes, so leading or trailing spaces show up in the log.
        DebugSet.e("TAG","preivew : '" + preview + "'");

        textViewWords.setText(cntStc + " words");

        return mDialog;
    }


    /**
     * Works on mDialog, so every caller must assign the new dialog first. Below KitKat nothing is
     * changed.
     */
    private static void hideSoftkey() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // keep the navigation bar hidden while the popup is shown
            final View decorView = mDialog.getWindow().getDecorView();
            // IMMERSIVE together with HIDE_NAVIGATION keeps the navigation bar hidden until the
            // user swipes it back.
            final int flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(flag);
            // When the system shows the bar again, this listener reapplies the same flags, so the
            // bar hides itself once more.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(flag);
                }
            });
        }
    }
    /**
     * Writing self-check sheet. It works like the speaking sheet but has four rows, scored 0 to 5,
     * and 24 radio buttons from radio00 to radio35. OK reports "SelfCheck" and dismisses only when
     * all four rows have a score.
     */
    public static Dialog showSelfCheckWriting(Context context, final Neat neat, final IAfterAction afterAction) {
        mContext = context;

        mDialog = new Dialog(mContext, R.style.SelfCheck);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSoftkey();


        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup nullParent = null;
        final View selfCheckLayout = mInflater.inflate(R.layout.popup_selfcheck_writing, nullParent);
        selfCheckLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.setCancelable(false);
        mDialog.setContentView(selfCheckLayout);


        Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(), "neat/font/NanumGothic.ttf");

        TextView textView = (TextView) selfCheckLayout.findViewById(R.id.tv_answer);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTypeface(typeface);


        if (neat != null) {
            RadioButton rBtn = null;

            // Four entries for rows 0 to 3. The OK check below loops over this length, so only
            // these four rows must be scored.
            selfCheck = new int[]{-1, -1, -1, -1};

            // radioRS: R is the check item row, S is the score chosen for it
            class CheckListener implements RadioButton.OnCheckedChangeListener {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    int row=0, score=0;
                    // Only the checked event records a score. For example, checking radio22 stores
                    // 2 at index 2.
                    if (checked == true) {
                        switch (compoundButton.getId()) {
                            case R.id.radio05:
                                row = 0;
                                score = 5;
                                break;
                            case R.id.radio04:
                                row = 0;
                                score = 4;
                                break;
                            case R.id.radio03:
                                row = 0;
                                score = 3;
                                break;
                            case R.id.radio02:
                                row = 0;
                                score = 2;
                                break;
                            case R.id.radio01:
                                row = 0;
                                score = 1;
                                break;
                            case R.id.radio00:
                                score = row = 0;
                                break;
                            case R.id.radio15:
                                row = 1;
                                score = 5;
                                break;
                            case R.id.radio14:
                                row = 1;
                                score = 4;
                                break;
                            case R.id.radio13:
                                row = 1;
                                score = 3;
                                break;
                            case R.id.radio12:
                                row = 1;
                                score = 2;
                                break;
                            case R.id.radio11:
                                row = 1;
                                score = 1;
                                break;
                            case R.id.radio10:
                                row = 1;
                                score = 0;
                                break;
                            case R.id.radio25:
                                row = 2;
                                score = 5;
                                break;
                            case R.id.radio24:
                                row = 2;
                                score = 4;
                                break;
                            case R.id.radio23:
                                row = 2;
                                score = 3;
                                break;
                            case R.id.radio22:
                                row = 2;
                                score = 2;
                                break;
                            case R.id.radio21:
                                row = 2;
                                score = 1;
                                break;
                            case R.id.radio20:
                                row = 2;
                                score = 0;
                                break;
                            case R.id.radio35:
                                row = 3;
                                score = 5;
                                break;
                            case R.id.radio34:
                                row = 3;
                                score = 4;
                                break;
                            case R.id.radio33:
                                row = 3;
                                score = 3;
                                break;
                            case R.id.radio32:
                                row = 3;
                                score = 2;
                                break;
                            case R.id.radio31:
                                row = 3;
                                score = 1;
                                break;
                            case R.id.radio30:
                                row = 3;
                                score = 0;
                                break;
                        }
                        selfCheck[row] = score;
                    }
                    // Unlike the speaking sheet, this log runs on both checked and unchecked
                    // events.
                    DebugSet.d("TAG", "Writing selfCheck : " + selfCheck[0] + "," + selfCheck[1] + "," + selfCheck[2] + "," + selfCheck[3]);
                }
            }
            CheckListener listener = new CheckListener();



            // A non-null list must hold at least four items, or get throws
            // IndexOutOfBoundsException. When the list is null, the labels keep the text from the
            // layout.
            ArrayList<Neat.CheckItem> checkItems = neat.getSelfCheckList();
            if (checkItems != null) {
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck1)).setText(checkItems.get(0).EVAL_TEXT);
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck2)).setText(checkItems.get(1).EVAL_TEXT);
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck3)).setText(checkItems.get(2).EVAL_TEXT);
                ((TextView)selfCheckLayout.findViewById(R.id.textCheck4)).setText(checkItems.get(3).EVAL_TEXT);
            }

            // All 24 buttons share one listener instance, and each id must exist in the writing
            // layout.
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio00);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio01);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio02);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio03);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio04);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio05);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio10);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio11);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio12);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio13);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio14);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio15);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio20);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio21);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio22);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio23);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio24);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio25);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio30);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio31);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio32);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio33);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio34);
            rBtn.setOnCheckedChangeListener(listener);
            rBtn= (RadioButton)selfCheckLayout.findViewById(R.id.radio35);
            rBtn.setOnCheckedChangeListener(listener);
        }
        // The answer is passed through Html.fromHtml, so markup in it is shown as formatted text.
        if (neat != null)
            textView.setText(Html.fromHtml(neat.getAnswer()));


        // With a null afterAction the OK button does nothing, and the dialog stays open.
        Button buttonOk = (Button) selfCheckLayout.findViewById(R.id.btn_skip);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("로그","팝업창닫기 클릭2");
                if (afterAction != null) {
                    // allFill ends true only when no entry is -1. For {3,-1,5,2} it breaks at
                    // index 1 with false.
                    boolean allFill = false;
                    for(int i = 0; i < selfCheck.length; i++) {
                        if(selfCheck[i] < 0) {
                            allFill = false;
                            break;
                        }
                        allFill = true;
                    }
                    if(allFill) {
                        // toString on an int array prints its type and identity hash, not the
                        // scores.
                        Log.i("hy", ""+selfCheck.toString());
                        afterAction.actionResult("SelfCheck", selfCheck);
                        // The dialog is dismissed only after the callback has run.
                        mDialog.dismiss();
                    }else {
                        // Same error path as the speaking sheet: the sound plays and the alert
                        // appears, and the dialog stays open for scoring.
                        Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.error));
                        Dialogs.showAlertDlg(mContext,"셀프체크 항목에 점수 기입을\n하지 않았습니다.");
                    }
                }
            }
        });

        return mDialog;
    }
}
