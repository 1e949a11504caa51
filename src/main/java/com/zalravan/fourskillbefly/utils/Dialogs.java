/*
 * Shows a modal one-button message popup built from the popup_yes layout, and can finish an
 * activity once the popup closes. Both show methods build a fresh Dialog and store it, its context
 * and its inflater in shared static fields. Each then wires the yes button and a key listener,
 * shows the dialog and returns it. Because the fields are static, each call replaces the previous
 * dialog reference, so hide() reaches only the latest one. The back key is swallowed and the
 * dialog is not cancelable, so it closes only through the yes button or a media play or pause key.
 */
package com.zalravan.fourskillbefly.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalravan.fourskillbefly.R;

public class Dialogs {
	private static Context mContext;

    private static LayoutInflater mInflater;    
    /**
     * Most recently shown dialog, overwritten by every show call; earlier dialogs stay open but
     * are no longer reachable here.
     */
    private static Dialog mDialog;         
	
	/**
	 * Dismisses only the latest dialog, and does nothing if no dialog has been shown yet.
	 */
	public static void hide() {
		if (mDialog != null)
			mDialog.dismiss();
	}

    public static Dialog showAlertDlg(Context context, String message) {
        mContext = context;   
        
        mDialog = new Dialog(mContext, R.style.popupWindowStyle);          
        // Final local copy, so the click handler dismisses this dialog even after a later call
        // reassigns mDialog.
        final Dialog shown = mDialog;
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        View layout = mInflater.inflate(R.layout.popup_yes, null);
        final Button yesButton = (Button) layout.findViewById(R.id.text_yes);
        
        
        mDialog.setCancelable(false);
        mDialog.setContentView(layout); 
        
        
        // In forest mode the button is put in the activated state, which state-list drawables can
        // use to give it a different look.
        if (CommonUtil.isForestMode())
		{
			yesButton.setActivated(true);
			
		}
        
        
        TextView txt_msg = (TextView)layout.findViewById(R.id.text_message);
        txt_msg.setText(message);      
        // Same view as yesButton, looked up again as a TextView to attach the click handler.
        TextView txt_yes = (TextView)layout.findViewById(R.id.text_yes);  
        
        // Back is consumed on both down and up. Play or pause shows the button pressed on down,
        // then on up releases it and dismisses, like a tap. Other keys return false and keep their
        // default handling.
        mDialog.setOnKeyListener(new Dialog.OnKeyListener () {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
					{
				
						yesButton.setPressed(true);
						
					}
	            } 
				else if (event.getAction() == KeyEvent.ACTION_UP) {
					
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					
					else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
					{
						
						
						yesButton.setPressed(false);
						dialog.dismiss();
						
						
					}
					
					
					
				}
				return false;
				
			}
        	
        });
        
        
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        
        
        
        
        mDialog.show();
        
        return mDialog;
    }
    
    public static Dialog showAndFinishDialog(Context context, String message, final Activity parent) {
    	// Returns null without showing anything for a null context, or for an activity that is
    	// already finishing, so no window is opened for a closing screen.
    	if (context == null)
    		return null;

    	if (context instanceof Activity) {
    		if (((Activity) context).isFinishing() == true)
        		return null;
    	}

    	mContext = context;        
        mDialog = new Dialog(mContext, R.style.popupWindowStyle);          
        final Dialog shown = mDialog;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        View layout = mInflater.inflate(R.layout.popup_yes, null);  
        
        final Button yesButton = (Button) layout.findViewById(R.id.text_yes);
        
        if (CommonUtil.isForestMode())
		{
			yesButton.setActivated(true);
			
		}
        
        
        mDialog.setCancelable(false);
        mDialog.setContentView(layout); 
        
        
        // Same key handling as showAlertDlg, except that releasing play or pause also finishes
        // parent.
        mDialog.setOnKeyListener(new Dialog.OnKeyListener () {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
					{
				
						yesButton.setPressed(true);
						
					}
	            } 
				else if (event.getAction() == KeyEvent.ACTION_UP) {
					
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					
					else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
					{
						
						
						yesButton.setPressed(false);
						dialog.dismiss();
						parent.finish();
						
						
					}
					
					
					
				}
				return false;
				
			}
        	
        });
        
        
        
        TextView txt_msg = (TextView)layout.findViewById(R.id.text_message);
        txt_msg.setText(message);      
        TextView txt_yes =  (TextView)layout.findViewById(R.id.text_yes);  
        
        // Tapping yes dismisses the dialog and then finishes parent, which may be a different
        // activity from context.
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
                parent.finish();
            }
        });
        
        mDialog.show();
        
        return mDialog;
    }

}
