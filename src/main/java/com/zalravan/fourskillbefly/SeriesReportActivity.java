/*
 * Shows a series report screen with a fixed title. The finish and study-list buttons return to the
 * study list, close broadcasts an app-finish action, and option opens settings. Confirmed popups
 * from the base menu reach onActivityResult, which routes them the same way.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SeriesReportActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.activity_series_report, null);

		setContents(v);

		// Looking up views on the activity works only after setContents has attached the inflated
		// layout.
		Button btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		// The title is a hard-coded string, not read from the Intent.
		tvTitle.setText("Yoon's English Immersion, Social Studies - American Culture 10a 2권 4A");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
		// Both buttons close the menu and return to the study list without any confirmation popup.
		case R.id.btn_study_list:
			closeMenu();
			studyFinish();
			break;
		case R.id.btn_close:
			closeMenu();
			sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
			break;
		case R.id.btn_option: {
			closeMenu();

			Intent intent = new Intent(this, SettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Uses the same confirmation request codes as SemesterActivity: the two app-finish codes close
		// the app, and the two finish codes return to the list.
		Log.i("로그", "SemesterResult : 0");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case POPUP_REVIEW_APP_FINISH:
			case POPUP_APP_FINISH: {
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
			}
			case POPUP_REVIEW_FINISH:
			case POPUP_STUDY_FINISH: {
				studyFinish();
				break;
			}
			}
		}
	}
}
