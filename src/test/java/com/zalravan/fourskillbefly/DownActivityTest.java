package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.QObject;
import com.zalravan.fourskillbefly.parser.SAXHelper;
import com.zalravan.fourskillbefly.popup.PopupYes;
import com.zalravan.fourskillbefly.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;

/** DownActivity fetches a paper and its files through the http package from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownActivityTest extends StandInServerTest {
	@Before
	public void setUp() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2416");
		// Global.exam as BridgeActivity.parsingExam leaves it from the exam reply of the daily unit's first step
		Global.exam = new Exam();
		Global.exam.setEval_Kind("1");
		Global.exam.setiPCode("20990");
		Global.exam.setiP_Code("20990");
		Global.exam.setiECode("50011");
	}

	private DownActivity startDown() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownActivity.class);
		intent.putExtra("content_type", "xml");
		intent.putExtra("exam_list_type", "D");
		return Robolectric.buildActivity(DownActivity.class, intent).setup().get();
	}

	@Test
	public void downloadsThePaperWithItsFilesAndOpensTheTestScreen() throws Exception {
		DownActivity screen = startDown();
		ShadowActivity down = shadowOf(screen);
		// The next activity starts only after the server replies, so the test waits for it rather
		// than checking at once.
		assertTrue(StandIns.await(() -> down.peekNextStartedActivity() != null));

		Intent next = down.getNextStartedActivity();
		assertEquals(ListeningActivity.class.getName(), next.getComponent().getClassName());
		// Downloads land in a folder named after the paper code under BEFLY_FULL_PATH.
		String dir = Global.BEFLY_FULL_PATH + "20990";
		assertEquals(dir + "/20990.xml", next.getStringExtra("PAPER_FILE"));
		assertEquals("100%", ((TextView) screen.findViewById(R.id.txt_persent)).getText().toString());

		// the written paper names the local copies of its picture and sound
		assertTrue(SAXHelper.parsePaper(new FileInputStream(dir + "/20990.xml")));
		Paper paper = SAXHelper.getPaper();
		int files = 0;
		for (QObject o : paper._qGroup.get(0)._questions.get(0)._objects) {
			if (o.getSrc().length() > 0) {
				// Every object with a source must point inside that folder at a non-empty file;
				// the failure message shows the source.
				assertTrue(o.getSrc(), o.getSrc().startsWith(dir + "/") && new File(o.getSrc()).length() > 0);
				files++;
			}
		}
		// The first question of the first group carries exactly two files.
		assertEquals(2, files);
	}

	@Test
	public void aServerThatIsDownGivesItsCodeAndTheErrorPopup() throws Exception {
		// The server is stopped before the activity is built, so its very first request fails.
		server.stop();
		ShadowActivity down = shadowOf(startDown());
		assertTrue(StandIns.await(() -> down.peekNextStartedActivity() != null));

		Intent popup = down.getNextStartedActivity();
		assertEquals(PopupYes.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getStringExtra("message").startsWith("학습 데이터 다운로드를 실패하였습니다."));
		// The first entry logged under the requestRaw error tag carries the error code and
		// message.
		assertEquals("errCode : 00443, message : 서버 요청 오류", ShadowLog.getLogsForTag("requestRaw error").get(0).msg);
	}

	@Test
	public void aFileThatFailedIsNotKeptForTheNextDownload() throws Exception {
		// the paper as DownActivity asks for it; the server stops before its files
		HttpRequest hr = new HttpRequest(RuntimeEnvironment.getApplication());
		hr.setEncoder("utf-8");
		hr.setXml("xml", "QuestionXml", Global.exam, Utility.getDamn());
		// The raw paper reply is kept so it can be replayed after the server is gone.
		String paper = ResultSteps.send(hr);
		server.stop();
		DownActivity screen = startDown();
		ShadowActivity down = shadowOf(screen);
		// getNextStartedActivity consumes the popup from the failed paper request, so the wait
		// below sees only what follows.
		assertTrue(StandIns.await(() -> down.getNextStartedActivity() != null)); // the paper request fails
		// Passing the saved reply as a success with code 00200 makes the activity fetch the
		// paper's files from the stopped server.
		screen.requestRawOnSuccess("00200", "xml", paper);
		assertTrue(StandIns.await(() -> down.peekNextStartedActivity() != null));
		assertEquals(PopupYes.class.getName(), down.getNextStartedActivity().getComponent().getClassName());
		// An empty folder shows that nothing from the failed download stays for the next attempt.
		assertEquals(0, new File(Global.BEFLY_FULL_PATH + "20990").list().length);
	}
}
