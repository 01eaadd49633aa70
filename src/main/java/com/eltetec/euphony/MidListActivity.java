/*
 * Shows, sorted by name, the files in the euphony folder of external storage in a ListView, with
 * taps, long taps and the return button handled by listener classes that get this activity. The
 * adapter is built on the same files list that loadFileList refills in place.
 */
package com.eltetec.euphony;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MidListActivity extends Activity {

	/**
	 * Same path that loadFileList builds for itself.
	 */
	final static String recordingsDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+"/euphony/";
	private ImageButton returnButton;
	private ListView fileListView;
	/**
	 * Backs the adapter, so it must be refilled in place rather than replaced.
	 */
	ArrayList files = new ArrayList();
	ArrayAdapter adapter;
	
	
	
	final void loadFileList() {
		files.clear();
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/euphony/";
		File file = new File(dir);
		// Null when the folder is missing or unreadable, and the list then stays empty.
		File[] listOfFiles = file.listFiles();

		if (listOfFiles != null) {
			// Files sort by path, so names appear in lexicographic order.
			Arrays.sort(listOfFiles);
			if (listOfFiles != null && listOfFiles.length > 0) {
				for (int i = 0; i < listOfFiles.length; i++) {
					String name = listOfFiles[i].getName();
					files.add(name);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_mid_list);
		returnButton = (ImageButton) findViewById(R.id.btn_return);
		fileListView = (ListView)findViewById(R.id.list_view);
		fileListView.setOnItemClickListener(new MidItemClickListener(this));
		fileListView.setOnItemLongClickListener(new MidItemLongClickListener(this));
		returnButton.setOnClickListener(new FinishClickListener(this));
		// Filled before the adapter is created so the first display already has the names.
		loadFileList();
		adapter = new ArrayAdapter<Object>(this, R.layout.mid_item, files);
		fileListView.setAdapter(adapter);
	}
}
