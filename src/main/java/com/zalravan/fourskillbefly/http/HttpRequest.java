package com.zalravan.fourskillbefly.http;

import android.content.Context;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.model.Bridge;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.ExamAnswer;
import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.model.ExamResult;
import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.model.Paper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 서버 요청 하나의 정보(주소, 방식, 파라미터, 콘텐츠 태그, 다운로드 대상).
 * The set… methods only store; RequestRawAsync / DownloadAsync / DownloadNeatAsync send it.
 * Each set… replaces the previous address and parameters completely, so one object can be reused.
 *
 * THE table of requests (the stand-in server, stubs/server, follows it). {url}, {localServer},
 * {loginServer}, {sbmsServer} are the Global fields; {url} paths are "{url}/mb/NAME.jsp".
 * "sets" = the method sets mContentType to its tag; "kept" = the caller sets mContentType first.
 * Every request (all but setNewUpdate) also carries the common parameters: MCode (Global.memId),
 * CustomerNo, AgencyNo, TeacherNo, Study_Code and PCode (Global.examList), and of the current bridge
 * (Global.bridgeInfo) Bridge_Code, Bridge_Result_Code, Bridge_Kind; empty ones are left out.
 * Parameters go in the query for GET and as a form (multipart for RecordUpload) for POST.
 *
 * tag                  | method                   | HTTP  address                              | parameters                                             | reply
 * ---------------------+--------------------------+---------------------------------------------+--------------------------------------------------------+---------------------------------------------
 * VERSION_CHECK(_F/_G) | setNewUpdate(url) kept   | GET   the caller's whole URL (mb_*.jsp)     | as built by the caller                                 | version XML APP_VERSION, APP_URL, IS_FORCE
 * LOCAL_LOGIN          | setLoginInfo             | POST  {url}/mb/Login.jsp                    | UserID, UserPW (SHA-256 hex)                           | JSON {"out2":"1","out1":[{customer_no,agency_no,…}]}; out2 "-1" refused
 * LOCAL_LOGIN          | setMemInfo               | POST  {localServer}mb/ForestLogin.jsp       | ForestCode (4 digits), Center (Global.mCenter)         | JSON out1:[{customer_no,agency_no,MCode,ForestCode}]; [] unknown
 * CENTER_LOGIN         | setCenterLoginInfo       | POST  {localServer}mb/CenterLogin.jsp       | AgencyNo, CenterPW (4 digits)                          | JSON out1:[{user_id,password}]; [] unknown
 * USER_LOGIN           | setWasLoginInfo          | POST  {loginServer}/mb/WasLogin.jsp         | (common: CustomerNo, AgencyNo, TeacherNo)              | XML LOGIN (0 refused), ID, PASSWD (URL-encoded)
 * D / T / S            | setExamList(listType)    | GET   {url}/mb/ExamList.jsp                 | ListType                                               | XML examList/examList_1, one element per ExamList field
 * BRIDGE / Bridge      | setSelectBridge kept     | GET   {url}/mb/Bridge.jsp                   | Study_Code, PCode of the ExamList                      | bridge XML Progress_name, bridgeInfoList_1 rows
 * unit/testing/…       | setExamStart kept        | GET   {url}/mb/{page}.jsp                   | tStep (eval_studyunit/eval_series/eval_kwon/neatChannel), device | exam XML (status only for neatChannel)
 * semester             | setSemeStart             | GET   {url}/mb/{job}.jsp (SemeExamStart)    | Study_Code, Study_Name                                 | status XML
 * xml / testing        | setXml                   | GET   {url}/mb/{job}.jsp (QuestionXml)      | iPCode, iECode, iP_Code, EvalKind, tStep, Damn         | paper XML
 * semester             | setSemeXml               | GET   {url}/mb/{job}.jsp (SemeQuestionXml)  | Study_Code, Study_Kind, Damn                           | paper XML
 * unit/kwon/series_review | setReview             | GET   {url}/mb/{job}.jsp (QuestionXml)      | iPCode, EvalKind, StudyResultCode                      | paper XML, saved answers in UserAnswer
 * unit_wrong           | setWrongXml              | GET   {url}/mb/WrongXml.jsp                 | StudyResultCode, iPCode                                | paper XML of the wrongly answered questions
 * done_review          | setDoneReView            | GET   {url}/mb/DoneReview.jsp               | StudyResultCode, iPCode, EvalKind                      | paper XML, saved answers in UserAnswer
 * speaking / writing   | setNeat                  | GET   {url}/mb/{page}.jsp                   | tStep (neatSpeakingXml/neatWritingXml), device, Damn   | NEAT JSON
 * speaking/writing_review | setNeatReview         | GET   {url}/mb/{page}.jsp                   | tStep=neatReview, studyCode, questionKind, studyResultCode, progressName, questionOrder, Damn | NEAT JSON with userAnswer
 * (kept)               | sendResult(job, result)  | POST  {url}/mb/{job}.jsp (Result, SemeSave) | bIsKwon, iAttendBery, iRestudyCnt, iStudyBery, fScore, start_num, iAnswerCount, TotalCount, estkind, iECode, iStatus, iPCode, AnswerData | text iResult=1 (0 failed)
 * study_finish         | setWrongSave             | POST  {url}/mb/WrongSave.jsp                | iPCode, iECode, TotalCount, AnswerData                 | JSON {"iResult":1}
 * FinalSave            | setSelfCheck             | POST  {url}/mb/{tag}.jsp (FinalSave)        | tStep (selfCheckSaveSpeaking/Writing), paperNo, questionOrder, Scores (a,b,c,…), userAnswer | text Result=1
 * RecordUpload         | setRecordUpload          | POST  {url}/mb/RecordUpload.jsp multipart   | param, recordList, file parts "record" (recordList names in Global.RECORDED_DIR) | text Result=1
 * NextNeatCheck        | setNextNeatCheck         | GET   {url}/mb/{tag}.jsp (NextNeatCheck)    | tStep (neatSpeaking)                                   | XML hasNextQuestion true/false
 * Result               | setResult                | GET   {url}/mb/{page}.jsp                   | tStep (result)                                         | result XML RESULT_LIST / RESULT_WRONG_LIST / SELF_CHECK_LIST
 * ExamInfo             | setReportExam            | GET   {url}/mb/{page}.jsp                   | tStep (eval_kwon_result/eval_series_result)            | exam XML of that test step
 * Report               | setReport                | GET   {url}/mb/{page}.jsp                   | tStep=report, iPCode, iECode, iRECode                  | report XML TotalCount, AnswerCount, LIST_1 rows
 * start_semester, result_basic, result_info, result_question | setStartSemester, setSemesterResult, setSemesterInfo, setSemesterResultQuestion
 *                      |                          | GET   {url}/mb/SemeReport.jsp               | tStep = the tag, iPCode, iRECode, iP_Code              | semester XML
 * Done_Result          | setDoneResult            | GET   {url}/mb/DoneResult.jsp               | eCode                                                  | JSON {"items":[{QUESTION_ORDER,IS_CORRECT,CLASS1,SUBSTANCE,SOURCE}]}
 * xml/evoluation/…     | setVerifyXml             | GET   {url}/mb/{job}.jsp                    | iPCode, EvalKind, iECode, Damn                         | paper XML
 * speaking / writing   | setVerifyNeat            | GET   {url}/mb/{job}.jsp                    | tStep, studyCode, questionKind, progressName           | NEAT JSON
 * -                    | RequestSBMPhpPost        | POST  {sbmsServer}                          | job=getServerInfo                                      | flat JSON ret_code ("0000"), i_forestcode, i_teachercode, i_lmsstatus, centralization
 * Resource files (Paper Src/SndSrc, Neat resourcePath): GET of the named URL (a path without host goes to {url}).
 */
public class HttpRequest {
	/**
	 * The senders read this in onPreExecute, so changing it after execute() has no effect on that
	 * request.
	 */
	public String mContentType;

	/**
	 * Stays "" until a set… call. connect() then fails with MalformedURLException, an IOException,
	 * which the senders report as "00443".
	 */
	String mUrl = "";
	boolean mPost = false;
	boolean mMultipart = false;
	/**
	 * Used for URL-encoding the parameters, for the form and multipart bytes, and for decoding the
	 * reply.
	 */
	String mEncoder = "UTF-8";
	/**
	 * Insertion order is kept: the common parameters come first, then the call's own. A repeated
	 * key takes the later value but keeps its first position.
	 */
	Map<String, String> mParams = new LinkedHashMap<String, String>();
	ArrayList<File> mFiles = new ArrayList<File>();

	// 다운로드 대상
	Paper mPaper;
	/**
	 * set() never clears mPaper, mNeat or mTarget, so they carry over when the object is reused.
	 */
	Neat mNeat;
	String mTarget;

	/** The context is not needed to describe a request; the senders take their own. */
	public HttpRequest(Context context) {
	}

	/**
	 * 값 초기화: a request keeps no state between objects (no session, no cookie), so there is nothing to clear.
	 */
	public static void destroy() {
	}

	public void setEncoder(String encoder) {
		mEncoder = encoder;
	}

	/** 버전 체크: the caller's whole URL; the tag set before stays (SettingActivity sets none). */
	public void setNewUpdate(String url) {
		// Does not call set(), so no common parameters are added.
		if (mContentType == null || mContentType.length() == 0)
			mContentType = "VERSION_CHECK";
		mPost = false;
		mMultipart = false;
		mUrl = url;
		mParams.clear();
		mFiles.clear();
	}

	public void setLoginInfo(String tag, String id, String pw) {
		set(tag, true, Global.url, "Login", "UserID", id, "UserPW", pw);
	}

	/**
	 * localServer may end in "/"; set() strips trailing slashes before adding "/mb/".
	 */
	public void setMemInfo(String tag, String code) {
		set(tag, true, Global.localServer, "ForestLogin", "ForestCode", code, "Center", Global.mCenter);
	}

	public void setCenterLoginInfo(String tag, String agencyNo, String password) {
		set(tag, true, Global.localServer, "CenterLogin", "AgencyNo", agencyNo, "CenterPW", password);
	}

	/**
	 * Sends only the common parameters.
	 */
	public void setWasLoginInfo(String tag) {
		set(tag, true, Global.loginServer, "WasLogin");
	}

	/** 학습 목록: the logged-in user's studies of list type "D", "T" or "S" (Global.EXAM_LIST_TYPE_*). */
	public void setExamList(String listType) {
		set(listType, false, Global.url, "ExamList", "ListType", listType);
	}

	/**
	 * tag null keeps the caller's mContentType.
	 */
	public void setSelectBridge(ExamList examList) {
		set(null, false, Global.url, "Bridge", "Study_Code", examList.getStudy_Code(), "PCode", examList.getPCode());
	}

	public void setExamStart(String page, String step, String device) {
		set(null, false, Global.url, page, "tStep", step, "device", device);
	}

	public void setSemeStart(String tag, String job, String studyCode, String studyName) {
		set(tag, false, Global.url, job, "Study_Code", studyCode, "Study_Name", studyName);
	}

	public void setXml(String tag, String job, Exam exam, String damn) {
		set(tag, false, Global.url, job, "iPCode", exam.getiPCode(), "iECode", exam.getiECode(), "iP_Code", exam.getiP_Code(),
				"EvalKind", exam.getEval_Kind(), "tStep", exam.gettStep(), "Damn", damn);
	}

	public void setSemeXml(String tag, String job, ExamList examList, String damn) {
		set(tag, false, Global.url, job, "Study_Code", examList.getStudy_Code(), "Study_Kind", examList.getStudy_Kind(), "Damn", damn);
	}

	public void setReview(String tag, String job, String pcode, String evalKind, String studyResultCode) {
		set(tag, false, Global.url, job, "iPCode", pcode, "EvalKind", evalKind, "StudyResultCode", studyResultCode);
	}

	public void setWrongXml(String tag, String studyResultCode, String pcode) {
		set(tag, false, Global.url, "WrongXml", "StudyResultCode", studyResultCode, "iPCode", pcode);
	}

	/**
	 * Sent as decimal text, e.g. 2 → "2".
	 */
	public void setDoneReView(String tag, String studyResultCode, String pcode, int evalKind) {
		set(tag, false, Global.url, "DoneReview", "StudyResultCode", studyResultCode, "iPCode", pcode, "EvalKind", "" + evalKind);
	}

	public void setNeat(String tag, String page, String step, String device, String damn) {
		set(tag, false, Global.url, page, "tStep", step, "device", device, "Damn", damn);
	}

	/** progressName arrives URL-encoded (ResultActivity.requestNeat); it is decoded here so it is encoded once. */
	public void setNeatReview(String tag, String page, String pcode, String questionKind, String studyResultCode,
							  String progressName, String questionOrder, String damn) {
		set(tag, false, Global.url, page, "tStep", "neatReview", "studyCode", pcode, "questionKind", questionKind,
				"studyResultCode", studyResultCode, "progressName", progressName == null ? null : URLDecoder.decode(progressName),
				"questionOrder", questionOrder, "Damn", damn);
	}

	public void setDownloadSource(Paper paper) {
		mPaper = paper;
	}

	public void setDownloadSource(Neat neat) {
		mNeat = neat;
	}

	public void setDownloadTarget(String target) {
		mTarget = target;
	}

	/**
	 * Only a job of exactly "SemeSave" sends the semester answer string.
	 */
	public void sendResult(String job, ExamResult r) {
		set(null, true, Global.url, job, "bIsKwon", r.getbIsKwon(), "iAttendBery", "" + r.getiAttendBery(),
				"iRestudyCnt", r.getiRestudyCnt(), "iStudyBery", "" + r.getiStudyBery(), "fScore", "" + r.getfScore(),
				"start_num", r.getStart_num(), "iAnswerCount", "" + r.getiAnswerCount(), "TotalCount", "" + r.getTotalCount(),
				"estkind", r.getEstkind(), "iECode", r.getiECode(), "iStatus", r.getiStatus(), "iPCode", r.getiPCode(),
				"AnswerData", "SemeSave".equals(job) ? r.getSemesterAnswerDataStr() : r.getAnswerDataStr());
	}

	/**
	 * Null answers are skipped. The answers are joined with no separator, each as division +
	 * qOrder + "_" + answerChk + "_" + userAnswer, and "_qst_" is appended. An empty array sends
	 * just "_qst_".
	 */
	public void setWrongSave(String tag, String pcode, String eCode, int totalCount, ExamAnswer[] answers) {
		StringBuilder data = new StringBuilder();
		for (ExamAnswer a : answers) {
			if (a != null)
				data.append(a.getDivisionStr()).append(a.getqOrder()).append("_").append(a.getAnswerChk()).append("_").append(a.getUserAnswer());
		}
		data.append("_qst_");
		set(tag, true, Global.url, "WrongSave", "iPCode", pcode, "iECode", eCode, "TotalCount", "" + totalCount, "AnswerData", data.toString());
	}

	/**
	 * Scores {3,4,5} become "3,4,5". An empty array gives "", so Scores is left out. The tag also
	 * names the .jsp.
	 */
	public void setSelfCheck(String tag, String job, int[] scores, Neat neat) {
		StringBuilder s = new StringBuilder();
		for (int score : scores)
			s.append(s.length() > 0 ? "," : "").append(score);
		set(tag, true, Global.url, tag, "tStep", job, "paperNo", neat.getPaperNo(), "questionOrder", neat.getQuestionOrder(),
				"Scores", s.toString(), "userAnswer", neat.getUserAnswer());
	}

	/** 녹음 파일 올리기: each name in recordList (split on , ; |) that exists in Global.RECORDED_DIR goes as a file part. */
	public void setRecordUpload(String tag, String param, String recordList) {
		set(tag, true, Global.url, "RecordUpload", "param", param, "recordList", recordList);
		// Must come after set(), which resets mMultipart and clears mFiles.
		mMultipart = true;
		if (recordList != null) {
			for (String name : recordList.split("[,;|]")) {
				// getName keeps only the last path segment, so "a/b.mp3" is looked up as
				// RECORDED_DIR/b.mp3. Names with no regular file there are skipped silently.
				File f = new File(Global.RECORDED_DIR, new File(name.trim()).getName());
				if (name.trim().length() > 0 && f.isFile())
					mFiles.add(f);
			}
		}
	}

	/**
	 * The tag doubles as the page name.
	 */
	public void setNextNeatCheck(String tag, String job) {
		set(tag, false, Global.url, tag, "tStep", job);
	}

	public void setResult(String tag, String page, String step) {
		set(tag, false, Global.url, page, "tStep", step);
	}

	public void setReportExam(String tag, String page, String step) {
		set(tag, false, Global.url, page, "tStep", step);
	}

	public void setReport(String tag, String page, Exam exam) {
		set(tag, false, Global.url, page, "tStep", "report", "iPCode", exam.getiPCode(), "iECode", exam.getiECode(), "iRECode", exam.getiRECode());
	}

	public void setStartSemester(String tag) {
		set(tag, false, Global.url, "SemeReport", "tStep", tag);
	}

	/**
	 * These three differ only in the tag, which is sent as tStep.
	 */
	public void setSemesterResult(String tag, Exam exam) {
		setSemeReport(tag, exam);
	}

	public void setSemesterInfo(String tag, Exam exam) {
		setSemeReport(tag, exam);
	}

	public void setSemesterResultQuestion(String tag, Exam exam) {
		setSemeReport(tag, exam);
	}

	private void setSemeReport(String tag, Exam exam) {
		set(tag, false, Global.url, "SemeReport", "tStep", tag, "iPCode", exam.getiPCode(), "iRECode", exam.getiRECode(), "iP_Code", exam.getiP_Code());
	}

	public void setDoneResult(String tag, String eCode) {
		set(tag, false, Global.url, "DoneResult", "eCode", eCode);
	}

	public void setVerifyXml(String tag, String job, String iPCode, String evalKind, String iECode, String damn) {
		set(tag, false, Global.url, job, "iPCode", iPCode, "EvalKind", evalKind, "iECode", iECode, "Damn", damn);
	}

	public void setVerifyNeat(String tag, String job, String tStep, String studyCode, String questionKind, String progressName) {
		set(tag, false, Global.url, job, "tStep", tStep, "studyCode", studyCode, "questionKind", questionKind, "progressName", progressName);
	}

	/**
	 * 요청 정보 작성: tag null keeps mContentType; name "" means the base itself is the address,
	 * otherwise it is base + "/mb/" + name + ".jsp". keyValues are name, value pairs after the common ones.
	 */
	void set(String tag, boolean post, String base, String name, String... keyValues) {
		if (tag != null)
			mContentType = tag;
		mPost = post;
		mMultipart = false;
		mUrl = name.length() == 0 ? base : base.replaceAll("/+$", "") + "/mb/" + name + ".jsp";
		mParams.clear();
		mFiles.clear();

		// With no bridgeInfo, the three Bridge_* parameters are left out.
		Bridge b = Global.bridgeInfo == null ? null : Global.bridgeInfo.getBridge(Global.bridgeInfo.getCurrentBridgeIndex());
		ExamList e = Global.examList;
		// The Global values are read when set… is called, not when the request is sent.
		String[] common = {"MCode", Global.memId, "CustomerNo", Global.mCustomerNo, "AgencyNo", Global.mAgencyNo,
				"TeacherNo", Global.mTeacherNo, "Study_Code", e == null ? null : e.getStudy_Code(), "PCode", e == null ? null : e.getPCode(),
				"Bridge_Code", b == null ? null : "" + b.getStudy_Code(), "Bridge_Result_Code", b == null ? null : "" + b.getStudy_Result_Code(),
				"Bridge_Kind", b == null ? null : "" + b.getStudy_Kind()};
		// Common pairs go first, so a key the call also passes is overwritten. For example,
		// setSelectBridge's Study_Code and PCode replace Global.examList's.
		for (String[] kv : new String[][]{common, keyValues}) {
			// A trailing key with no value is ignored.
			for (int i = 0; i + 1 < kv.length; i += 2) {
				// Null or "" values are dropped, so no parameter can be sent with an empty value.
				if (kv[i + 1] != null && kv[i + 1].length() > 0)
					mParams.put(kv[i], kv[i + 1]);
			}
		}
	}

	/** 연결을 열고 요청을 보낸다 (RequestRawAsync, RequestSBMPhpPost). Connect 10 s, read 30 s. */
	HttpURLConnection connect() throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> p : mParams.entrySet()) {
			// Values are encoded (a space becomes "+"); keys are sent as given.
			query.append(query.length() > 0 ? "&" : "").append(p.getKey()).append("=").append(URLEncoder.encode(p.getValue(), mEncoder));
		}
		String address = mUrl;
		// Appends with "&" when the address already has a query, as setNewUpdate's caller URLs
		// may.
		if (!mPost && query.length() > 0)
			address += (address.contains("?") ? "&" : "?") + query;

		HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		if (mPost) {
			con.setDoOutput(true);
			// The whole body, recordings included, is built in memory before anything is written.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (mMultipart) {
				String boundary = "----befly" + System.currentTimeMillis();
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// Multipart values are written raw, not URL-encoded.
				for (Map.Entry<String, String> p : mParams.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
							+ p.getValue() + "\r\n").getBytes(mEncoder));
				}
				for (File f : mFiles) {
					// Every file goes under the field name "record" as audio/mpeg, whatever its
					// extension.
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"record\"; filename=\"" + f.getName()
							+ "\"\r\nContent-Type: audio/mpeg\r\n\r\n").getBytes(mEncoder));
					InputStream in = new FileInputStream(f);
					copy(in, body);
					in.close();
					// The CRLF ends the file part; the boundary followed by "--" then closes the
					// body.
					body.write("\r\n".getBytes(mEncoder));
				}
				body.write(("--" + boundary + "--\r\n").getBytes(mEncoder));
			} else {
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + mEncoder);
				body.write(query.toString().getBytes(mEncoder));
			}
			OutputStream out = con.getOutputStream();
			body.writeTo(out);
			out.close();
		}
		// The connection is returned open; the caller reads the status and body and then
		// disconnects.
		return con;
	}

	/** 응답 본문을 setEncoder 의 문자셋으로 읽는다. */
	String readBody(HttpURLConnection con) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = con.getInputStream();
		copy(in, buf);
		in.close();
		return buf.toString(mEncoder);
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		// copy closes neither stream; the callers close them.
		byte[] b = new byte[8 * 1024];
		int n;
		while ((n = in.read(b)) != -1)
			out.write(b, 0, n);
	}
}
