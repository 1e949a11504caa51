/*
 * Exercises the recorder through the JavaScript interface without the speaking screen.
 * newInterface swaps in a handler on the main looper that collects the recorder's status codes,
 * and waitFor pumps that looper until a given code arrives. The tests feed a tone and measure the
 * MP3 by walking its frame headers, block the file path, advance the clock to the recording limit,
 * and scan compiled class bytes for javax.sound.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.zalravan.fourskillbefly.model.Neat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A speaking answer recorded through the page's recodingStart/recodingStop (JavascriptInterface → CustomMp3Recorder). */
@RunWith(RobolectricTestRunner.class)
public class SpeakingRecordTest {
	private static final int TONE_BYTES = 44100 * 2; // 1 s of 16-bit mono at RECORD_SAMPLE_RATE

	private final List<Integer> codes = new ArrayList<>();
	private WebView web;
	/**
	 * Written by the recorder's reading thread and polled by the test thread, hence volatile.
	 */
	private volatile int given = 0;

	@Test
	public void recordedAnswerIsAnMp3InRecordedDir() throws Exception {
		// The microphone gives one second of a 440 Hz tone, then nothing.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
				if (given >= TONE_BYTES) {
					try { Thread.sleep(5); } catch (InterruptedException e) { }
					return 0;
				}
				// The read is capped at the tone's remaining bytes and rounded down to even, so
				// only whole 16-bit samples are written.
				size = Math.min(size, TONE_BYTES - given) & ~1;
				for (int i = 0; i < size; i += 2) {
					// (given + i) / 2 is the sample index. The 440 Hz sine at 44100 samples per
					// second, amplitude 8000, is stored low byte first as 16-bit little-endian
					// PCM.
					short s = (short) (8000 * Math.sin((given + i) / 2 * 2 * Math.PI * 440 / 44100));
					buf[off + i] = (byte) s;
					buf[off + i + 1] = (byte) (s >> 8);
				}
				given += size;
				return size;
			}
		});
		JavascriptInterface js = newInterface();

		js.recodingStart("q1.mp3");
		waitFor(Global.MSG_REC_START);
		while (given < TONE_BYTES)
			Thread.sleep(10);
		js.recodingStop();
		waitFor(Global.MSG_REC_END);

		assertEquals(Arrays.asList(Global.MSG_REC_START, Global.MSG_REC_END), codes);
		double seconds = mp3Seconds(Files.readAllBytes(new File(Global.RECORDED_DIR, "q1.mp3").toPath()));
		assertTrue("mp3 length " + seconds, seconds >= 1.0 && seconds < 1.2);
	}

	@Test
	public void pathThatCantBeWrittenGivesCreateFileError() throws Exception {
		// A directory already at the target path keeps the recorder from creating its file.
		assertTrue(new File(Global.RECORDED_DIR, "taken.mp3").mkdirs());
		JavascriptInterface js = newInterface();

		js.recodingStart("taken.mp3");
		waitFor(Global.MSG_REC_ERROR_CREATE_FILE);

		assertFalse(codes.contains(Global.MSG_REC_START));
	}

	/** When the 300 s recording time is up the page is told to stop its recording. */
	@Test
	public void thePageIsToldWhenTheRecordingTimeIsUp() throws Exception {
		JavascriptInterface js = newInterface();
		js.recodingStart("q2.mp3");
		waitFor(Global.MSG_REC_START);
		// Advancing the main looper's clock by 300 s runs the time-up callback without waiting in
		// real time.
		ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
		assertEquals("javascript:forceRecordStop()", shadowOf(web).getLastLoadedUrl());
		js.recodingStop();
		waitFor(Global.MSG_REC_END);
	}

	@Test
	public void recorderNeedsNoJavaxSound() throws Exception {
		// Android's runtime has no javax.sound: neither the recorder nor a jump3r class it names may use it.
		String all = classText("com/zalravan/fourskillbefly/utils/CustomMp3Recorder");
		Matcher m = Pattern.compile("de/sciss/jump3r/[\\w/$]+").matcher(all);
		// The matcher scans only the recorder's own text, so names inside the appended jump3r
		// classes are not followed further.
		while (m.find())
			all += classText(m.group());
		assertFalse(all.contains("javax/sound"));
	}

	private String classText(String name) throws Exception {
		// ISO-8859-1 maps every byte to one character, so class names in the constant pool can be
		// searched as text.
		return new String(getClass().getClassLoader().getResourceAsStream(name + ".class").readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	/** Builds the interface as the speaking screen does, with a handler that keeps the recorder's codes. */
	private JavascriptInterface newInterface() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		web = new WebView(act);
		JavascriptInterface js = new JavascriptInterface(act, web, new Neat());
		// The handler field is replaced by reflection, so recorder messages land on the main
		// looper and only their arg1 codes are kept.
		Field f = JavascriptInterface.class.getDeclaredField("mRecordHandler");
		f.setAccessible(true);
		f.set(js, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Global.MSG_WHAT_RECORDER)
					codes.add(msg.arg1);
			}
		});
		return js;
	}

	private void waitFor(int code) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!codes.contains(code)) {
			assertTrue("no " + code + " in " + codes, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Walks the MPEG audio layer III frames (sync word 0xFFE) to the end of the file and returns their length. */
	private static double mp3Seconds(byte[] b) {
		int[] kbps1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
		int[] kbps2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
		int[][] rates = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};
		int pos = 0, samples = 0, rate = 0;
		while (pos < b.length) {
			int h = ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
			assertEquals("frame sync at " + pos, 0x7ff, h >>> 21);
			assertEquals("layer III", 1, (h >>> 17) & 3);
			int version = (h >>> 19) & 3;
			boolean mpeg1 = version == 3;
			rate = rates[version][(h >>> 10) & 3];
			// Frame length in bytes is 144000 × kbps / rate for MPEG-1 and 72000 × kbps / rate
			// otherwise, plus one padding byte. For example, 128 kbps at 44100 Hz gives 417 bytes,
			// or 418 when padded.
			pos += (mpeg1 ? 144000 : 72000) * (mpeg1 ? kbps1 : kbps2)[(h >>> 12) & 15] / rate + ((h >>> 9) & 1);
			// A layer III frame holds 1152 samples in MPEG-1 and 576 in MPEG-2 and 2.5.
			samples += mpeg1 ? 1152 : 576;
		}
		// Frames must end exactly at the end of the file, with no trailing bytes or tag after the
		// last frame.
		assertEquals(b.length, pos);
		assertTrue("no frames", samples > 0);
		return samples / (double) rate;
	}
}
