// Stand-in for the school's servers: a small HTTP server on the JDK's com.sun.net.httpserver that
// answers every request of the table in com.zalravan.fourskillbefly.http.HttpRequest, the version
// checks LoginActivity builds, the APK an update names, the resource files papers and items name,
// the notice pages (data/notice/NAME, else 404) and the verify page (/). It answers by path, whatever host the request names:
// the app reaches it through the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so request targets
// come in absolute form. HTTPS comes through its own proxy port (https.proxyPort): a CONNECT is answered
// 200 and its tunnel served over TLS by the same handler, with the certificate of data/server.p12 (PKCS12,
// password "standin", keytool EC key, CN and DNS name app.company.example, valid 2020-2119), which start()
// makes the JVM's HttpsURLConnection trust.
// Replies are built from SchoolData (stubs/server/data) and from what the app has saved.
// In-process: SchoolServer.start(0) ... stop(). Alone: java -cp target/classes schoolserver.SchoolServer [port [dataDir]].
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import schoolserver.SchoolData.Saved;
import schoolserver.SchoolData.Step;
import schoolserver.SchoolData.Study;
import schoolserver.SchoolData.User;

public class SchoolServer {
	public static final String DEFAULT_DATA = "stubs/server/data";
	public static final String APK_PATH = "/apk/FourSkillBefly.apk";

	public final SchoolData data;
	private final HttpServer http;
	/** HTTPS: the proxy port that takes CONNECT, and the TLS server its tunnels are piped to. */
	private final ServerSocket tunnels;
	private final HttpsServer tls;
	private final SSLContext ssl;
	/** The version the version checks name (1.9.0 = the app's own: no update) and whether it is forced. */
	public volatile String appVersion = "1.9.0";
	public volatile boolean forceUpdate = false;

	private SchoolServer(int port, Path dataDir) throws IOException, GeneralSecurityException {
		data = new SchoolData(dataDir);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(dataDir.resolve("server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, password);
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(keys);
		ssl = SSLContext.getInstance("TLS");
		ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		tls.createContext("/", this::handle);
		tunnels = new ServerSocket(port == 0 ? 0 : port + 1, 0, InetAddress.getLoopbackAddress());
	}

	/**
	 * Starts on the port (0 = a free one) with the default data, aims the JVM's HTTP(S) proxy at it, and has
	 * HttpsURLConnection trust its certificate.
	 */
	public static SchoolServer start(int port) throws IOException, GeneralSecurityException {
		SchoolServer s = new SchoolServer(port, Paths.get(DEFAULT_DATA));
		s.run();
		for (String scheme : new String[]{"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", "" + (scheme.equals("http") ? s.port() : s.tunnels.getLocalPort()));
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(s.ssl.getSocketFactory());
		return s;
	}

	private void run() {
		http.start();
		tls.start();
		Thread accept = new Thread(() -> {
			try {
				while (true)
					connect(tunnels.accept());
			} catch (IOException stopped) {
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** CONNECT host:port: its head read up to the empty line and answered 200, then the tunnel piped to the TLS server. */
	private void connect(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0; )
				head.append((char) c);
			System.out.println("[school] " + head.toString().split("\r\n")[0] + " -> 200");
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Socket server = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
			pipe(client, server);
			pipe(server, client);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies one way until either side ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			try (from; to) {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException closed) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops; the proxy properties stay on its port, so a later request fails at once rather than going out. */
	public void stop() {
		http.stop(0);
		tls.stop(0);
		try {
			tunnels.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		SchoolServer s = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
		s.run();
		System.out.println("school stand-in on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy; HTTPS proxy :" + s.tunnels.getLocalPort()
				+ "), data " + s.data.dir);
	}

	// ---------------------------------------------------------------------------------------------
	// 요청 처리

	/** One request: its parameters (query, form or multipart), the host it named, what it sends back. */
	private static class Req {
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		String host;

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "text/plain; charset=UTF-8";
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		try {
			Req r = new Req();
			r.host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") : ex.getRequestHeaders().getFirst("Host");
			form(r, uri.getRawQuery());
			byte[] in = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data"))
				multipart(r, in, ct.substring(ct.indexOf("boundary=") + 9));
			else
				form(r, new String(in, StandardCharsets.UTF_8));

			Object reply = reply(path, r);
			if (reply == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp3") ? "audio/mpeg" : "application/vnd.android.package-archive";
			} else {
				String text = (String) reply;
				type = path.endsWith(".html") || path.equals("/") ? "text/html; charset=UTF-8" : text.startsWith("<") ? "text/xml; charset=UTF-8" : text.startsWith("{") ? "application/json; charset=UTF-8" : type;
				body = text.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("[school] " + ex.getRequestMethod() + " " + uri + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				r.p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: fields into p, file parts by name into files. */
	private static void multipart(Req r, byte[] in, String boundary) {
		String all = new String(in, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find())
				r.files.put(file.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			else if (name.find())
				r.p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static final Set<String> STUDY_NAMES = Set.of("WasLogin", "ExamList", "Bridge", "TodaysBefly", "SemeExamStart",
			"QuestionXml", "SemeQuestionXml", "WrongXml", "DoneReview", "Result", "SemeSave", "WrongSave", "RecordUpload", "FinalSave",
			"NextNeatCheck", "SemeReport", "DoneResult");

	/** The reply to a path: a String (XML, JSON or text), bytes (files), or null for 404. */
	private Object reply(String path, Req r) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.(jsp|php)$", "");
		if (path.startsWith("/res/"))
			return resource(path);
		if (path.startsWith("/upload/")) {
			// /upload/RESULT_CODE/NAME: a recording RecordUpload kept for that step
			String[] p = path.split("/");
			Saved sv = p.length == 4 ? data.saves.get(p[2]) : null;
			return sv == null ? null : sv.uploads.get(p[3]);
		}
		if (path.equals(APK_PATH))
			return apk();
		if (path.equals("/"))
			return verifyPage();
		if (path.startsWith("/mobile/notice/"))
			return data.text("notice/" + name);
		switch (name) {
			case "mb_GcheckVersion":
			case "mb_checkVersion":
			case "mb_FcheckLauncher_center":
				return xml(el("APP_VERSION", appVersion) + el("APP_URL", "http://" + r.host + APK_PATH) + el("IS_FORCE", forceUpdate ? "1" : "0"));
			case "Login":
				return login(r);
			case "ForestLogin":
				for (User u : data.users)
					if (u.forestCode.equals(r.get("ForestCode")))
						return "{\"out2\":\"1\",\"out1\":[" + loginRow(u) + "]}";
				return "{\"out2\":\"0\",\"out1\":[]}";
			case "CenterLogin":
				for (User u : data.users)
					if (u.agencyNo.equals(r.get("AgencyNo")) && u.centerPw.equals(r.get("CenterPW")))
						return "{\"out1\":[{\"user_id\":" + js(u.id) + ",\"password\":" + js(u.passwordHash()) + "}]}";
				return "{\"out1\":[]}";
			case "api":
				return "{\"ret_code\":\"0000\",\"i_forestcode\":" + js(data.device[0]) + ",\"i_teachercode\":" + js(data.device[1])
						+ ",\"i_lmsstatus\":\"0\",\"centralization\":\"0\"}";
		}
		if (!STUDY_NAMES.contains(name))
			return null;
		User u = data.user(r.get("CustomerNo"));
		if (u == null)
			u = data.user(r.get("MCode"));
		if (name.equals("WasLogin"))
			return u == null ? xml(el("LOGIN", "0")) : xml(el("LOGIN", "1") + el("ID", enc(u.id)) + el("PASSWD", u.passwordHash()));
		// 검수(verify) 페이지: no student logged in; the page names the paper (iPCode) or the item (studyCode)
		if (u == null && name.equals("QuestionXml"))
			return paper(r.get("iPCode"), r, null, false);
		if (u == null && name.equals("TodaysBefly") && !r.get("studyCode").isEmpty())
			return item(r.get("studyCode"), r, null);
		if (u == null)
			return name.equals("DoneResult") || name.equals("WrongSave") ? "{\"iResult\":0,\"items\":[]}" : status0(name);
		Study study = data.study(u, r.get("Study_Code"));
		String tStep = r.get("tStep");
		switch (name) {
			case "ExamList":
				return examList(u, r.get("ListType"));
			case "Bridge":
				return study == null ? status0(name) : bridge(study);
			case "TodaysBefly":
				return todays(u, study, tStep, r);
			case "SemeExamStart":
				return study == null ? status0(name) : xml("");
			case "QuestionXml":
				Step reviewed = data.step(u, r.get("StudyResultCode"));
				return paper(r.get("iPCode"), r, reviewed == null ? null : reviewed.saved(), false);
			case "SemeQuestionXml":
				return study == null ? null : paper(study.steps.get(0).content, r, null, false);
			case "WrongXml":
			case "DoneReview": {
				Step st = data.step(u, r.get("StudyResultCode"));
				return st == null ? null : paper(st.content, r, st.saved(), name.equals("WrongXml"));
			}
			case "Result":
			case "SemeSave": {
				Step st = data.step(u, name.equals("Result") ? r.get("iECode") : r.get("iPCode"));
				if (st == null)
					return "iResult=0";
				data.save(st.resultCode, r.get("iStatus"), r.get("AnswerData"), false);
				return "iResult=1";
			}
			case "WrongSave": {
				Step st = data.step(u, r.get("iECode"));
				if (st == null)
					return "{\"iResult\":0}";
				data.save(st.resultCode, null, r.get("AnswerData"), true);
				return "{\"iResult\":1}";
			}
			case "RecordUpload": {
				Req param = new Req();
				form(param, r.get("param"));
				Step st = neatStep(u, study, param.get("paperNo"), 12);
				if (st == null)
					return "Result=0";
				data.save(st.resultCode, null, null, true).uploads.putAll(r.files);
				return "Result=1";
			}
			case "FinalSave": {
				Step st = neatStep(u, study, r.get("paperNo"), tStep.endsWith("Writing") ? 13 : 12);
				if (st == null)
					return "Result=0";
				Saved s = data.save(st.resultCode, "1", null, true);
				s.scores = r.get("Scores");
				s.userAnswer = r.get("userAnswer");
				return "Result=1";
			}
			case "NextNeatCheck": {
				boolean next = false;
				if (study != null)
					for (Step st : study.steps)
						next |= st.kind == (tStep.endsWith("Writing") ? 13 : 12) && !st.done();
				return "<RESULT><REQUEST_STATUS>1</REQUEST_STATUS><hasNextQuestion>" + next + "</hasNextQuestion></RESULT>";
			}
			case "SemeReport":
				return semeReport(u, study, tStep, r);
			case "DoneResult": {
				Step st = data.step(u, r.get("eCode"));
				StringBuilder items = new StringBuilder();
				for (String[] row : st == null || st.saved() == null ? new ArrayList<String[]>() : rows(st))
					items.append(items.length() > 0 ? "," : "").append("{\"QUESTION_ORDER\":").append(js(row[0])).append(",\"IS_CORRECT\":").append(js(row[1]))
							.append(",\"CLASS1\":").append(js(row[2])).append(",\"SUBSTANCE\":").append(js(row[3])).append(",\"SOURCE\":").append(js(row[4])).append("}");
				return "{\"items\":[" + items + "]}";
			}
		}
		return null;
	}

	private String login(Req r) {
		for (User u : data.users)
			if (u.id.equals(r.get("UserID")) && u.passwordHash().equalsIgnoreCase(r.get("UserPW")))
				return "{\"out2\":\"1\",\"out1\":[" + loginRow(u) + "]}";
		return "{\"out2\":\"-1\",\"out1\":[]}";
	}

	private static String loginRow(User u) {
		return "{\"customer_no\":" + js(u.customerNo) + ",\"agency_no\":" + js(u.agencyNo) + ",\"MCode\":" + js(u.customerNo)
				+ ",\"ForestCode\":" + js(u.agencyNo) + ",\"user_id\":" + js(u.id) + ",\"user_name\":" + js(u.name) + "}";
	}

	// ---------------------------------------------------------------------------------------------
	// 학습 목록, 브릿지, 시험 정보

	private String examList(User u, String listType) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String end = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
		StringBuilder rows = new StringBuilder();
		for (Study s : data.studies) {
			if (s.user != u || !s.listType.equals(listType))
				continue;
			boolean talk = false, writing = false, wrong = false;
			for (Step st : s.steps) {
				talk |= st.kind == 12;
				writing |= st.kind == 13;
				if (st.kind == 1 && st.saved() != null)
					for (String[] a : st.saved().answers.values())
						wrong |= "0".equals(a[0]);
			}
			String progress = s.name + " " + s.unit;
			rows.append("<examList_1>").append(el("Study_Code", s.code)).append(el("PCode", s.pcode)).append(el("ItemCode", s.pcode))
					.append(el("Kwon", s.kwon)).append(el("ShortName", s.unit)).append(el("CourseName", s.course)).append(el("StudyName", s.series))
					.append(el("Study_Status", s.done() ? "1" : "0")).append(el("Study_Type", s.listType)).append(el("IsGame", "0"))
					.append(el("StudyUnitCode", s.code)).append(el("StudyPlanYMD", today)).append(el("Curriculum", "0")).append(el("IsCoreCheck", "0"))
					.append(el("RestudyCnt", "0")).append(el("Progress_Name_CHG", progress)).append(el("Study_Name", s.name))
					.append(el("Series_Name", s.series)).append(el("Study_Unit", s.unit)).append(el("IsToday", "1"))
					.append(el("IsBookTest", "T".equals(s.listType) ? "1" : "0")).append(el("LeftDay", "7")).append(el("Progress_Name", progress))
					.append(el("IsRevaluation", wrong ? "1" : "0")).append(el("IsTalk", talk ? "1" : "0")).append(el("IsWriting", writing ? "1" : "0"))
					.append(el("EndDate", end)).append(el("Study_Kind", "" + s.steps.get(0).kind)).append(el("SchoolTerm", "1"))
					.append(el("StudyDT", today)).append("</examList_1>");
		}
		return xml("<examList>" + rows + "</examList>");
	}

	private static String tStep(int kind) {
		return kind == 1 ? "eval_studyunit" : kind == 9 ? "eval_series" : kind == 2 ? "eval_kwon" : kind == 3 ? "semester" : "neatChannel";
	}

	/**
	 * One row per step, but consecutive speaking (12) or writing (13) steps make one row, as the app takes a part of several
	 * items: done when all are, with the codes of its first unfinished step (else its first) and a count of its items.
	 */
	private String bridge(Study s) throws Exception {
		String next = "result";
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < s.steps.size(); ) {
			Step first = s.steps.get(i);
			int end = i + 1;
			while (first.isItem() && end < s.steps.size() && s.steps.get(end).kind == first.kind)
				end++;
			List<Step> part = s.steps.subList(i, end);
			i = end;
			Step st = part.stream().filter(x -> !x.done()).findFirst().orElse(first);
			if (!st.done() && next.equals("result"))
				next = tStep(st.kind);
			rows.append("<bridgeInfoList_1>").append(el("Study_Kind", "" + st.kind)).append(el("IS_OPTION", "0")).append(el("SKILL_STATUS", st.done() ? "1" : "0"))
					.append(el("Study_Status", st.done() ? "1" : "0")).append(el("Study_Result_Code", st.resultCode))
					.append(el("Question_Cnt", "" + (first.isItem() ? part.size() : questionCount(first)))).append(el("Study_Time", "20")).append(el("Study_Code", st.content))
					.append(el("Study_Order", "" + st.order)).append(el("SKILL_KIND", st.kind == 12 ? "3" : st.kind == 13 ? "4" : "1"))
					.append("</bridgeInfoList_1>");
		}
		return xml(el("Progress_name", enc(s.name + " " + s.unit)) + el("ISBEASON", "1") + el("tStepNext", next) + "<bridgeInfoList>" + rows + "</bridgeInfoList>");
	}

	private Object todays(User u, Study study, String tStep, Req r) throws Exception {
		switch (tStep) {
			case "eval_studyunit":
			case "eval_series":
			case "eval_kwon":
			case "eval_kwon_result":
			case "eval_series_result": {
				int kind = tStep.startsWith("eval_studyunit") ? 1 : tStep.startsWith("eval_series") ? 9 : 2;
				Step st = data.step(u, r.get("Bridge_Result_Code"));
				if (st == null || st.kind != kind || tStep.endsWith("_result"))
					st = stepOfKind(study, kind, tStep.endsWith("_result"));
				return st == null ? status0(tStep) : exam(st);
			}
			case "neatChannel":
				return study == null ? status0(tStep) : xml("");
			case "neatSpeakingXml":
			case "neatWritingXml": {
				Step st = stepOfKind(study, tStep.equals("neatWritingXml") ? 13 : 12, false);
				return st == null ? null : item(st.content, r, null);
			}
			case "neatReview": {
				Step st = data.step(u, r.get("studyResultCode"));
				Saved sv = st == null ? null : st.saved();
				// 말하기: the answer is the first recording it uploaded, at its address here
				return item(r.get("studyCode"), r, sv == null ? null : sv.uploads.isEmpty() ? sv.userAnswer
						: "http://" + r.host + "/upload/" + st.resultCode + "/" + sv.uploads.keySet().iterator().next());
			}
			case "result":
				return study == null ? status0(tStep) : result(study);
			case "report": {
				Step st = data.step(u, r.get("iRECode").isEmpty() ? r.get("iECode") : r.get("iRECode"));
				if (st == null || st.saved() == null)
					return status0(tStep);
				StringBuilder list = new StringBuilder();
				int right = 0;
				List<String[]> rows = rows(st);
				for (String[] row : rows) {
					right += "1".equals(row[1]) ? 1 : 0;
					list.append("<LIST_1>").append(wrongRow(row)).append("</LIST_1>");
				}
				return xml(el("TotalCount", "" + rows.size()) + el("AnswerCount", "" + right) + "<LIST>" + list + "</LIST>");
			}
		}
		return null;
	}

	/** The first step of that kind in the study that is unfinished (saved: that has a result), else the first of that kind. */
	private static Step stepOfKind(Study study, int kind, boolean saved) {
		Step found = null;
		if (study != null)
			for (Step st : study.steps)
				if (st.kind == kind && (found == null || (saved ? found.saved() == null && st.saved() != null : found.done() && !st.done())))
					found = st;
		return found;
	}

	/** The speaking (12) or writing (13) step of the item paperNo (an unfinished one first), else the study's first unfinished of that kind. */
	private Step neatStep(User u, Study study, String paperNo, int kind) {
		Step found = null;
		for (Study s : data.studies)
			if (s.user == u && (study == null || s == study))
				for (Step x : s.steps)
					if (x.kind == kind && x.content.equals(paperNo) && (found == null || found.done() && !x.done()))
						found = x;
		return found != null ? found : stepOfKind(study, kind, false);
	}

	private String exam(Step st) throws Exception {
		Study s = st.study;
		return xml(el("Eval_Kind", "" + st.kind) + el("SkinSet", "301") + el("Template", "301") + el("Prefix", "00") + el("TemplateType", "g")
				+ el("Mode", "normal") + el("StudyName", s.name) + el("iPCode", st.content) + el("iECode", st.resultCode) + el("IsToday", "1")
				+ el("Kwon", s.kwon) + el("IsRevaluation", "0") + el("COMPLETE", st.done() ? "1" : "0") + el("StudyUnit", s.unit)
				+ el("Curriculum", "0") + el("iP_Code", st.content) + el("IsLast", st.order == s.steps.size() ? "Y" : "N") + el("tStep", tStep(st.kind))
				+ el("RestudyCnt", "0") + el("iRet", "0") + el("StudyTime", "20") + el("QuestionCnt", "" + questionCount(st)));
	}

	// ---------------------------------------------------------------------------------------------
	// 결과

	/** Per answered question order of a saved step: {order, right "1"/"0", Class1, Substance, Source} of the question it is an item of. */
	private List<String[]> rows(Step st) throws Exception {
		List<String[]> rows = new ArrayList<>();
		NodeList qs = st.isItem() ? null : doc(data.text("papers/" + st.content + ".xml")).getElementsByTagName("Question");
		for (Map.Entry<Integer, String[]> a : st.saved().answers.entrySet()) {
			Element q = null;
			for (int i = 0; qs != null && i < qs.getLength(); i++) {
				int order = Integer.parseInt(((Element) qs.item(i)).getAttribute("Qorder"));
				if (order <= a.getKey() && a.getKey() < order + items((Element) qs.item(i)))
					q = (Element) qs.item(i);
			}
			rows.add(new String[]{"" + a.getKey(), a.getValue()[0], q == null ? "-" : q.getAttribute("Class1"),
					q == null ? "-" : q.getAttribute("Substance"), q == null ? "-" : q.getAttribute("Source")});
		}
		return rows;
	}

	private static String wrongRow(String[] row) {
		return el("Is_Correct", row[1]) + el("Class1", row[2]) + el("Substance", row[3]) + el("Question_Order", row[0]) + el("Source", row[4]);
	}

	private String result(Study s) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		StringBuilder list = new StringBuilder(), wrong = new StringBuilder(), self = new StringBuilder();
		for (Step st : s.steps) {
			Saved sv = st.saved();
			if (sv == null)
				continue;
			list.append("<RESULT_LIST_1>").append(el("STUDY_CONTENT", "1:" + questionCount(st))).append(el("STUDY_KIND", "" + st.kind))
					.append(el("STUDY_CODE", st.content)).append(el("PCODE", s.pcode)).append(el("KWON", s.kwon)).append(el("IS_DESIGN", "0"))
					.append(el("SKILL_KIND", st.kind == 12 ? "3" : st.kind == 13 ? "4" : "1")).append(el("STUDY_ORDER", "" + st.order))
					.append(el("EVAL_STATUS", sv.status)).append(el("STUDY_NAME", s.name)).append(el("STUDY_UNIT", s.unit))
					.append(el("STUDY_RESULT_CODE", st.resultCode)).append(el("STUDY_DT", today)).append("</RESULT_LIST_1>");
			if (st.kind == 1)
				for (String[] row : rows(st))
					wrong.append("<RESULT_WRONG_LIST_1>").append(wrongRow(row)).append("</RESULT_WRONG_LIST_1>");
			if (st.isItem() && !sv.scores.isEmpty()) {
				self.append("<SELF_CHECK_LIST_1>").append(el("I_NEAT_RESULT_NO", st.resultCode)).append(el("QUESTION_ORDER", "1")).append(el("O_RESULT", "0"));
				String[] scores = sv.scores.split(",");
				Matcher m = Pattern.compile("\"EVAL_TEXT\":\"([^\"]*)\",\"SELF_DIAGNOSE_NO\":\"(\\d+)\"").matcher(data.text("items/" + st.content + ".json"));
				for (int i = 0; m.find() && i < scores.length; i++)
					self.append("<LIST_1>").append(el("EVAL_TEXT", m.group(1))).append(el("SELF_DIAGNOSE_RESULT", scores[i].trim()))
							.append(el("SELF_DIAGNOSE_NO", m.group(2))).append(el("OBJECT_ORDER", "" + (i + 1))).append("</LIST_1>");
				self.append("</SELF_CHECK_LIST_1>");
			}
		}
		return xml("<RESULT_LIST>" + list + "</RESULT_LIST><RESULT_WRONG_LIST>" + wrong + "</RESULT_WRONG_LIST><SELF_CHECK_LIST>" + self + "</SELF_CHECK_LIST>");
	}

	private String semeReport(User u, Study study, String tStep, Req r) throws Exception {
		if (tStep.equals("start_semester")) {
			if (study == null || study.steps.isEmpty())
				return status0(tStep);
			Step st = study.steps.get(0);
			return xml(el("iRECode", st.resultCode) + el("iP_Code", st.content) + el("StudyName", study.name) + el("iPCode", study.code));
		}
		Step st = data.step(u, r.get("iRECode"));
		if (st == null || st.saved() == null)
			return status0(tStep);
		List<String[]> rows = rows(st);
		if (tStep.equals("result_question")) {
			StringBuilder list = new StringBuilder();
			for (String[] row : rows)
				list.append("<resultList_1>").append(el("QUESTION_ORDER", row[0])).append(el("IS_CORRECT", row[1])).append("</resultList_1>");
			return xml("<resultList>" + list + "</resultList>");
		}
		if (!tStep.equals("result_basic"))
			return xml("");
		// 영역별 점수와, 같은 시험지를 저장한 모든 학생의 평균
		Map<String, int[]> mine = new LinkedHashMap<>(), all = new LinkedHashMap<>();
		for (Study s : data.studies)
			for (Step x : s.steps)
				if (x.kind == st.kind && x.content.equals(st.content) && x.saved() != null)
					for (String[] row : rows(x))
						for (Map<String, int[]> m : x == st ? List.of(mine, all) : List.of(all)) {
							int[] c = m.computeIfAbsent(row[2], k -> new int[2]);
							c[0] += "1".equals(row[1]) ? 1 : 0;
							c[1]++;
						}
		StringBuilder cats = new StringBuilder();
		int right = 0, allRight = 0, allCount = 0;
		for (Map.Entry<String, int[]> c : mine.entrySet()) {
			int[] a = all.get(c.getKey());
			right += c.getValue()[0];
			cats.append("<RESULTMAP2_1>").append(el("MY_SCORE_RATIO", "" + c.getValue()[0] * 100 / c.getValue()[1]))
					.append(el("AVERAGE_SCORE_RATIO", "" + a[0] * 100 / a[1])).append(el("CATEGORY_NAME", c.getKey()))
					.append(el("CATEGORY_CORRECT_COUNT", "" + c.getValue()[0])).append(el("CATEGORY_QUESTION_COUNT", "" + c.getValue()[1]))
					.append("</RESULTMAP2_1>");
		}
		for (int[] a : all.values()) {
			allRight += a[0];
			allCount += a[1];
		}
		return xml(el("SCORE_RATIO", "" + right * 100 / Math.max(1, rows.size())) + el("QUESTION_CNT", "" + rows.size())
				+ el("CORRECT_CNT", "" + right) + el("AVG_SCORE_RATIO", "" + allRight * 100 / Math.max(1, allCount)) + "<RESULTMAP2>" + cats + "</RESULTMAP2>");
	}

	// ---------------------------------------------------------------------------------------------
	// 시험지, 문항, 파일

	private static final String[] PAPER_DEFAULTS = {"Course", "", "Curriculum", "0", "EstCount", "1", "EstKind", "1", "FontName_Jimun", "ymmM",
			"FontName_Jisi", "ymmM", "FontName_Select", "ymmB", "FontSize_Jimun", "18", "FontSize_Jisi", "23", "FontSize_Select", "20", "Kwon", "1",
			"LimitTime", "1200", "SchoolTerm", "0", "SkinUrl", "", "States", "1", "StudyName", "", "StudyUnit", ""};
	private static final String[] QUESTION_DEFAULTS = {"AnsRule", "1", "GroupCount", "1", "Height", "600", "IsAnswerSeq", "1", "IsBery", "0",
			"IsGroupQuestion", "0", "LimitTime", "60", "Status", "0", "UserAnswer", ""};
	private static final String[] OBJECT_DEFAULTS = {"AnswerIndex", "0", "FontName", "ymmM", "FontNumber", "0", "FontSize", "20", "GroupID", "0",
			"IsCommon", "0", "IsQOrderDisplay", "0", "LinkObjSeq", "0", "NumPos", "12", "NumType", "0", "PlayTime", "0", "SelNum", "0", "SndSrc", "",
			"Src", "", "Text", "", "UseType", "2", "ObjSeq", "0", "Visible", "1", "X", "10", "Y", "10", "W", "600", "H", "40", "ZOrder", "0",
			"Border", "0", "TextValue", "", "ResourceID", "0", "Rotate", "0", "DisplayType", "1"};

	/**
	 * A paper of the data, every attribute filled, files named by absolute address on the host asked;
	 * with a saved result its answers go into UserAnswer, and onlyWrong keeps the groups answered wrongly.
	 */
	private String paper(String code, Req r, Saved saved, boolean onlyWrong) throws Exception {
		String text = data.text("papers/" + code + ".xml");
		if (text == null)
			return null;
		Document d = doc(text);
		Element paper = d.getDocumentElement();
		fill(paper, PAPER_DEFAULTS);
		NodeList groups = paper.getElementsByTagName("QGroup");
		for (int g = groups.getLength() - 1; g >= 0; g--) {
			Element group = (Element) groups.item(g);
			boolean wrong = false;
			for (Node q = group.getFirstChild(); q != null; q = q.getNextSibling()) {
				if (!(q instanceof Element))
					continue;
				Element question = (Element) q;
				fill(question, QUESTION_DEFAULTS);
				// the answers of its items (orders Qorder … Qorder+GroupCount-1) joined with "||"; wrong when any item is
				int order = Integer.parseInt(question.getAttribute("Qorder"));
				List<String> answers = new ArrayList<>();
				boolean answered = false;
				for (int i = order; saved != null && i < order + items(question); i++) {
					String[] answer = saved.answers.get(i);
					answers.add(answer == null ? "" : answer[1]);
					answered |= answer != null;
					wrong |= answer != null && "0".equals(answer[0]);
				}
				if (answered)
					question.setAttribute("UserAnswer", String.join("||", answers));
				for (Node o = question.getFirstChild(); o != null; o = o.getNextSibling()) {
					if (o instanceof Element) {
						fill((Element) o, OBJECT_DEFAULTS);
						for (String attr : new String[]{"Src", "SndSrc"})
							((Element) o).setAttribute(attr, ((Element) o).getAttribute(attr).replaceAll("(^|;)/res/", "$1http://" + r.host + "/res/"));
					}
				}
			}
			if (onlyWrong && !wrong)
				paper.removeChild(group);
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(d), new StreamResult(out));
		return out.toString(StandardCharsets.UTF_8);
	}

	/** How many items (answers, question orders) a question has: its GroupCount, at least 1. */
	private static int items(Element question) {
		return question.getAttribute("GroupCount").isEmpty() ? 1 : Math.max(1, Integer.parseInt(question.getAttribute("GroupCount")));
	}

	private static void fill(Element e, String[] defaults) {
		for (int i = 0; i < defaults.length; i += 2)
			if (!e.hasAttribute(defaults[i]))
				e.setAttribute(defaults[i], defaults[i + 1]);
	}

	private static Document doc(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** A speaking or writing item of the data, files named by absolute address, with the given answer if any. */
	private String item(String no, Req r, String userAnswer) throws IOException {
		String text = data.text("items/" + no + ".json");
		if (text == null)
			return null;
		text = text.replace("\"resourcePath\":\"/res/", "\"resourcePath\":\"http://" + r.host + "/res/");
		return userAnswer == null ? text : text.replace("\"userAnswer\":\"\"", "\"userAnswer\":" + js(userAnswer));
	}

	/**
	 * 검수(verify) 페이지 (Globals.VERFIY_BASE_URL): an id field and a link per paper and per speaking/writing item that the
	 * studies name, with the first step's kind, calling VerifyActivity's JSInterface with what the verify requests above answer.
	 */
	private String verifyPage() {
		StringBuilder links = new StringBuilder();
		Set<String> seen = new java.util.HashSet<>();
		String damn = "" + System.currentTimeMillis() / 1000;
		for (Study s : data.studies)
			for (Step st : s.steps) {
				if (!seen.add(st.content))
					continue;
				String progress = s.name + " " + s.unit;
				String call = st.isItem()
						? "getVerifyNeat('TodaysBefly','" + (st.kind == 13 ? "neatWritingXml" : "neatSpeakingXml") + "','" + st.content + "','" + (st.kind == 13 ? "2" : "1") + "','" + progress.replace("'", "\\'") + "')"
						: "getVerifyXml('QuestionXml','" + st.content + "','" + st.kind + "','" + st.resultCode + "','" + damn + "')";
				links.append("<li><a href=\"javascript:JSInterface.").append(call.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\">")
						.append(st.content + " (" + st.kind + ") " + progress.replace("&", "&amp;").replace("<", "&lt;")).append("</a></li>");
			}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" /><title>검수</title></head><body>"
				+ "<p>ID <input type=\"text\" name=\"id\" /></p><ul>" + links + "</ul></body></html>";
	}

	private int questionCount(Step st) throws IOException {
		String text = data.text((st.isItem() ? "items/" : "papers/") + st.content + (st.isItem() ? ".json" : ".xml"));
		return st.isItem() || text == null ? 1 : text.split("<Question ").length - 1;
	}

	/** /res/CODE/NAME: a file that paper or item CODE names; JPEG a plain solid picture, MP3 a short silence. */
	private byte[] resource(String path) throws IOException {
		String[] p = path.split("/");
		if (p.length != 4)
			return null;
		String owner = data.text("papers/" + p[2] + ".xml");
		if (owner == null)
			owner = data.text("items/" + p[2] + ".json");
		if (owner == null || !owner.contains(path))
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (path.endsWith(".jpg")) {
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			int colour = 0x4080C0 ^ (path.hashCode() & 0x3F3F3F);
			for (int y = 0; y < 120; y++)
				for (int x = 0; x < 160; x++)
					img.setRGB(x, y, colour);
			ImageIO.write(img, "jpg", out);
		} else if (path.endsWith(".mp3")) {
			// MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, all-zero side info: silence (0.5 s)
			for (int f = 0; f < 20; f++) {
				out.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0});
				out.write(new byte[413]);
			}
		} else {
			return null;
		}
		return out.toByteArray();
	}

	/** The update the version checks name: a small package file. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(appVersion.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------------------------------------
	// XML / JSON

	/** The reply envelope: status 1 in its own HEADER element (some parsers lose the element after it). */
	private static String xml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESULT><HEADER><REQUEST_STATUS>1</REQUEST_STATUS></HEADER>" + body + "</RESULT>";
	}

	private static String status0(String what) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESULT><HEADER><REQUEST_STATUS>0</REQUEST_STATUS></HEADER>" + el("MESSAGE", what) + "</RESULT>";
	}

	/** A value element; empty values are left out (the app's parsers fail on them). */
	private static String el(String name, String value) {
		if (value == null || value.isEmpty())
			return "";
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String js(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "") + "\"";
	}
}
