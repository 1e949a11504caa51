/*
 * Grades a learner's answers for the current question group of a Paper, runs the countdown shown
 * in txtTime, and reports results both to the web page in the WebView and to the server. The
 * countdown runs through runMethod on the UITimer. When it reaches zero under "testing" it grades
 * every group of the paper and sends the result; otherwise it calls endQuestion, which checks that
 * answers exist and then calls marking. Graded parts collect in mExamResult, which sendResult
 * posts through RequestRawAsync, and the reply comes back to requestRawOnSuccess. The contentType
 * string picks the time limit, the grading path, the button label and the step after each server
 * reply, so it must be set before start and before sending.
 */
package com.zalravan.fourskillbefly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.ExamAnswer;
import com.zalravan.fourskillbefly.model.ExamResult;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.PlayInfo;
import com.zalravan.fourskillbefly.model.QGroup;
import com.zalravan.fourskillbefly.model.Question;
import com.zalravan.fourskillbefly.utils.UITimer;
import com.zalravan.fourskillbefly.utils.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRequestRawResult so that each RequestRawAsync built with this object reports its
 * reply to requestRawOnSuccess or requestRawOnError.
 */
public class Marker implements IRequestRawResult
{
	final static String CONTENT_TYPE_SEND_RESULT = "send_result";
	/**
	 * Request code of the popup shown by endQuestion when answers are missing and time has not run
	 * out.
	 */
	final static int REQUESTCODE_ANSWER_EMPTY = 0;
	/**
	 * Request code of the save-failure popup with its exit and retry buttons, used by both reply
	 * callbacks.
	 */
	final static int REQUESTCODE_ALERT_POPUP = 1;
	/**
	 * Request code of the popup shown when building the bridge request after a save throws.
	 */
	public static final int CONTENT_TYPE_SEL_BRIDGE_ERROR = 999;
	/**
	 * Set as contentType after a "study_finish" save; the reply to the bridge request then opens
	 * ListActivity without reading the body.
	 */
	public static final String CONTENT_TYPE_SEL_BRIDGE = "Bridge";
	/**
	 * Set as contentType after an app-finish save; the reply to the bridge request then sends the
	 * app-finish broadcast.
	 */
	public static final String CONTENT_TYPE_SEL_BRIDGE_END = "Bridge_End";
	private Activity activity;
	private Paper paper;
	private WebView webview;
	private TextView txtTime;
	private Button btnSave;
	private UITimer timer;
	/**
	 * Seconds counted up each time limitTime drops by one.
	 */
	private int withTime;
	/**
	 * Remaining seconds of the countdown. start sets it, runMethod lowers it, and
	 * markingSemesterAnswer sends it as WithTime.
	 */
	private int limitTime;
	/**
	 * Only used on time-out, where its pending messages with what 0 are removed.
	 */
	private final Handler handler = new Handler();

	/**
	 * Flips on every timer tick. limitTime drops only on ticks where it turns true, so one second
	 * passes per two ticks, and the warning colour follows it to blink.
	 */
	private boolean sw = false;

	/**
	 * True once markingAnswer has run past the last question of the group. It picks the button
	 * label and stops the time-out from calling endQuestion again.
	 */
	private boolean markingFinish = false;
	private boolean isTimeOut = false;
	private boolean visibility = false;
	/**
	 * Last sound Uri used. The time-out passes it to playLooping with false, so it must hold the
	 * warning sound that was started with true.
	 */
	private Uri path = null;
	/**
	 * Collects one ExamAnswer per graded part; sendResult posts it, and its total count is set
	 * from the paper in the constructor.
	 */
	private ExamResult mExamResult = new ExamResult();
	private HttpRequest mHttpRequest = null;
	private View mStatusBar = null;
	private boolean mIsTest = false;
	private String contentType = "";
	/**
	 * Recomputed by markingAnswer from contentType and sent to the page as "isTesting".
	 */
	private boolean mIsTesting = true;
	/**
	 * Holds one entry per qCode, groupId and objSeq combination; addPlayInfo keeps it that way and
	 * getPlayInfoJsonArr reads it.
	 */
	private ArrayList<PlayInfo> _playInfo = new ArrayList<PlayInfo>();
	private String mExamListType = "";
	/**
	 * Result of the last endQuestion check, also readable through isSolves().
	 */
	boolean isSolves;
	/**
	 * Index in the current group of the question that the next markingAnswer call grades.
	 * markingAnswer reads it and resets it to 0 once it reaches the group's count; it is public so
	 * the caller sets the position.
	 */
	public int qSize = 0;

	/**
	 * timerHandler and runMethod are field initialisers that run before this body, so they are
	 * already set when the UITimer is built with an interval of 500.
	 */
	public Marker(Activity activity, Paper paper, WebView webview, TextView txtTime, Button btnSave)
	{
		this.activity = activity;
		this.paper = paper;
		this.webview = webview;
		this.txtTime = txtTime;
		this.btnSave = btnSave;
		timer = new UITimer(timerHandler, runMethod, 500);
		limitTime = 0;
		mExamResult.setTotalCount(paper.getQuestionCnt());
	}

	/**
	 * Stores the given view in mStatusBar, then inflates one status row per question of the paper.
	 */
	public void setStatusBar(View view)
	{
		mStatusBar = view;
		int quesSize = paper.getQuestionCnt();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;

		for (int i = 0; i < quesSize; i++)
		{
			rowView = inflater.inflate(R.layout.row_question_status, null);
		}
	}

	/**
	 * Restarts the ticking only. Unlike start, it keeps limitTime, the flags and the label.
	 */
	public void onResume()
	{
		if (null != timer && null != paper)
		{
			timer.start();
		}
	}

	/**
	 * Resets the per-group flags and computes the time limit for the current group before the
	 * first tick is drawn.
	 */
	public void start()
	{
		if (null != timer && null != paper)
		{
			timer.start();
			markingFinish = false;
			isTimeOut = false;
			visibility = true;
			changeNextBtn();
			
			limitTime = 0;
			QGroup qGroup = paper.getCurrentQGroup();
			// contentType starts as "", so setContentType must run before start for the testing
			// limit to apply.
			if (contentType.equals("testing")) // 시험지인 경우
			{
				// The paper's limit is a string; a non-numeric value makes parseInt throw here.
				limitTime = Integer.parseInt(paper.getLimitTime());
			}
			else
			{					
				if (Utility.isReview(contentType)) // 복습 태그로 들어온 것인지?
				{
					// With 0, the first tick takes runMethod's time-out branch.
					limitTime = 0;
				}
				else
				{
					// Sums each question's own limit, e.g. 30 and 45 seconds give 75.
					for (int i = 0; i < qGroup._questions.size(); i++)
					{
						limitTime += qGroup._questions.get(i).getLimitTime(); 
					}		
				}
			}

			// 75 seconds give min 1 and sec 15, shown as "01:15".
			int min = limitTime / 60;
			int sec = limitTime % 60;
			String time = String.format("%02d:%02d", min, sec);
			txtTime.setText(time);			
		}
	}

	Handler timerHandler = new Handler();
	/**
	 * Called on every UITimer tick. It counts down, handles time-out once, then redraws the label
	 * and its warning colour.
	 */
	Runnable runMethod = new Runnable()
	{
		@Override
		public void run()
		{
			// Starting from 3 with sw false, ticks 1, 3 and 5 lower it to 2, 1 and 0, and tick 6
			// takes the time-out branch.
			if (limitTime > 0)
			{
				sw = !sw;
				if (sw)
				{
					limitTime--;
					withTime++;
				}
			}
			else
			{
				// Stopping the timer here means the time-out branch runs once per start, unless
				// the timer is restarted.
				Log.i("-------------", "time out");
				handler.removeMessages(0);
				timer.stop();
				isTimeOut = true;
				Utility.playLooping(path, false);

				// Testing grades every group of the paper at once, not just the current one, and
				// then sends the result.
				if ("testing".equals(contentType))
				{
					int qGroupSize = paper.getGroupTotalCnt();
					int subQuestionCnt = 0;

					for (int j = 0; j < qGroupSize; j++)
					{
						subQuestionCnt = paper.getQGroupBy(j).getQuestionCount();
						for (int k = 0; k < subQuestionCnt; k++)
						{
							Question question = paper.getQGroupBy(j).getQuestion(k);
							// The group count sets how many sub-answers this question holds. Each
							// one is stored under an order number offset by z from the question's
							// own order; a sub-answer not selected is stored blank.
							int questionCnt = Integer.parseInt(question.getGroupCount());
							String marking = "0";
							String[] selAnswers = question.getSelAnswer().split("\\|\\|");
							String[] answers = question.getAnswer().split("\\|\\|");

							for (int z = 0; z < questionCnt; z++)
							{
								try
								{
									// A missing answer or selection part throws here and is caught
									// as wrong ("0").
									boolean isCorrect = (Utility.answerRuleChk(question.getAnsRule(), answers[z], selAnswers[z]));
									if (isCorrect)
									{
										marking = "1";
									}
									else
									{
										marking = "0";
									}
								}
								catch (Exception e)
								{
									marking = "0";
								}

								String tempQorder = Utility.strAdd(question.getQOrder(), z);
								// The selection is guarded by length, so an unselected part is
								// stored as an empty string.
								ExamAnswer examAnswer = new ExamAnswer(Utility.zeroAdd(tempQorder, 2), marking, (z < selAnswers.length) ? selAnswers[z].trim() : "",question.getQType());

								mExamResult.addExamAnswer(Integer.parseInt(tempQorder), examAnswer);
							}
						}
					}

					// The type switches to "testing_finish" before sending, so changeNextBtn
					// leaves the button alone and the reply still takes the testing branch of
					// requestRawOnSuccess.
					setContentType("testing_finish");

					sendResult(Global.exam, true);
				}
				else
				{
					// With isTimeOut already true, endQuestion grades even when answers are
					// missing instead of showing the popup.
					if (markingFinish == false)
					{
						endQuestion();
					}
				}
			}

			// Runs on every tick, the time-out tick included, so the label then shows "00:00".
			int min = limitTime / 60;
			int sec = limitTime % 60;
			String time = String.format("%02d:%02d", min, sec);
			txtTime.setText(time);

			// Within the warning window the label colour alternates with sw, and the looping
			// warning sound starts when the count equals the warning time.
			if (Global.TIMER_WARNING_TIME >= limitTime)
			{
				if (Global.TIMER_WARNING_TIME == limitTime)
				{
					path = Uri.parse(Global.SOUND_PATH + R.raw.time);
					Utility.playLooping(path, true);
				}

				if (sw)
				{
					txtTime.setTextColor((activity.getResources().getColor(R.color.warning_text_color_1)));
				}
				else
				{
					txtTime.setTextColor(activity.getResources().getColor(R.color.warning_text_color_2));
				}
			}
			else
			{
				txtTime.setTextColor(activity.getResources().getColor(R.color.warning_text_color_1));
			}
		}
	};

	public void pause()
	{

		// Stops ticking without touching limitTime, so timeRestart resumes from the same second.
		timer.stop();
	}

	public void timeRestart()
	{
		timer.start();
	}

	public void stopTimer()
	{
		if (null != timer)
		{
			timer.stop();
		}
	}

	/**
	 * Checks that every question of the current group has a selection with enough parts, then
	 * grades or asks the learner to finish. It returns whether all were answered.
	 */
	public boolean endQuestion()
	{
		QGroup qGroup = paper.getCurrentQGroup();
		// A null group gives zero questions, so isSolves stays true and grading runs.
		int questionCnt = (null != qGroup) ? qGroup.getQuestionCount() : 0;
		isSolves = true;
		for (int k = 0; k < questionCnt; k++)
		{
			Question question = paper.getCurrentQGroup().getQuestion(k);
			String selAnswer = question.getSelAnswer();
			String answer = question.getAnswer();
			String qCode = question.getQCode();
			String qType = question.getQType();

			// A selection of "999" means nothing was chosen for that question.
			if (!"999".equals(selAnswer))
			{
				int groupCnt = Integer.parseInt(question.getGroupCount());
				String[] selAnswers = selAnswer.split("\\|\\|");
				String[] answers = answer.split("\\|\\|");

				// For a question with two or more parts, fewer selected parts than the group count
				// marks the group unsolved before any part is checked.
				if (groupCnt > 1 && selAnswers.length < groupCnt) // 2개인데 2개가 체크되지 않았을 때 처리
				{
					isSolves = false;
				}
				else
				{
					for (int z = 0; z < groupCnt; z++)
					{						
						String temp = "";
						String[] answerArr = null;
						String[] selAnswerArr = null;

						temp = answers[z];
						answerArr = temp.split("\\^");

						// The added space keeps a trailing empty piece. For answer "1^2" and
						// selection "1^", "1^ " splits to ["1"," "], so the counts match but the
						// blank second piece fails the check.
						temp = selAnswers[z] + " "; // 잉여분 떄문에 한칸 공백을 넣어서 split() 처리
						selAnswerArr = temp.split("\\^");

						if (question.getQType().equals("1"))// 선택지 단독문제
						{
							// Because of &&, once isSolves is false the remaining checks are not
							// evaluated.
							isSolves = isSolves && selectEaCheck(selAnswerArr);
						}
						else
						{
							if (question.getIsAnswerSeq().equals("0"))
							{
								isSolves = isSolves && randomOrderEaCheck(answerArr, selAnswerArr);
							}
							else
							{
								isSolves = isSolves && exceptEaCheck(answerArr, selAnswerArr);
							}
						}
					}
				}
			}
			else
			{
				isSolves = false;// 한문제라도 선택지 선택이 0개이면 무조건 false을 반환한다.
			}
		}

		if (!isSolves)
		{
			// On time-out, missing answers do not block grading; the time-out sound plays and the
			// group is graded as it stands.
			if (isTimeOut)
			{
				path = Uri.parse(Global.SOUND_PATH + R.raw.time_out);
				Utility.playSound(path);
				marking(this.contentType);
			}
			else
			{
				Utility.showPopup(activity, REQUESTCODE_ANSWER_EMPTY, "다 풀었어요", "문제를 풀지 않았네요.", "확인", "", Global.POPUP_TYPE_YES);
			}

		}
		else
		{
			if (isTimeOut)
			{
				path = Uri.parse(Global.SOUND_PATH + R.raw.time_out);
				Utility.playSound(path);
			}
			marking(this.contentType);
		}

		return isSolves;
	}

	/**
	 * "semester" grades the whole group at once. Every other type grades the single question at
	 * qSize, and "xml" and "unit_wrong" also disable the save button first.
	 */
	private void marking(String key)
	{
		if (key.equals("semester"))
		{
			markingSemesterAnswer();
		}
		else
		{
			if (key.equals("xml") || key.equals("unit_wrong"))
			{
				btnSave.setEnabled(false);
			}

			markingAnswer();
		}
	}

	/**
	 * True if any piece is non-blank after trimming; an empty array gives false.
	 */
	private boolean selectEaCheck(String[] selAnswerArr)
	{
		boolean isTemp = false;
		for (int z = 0; z < selAnswerArr.length; z++)
		{
			if (Utility.isNotNullNotEmpty(selAnswerArr[z].trim()))
				isTemp = true;
		}

		return isTemp;
	}

	/**
	 * True only when the selection has as many pieces as the answer and none is blank; e.g. answer
	 * ["1","2"] with selection ["1"," "] gives false.
	 */
	private boolean exceptEaCheck(String[] answerArr, String[] selAnswerArr)
	{
		boolean isTemp = false;

		if (answerArr.length == selAnswerArr.length)
		{
			isTemp = true;

			for (int z = 0; z < answerArr.length; z++)
			{
				if (!Utility.isNotNullNotEmpty(selAnswerArr[z].trim()))
					isTemp = false;
			}
		}

		return isTemp;
	}

	public void markingAnswer()
	{
		markingAnswer(true);
	}

	/**
	 * Grades the question at qSize in the current group, records each part in mExamResult, and
	 * sends the marking to the page. Past the end of the group it marks the group finished
	 * instead.
	 */
	public void markingAnswer(boolean setStop)
	{
		if (setStop)
		{
			timer.stop();
		}
		// Outside testing, any looping warning sound is stopped once grading starts.
		if (!"testing".equals(contentType))
		{
			Utility.stopLooping();
		}
		int questionCnt = 0;
		QGroup qGroup = paper.getCurrentQGroup();
		questionCnt = (null != qGroup) ? qGroup.getQuestionCount() : 0;

		Question question = new Question();
		if (qSize < questionCnt)
		{
			question = paper.getCurrentQGroup().getQuestion(qSize);
			String applyAnsRule = question.getAnsRule();

			//특수 따옴표 처리
			Pattern db_sp = Pattern.compile("[\u2018\u2019\u201B\u2032\u2035`]");
			String replace=db_sp.pattern();
			String answer = question.getAnswer().replaceAll(replace, "'");
			String selAnswer = question.getSelAnswer().replaceAll(replace, "'");

			String[] answers = answer.split("\\|\\|");
			String[] selAnswers = selAnswer.split("\\|\\|");
			String marking = "";

			// "0" means the order of pieces within a part does not matter.
			if (question.getIsAnswerSeq().equals("0"))
			{
				for (int k = 0; k < answers.length; k++)
				{
					String marking_str = "0";
					try
					{
						// Pieces are sorted on both sides and compared pair by pair, e.g. answer
						// "b^a" and selection "a^b" both become ["a","b"] and the part is marked
						// R. Differing piece counts leave the part W.
						if (answers[k].indexOf("^") > -1) // 정답이 복수항목일 경우 체크
						{
							String[] dap_data = answers[k].split("\\^");
							String[] selAnswer_data = selAnswers[k].split("\\^");

							Arrays.sort(dap_data);
							Arrays.sort(selAnswer_data);

							boolean isTemp = false;
							for (int z = 0; z < dap_data.length; z++)
							{
								if (selAnswer_data.length == dap_data.length)
								{
									dap_data[z] = dap_data[z].trim();
									selAnswer_data[z] = selAnswer_data[z].trim();

									isTemp = Utility.answerRuleChk(applyAnsRule, dap_data[z], selAnswer_data[z]);
									if (!isTemp)
									{
										break;
									}
								}
								else
								{
									break;
								}
							}

							if (isTemp)
							{
								marking = marking + "R";
								marking_str = "1";
							}
							else
							{
								marking = marking + "W";
								marking_str = "0";
							}
						}
						else
						{
							String[] dap_data = { answers[k] };
							String[] selAnswer_data = { selAnswers[k] };

							dap_data[0] = dap_data[0].trim();
							selAnswer_data[0] = selAnswer_data[0].trim();

							boolean isTemp = Utility.answerRuleChk(applyAnsRule, dap_data[0], selAnswer_data[0]);

							if (isTemp)
							{
								marking = marking + "R";
								marking_str = "1";
							}
							else
							{
								marking = marking + "W";
								marking_str = "0";
							}
						}
					}
					catch (Exception e)
					{
						marking = marking + "W";
						marking_str = "0";
					}

					// Builds a string such as "R||W||" with one letter per part; the trailing
					// separator is cut off after the loop.
					marking = marking + "||";

					// For "unit_wrong", parts go to the separate wrong-answer list of ExamResult
					// instead of being stored by question order.
					if ("unit_wrong".equals(contentType))
					{
						setExamResultForWrong(question.getQOrder(), k, marking_str, (k < selAnswers.length) ? selAnswers[k] : "", question.getQType());
					}
					else
					{
						setExamResult(question.getQOrder(), k, marking_str, (k < selAnswers.length) ? selAnswers[k] : "", question.getQType());
					}
				}
			}
			else
			{
				for (int k = 0; k < answers.length; k++)
				{					
					String marking_str = "0";
					try
					{
						boolean isTemp = 	Utility.answerRuleChk(applyAnsRule, answers[k].trim(), 	selAnswers[k].trim());	
						if (isTemp)
						{
							marking = marking + "R";
							marking_str = "1";
						}
						else
						{
							marking = marking + "W";
							marking_str = "0";
						}
					}
					catch (Exception e)
					{
						marking = marking + "W";
						marking_str = "0";
					}
					marking = marking + "||";

					if ("unit_wrong".equals(contentType))
					{
						setExamResultForWrong(question.getQOrder(), k, marking_str, (k < selAnswers.length) ? selAnswers[k] : "", question.getQType());
					}
					else
					{
						setExamResult(question.getQOrder(), k, marking_str, (k < selAnswers.length) ? selAnswers[k] : "", question.getQType());
					}
				}

			}

			// Drops the final "||", e.g. "R||W||" becomes "R||W".
			marking = (String) marking.subSequence(0, marking.length() - 2);

			if (contentType.equals("testing"))
			{
				mIsTesting = true;
			}
			else
			{
				mIsTesting = false;
			}
			// This JSON is placed inside a single-quoted JavaScript string. So the answer texts
			// get each ASCII apostrophe turned into ’ and are URL-encoded, keeping quotes from
			// ending the string.
			JSONObject json = new JSONObject();
			try
			{
				json.put("groupCount", question.getGroupCount());
				json.put("marking", marking);
				json.put("qCode", question.getQCode());
				json.put("groupId", question.getGroupId());
				json.put("answer", URLEncoder.encode(answer.replace("'", "’").trim(), "UTF-8"));
				json.put("selAnswer", URLEncoder.encode(selAnswer.replace("'", "’").trim(), "UTF-8"));
				json.put("isReview", Utility.isReview(contentType));
				json.put("isTesting", mIsTesting);
				// Sends the play counts recorded for this question's qCode.
				json.put("playInfo", getPlayInfoJsonArr(question.getQCode()));
				json.put("isAnswerSeq", question.getIsAnswerSeq());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			Log.i("로그 Test", json.toString());
			// The question type chooses which page-side script object receives the marking; types
			// 5 and 7 share the input handler, and other types send nothing.
			switch (Integer.parseInt(question.getQType()))
			{ 
				case 1:
					// 선택형
					webview.loadUrl("javascript:Selection.endQuestion(\'" + json.toString() + "\')");			
					break;
				case 2:
					// 진퇴형(TF)
					webview.loadUrl("javascript:Truth.endQuestion(\'" + json.toString() + "\')");
					break;
				case 3:
					// 끌어놓기
					webview.loadUrl("javascript:DragDrop.endQuestion(\'" + json.toString() + "\')");
					break;
				case 4:
					// 선잇기
					webview.loadUrl("javascript:Line.endQuestion(\'" + json.toString() + "\')");
					break;
				case 5:
				case 7:
					// 입력형
					webview.loadUrl("javascript:Input.endQuestion(\'" + json.toString() + "\')");
					break;
				case 6:
					webview.loadUrl("javascript:Exchange.endQuestion(\'" + json.toString() + "\')");
					break;
				default:

					break;
			}

			// The question keeps its own "R||W" string after the page is told.
			question.setMarking(marking);
		}
		else
		{
			// Reaching the end resets qSize, so the next group starts again at its first question.
			markingFinish = true;
			qSize = 0;
			changeNextBtn();
		}
	}

	/**
	 * Grades every question of the current group in one pass and records each part with its qCode
	 * and the remaining time.
	 */
	public void markingSemesterAnswer() // 학기 평가 채점
	{
		timer.stop();
		int questionCnt = paper.getCurrentQGroup().getQuestionCount();

		Question question = new Question();
		for (int j = 0; j < questionCnt; j++)
		{
			question = paper.getCurrentQGroup().getQuestion(j);
			String applyAnsRule = question.getAnsRule();

			String[] answers = question.getAnswer().split("\\|\\|");
			String[] selAnswers = question.getSelAnswer().split("\\|\\|");

			for (int k = 0; k < answers.length; k++)
			{
				String marking_str = "0";
				try
				{
					String answer = answers[k].trim(), selAnswer = selAnswers[k].trim();
					// Order-free parts are sorted and rejoined before a single comparison, e.g.
					// "c^a" and "a^c" both become "a^c".
					if (question.getIsAnswerSeq().equals("0")) // 순서 상관없다면 정렬 후 비교
					{
						String[] dap_data = answer.split("\\^");
						String[] selAnswer_data = selAnswer.split("\\^");
						Arrays.sort(dap_data);
						Arrays.sort(selAnswer_data);
						answer = TextUtils.join("^", dap_data);
						selAnswer = TextUtils.join("^", selAnswer_data);
					}
					boolean isTemp = Utility.answerRuleChk(applyAnsRule, answer, selAnswer);
					if (isTemp)
					{
						marking_str = "1";
					}
					else
					{
						marking_str = "0";
					}
				}
				catch (Exception e)
				{
					marking_str = "0";
				}
				// Missing selection parts are stored as empty strings; the remaining seconds go in
				// as the time value.
				setExamSemesterResult(question.getQOrder(), k, marking_str, (k < selAnswers.length) ? selAnswers[k] : "", question.getQCode(), Integer.toString(limitTime),
						question.getQType());
			}
		}

		// After a time-out, SemesterActivity decides the next step: a pending click flag is only
		// cleared, otherwise timeoutNext moves on.
		if (isTimeOut)
		{
			if (((SemesterActivity) SemesterActivity.mContext).clickCheck)
			{
				((SemesterActivity) SemesterActivity.mContext).clickCheck = false;
			}
			else
			{
				((SemesterActivity) SemesterActivity.mContext).timeoutNext();}
		}
		else
		{
			// markingFinish is not set by this method, so unless a caller has set it the button
			// gets the semester label.
			changeNextBtn();
		}
	}

	/**
	 * Stores one graded part. Its key is the question order advanced by cnt, parsed as an int, and
	 * the same value padded to two digits is the shown order.
	 */
	public void setExamResult(String qOrder, int cnt, String answerNum, String selAnswer, String qType)
	{
		FirebaseCrashlytics.getInstance().log("Marker.setExamResult(564) "+" QOrder : "+ qOrder+" / cnt :"+cnt+" / answerNum :"+answerNum+"/ selAnswer : "+selAnswer);
		String tempQorder = Utility.strAdd(qOrder, cnt);
		ExamAnswer examAnswer = new ExamAnswer(Utility.zeroAdd(tempQorder, 2), answerNum, selAnswer.trim(), qType);
	
		mExamResult.addExamAnswer(Integer.parseInt(tempQorder), examAnswer);
	}

	/**
	 * Same record as setExamResult, but handed to the wrong-answer list with no order key.
	 */
	public void setExamResultForWrong(String qOrder, int cnt, String answerNum, String selAnswer, String qType)
	{
		String tempQorder = Utility.strAdd(qOrder, cnt);
		ExamAnswer examAnswer = new ExamAnswer(Utility.zeroAdd(tempQorder, 2), answerNum, selAnswer.trim(), qType);

		mExamResult.addExamAnswerForWrong(examAnswer);
	}

	/**
	 * Also pads the question code to 7 characters and the time value to 3 before storing.
	 */
	public void setExamSemesterResult(String qOrder, int cnt, String answerNum, String selAnswer, String Qcode, String WithTime, String qType)
	{
		FirebaseCrashlytics.getInstance().log("Marker.setExamResult(579) "+" QOrder : "+ qOrder+" / cnt :"+cnt+" / answerNum :"+answerNum+"/ selAnswer : "+selAnswer);
		String tempQorder = Utility.strAdd(qOrder, cnt);
		ExamAnswer examAnswer = new ExamAnswer(Utility.zeroAdd(tempQorder, 2), answerNum, selAnswer.trim(), qType);

		examAnswer.setQCode(Utility.zeroAdd(Qcode, 7));
		examAnswer.setWithTime(Utility.zeroAdd(WithTime, 3));

		mExamResult.addExamAnswer(Integer.parseInt(tempQorder), examAnswer);
	}

	/**
	 * Records every part of every question in the current group, using CurrentAnswerCheck for the
	 * mark.
	 */
	public void testAnswer()
	{
		int questionCnt = paper.getCurrentQGroup().getQuestionCount();

		Question question = new Question();
		for (int j = 0; j < questionCnt; j++)
		{
			question = paper.getCurrentQGroup().getQuestion(j);
			String applyAnsRule = question.getAnsRule();

			String[] answers = question.getAnswer().split("\\|\\|");
			String[] selAnswers = question.getSelAnswer().split("\\|\\|");

			for (int k = 0; k < answers.length; k++)
			{
				try
				{
					boolean isTemp = Utility.answerRuleChk(applyAnsRule, answers[k].trim(), selAnswers[k].trim());
				}
				catch (Exception e)
				{
				}

				// CurrentAnswerCheck records each part of question j itself and returns the mark
				// of the last part it graded; that single mark is then stored for every part k.
				String marking_str = CurrentAnswerCheck(j);

				String tempQorder = Utility.strAdd(question.getQOrder(), k);
				// When fewer parts were selected than the answer has, every part of the question
				// is stored with an empty selection.
				ExamAnswer examAnswer = new ExamAnswer(Utility.zeroAdd(tempQorder, 2), marking_str,
						(selAnswers.length < answers.length) ? "" : selAnswers[k].trim(), question.getQType());
				FirebaseCrashlytics.getInstance().log("Marker.testAnswer()"+"ExamAnswer ");
				mExamResult.addExamAnswer(Integer.parseInt(tempQorder), examAnswer);
			}
		}
	}

	/**
	 * Sets the label of the save/next button from contentType and markingFinish.
	 */
	public void changeNextBtn()
	{
		// In testing the button is left as it is.
		if (contentType.equals("testing") || contentType.equals("testing_finish"))
		{

		}
		else if (Utility.isReview(contentType))
		{
			btnSave.setText("닫기");
		}
		else
		{
			if (markingFinish)
			{
				// isNextQGroup false shows the next-session label, true shows the next-question
				// label.
				if (!this.paper.isNextQGroup()) // 현재 그룹이 마지막 그룹인지
				{
					btnSave.setEnabled(true);
					btnSave.setText(activity.getResources().getString(R.string.next_session));
				}
				else
				{
					btnSave.setEnabled(true);
					btnSave.setText(activity.getResources().getString(R.string.next_question));
				}
			}
			else
			{
				if (contentType.equals("semester"))
				{
					btnSave.setText("다음 문제평가");
				}
				else
				{
					btnSave.setText(activity.getResources().getString(R.string.next_qgroup));
				}

			}
		}
	}

	public boolean isMarkingFinish()
	{
		return markingFinish;
	}

	public void setMarkingFinish(boolean markingFinish)
	{
		this.markingFinish = markingFinish;
	}

	public boolean isTimeOut()
	{
		return isTimeOut;
	}

	public void setTimeOut(boolean isTimeOut)
	{
		this.isTimeOut = isTimeOut;
	}

	public boolean isVisibility()
	{
		return visibility;
	}

	public void setVisibility(boolean isVisibility)
	{
		this.visibility = isVisibility;
	}

	public int getLimitTime()
	{
		return limitTime;
	}

	public void setLimitTime(int limitTime)
	{
		this.limitTime = limitTime;
	}

	/**
	 * Sets contentType first, since the request and its reply are both routed by it.
	 */
	public void sendResult(Exam exam, boolean isTest, String key)
	{
		contentType = key;
		sendResult(exam, isTest);
	}

	/**
	 * Posts a wrong-answer retry result. The codes are kept for the NewResultActivity step in
	 * requestRawOnSuccess, and the reply is routed by the current contentType.
	 */
	public void sendReResult(String _contentType, String _pcode, String _eCode, int restudyCount, ExamAnswer[] _examAnswer)
	{
		mHttpRequest = new HttpRequest(activity);
		mHttpRequest.mContentType = _contentType;

		mEcode = _eCode;
		mPcode = _pcode;
		mHttpRequest.setWrongSave(_contentType, _pcode, _eCode, restudyCount, _examAnswer);
		RequestRawAsync task = new RequestRawAsync(activity, this);
		task.setHttpRequest(mHttpRequest);
		task.execute("");
	}

	/**
	 * Fills the shared ExamResult with exam details and posts it. The reply arrives at
	 * requestRawOnSuccess.
	 */
	public void sendResult(Exam exam, boolean isTest)
	{
		mIsTest = isTest;

		try
		{
			Log.i("로그 (sendResult 호출됨)", "--------------------------");
			// Evaluation kind "1", "2" and "9" map to "0", "1" and "2"; any other kind leaves the
			// earlier value in place.
			if ("1".equals(exam.getEval_Kind()))
			{
				mExamResult.setbIsKwon("0");
			}
			else if ("2".equals(exam.getEval_Kind()))
			{
				mExamResult.setbIsKwon("1");
			}
			else if ("9".equals(exam.getEval_Kind()))
			{
				mExamResult.setbIsKwon("2");
			}
			mExamResult.setiAttendBery(5);
			mExamResult.setiRestudyCnt(exam.getRestudyCnt());
			mExamResult.setStart_num("1");
			mExamResult.setiECode(exam.getiECode());
			// Status "1" when every answer is present, else "0"; the reply handler checks the same
			// flag to decide whether to request the bridge.
			if (mExamResult.isAllAnswerChk())
			{
				mExamResult.setiStatus("1");
			}
			else
			{
				mExamResult.setiStatus("0");
			}
			mHttpRequest = new HttpRequest(activity);
			mHttpRequest.mContentType = contentType;

			// Semester results take their kind and code from Global.examList and go to "SemeSave";
			// all others use the given exam and "Result".
			if (contentType.equals("semester"))
			{
				mExamResult.setEstkind(Global.examList.getStudy_Kind());
				mExamResult.setiPCode(Global.examList.getStudy_Code());
				mHttpRequest.sendResult("SemeSave", mExamResult);
			}
			else
			{
				mExamResult.setEstkind(exam.getEval_Kind());
				mExamResult.setiPCode(exam.getiP_Code());
				mHttpRequest.sendResult("Result", mExamResult);
			}

			RequestRawAsync task;

			// For these cases the task is built without the content type; otherwise contentType is
			// passed to it as well.
			if ("study_finish".equals(contentType) || "com.zalravan.fourskillbefly.ACTION_APP_FINISH".equals(contentType) || Global.bridgeInfo.getNextBridgeChk())
			{
				task = new RequestRawAsync(activity, this);
			}
			else
			{
				task = new RequestRawAsync(activity, this, contentType);
			}

			task.setHttpRequest(mHttpRequest);
			task.execute("");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Set by sendReResult and passed to NewResultActivity when the reply is a JSON object.
	 */
	private String mEcode = "";
	private String mPcode = "";

	@Override
	public void requestRawOnSuccess(String resultCode, String type, String body)
	{
		Log.i("로그 (서버결과 저장 후 리턴값) + " + type, body);
		// The server reply is expected in a "name=value" form. Its value is "1" on success; a reply
		// without "=" has none and counts as not saved. Only the last branch below reads
		// getResultData[1] itself, where a reply without "=" throws into its JSON reading.
		String[] getResultData = body.trim().split("=");
		String resultValue = (getResultData.length > 1) ? getResultData[1] : "";

		// openNext: 다음 화면으로 이동, saveFailed: 저장 실패 팝업
		boolean openNext = false;
		boolean saveFailed = false;
		Intent intent = null;

		// For app finish, a successful save with all answers present starts a bridge request and
		// switches contentType to the end marker, so that reply reaches the broadcast branch
		// below. With answers missing, the broadcast is sent at once.
		if (contentType.equals("app_finish") || contentType.equals("com.zalravan.fourskillbefly.ACTION_APP_FINISH"))
		{
			if (resultValue.equals("1")) // 결과저장에 성공
			{
				Log.i("로그", "결과저장 완료(APP_FINISH");
				if (mExamResult.isAllAnswerChk())
				{
					try
					{
						// 브릿지 정보 세팅
						mHttpRequest = new HttpRequest(activity);
						mHttpRequest.mContentType = CONTENT_TYPE_SEL_BRIDGE;
						mHttpRequest.setSelectBridge(Global.examList);
						contentType = CONTENT_TYPE_SEL_BRIDGE_END;
						RequestRawAsync task = new RequestRawAsync(activity, this);
						task.setHttpRequest(mHttpRequest);
						task.execute("");
					}
					catch (Exception e)
					{
						e.printStackTrace();

						Utility.showPopup(activity, CONTENT_TYPE_SEL_BRIDGE_ERROR, "다운로드", "결과저장을 실패하였습니다. \n 다시 시도해 주세요.", "확인", "",
								Global.POPUP_TYPE_YES);
					}
				}
				else
				{
					Intent yn = new Intent();
					yn.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
					// From API 34 the broadcast is limited to this app's package.
					if(Build.VERSION.SDK_INT >= 34)
					{
						yn.setPackage(activity.getPackageName());
					}
					activity.sendBroadcast(yn);
				}
			}
			else
			{
				// 결과저장을 실패 하였을 경우
				Log.i("로그", "결과저장 실패(APP_FINISH");
				saveFailed = true;
			}
		}
		else
		/* 결과 저장 끝나면 코드 */if (contentType.equals("study_finish"))
		{ // 결과 저장이 완료되었을 때
			if (resultValue.equals("1")) // 결과저장에 성공
			{
				Log.i("로그", "결과저장 완료 (STUDY FINISH)");
				if (mExamResult.isAllAnswerChk())
				{
					try
					{
						// 브릿지 정보 세팅
						mHttpRequest = new HttpRequest(activity);
						mHttpRequest.mContentType = CONTENT_TYPE_SEL_BRIDGE;

						// 선택 브릿지 정보 세팅
						mHttpRequest.setSelectBridge(Global.examList);
						// The bridge reply then takes the CONTENT_TYPE_SEL_BRIDGE branch and opens
						// ListActivity.
						contentType = CONTENT_TYPE_SEL_BRIDGE;

						RequestRawAsync task = new RequestRawAsync(activity, this);
						task.setHttpRequest(mHttpRequest);
						task.execute("");
					}
					catch (Exception e)
					{
						e.printStackTrace();

						Utility.showPopup(activity, CONTENT_TYPE_SEL_BRIDGE_ERROR, "다운로드", "결과저장을 실패하였습니다. \n 다시 시도해 주세요.", "확인", "",
								Global.POPUP_TYPE_YES);
					}

				}
				else
				{
					intent = new Intent(activity, ListActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			}
			else
			{
				// 결과저장을 실패 하였을 경우
				Log.i("로그", "결과저장 실패 (STUDY FINISH)");
				saveFailed = true;
			}
		}
		else if (contentType.equals("testing") || contentType.equals("testing_finish"))
		{
			// A testing save lets TestActivity draw the marks and keeps it in the finished state.
			if (resultValue.equals("1"))
			{
				/* 결과저장 완료 */
				((TestActivity) TestActivity.mContext).markingDraw();
				((TestActivity) TestActivity.mContext).mContentType = "testing_finish";
			}
			else
			{
				/* 결과저장 실패 */
				saveFailed = true;
			}
		}
		else if (contentType.equals("semester"))
		{
			if (resultValue.equals("1"))
			{
				Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.answer));
				intent = new Intent(activity, ResultSemesterActivity.class);

				openNext = true;
			}
			else
			{
				saveFailed = true;
			}

		}
		else if (contentType.equals(CONTENT_TYPE_SEL_BRIDGE))
		{
			Intent intent1 = new Intent(activity, ListActivity.class);
			activity.startActivity(intent1);
			activity.finish();
		}
		else
		{
			if (contentType.equals(CONTENT_TYPE_SEL_BRIDGE_END))
			{
				Intent yn = new Intent();
				yn.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				if(Build.VERSION.SDK_INT >= 34)
				{
					yn.setPackage(activity.getPackageName());
				}
				activity.sendBroadcast(yn);
			}
			else if (Global.bridgeInfo.getNextBridgeChk()) // 브릿지 실행
			{
				if (resultValue.equals("1"))
				{
					intent = new Intent(activity, BridgeActivity.class);
					intent.putExtra("ACTIVITY_TITLE", Global.exam.getStudyName());
					openNext = true;
				}
				else
				{
					// 결과저장을 실패 하였을 경우
					saveFailed = true;
				}
			}
			else
			{
				// A reply without "=" makes getResultData[1] throw, so the catch reads the whole
				// body as JSON. For example {"iResult":1} opens NewResultActivity, while any other
				// value counts as a failed save.
				try
				{
					if (getResultData[1].equals("1")) // 결과 저장에 성공했을 때
					{
						Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.answer));
						intent = new Intent(activity, ResultActivity.class);
						activity.startActivity(intent);
						activity.finish();
						return;
					}
					else
					{
						// 결과저장을 실패 하였을 경우
						saveFailed = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					try
					{
						JSONObject orgJObject = new JSONObject(getResultData[0]);

						int iResult = orgJObject.getInt("iResult");
						if (iResult == 1)
						{
							intent = new Intent(activity, NewResultActivity.class);
							intent.putExtra("eCode", mEcode);
							intent.putExtra("pCode", mPcode);
							intent.putExtra("kind", 1);
							intent.putExtra("btnShow", false);
							intent.putExtra("title", Global.examList.getProgress_Name());
							activity.startActivity(intent);
							activity.finish();
							return;
						}
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}

					// 결과저장을 실패 하였을 경우 (neither "=1" nor an iResult of 1)
					saveFailed = true;

				}
			}
		}

		// openNext means a success with a next screen to open, and saveFailed means the save failed and
		// a retry popup is shown.
		if (openNext)
		{
			intent.putExtra("exam_list_type", mExamListType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.finish();
		}
		else if (saveFailed)
		{
			Utility.showPopup(activity, REQUESTCODE_ALERT_POPUP, "", "네트워크 문제로 학습결과를 \n 저장하지 못했습니다.", "종료", "다시시도", Global.POPUP_TYPE_YES_NO);
		}

	}

	public ExamResult getExamResult()
	{
		return mExamResult;
	}

	@Override
	public void requestRawOnError(String resultCode, String message)
	{
		Utility.showPopup(activity, REQUESTCODE_ALERT_POPUP, "", "네트워크 문제로 학습결과를 \n 저장하지 못했습니다.", "종료", "다시시도", Global.POPUP_TYPE_YES_NO);
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setExamListType(String examListType)
	{
		this.mExamListType = examListType;
	}

	public boolean ismIsTesting()
	{
		return mIsTesting;
	}

	public void setmIsTesting(boolean mIsTesting)
	{
		this.mIsTesting = mIsTesting;
	}

	/**
	 * Keys entries by qCode, groupId and objSeq joined together. A match only updates playCnt,
	 * using the last matching entry, and a new key is appended.
	 */
	public void addPlayInfo(PlayInfo playInfo)
	{
		if (_playInfo.size() == 0)
		{
			_playInfo.add(playInfo);
		}
		else
		{
			boolean isTemp = false;
			int tempNum = 0;

			for (int i = 0; i < _playInfo.size(); i++)
			{
				PlayInfo tempPlayInfo = _playInfo.get(i);
				String Code = tempPlayInfo.getQCode();
				String groupId = tempPlayInfo.getGroupId();
				String objSeq = tempPlayInfo.getObjSeq();
				String qCodeGroupIdObjSeq = Code + groupId + objSeq;

				Code = playInfo.getQCode();
				groupId = playInfo.getGroupId();
				objSeq = playInfo.getObjSeq();

				String compareQCodeGroupIdObjSeq = Code + groupId + objSeq;

				Log.i("로그", "비교 : " + qCodeGroupIdObjSeq + "/" + compareQCodeGroupIdObjSeq);
				if (qCodeGroupIdObjSeq.equals(compareQCodeGroupIdObjSeq))
				{
					isTemp = true;
					tempNum = i;
				}
			}

			if (isTemp)
			{
				_playInfo.get(tempNum).setPlayCnt(playInfo.getPlayCnt());
			}
			else
			{
				_playInfo.add(playInfo);
			}
		}
	}

	/**
	 * Collects every entry whose qCode matches, across all groups and objects; with no match the
	 * array is empty.
	 */
	public JSONArray getPlayInfoJsonArr(String qCode)
	{
		JSONArray playInfoArr = new JSONArray();
		for (int i = 0; i < _playInfo.size(); i++)
		{
			String qcode = _playInfo.get(i).getQCode();
			if (qCode.equals(qcode))
			{
				JSONObject playInfo = new JSONObject();
				try
				{
					playInfo.put("QCode", _playInfo.get(i).getQCode());
					playInfo.put("GroupId", _playInfo.get(i).getGroupId());
					playInfo.put("ObjSeq", _playInfo.get(i).getObjSeq());
					playInfo.put("playCnt", _playInfo.get(i).getPlayCnt());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				playInfoArr.put(playInfo);
			}
		}
		Log.i("로그", "Play Info : " + playInfoArr.toString());
		return playInfoArr;
	}

	public boolean isSolves()
	{
		return isSolves;
	}

	/**
	 * Sorts both arrays in place, then applies the same count-and-blank test as exceptEaCheck,
	 * e.g. ["2","1"] against ["1"," "] gives false.
	 */
	private boolean randomOrderEaCheck(String[] answerArr, String[] selAnswerArr)
	{
		Arrays.sort(answerArr);
		Arrays.sort(selAnswerArr);

		boolean isTemp = false;

		if (answerArr.length == selAnswerArr.length)
		{
			isTemp = true;

			for (int z = 0; z < answerArr.length; z++)
			{
				if (!Utility.isNotNullNotEmpty(selAnswerArr[z].trim()))
					isTemp = false;
			}
		}
		return isTemp;
	}

	/**
	 * Joins the pieces with "^", e.g. {"a","b"} gives "a^b".
	 */
	private String convertArrayToString(String[] array)
	{
		String str = "";
		for (String s : array)
		{
			if ("".equals(str))
			{
				str = s;
				continue;
			}
			str += "^" + s;
		}
		return str;
	}

	/**
	 * Regrades question j of the current group and records each of its parts. It returns the mark
	 * of the last part graded, or "0" when j is out of range.
	 */
	public String CurrentAnswerCheck(int j)
	{

		int questionCnt = paper.getCurrentQGroup().getQuestionCount();

		Question question = new Question();
		if (j < questionCnt)
		{
			question = paper.getCurrentQGroup().getQuestion(j);
			String applyAnsRule = question.getAnsRule();

			String[] answers = question.getAnswer().split("\\|\\|");
			String[] selAnswers = question.getSelAnswer().split("\\|\\|");

			if (question.getIsAnswerSeq().equals("0")) // 순서 상관없다면
			{
				String marking = "";
				String marking_str = "0";

				// In order-free mode the loop runs over the selected parts, so answer parts with
				// no selection are not recorded.
				for (int k = 0; k < selAnswers.length; k++)
				{
					try
					{
						if (answers[k].indexOf("^") > -1) // 정답이 복수항목일 경우 체크
						{
							String[] dap_data = answers[k].split("\\^");
							String[] selAnswer_data = selAnswers[k].split("\\^");

							Arrays.sort(dap_data);
							Arrays.sort(selAnswer_data);

							boolean isTemp = false;
							for (int z = 0; z < dap_data.length; z++)
							{
								if (selAnswer_data.length == dap_data.length)
								{
									dap_data[z] = dap_data[z].trim();
									selAnswer_data[z] = selAnswer_data[z].trim();

									isTemp = Utility.answerRuleChk(applyAnsRule, dap_data[z], selAnswer_data[z]);
									if (!isTemp)
									{
										break;
									}
								}
								else
								{
									break;
								}
							}

							if (isTemp)
							{
								marking = marking + "R";
								marking_str = "1";
							}
							else
							{
								marking = marking + "W";
								marking_str = "0";
							}
						}
						else
						{
							String[] dap_data = { answers[k] };
							String[] selAnswer_data = { selAnswers[k] };

							dap_data[0] = dap_data[0].trim();
							selAnswer_data[0] = selAnswer_data[0].trim();

							boolean isTemp = Utility.answerRuleChk(applyAnsRule, dap_data[0], selAnswer_data[0]);

							if (isTemp)
							{
								marking = marking + "R";
								marking_str = "1";
							}
							else
							{
								marking = marking + "W";
								marking_str = "0";
							}
						}
					}
					catch (Exception e)
					{
						marking = marking + "W";
						marking_str = "0";
					}

					marking = marking + "||";
					setExamResult(question.getQOrder(), k, marking_str, (k < selAnswers.length) ? selAnswers[k] : "", question.getQType());
				}

				return marking_str;
			}
			else
			{
				String marking_str = "0";
				String marking = "";
				// In ordered mode the loop runs over the answer parts, and a missing selection
				// part throws and is marked wrong.
				for (int k = 0; k < answers.length; k++)
				{
					try
					{
						boolean isTemp = Utility.answerRuleChk(applyAnsRule, answers[k].trim(), selAnswers[k].trim());

						if (isTemp)
						{
							marking = marking + "R";
							marking_str = "1";
						}
						else
						{
							marking = marking + "W";
							marking_str = "0";
						}
					}
					catch (Exception e)
					{
						marking = marking + "W";
						marking_str = "0";
					}
					marking = marking + "||";
					// When fewer parts were selected than the answer has, every part is stored
					// with an empty selection.
					setExamResult(question.getQOrder(), k, marking_str, (selAnswers.length < answers.length) ? "" : selAnswers[k],
							question.getQType());
				}
				return marking_str;

			}

		}
		else
		{
			return "0";
		}
	}
}
