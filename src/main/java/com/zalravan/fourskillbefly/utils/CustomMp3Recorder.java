package com.zalravan.fourskillbefly.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import com.zalravan.fourskillbefly.Global;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 마이크 녹음을 MP3 파일로 저장한다. start가 녹음 스레드를 띄우고, 스레드는 AudioRecord(MIC)에서
 * 16bit mono PCM을 읽어 jump3r(LAME) 인코더로 MP3를 만들어 파일에 쓴다. stop이 불리면 남은 프레임을
 * 쓰고 파일을 닫는다.
 * 진행은 handler로 알린다: what = Global.MSG_WHAT_RECORDER, arg1 = MSG_REC_START / MSG_REC_END,
 * 실패하면 MSG_REC_ERROR_* 하나를 보내고 녹음을 끝낸다(MSG_REC_END는 보내지 않는다).
 */
public class CustomMp3Recorder {
	private static final String TAG = "CustomMp3Recorder";

	/** MP3 bit rate (kbps). 말하기 답안이라 mono 32kbps면 충분하다. */
	private static final int MP3_BITRATE = 32;

	private final Handler mHandler;
	private final int mSampleRate;
	private String mFilePath;
	/**
	 * volatile, because stop writes this on the caller's thread while the recording loop reads it
	 * on its own thread.
	 */
	private volatile boolean mIsRecording = false;

	public CustomMp3Recorder(Handler handler, int sampleRate) {
		mHandler = handler;
		mSampleRate = sampleRate;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	/**
	 * 녹음 스레드를 시작한다. 이미 녹음 중이면 아무것도 하지 않는다.
	 * isRecording은 여기서 바로 true가 되므로, 곧이어 불린 stop도 녹음을 멈춘다.
	 */
	public void start() {
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;

		// AudioRecord.read blocks, so recording runs on its own thread and never on the caller's.
		new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				record();
				// This is cleared after record returns, including after an error, so isRecording
				// turns false once the file is closed and the message is sent.
				mIsRecording = false;
			}
		}.start();
	}

	public void stop() {
		mIsRecording = false;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	private void record() {
		final int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code when the device can't record at this
		// rate.
		if (minBufferSize < 0) {
			sendMessage(Global.MSG_REC_ERROR_GET_MIN_BUFFERSIZE);
			return;
		}

		FileOutputStream output;
		try {
			output = new FileOutputStream(new File(mFilePath));
		} catch (FileNotFoundException e) {
			DebugSet.e(TAG, "create file failed : " + mFilePath);
			sendMessage(Global.MSG_REC_ERROR_CREATE_FILE);
			return;
		}

		Lame lame = new Lame();
		LameGlobalFlags flags = initLame(lame, mSampleRate);
		// The buffer holds at most 32768 bytes, rounded down to even so it only holds whole 16-bit
		// samples. For example, 3531 gives 3530 bytes and 1765 samples.
		byte[] pcmBuffer = new byte[Math.min(minBufferSize, 32768) & ~1];
		int[] samples = new int[pcmBuffer.length / 2];
		// For example, 1765 samples gives 1765*5/4 = 2206, plus 7200, for 9406 bytes.
		byte[] mp3Buffer = new byte[samples.length * 5 / 4 + 7200];	// LAME 이 권하는 크기

		AudioRecord audioRecord = null;
		int error = 0;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
			audioRecord.startRecording();
			// startRecording can fail without throwing, for example when the mic is busy; only the
			// state shows it.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				error = Global.MSG_REC_ERROR_REC_START;
			}
		} catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
			DebugSet.e(TAG, "record start failed : " + e);
			error = Global.MSG_REC_ERROR_REC_START;
		}

		// After a start failure no MSG_REC_START is sent; only the error message goes out.
		if (error == 0) {
			sendMessage(Global.MSG_REC_START);

			while (mIsRecording) {
				int readSize = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
				// Negative values are AudioRecord error codes and end the recording.
				if (readSize < 0) {
					error = Global.MSG_REC_ERROR_AUDIO_RECORD;
					break;
				}
				if (readSize == 0) {
					// Reading nothing loops again, which also re-checks mIsRecording.
					continue;
				}

				int encResult;
				try {
					// little-endian signed 16bit, AudioRecord.read(byte[])가 주는 그대로; LAME 의 int 표본은 32bit 폭
					for (int i = 0; i < readSize / 2; i++) {
						// The byte's sign extension makes the high byte signed. For example,
						// 0xFF,0xFF gives -1, and <<16 gives 0xFFFF0000, the same level at full
						// int scale.
						samples[i] = (pcmBuffer[2 * i] & 0xff | pcmBuffer[2 * i + 1] << 8) << 16;
					}
					// With num_channels 1, the same array is passed for both channels.
					encResult = lame.lame_encode_buffer_int(flags, samples, samples, readSize / 2, mp3Buffer, 0, mp3Buffer.length);
				} catch (RuntimeException e) {
					encResult = -1;
				}
				if (encResult < 0) {
					error = Global.MSG_REC_ERROR_AUDIO_ENCODE;
					break;
				}

				try {
					// encResult can be 0 while LAME holds samples back, and writing 0 bytes does
					// nothing.
					output.write(mp3Buffer, 0, encResult);
				} catch (IOException e) {
					error = Global.MSG_REC_ERROR_WRITE_FILE;
					break;
				}
			}

			// 멈춘 뒤 인코더에 남은 프레임을 쓴다.
			if (error == 0) {
				int flushResult = lame.lame_encode_flush(flags, mp3Buffer, 0, mp3Buffer.length);
				if (flushResult > 0) {
					try {
						output.write(mp3Buffer, 0, flushResult);
					} catch (IOException e) {
						error = Global.MSG_REC_ERROR_WRITE_FILE;
					}
				}
			}
			// Reached only when startRecording succeeded.
			audioRecord.stop();
		}

		if (audioRecord != null) {
			audioRecord.release();
		}
		// Runs on every path after the file was opened, whether recording succeeded or not.
		lame.lame_close(flags);

		try {
			output.close();
		} catch (IOException e) {
			// The first error wins, so a close failure is reported only when nothing failed before
			// it.
			if (error == 0) {
				error = Global.MSG_REC_ERROR_CLOSE_FILE;
			}
		}

		if (error != 0) {
			DebugSet.e(TAG, "record failed : " + error);
			sendMessage(error);
		} else {
			sendMessage(Global.MSG_REC_END);
		}
	}

	/**
	 * jump3r 의 LAME 을 lowlevel.LameEncoder 가 하듯 묶되 javax.sound 없이(Android 에는 없다): mono, MP3_BITRATE CBR,
	 * 중간 품질(5). 디코더, ReplayGain, ID3 는 쓰지 않는다.
	 */
	private static LameGlobalFlags initLame(Lame lame, int sampleRate) {
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		Version ver = new Version();
		VBRTag vbr = new VBRTag();
		lame.setModules(null, bs, p, qupvt, qu, vbr, ver, null, null);
		bs.setModules(null, null, ver, vbr);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);

		LameGlobalFlags flags = lame.lame_init();
		flags.num_channels = 1;
		flags.in_samplerate = sampleRate;
		flags.mode = MPEGMode.MONO;
		flags.brate = MP3_BITRATE;
		flags.quality = 5;
		flags.write_id3tag_automatic = false;
		// The flags set above take effect only through this call, so any setting must be changed
		// before it.
		lame.lame_init_params(flags);
		return flags;
	}

	private void sendMessage(int code) {
		// arg1 carries the start, end or error code, and arg2 is always 0.
		mHandler.sendMessage(mHandler.obtainMessage(Global.MSG_WHAT_RECORDER, code, 0));
	}
}
