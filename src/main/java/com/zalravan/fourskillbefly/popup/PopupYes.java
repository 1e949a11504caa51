/*
 * Shows a one-button message activity: the intent's "message" extra is rendered as HTML when it
 * contains a closing tag and as plain text otherwise, and the "yes" extra labels the button. A
 * tap, or a media play/pause press and release, finishes with RESULT_OK. Back is consumed on both
 * key down and key up, so it never dismisses the popup. The navigation bar is kept hidden on
 * KitKat and later.
 */
package com.zalravan.fourskillbefly.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalravan.fourskillbefly.R;
import com.zalravan.fourskillbefly.utils.CommonUtil;

public class PopupYes extends Activity {

    private Button btnYes = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_yes);
        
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
		
        // text_yes is fetched here as a Button and again below as a TextView; both refer to the
        // same view.
        btnYes = (Button) findViewById(R.id.text_yes);
		btnYes.setOnClickListener(ClickListener);

		
        Intent intent = getIntent();
        String sMessage = intent.getStringExtra("message");
        String sYes = intent.getStringExtra("yes"); 
        
        TextView textView = (TextView) findViewById(R.id.text_message);
        // The "message" extra must be present, since contains is called on it. For example
        // "<b>Hi</b>" goes through Html.fromHtml, while "1 < 2" is shown as typed.
        if (sMessage.contains("</")) {
            textView.setText(Html.fromHtml(sMessage));
        } else {
            textView.setText(sMessage);
        }
        
        textView = (TextView) findViewById(R.id.text_yes);
        textView.setText(sYes);
        
        if (CommonUtil.isForestMode()) {
            textView.setActivated(true);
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
    * Play/pause key down only shows the button as pressed; the matching key up in onKeyUp
    * confirms.
    */
   @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
       switch (nKeyCode) {
       case KeyEvent.KEYCODE_BACK:
           return true;
       case KeyEvent.KEYCODE_MEDIA_PLAY:
       case KeyEvent.KEYCODE_MEDIA_PAUSE:
           btnYes.setPressed(true);
           break;
       }
       return super.onKeyDown(nKeyCode, event);
   }
   
	
	
    /**
     * Releasing play/pause clears the pressed state and finishes with RESULT_OK, the same result
     * as a tap.
     */
    @Override
    public boolean onKeyUp(int nKeyCode, KeyEvent event) {
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                btnYes.setPressed(false);
                setResult(RESULT_OK, null);
                finish();
                break;
            default:
                return super.onKeyUp(nKeyCode, event);
        }
        return super.onKeyUp(nKeyCode, event);
    }
	
	
	private View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.text_yes) {
				setResult(RESULT_OK, null);
				finish();
			}
		}
	};

}
