// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.utils;
import android.os.Handler;
public class CustomMp3Recorder {
	public CustomMp3Recorder(Handler h, int rate) {}
	public void setFilePath(String p) {}
	public void start() {}
	public void stop() {}
	public boolean isRecording() { return false; }
}
