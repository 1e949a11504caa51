// Stand-in for the school's backend data (users, studies, papers, items, saved results, the device's centre): read from
// the plain files of stubs/server/data; what the app saves is kept in memory while the server runs.
package schoolserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolData {
	/** One student: users.txt. */
	public static class User {
		public String id, password, customerNo, agencyNo, teacherNo, forestCode, centerPw, name;

		/** The password as the app sends it: SHA-256, upper-case hex (utils/SHA256). */
		public String passwordHash() {
			try {
				StringBuilder sb = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
					sb.append(String.format("%02X", b));
				return sb.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** One study of a user: studies.txt. */
	public static class Study {
		public User user;
		public String listType, code, pcode, kwon, series, name, unit, course;
		public List<Step> steps = new ArrayList<>();

		public boolean done() {
			for (Step s : steps)
				if (!s.done())
					return false;
			return true;
		}
	}

	/** One step of a study (a bridge): its kind, its paper or item, its result code. */
	public class Step {
		public Study study;
		public int kind, order;
		public String content, resultCode;

		public Saved saved() {
			return saves.get(resultCode);
		}

		public boolean done() {
			return saved() != null && "1".equals(saved().status);
		}

		public boolean isItem() {
			return kind == 12 || kind == 13;
		}
	}

	/** What the app saved for a step: answers by question order {right "1"/"0", answer}, self-check, uploaded files by name. */
	public static class Saved {
		public String status = "0";
		public Map<Integer, String[]> answers = new LinkedHashMap<>();
		public String scores = "", userAnswer = "";
		public Map<String, byte[]> uploads = new LinkedHashMap<>();
	}

	public final Path dir;
	public final List<User> users = new ArrayList<>();
	public final List<Study> studies = new ArrayList<>();
	public final Map<String, Saved> saves = new LinkedHashMap<>();
	/** The dedicated device's centre: device.txt, agency_no|teacher_no. */
	public final String[] device;

	public SchoolData(Path dir) throws IOException {
		this.dir = dir;
		for (String[] f : rows("users.txt")) {
			User u = new User();
			u.id = f[0]; u.password = f[1]; u.customerNo = f[2]; u.agencyNo = f[3]; u.teacherNo = f[4];
			u.forestCode = f[5]; u.centerPw = f[6]; u.name = f[7];
			users.add(u);
		}
		for (String[] f : rows("studies.txt")) {
			Study s = new Study();
			s.user = user(f[0]);
			s.listType = f[1]; s.code = f[2]; s.pcode = f[3]; s.kwon = f[4]; s.series = f[5]; s.name = f[6]; s.unit = f[7]; s.course = f[8];
			for (String st : f[9].trim().split("\\s+")) {
				String[] p = st.split(":");
				Step step = new Step();
				step.study = s; step.kind = Integer.parseInt(p[0]); step.content = p[1]; step.resultCode = p[2];
				step.order = s.steps.size() + 1;
				s.steps.add(step);
			}
			studies.add(s);
		}
		for (String[] f : rows("saves.txt"))
			save(f[0], f[1], f[2], false);
		device = rows("device.txt").get(0);
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\\|"));
		}
		return rows;
	}

	public String text(String path) throws IOException {
		Path p = dir.resolve(path);
		return Files.isRegularFile(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
	}

	/** By customer number, else by id. */
	public User user(String customerNoOrId) {
		for (User u : users)
			if (u.customerNo.equals(customerNoOrId) || u.id.equals(customerNoOrId))
				return u;
		return null;
	}

	public Study study(User u, String code) {
		for (Study s : studies)
			if (s.user == u && s.code.equals(code))
				return s;
		return null;
	}

	/** A step by its result code; a study code (or PCode) stands for that study's first step. */
	public Step step(User u, String code) {
		for (Study s : studies) {
			if (s.user != u)
				continue;
			for (Step st : s.steps)
				if (st.resultCode.equals(code))
					return st;
			if (s.code.equals(code) || s.pcode.equals(code))
				return s.steps.get(0);
		}
		return null;
	}

	/**
	 * Keeps a result. answerData is the app's AnswerData: "_qst_" qOrder "_" right "_" answer per question
	 * (semester: qOrder_QCode_WithTime_right_answer). A retry (merge) only replaces the questions it names.
	 */
	public synchronized Saved save(String resultCode, String status, String answerData, boolean merge) {
		Saved s = saves.get(resultCode);
		if (s == null || !merge) {
			Saved old = s;
			s = new Saved();
			if (old != null) {
				s.scores = old.scores; s.userAnswer = old.userAnswer; s.uploads = old.uploads;
			}
			saves.put(resultCode, s);
		}
		if (status != null && (!merge || "1".equals(status)))
			s.status = status;
		if (answerData != null) {
			for (String part : answerData.split("_qst_")) {
				String[] a = part.split("_", -1);
				if (a.length >= 3 && a[0].matches("\\d+")) {
					boolean seme = a.length >= 5 && a[1].matches("\\d{7}");
					s.answers.put(Integer.parseInt(a[0]), seme ? new String[]{a[3], String.join("_", List.of(a).subList(4, a.length))}
							: new String[]{a[1], String.join("_", List.of(a).subList(2, a.length))});
				}
			}
		}
		return s;
	}
}
