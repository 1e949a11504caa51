package com.zalravan.fourskillbefly.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravan.fourskillbefly.R;

/**
 * 진행 팝업 (layout popup_custom_progress, style NewDialog).
 * show(ctx, message): 다운로드 진행바. setMax/setProgress/getProgress가 지금 떠 있는 팝업의 진행바를 다룬다
 * (다운로드 스레드에서 불러도 된다: ProgressBar가 UI 스레드로 넘겨 그린다).
 * show(ctx, title, message, cancelable, cancelListener): 진행률 없는 로딩 팝업.
 */
public class CustomProgressbarDialog extends Dialog {
	/** 지금 떠 있는 다운로드 팝업의 진행바. 팝업이 닫히면 null. */
	private static ProgressBar mProgressBar = null;

	private CustomProgressbarDialog(Context context) {
		super(context, R.style.NewDialog);
		setContentView(R.layout.popup_custom_progress);
	}

	public static CustomProgressbarDialog show(Context context, CharSequence message) {
		CustomProgressbarDialog dialog = new CustomProgressbarDialog(context);
		((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
		dialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		dialog.setCancelable(false);
		// Only the download popup publishes its bar. A second download popup replaces the first
		// one's bar here.
		mProgressBar = (ProgressBar) dialog.findViewById(R.id.pb_receive);
		dialog.show();
		return dialog;
	}

	public static CustomProgressbarDialog show(Context context, CharSequence title, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgressbarDialog dialog = new CustomProgressbarDialog(context);
		dialog.setTitle(title);
		((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
		// The loading popup leaves mProgressBar alone, so setProgress still reaches a download
		// popup that is open under it.
		dialog.findViewById(R.id.pb_receive).setVisibility(View.GONE);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	public static void setMax(int max) {
		// The static is read once into a local, so onStop clearing it between the check and the
		// call can't cause a null dereference.
		ProgressBar bar = mProgressBar;
		if (bar != null) {
			bar.setMax(max);
		}
	}

	public static void setProgress(int progress) {
		ProgressBar bar = mProgressBar;
		if (bar != null) {
			bar.setProgress(progress);
		}
	}

	public static int getProgress() {
		ProgressBar bar = mProgressBar;
		// Returns 0 when no download popup is showing.
		return bar != null ? bar.getProgress() : 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The static is cleared only if it still holds this dialog's bar, so a newer download
		// popup's bar survives this one closing.
		if (mProgressBar == findViewById(R.id.pb_receive)) {
			mProgressBar = null;
		}
	}
}
