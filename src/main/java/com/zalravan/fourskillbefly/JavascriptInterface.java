/*
 * Bridges a WebView page to native code: the page calls the annotated methods, which are invoked
 * off the UI thread, and each one moves its work either onto handler's thread or onto the UI
 * thread before it touches the players, the recorder, the Marker or the host BaseActivity. Native
 * code replies by loading "javascript:" URLs such as isPlaying, isReviewPlaying, forceRecordStop
 * and getHtmlData. The bridge keeps one MediaPlayer and one CustomMp3Recorder reference at a time.
 * A recording is ended by the page, by the UITimer asking the page to stop, or by a delayed
 * auto-end message to mRecordHandler. setMarker must be called before any answer, play-count or
 * marking callback arrives.
 */
package com.zalravan.fourskillbefly;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.PlayInfo;
import com.zalravan.fourskillbefly.utils.CustomMp3Recorder;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.UITimer;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JavascriptInterface {
	private MediaRecorder mRecorder;
	private CustomMp3Recorder mMp3Recorder = null;

    private MediaPlayer mPlayer;
    
    private Marker mMarker;
    
	private Activity mActivity;
	private WebView mWebView;
	
	private Paper mPaper;
	private Neat mNeat;
	
	/**
	 * Measured in seconds; the UITimer gets 300 * 1000 = 300000 ms, while the auto-end message in
	 * recordStart uses its own 180000 ms.
	 */
	private static final int _recordingTime = 300; //단위는 초수임. 180이면 3분
	/**
	 * Created without a Looper argument, so it posts to the thread that constructed this object;
	 * the callbacks that touch players, the recorder or the Marker are posted through it.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Written by the openPopup overloads on the calling thread before the popup is shown, so they
	 * keep the arguments of the most recent popup request.
	 */
	public String _param = "";
	public String _recordList = "";
	public boolean _isTimeout = false;
	public int _word_count = 0;
	
	Handler timerHandler = new Handler();
	
	/**
	 * Runs when the UITimer period ends; it acts only if a recorder was ever created, asking the
	 * page to stop recording and then stopping the timer.
	 */
	Runnable runMethod = new Runnable() {
        
        public void run() {
        	if(mMp3Recorder != null) {
        		mWebView.loadUrl("javascript:forceRecordStop()");
        		_recordTimer.stop();
        	}
        }
    };
    
	/**
	 * Started by recodingStart and stopped by recodingStop or by runMethod.
	 */
	UITimer _recordTimer = new UITimer(timerHandler, runMethod, _recordingTime * 1000);
    
	/**
	 * The two-argument form leaves mWebView null, so callbacks that load javascript URLs need one
	 * of the WebView constructors; the Neat form leaves mPaper null, which selAnswer depends on.
	 */
	public JavascriptInterface(Activity act, Paper paper) {
		mPaper = paper;
		mActivity = act;
	}
	
	public JavascriptInterface(Activity act, Paper paper, WebView webview) {
		mPaper = paper;
		mActivity = act;
		mWebView = webview;
	}

	public JavascriptInterface(Activity act, WebView webview, Neat neat)
	{
		mNeat = neat;
		mActivity = act;
		mWebView = webview;
	}
	
	
	/**
	 * Returns null when nothing has been played yet or after a stop.
	 */
	public MediaPlayer getPlayer() {
    	return mPlayer;
    }
	
	/**
	 * 플레이어를 종료하고 재생 여부를 false로 변경
	 */
	public void stopPlayer() {
		// Global.isPlaying is cleared only when a player existed; with no player this method does
		// nothing.
		if(mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			Global.isPlaying = false;
		}
    }
    
    public void setMarker(Marker marker) {
    	mMarker = marker;
    }
	
	@android.webkit.JavascriptInterface
	public void start()
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BaseActivity) mActivity).neatStart();
			}
		});
	}
	
	/**
	 * Walks mPaper's current question group and, for every question whose QCode equals the given
	 * one, stores the trimmed answer with one trailing space and the GroupID. The testing-content
	 * check sits inside the loop, so the Marker rescoring and the navigation bar redraw run once
	 * for each question in the group.
	 */
	@android.webkit.JavascriptInterface
	public void selAnswer(final String QType	//  L/R/C
						, final String QCode	//1.1.12.A.1
						, final String GroupID	//557_0
						, final String selAnswer)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				String str= "";
				Log.i("selAnswer", "QTYPE값" + QType);
				Log.i("selAnswer", "QCode값" + QCode);
				// \p{Z} strips Unicode separator characters for this log line only; the stored
				// answer uses trim(), which removes characters up to U+0020 instead.
				Log.i("selAnswer", "selAnswer값" + selAnswer.replaceAll("(^\\p{Z}+|\\p{Z}+$)", ""));
				
				try {
					// The encoded string is only logged; if encoding fails, str stays empty and
					// the answer is still stored.
					str = URLEncoder.encode(selAnswer.trim(), "UTF-8");
					Log.i("selAnswer", "selAnswer값(utf-8)" + str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Log.i("selAnswer", "GroupID값" + GroupID);
				
				int size = mPaper.getCurrentQGroup().getQuestionCount();
				for (int i = 0; i < size; i++) {
					if (QCode.equals(mPaper.getCurrentQGroup().getQuestion(i).getQCode())) {
						mPaper.getCurrentQGroup().getQuestion(i).setSelAnswer(selAnswer.trim() + " ");
						mPaper.getCurrentQGroup().getQuestion(i).setGroupId(GroupID);
					}
					
					// 테스팅인 경우
					if(mMarker.getContentType().equals(Global.CONTENT_TYPE_TESTING)) {
						mMarker.testAnswer();
						// 네비바 채점 bar 수정
						((BaseActivity)mActivity).testNaviDraw();
					}
				}
			}
		});

	}
	
	/**
	 * 확인 버튼 하나짜리 팝업을 띄운다
	 */
	
	@android.webkit.JavascriptInterface
	public void popup(final String title, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Uses a single "확인" (OK) button label and an empty second label.
				Utility.showPopup(mActivity, Global.POPUP_TYPE_YES, title, content, "확인", "", Global.POPUP_TYPE_YES);
			}
		});
	}
	
	
	/**
	 * 오디오 재생 상태 체크
	 */
	
	@android.webkit.JavascriptInterface
	public void soundPlaying(final boolean playing) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("playing----------", "" + playing);
				Global.isPlaying = playing;
			}
		});
	}
	
	@android.webkit.JavascriptInterface
	public void drawGlass(final int posx, final int posy)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugSet.e("TAG", "[JSInterface::drawGlass] " + posx + ", " +posy);
				((BaseActivity) mActivity).drawGlass(posx, posy);
			}
		});
	}
	
	@android.webkit.JavascriptInterface
	public void hideGlass()
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BaseActivity) mActivity).hideGlass();
			}
		});
	}
	

	@android.webkit.JavascriptInterface
	public void onPageReady()
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BaseActivity) mActivity).hideGlass();
				((BaseActivity) mActivity).requestEndQuestion();	// 로딩을 종료한다.
			}
		});
	}
	
	@android.webkit.JavascriptInterface
	public void getHtmlData()
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mNeat != null) {
					DebugSet.e("TAG","##### JavascriptInterface::requestNeatData ");
					// mNeat.toString() is placed into the script verbatim as the argument to
					// getHtmlData, and nothing is sent when this bridge was built without a Neat.
					mWebView.loadUrl("javascript:getHtmlData(" + mNeat.toString() + ")");
				}
			}
		});
	}
	
	@android.webkit.JavascriptInterface
	public void neatDrawingDone(final String html)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only Speaking and Writing activities handle neat callbacks; any other host
				// ignores them.
				if(mActivity instanceof SpeakingActivity || mActivity instanceof WritingActivity)
				{
					((BaseActivity) mActivity).neatDrawingDone(html);
				}
			}
		});
	}
	
	@android.webkit.JavascriptInterface
	public void openPopup(final String popupType, final boolean show)
	{
		// Delegates with an empty param and recordList and isTimeout false; _word_count keeps
		// whatever value it last had.
		openPopup(popupType, show, "", "", false);
	}
	
	@android.webkit.JavascriptInterface
	public void openPopup(final String popupType, final boolean show, final String param, final int word_count)
	{
		_word_count = word_count;
		openPopup(popupType, show, param, "", false);
	}

	@android.webkit.JavascriptInterface
	public void openPopup(final String popupType, final boolean show, final String param, final String recordList, final boolean isTimeout)
	{
		// Stored before the UI post, so the fields already hold the new values when showNeatPopup
		// runs.
		_param = param;
		_recordList = recordList;
		_isTimeout = isTimeout;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mActivity instanceof SpeakingActivity || mActivity instanceof WritingActivity)
				{
					((BaseActivity) mActivity).showNeatPopup(popupType, show);
				}
			}
		});
	}
	

	@android.webkit.JavascriptInterface
	public void recodingStart(final String fileName) {
		// The timer is started before the recorder, so the timeout covers the whole recording.
		handler.post(new Runnable() {
			@Override
			public void run() {
				DebugSet.e("TAG", "#### recordingStart : " + fileName);
				if(_recordTimer != null)
					_recordTimer.start();
				recordStart(fileName);
			}
		});
	}
	@android.webkit.JavascriptInterface
	public void recodingStop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				DebugSet.e("TAG", "#### recordingStop : ");
				if(_recordTimer != null) 
					_recordTimer.stop();
				recordStop();
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void soundPlay(final String filePath, final boolean mode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String path = "";
				// When mode is true, filePath is relative to Global.RECORDED_DIR; when it is
				// false, it is used as a full path or URI.
				if(mode){
					path = Global.RECORDED_DIR + filePath; 
				}else {
					path = filePath;
				}
					
				DebugSet.e("TAG", "#### playStart : " + path);
				
				// The previous player is stopped and released here, which leaves mPlayer null so
				// the branch below is always taken.
				if(mPlayer != null) {		// 이전에 플레이 중인 경우 종료한다.
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				
				if(mPlayer == null) {
					playStart(path);
					// playStart assigns mPlayer before setDataSource, so mPlayer is not null here
					// even if preparing the file threw.
					mWebView.loadUrl("javascript:isPlaying('true')");
					
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mWebView.loadUrl("javascript:isPlaying('false')");
							// Completion stops the player but does not release it; it is released
							// by the next play or stop call.
							mp.stop();
						}
					});
				}
			}
		});
	}
	/**
	 * Same flow as soundPlay, but it reports state through isReviewPlaying so review audio has its
	 * own page state.
	 */
	@android.webkit.JavascriptInterface
	public void reviewSoundPlay(final String filePath, final boolean mode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String path = "";
				if(mode){
					path = Global.RECORDED_DIR + filePath; 
				}else {
					path = filePath;
				}
					
				DebugSet.e("TAG", "#### playStart : " + path);
				if(mPlayer != null) {		// 이전에 플레이 중인 경우 종료한다.
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				
				if(mPlayer == null) {
					playStart(path);
					mWebView.loadUrl("javascript:isReviewPlaying('true')");
					
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mWebView.loadUrl("javascript:isReviewPlaying('false')");
							mp.stop();
						}
					});
				}
			}
		});
	}
	

	/**
	 * Unlike stopPlayer, this leaves Global.isPlaying unchanged; the page learns of the stop
	 * through isPlaying('false').
	 */
	@android.webkit.JavascriptInterface
	public void soundStop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				DebugSet.e("TAG", "#### soundStop : ");
				playStop();
				mWebView.loadUrl("javascript:isPlaying('false')");
			}
		});
	}
	@android.webkit.JavascriptInterface
	public void reviewSoundStop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				DebugSet.e("TAG", "#### soundStop : ");
				playStop();
				mWebView.loadUrl("javascript:isReviewPlaying('false')");
			}
		});
	}
	
	/**
	 * Page log messages are accepted and discarded.
	 */
	@android.webkit.JavascriptInterface
	public void Log(String message) {
	}
	
	@android.webkit.JavascriptInterface
	public void addPlayInfo(final String QCode, final String GroupId, final String ObjSeq, final int playCnt) {
		// Packs the page's play count for one audio object into a PlayInfo and hands it to the
		// Marker, which must already be set.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("로그", "addPlayInfo(QCode / GroupId / ObjSeq / playCnt) : " + 
						QCode + " / " + GroupId + " / " + ObjSeq + " / " + playCnt);
				
				PlayInfo playInfo = new PlayInfo();
				playInfo.setQCode(QCode);
				playInfo.setGroupId(GroupId);
				playInfo.setObjSeq(ObjSeq);
				playInfo.setPlayCnt(playCnt);
				
				mMarker.addPlayInfo(playInfo);
			}
		});
	}
	
	@android.webkit.JavascriptInterface
	public void answerSound(final String marking) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only an exact, case-sensitive "R" plays the right-answer sound; any other value,
				// including "r", plays the wrong-answer sound.
				if(marking.equals("R")) {
					Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.answer_r));
				} else {
					Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.answer_w));
				}
			}
		});
	}
	
	@android.webkit.JavascriptInterface
	public void markingCheck(final boolean timerStop) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// qSize is incremented before markingAnswer, so the marker already counts the
				// current question.
				mMarker.qSize++;
				mMarker.markingAnswer(timerStop);
			}
		});
	}
	
	/**
	 * 오디오 녹음관련 함수
	 */
	private void recordStart(final String fileName)  {
		// getFileName returns the name unchanged; it is called only so that RECORDED_DIR exists
		// before the path is checked.
		String filePath = Global.RECORDED_DIR + getFileName(fileName);
		// A name such as "../x.mp3" resolves outside RECORDED_DIR and is refused before any
		// recorder is created.
		if (!isInRecordedDir(filePath)) {
			DebugSet.e("TAG", "#### recordStart invalid file name : " + fileName);
			return;
		}
		mMp3Recorder = new CustomMp3Recorder(mRecordHandler, Global.RECORD_SAMPLE_RATE);
		mMp3Recorder.setFilePath(filePath);
		mMp3Recorder.start();
		// Schedules an auto-stop 180000 ms (3 minutes) ahead, with what = MSG_WHAT_RECORDER and
		// arg1 = MSG_REC_AUTO_END.
		mRecordHandler.sendMessageDelayed(mRecordHandler.obtainMessage(Global.MSG_WHAT_RECORDER, Global.MSG_REC_AUTO_END, 0), 180000);
	}
	
	private String getFileName(final String fileName) {
		File path = new File(Global.RECORDED_DIR);
		if (!path.exists()) {
			path.mkdirs();
		}
		return fileName;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test.
	 */
	private boolean isInRecordedDir(final String filePath) {
		try {
			String base = new File(Global.RECORDED_DIR).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// The separator is appended so that a sibling folder sharing the name prefix does not
			// match: with base "/a/rec", the target "/a/recother/x.mp3" fails because it does not
			// start with "/a/rec/".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void recordStop() {
		if (mMp3Recorder == null) {
			mMp3Recorder = new CustomMp3Recorder(mRecordHandler, Global.RECORD_SAMPLE_RATE);
			return;
		}
        if(mMp3Recorder.isRecording()) {
            // 녹음 중이면 자동 종료 메시지를 지우고 녹음을 멈춘다.
        	mRecordHandler.removeMessages(Global.MSG_WHAT_RECORDER);
        	mMp3Recorder.stop();
        }
	}
	
	/**
	 * Bound to the thread that constructs this object; only the MSG_REC_AUTO_END code is acted on,
	 * and other codes under the recorder message type are ignored.
	 */
	private Handler mRecordHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Global.MSG_WHAT_RECORDER:
                if(msg.arg1 == Global.MSG_REC_AUTO_END) {
                	recordStop();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
		}
	};
		
	/**
	 * mPlayer is assigned before setDataSource; if setting the source or preparing fails, the
	 * exception is printed and mPlayer stays non-null but unprepared. prepare() is synchronous, so
	 * a slow source blocks the handler thread until it is ready.
	 */
	private void playStart(final String path) {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops and releases the player and clears the reference; it does nothing when no player
	 * exists.
	 */
	private void playStop() {
		if (mPlayer == null)
			return;

		mPlayer.stop();
		mPlayer.release();

		mPlayer = null;
	}
}
