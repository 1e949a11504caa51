/*
 * Lists the paper files found in the assets folder "test_paper" and opens the one the user taps.
 * setupViews loads each asset into a Paper kept in mPapers, and the inner adapter reads that list
 * by position. A tap parses the same asset again with SAXHelper into _paper, then starts a
 * DownloadAsync that reports back through this activity's callbacks. On success a title is built
 * from _paper and ListeningActivity is started with the downloaded file's path; on error the
 * message is shown as a toast.
 */
package com.zalravan.fourskillbefly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.DownloadAsync;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IDownloadResult;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.parser.SAXHelper;
import com.zalravan.fourskillbefly.utils.DebugSet;

import java.io.InputStream;
import java.util.ArrayList;

public class PaperListActivity extends Activity implements IDownloadResult {
	
	ListView mList;
	ArrayList<Paper> mPapers = new ArrayList<Paper>();
	/**
	 * Full parsed paper for the latest tap; it is set before the download starts, and
	 * downloadOnSuccess reads it to build the title.
	 */
	Paper _paper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseCrashlytics.getInstance().log(getClass().getName());
		setContentView(R.layout.activity_paper_list);
		setupViews();	
	}
	
	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onStop() {

		super.onStop();

	}
	
	/**
	 * Parses the chosen asset through SAXHelper's static result and copies the list entry's
	 * filename onto it. The download goes to BEFLY_FULL_PATH plus the paper code. Any exception is
	 * only printed, so no download starts and the user sees nothing.
	 */
	private void downloadXMLResources(Paper paper) {
		try {
			SAXHelper.parsePaper(getResources().getAssets().open("test_paper/" + paper.getPaperFilename()));
			_paper = SAXHelper.getPaper();
			_paper.setPaperFilename(paper.getPaperFilename());
			HttpRequest http = new HttpRequest(this);
			http.setDownloadSource(_paper);
			http.setDownloadTarget(Global.BEFLY_FULL_PATH+_paper.getCode());			
			DownloadAsync da = new DownloadAsync(this, this, false);
			da.setHttpRequest(http);
			da.execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void setupViews() {
		
		mList = (ListView) findViewById(R.id.paperList);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				// The adapter serves mPapers in the same order, so the clicked position indexes it
				// directly.
				Paper p = mPapers.get(position);
				
				downloadXMLResources(p);
			}
		});
		try {
	        //assets에 있는 test_paper 폴더를 참조한다.
	        AssetManager assets = getResources().getAssets();
	        // list returns bare names inside the folder, so each one is prefixed with
	        // "test_paper/" again when opened.
	        String[] fileList = assets.list("test_paper");
	        
	        //assets에 있는 test_paper 폴더 내부의 파일을 반복문으로 처리
	        for (String fileName : fileList) {
	            Paper p = new Paper();
	            //파일을 읽기 위한 Stream
	            InputStream is = assets.open("test_paper/"+fileName);
	            p.setPaperFilename(fileName);
	            p.loadFromStream(is);
				DebugSet.d("TAG", "StudyName : "+p.getStudyName());
	            mPapers.add(p);
	            // If any file throws, control jumps to the catch, the adapter below is never set,
	            // and the list stays empty.
	            is.close();
	        }
	        
	        mList.setAdapter(new PaperListAdapter(this));
		    
	 
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	  
	}
	
	@Override
	public void downloadOnSuccess(String method, String path, String filename) {
		DebugSet.d("TAG","[PaperListActivity::downloadOnSuccess] "+path+"|"+filename);
		String title=_paper.getStudyName();
		// The unit is appended only when it is not blank: name "Basics" with unit "2" gives
		// "Basics - 2", while unit "  " gives just "Basics".
		title += _paper.getStudyUnit().trim().equals("") ? "" : " - " + _paper.getStudyUnit();		
		Intent intent = new Intent(this, ListeningActivity.class);
		// The activity receives one path built by joining the directory and filename with "/".
		intent.putExtra("PAPER_FILE", path+"/"+filename);
		intent.putExtra("content_type", "xml");
		intent.putExtra("PAPER_TITLE", title);
		startActivity(intent);
		
				
	}		
	

	@Override
	public void downloadOnError(String errorCode, String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	
	
	/**
	 * Reads the outer mPapers directly, so each call sees the list's current contents.
	 */
	class PaperListAdapter extends BaseAdapter {
		
		Context mContext;
		LayoutInflater mInflater;
		
		public PaperListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mPapers.size();
		}

		@Override
		public Object getItem(int position) {
			return mPapers.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled row is reused as is; only its title text is rewritten below.
			if(convertView == null) {
				view = mInflater.inflate(R.layout.paper_list_item, null);
			} else {
				view = convertView;
			}
			
			Paper paper = mPapers.get(position);
			if(paper != null) {
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				String title=paper.getStudyName();
				title += paper.getStudyUnit().trim().equals("") ? "" : " - " + paper.getStudyUnit();
				// The filename in brackets tells apart papers that share a study name and unit.
				tvTitle.setText(title + " [" + paper.getPaperFilename() + "]");
			}			
			return view;
		}
		
	}

	
}
