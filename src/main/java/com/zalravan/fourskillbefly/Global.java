/*
 * Holds the app's shared constants and mutable static state: popup and recorder message codes,
 * content-type keys, server endpoints, session values, settings flags, current exam objects and
 * storage paths. Fields are read and reassigned directly from anywhere in the app, and
 * JavascriptInterface reads RECORDED_DIR, SOUND_PATH, RECORD_SAMPLE_RATE, isPlaying and the
 * recorder message codes. The endpoint fields below start as copies of the real-server values when
 * the class loads. No method guards or synchronizes these fields, so every writer and reader works
 * on the same static values.
 */
package com.zalravan.fourskillbefly;

import com.zalravan.fourskillbefly.model.BridgeInfo;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.model.ExamResult;

import java.io.File;

public class Global {
	/**
	 * Popup type codes; JavascriptInterface.popup passes POPUP_TYPE_YES to Utility.showPopup both
	 * as the popup type and as its final argument.
	 */
	public static final int POPUP_TYPE_YES = 0;
	public static final int POPUP_TYPE_YES_NO = 1;

	public static final int POPUP_TYPE_UPDATE = 100;
	public static final int POPUP_TYPE_LOGIN = 101;
	public static final int POPUP_TYPE_NOT_LOGIN = 102;
	
	/**
	 * 녹음 서비스 관련 
	 */
	public final static int MSG_WHAT_RECORDER = 1;

	/**
	 * Recorder codes are carried in Message.arg1, with MSG_WHAT_RECORDER as Message.what; the
	 * handler in JavascriptInterface acts only on MSG_REC_AUTO_END, which recordStart schedules
	 * 180000 ms ahead.
	 */
	public final static int MSG_REC_START = 4001; //녹음시작
	public final static int MSG_REC_END = 4002; //녹음 종료 
	public final static int MSG_REC_AUTO_END = 4004; //자동녹음 종료
	
	/**
	 * Error codes for the recorder, numbered in their own 4100 range apart from the 4001-4004
	 * start and end codes.
	 */
	public final static int MSG_REC_ERROR_GET_MIN_BUFFERSIZE = 4100; //버퍼 사이즈 체크시 오류
	public final static int MSG_REC_ERROR_CREATE_FILE = 4101; //파일 생성시 오류
	public final static int MSG_REC_ERROR_REC_START = 4102; //녹음 시작시 오류
	public final static int MSG_REC_ERROR_AUDIO_RECORD = 4103; //오디오 녹음시 오류
	public final static int MSG_REC_ERROR_AUDIO_ENCODE = 4104; //오디오 파일 변환시 오류
	public final static int MSG_REC_ERROR_WRITE_FILE = 4105; //파일쓰기시 오류
	public final static int MSG_REC_ERROR_CLOSE_FILE = 4106; //파일 닫기시 오류
	
    /**
     * Passed to both places in JavascriptInterface that construct a CustomMp3Recorder.
     */
    public final static int RECORD_SAMPLE_RATE = 44100; // 녹음에 사용할 sampling rate
	
	//serverMode
	public final static int TEST_SERVER_MODE = 2;
	/**
	 * Mode constants are not declared in numeric order: real is 1, test is 2 and verify is 3.
	 */
	public final static int REAL_SERVER_MODE = 1;
	public final static int VERIFY_SERVER_MODE = 3;
	/**
	 * Starts in real mode; changing it does not by itself change url, domain or the other endpoint
	 * fields, which were set once from the real values at class load.
	 */
	public static int serverMode = REAL_SERVER_MODE;
	
	public final static String API_URL = "";

	public static boolean isWooyongHybrid = false;
	
	//알림 노티피케이션
	public final static int NOTIFICATION = 100002;
	 
	public final static String ACTION_DOWNLOAD = "com.zalravan.fourskillbefly.ACTION_DOWNLOAD";
	public final static String ACTION_APP_FINISH = "com.zalravan.fourskillbefly.ACTION_APP_FINISH";

	public static final String RECORDED_FILE_NAME = "audio";
	public static final String RECORDED_FILE_LAST_NAME = "mp3";
	
	public static final String NOTIFICATION_URL = "https://app.vendor.example/mobile/notice/m4sb/n.html";
	public static final String URGENT_NOTIFICATION_URL = "https://app.vendor.example/mobile/notice/m4sb/uc.html";

	/**
	 * 기능 Type
	 */
	public static final String CONTENT_TYPE_EVLUATION     = "evoluation";				// 평가시작
	/**
	 * Content-type keys are plain strings that are compared with equals, so the exact spelling of
	 * each value is what must match.
	 */
	public static final String CONTENT_TYPE_STUDY_FINISH  = "study_finish";				// 학습 종료
	public static final String CONTENT_TYPE_TESTING_FINISH= "testing_finish";			// 훈련 종료
	public static final String CONTENT_TYPE_APP_FINISH    = "app_finish";				// 어플 종료
	
	
	/**
	 * Marker's content type is compared against CONTENT_TYPE_TESTING to decide whether a selected
	 * answer triggers rescoring and a navigation bar redraw.
	 */
	public static final String CONTENT_TYPE_SPEAKING         = "speaking";				// 스피킹
	public static final String CONTENT_TYPE_SPEAKING_REVIEW  = "speaking_review";		// 스피킹 리뷰
	public static final String CONTENT_TYPE_WRITING          = "writing";				// 라이팅
	public static final String CONTENT_TYPE_WRITING_REVIEW   = "writing_review";		// 라이팅 리뷰
	public static final String CONTENT_TYPE_TESTING          = "testing";				// 리뉴얼 테스팅
	public static final String CONTENT_TYPE_TESTING_REPORT   = "testingr_report";		// 리뉴얼 테스팅 리포트
	public static final String CONTENT_TYPE_UNIT             = "unit"; 					// 유닛 시작
	public static final String CONTENT_TYPE_UNIT_REVIEW      = "unit_review"; 			// 유닛 복습
	public static final String CONTENT_TYPE_UNIT_WRONG       = "unit_wrong";			// 유닛 틀린문제
	public static final String CONTENT_TYPE_SEMESTER_REVIEW  = "semester_review";		// 분기 테스트
	public static final String CONTENT_TYPE_SEMESTER         = "semester";				// 분기 테스트
	public static final String CONTENT_TYPE_SERIES_REVIEW    = "series_review";			// 시리즈 복습
	public static final String CONTENT_TYPE_DONE_REVIEW      = "done_review";			// 이미 학습한 문제 복습
	public static final String CONTENT_TYPE_KWON_REVIEW      = "kwon_review";			// 권 테스트
	public static final String CONTENT_TYPE_VERIFY           = "verify";				// 리스닝 평가
	public static final String CONTENT_TYPE_LOCAL_LOGIN      = "local_login";
	public static final String CONTENT_TYPE_CLOSE_EVLUATION  = "close_evoluation";		// 평가 종료
	
	public static final String CONTENT_TYPE_JSON             = "json";
	public static final String CONTENT_TYPE_XML              = "xml";
	
	/**
	 * Created at class load, so callers can use it before any result is loaded; reassigning the
	 * field replaces it for the whole app.
	 */
	public static ExamResult examResult = new ExamResult();
	
	/**
	 * Single-letter codes that tell exam lists apart: S for quarterly and volume tests, D for
	 * daily and retests, T for level tests.
	 */
	public static final String EXAM_LIST_TYPE_S = "S"; // 분기 테스트 및 권 테스트
	public static final String EXAM_LIST_TYPE_D = "D"; // 데일리 및 재테스트
	public static final String EXAM_LIST_TYPE_T = "T"; // 레벨 테스트
	
	/**
	 * Starts at 1, the same value as RUN_MODE_CLASSROOM declared below.
	 */
	public static int appRunMode = 1;
	
	// 적외선을 이용한 학원용
	public static final int RUN_MODE_CLASSROOM = 1;
	


	// PDF 기반의 포레스트(Java Script Interface 모듈)
	public static final int RUN_MODE_FOREST = 2;
	
	public static boolean IS_SMT380_DEVICE = false; // SMT380 디바이스 인증용 
	
	public static String MARKET_PACKAGE_NAME = "com.zalravan.fourskillbefly";
	
	public static final int TIMER_WARNING_TIME = 10;
	
		
	//Server URL//////////////////////////////////////////
	// test
	public static String testServer   = "http://testrenewal.vendortest.example";
	public static String testDomain   = ".vendortest.example";            // for cookie
	public static String testDomainTest   = "testrenewal.vendortest.example";    // for cookie
	public static String testLoginServer = "http://sb2was.vendor-org.example:7000";
	public static String testSbmsServer = "http://sbms.vendor.example/api.php";
	
	public final static String testLMSServer = "http://lmstestdev.vendor-org.example/";
	
	// real  
	public static String realServer   = "http://m4sb.vendor.example";
	public static String realDomain   = "m4sb.vendor.example";            // for cookie
	public static String realDomainTest   = "m4sb.vendor.example";    // for cookie
	public static String realLoginServer = "http://sbhio.vendor.example:7000";
	public static String realSbmsServer  = "http://sbms.vendor.example/api.php";
	
	public final static String realLocalServer = "http://192.168.0.2/";
	
	public final static String realCenterServer = "http://lms.vendor.example/";

	
	/**
	 * Local and center servers have no test counterparts in this class; both start from their real
	 * values.
	 */
	public static String localServer   = realLocalServer;
	public static String CenterServer  = realCenterServer;

	/**
	 * A trailing slash is appended once here, so paths joined to loginServer must not begin with
	 * another slash.
	 */
	public static String loginServer   = realLoginServer+"/";
	public static String verifyServer   = "http://verify.vendor.example";                                                                                
	public static String verifyDomain   = ".vendor.example";            // for cookie

	/**
	 * Active endpoints used at run time; they start as the real-server values and must be
	 * reassigned together when switching to the test or verify servers.
	 */
	public static String url                    = realServer;
	public static String domain   = realDomain;            // for cookie
	public static String domainTest   = realDomainTest;    // for cookie
	public static String sbmsServer             = realSbmsServer; 
	
	public static String pageSize        = "10";

	/////////////////////////////////////////////////////////
	// Cookie
	public static String accessToken     = "";
	/**
	 * Session values start empty, while the teacher number, LMS status and center start as the
	 * string "0" rather than empty.
	 */
	public static String phoneNo         = "";
	public static String memId           = "";
	public static String memPw           = "";
	
	public static String mCustomerNo     = "";
	public static String mAgencyNo       = "";
	public static String mTeacherNo      = "0";
	public static String mLMSStatus      = "0";               
	public static String mCenter         = "0";

	/////////////////////////////////////////////////////////
	// App data
	public static int screenSizeType = 0;
	
	/**
	 * Login and notification flags all start false until settings are loaded.
	 */
	public static boolean isLoginPopup = false;
	public static boolean isAutoLogin = false;
	public static boolean isNotify = false;
	public static boolean isNotifySound = false;
	public static boolean isNotifyVibrate = false;
	
	/**
	 * Created eagerly like examResult, so it can be used before any bridge data has been stored.
	 */
	public static BridgeInfo bridgeInfo = new BridgeInfo();
	
	/**
	 * 선택된 class의 유닛 리스트
	 */
	public static ExamList examList  = new ExamList();
	/**
	 * Current exam objects, created at class load and replaced as a class or exam is chosen.
	 */
	public static Exam exam  = new Exam();
	
	/**
	 * 현재 재생 중 여부
	 */
	public static boolean isPlaying = false; 

	/**
	 * DB 관련
	 */
	public static String semesterFile = "";
	
	/////////////////////////////////////////////////////////
	// File or Path
	public static String mZalravanFolder = "/Zalravan/";
	/**
	 * The database file name is fixed; the folder and SD card path are kept in separate fields.
	 */
	public static String mDbName      = "ZalravanFourSkillBefly.db";
	public static File mSdCardPath;

	public static String BEFLY_FULL_PATH = "";
	/**
	 * JavascriptInterface appends file names directly to this value, so it must end with a
	 * separator: for example, with "/a/rec/" the name "q1.mp3" becomes "/a/rec/q1.mp3", while
	 * "/a/rec" would give "/a/recq1.mp3" and fail the recorded-dir check.
	 */
	public static String RECORDED_DIR      = "";
	
	public static String BEFLY_PATH =  "";
	
	/**
	 * Prefix of an android.resource URI; a raw resource id is appended to it, as answerSound does
	 * with R.raw.answer_r.
	 */
	public static String SOUND_PATH = "android.resource://com.zalravan.fourskillbefly/";
	
	public final static String KEY_TEST_URL       = "TestUrl";
    /*************************  INITIALIZE LIST  *************************/
	
    public static boolean TEST    = false;
	public static boolean TEST_QA = false;
	
	/**
	 * 학습 정보
	 */

	public final static String KEY_CUSTOMERNO= "CustomerNo";
    public final static String KEY_AGNECYNO  = "AgencyNo";
    
    public static final String FILAST_QGROUP = "LAST_QGROUP";
	
	// 블루투스 이어폰 버튼 event key int값 정의
	public static final int BLUETOOTH_KEY_EVENT_MEDIA_PLAY = 126;
	/**
	 * Values match Android's KeyEvent media key codes: play 126, pause 127, stop 86, next 87,
	 * previous 88, rewind 89, fast forward 90.
	 */
	public static final int BLUETOOTH_KEY_EVENT_MEDIA_PAUSE = 127;
	public static final int BLUETOOTH_KEY_EVENT_MEDIA_STOP = 86;
	public static final int BLUETOOTH_KEY_EVENT_MEDIA_NEXT = 87;
	public static final int BLUETOOTH_KEY_EVENT_MEDIA_PREVIOUS = 88;
	public static final int BLUETOOTH_KEY_EVENT_MEDIA_REWIND = 89;
	public static final int BLUETOOTH_KEY_EVENT_MEDIA_FAST_FORWARD = 90;
	
	public static int RECORD_VOLUME = 0;
}
