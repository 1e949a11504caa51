package com.zalravan.fourskillbefly.http;

import android.content.Context;

import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 말하기/쓰기 문항(Neat) 다운로드: like DownloadAsync, for the files its question objects name in
 * resourcePath; the item is written as JSON (Neat.toString) under its paper file name.
 */
public class DownloadNeatAsync extends DownloadAsync {

	public DownloadNeatAsync(Context context, IDownloadResult result, boolean withoutCheck) {
		super(context, result, withoutCheck);
	}

	/**
	 * getQuestionList is read twice, so it must return the same objects both times or the local
	 * paths are lost.
	 */
	@Override
	protected String download() throws IOException {
		Neat neat = mHttpRequest.mNeat;
		List<String> refs = new ArrayList<String>();
		for (Neat.QuestionObject o : neat.getQuestionList())
			addRefs(refs, o.getResourcePath());
		Map<String, String> local = fetch(refs);
		for (Neat.QuestionObject o : neat.getQuestionList())
			o.setResourcePath(localRefs(local, o.getResourcePath()));
		// Unlike DownloadAsync, nothing is assembled here; Neat.toString is the whole file.
		return Utility.StringToFile(neat.toString(), mHttpRequest.mTarget + "/" + neat.getPaperFilename()) ? neat.getPaperFilename() : null;
	}
}
