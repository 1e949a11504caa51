/*
 * Logs WebView and MediaPlayer events through DebugSet and changes no behaviour. onError returns
 * false, so MediaPlayer treats an error as unhandled.
 */
package com.zalravan.fourskillbefly;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;

import com.zalravan.fourskillbefly.utils.DebugSet;

public class BeflyChromeClient extends WebChromeClient  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
	
	@Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
		// The callback is never called, so no custom full-screen view is shown or closed.
		DebugSet.d("MainActivity", "here in on ShowCustomView: " + view);
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DebugSet.d("MainActivity", "MediaPlayer onError: " + what +", "+extra);
        return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DebugSet.d("MainActivity", "Video completed");
	}	
}
