// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.http;
import android.content.Context;
import com.zalravan.fourskillbefly.model.*;
public class HttpRequest {
	public String mContentType;
	public HttpRequest(Context c) {}
	public static void destroy() {}
	public void setEncoder(String s) {}
	public void setNewUpdate(String url) {}
	public void setLoginInfo(String tag, String id, String pw) {}
	public void setMemInfo(String tag, String code) {}
	public void setCenterLoginInfo(String tag, String agencyNo, String pw) {}
	public void setWasLoginInfo(String tag) {}
	public void setSelectBridge(ExamList e) {}
	public void setExamStart(String page, String step, String device) {}
	public void setSemeStart(String tag, String job, String code, String name) {}
	public void setXml(String tag, String job, Exam e, String damn) {}
	public void setSemeXml(String tag, String job, ExamList e, String damn) {}
	public void setReview(String tag, String job, String pcode, String evalKind, String resultCode) {}
	public void setWrongXml(String tag, String resultCode, String pcode) {}
	public void setDoneReView(String tag, String resultCode, String pcode, int kind) {}
	public void setNeat(String tag, String page, String step, String device, String damn) {}
	public void setNeatReview(String tag, String page, String pcode, String qKind, String resultCode, String progressName, String qOrder, String damn) {}
	public void setDownloadSource(Paper p) {}
	public void setDownloadSource(Neat n) {}
	public void setDownloadTarget(String dir) {}
	public void sendResult(String job, ExamResult r) {}
	public void setWrongSave(String tag, String pcode, String eCode, int count, ExamAnswer[] answers) {}
	public void setSelfCheck(String tag, String job, int[] scores, Neat n) {}
	public void setRecordUpload(String tag, String param, String recordList) {}
	public void setNextNeatCheck(String tag, String job) {}
	public void setResult(String tag, String page, String step) {}
	public void setReportExam(String tag, String page, String step) {}
	public void setReport(String tag, String page, Exam e) {}
	public void setStartSemester(String tag) {}
	public void setSemesterResult(String tag, Exam e) {}
	public void setSemesterInfo(String tag, Exam e) {}
	public void setSemesterResultQuestion(String tag, Exam e) {}
	public void setDoneResult(String tag, String eCode) {}
	public void setVerifyXml(String tag, String job, String iPCode, String evalKind, String iECode, String damn) {}
	public void setExamList(String listType) {}
	public void setVerifyNeat(String tag, String job, String tStep, String studyCode, String qKind, String progressName) {}
}
