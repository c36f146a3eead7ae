/*
 * Subclasses pass the directory, type and title through the constructor. onCreate walks that
 * public directory recursively into files, sorts it, and shows the names in the same order, so a
 * row position indexes files directly. A click stores the file with its type through
 * ProgressDBHelper, broadcasts Fragment_atCar_new.ATCAR_START_SEND and closes the picker.
 */
package cn.fenvaza.dudu.common.activity.atcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.fragment.Fragment_atCar_new;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择要发送到车机的文件：列出公共目录（音乐/图片/视频）下的文件，点击后加入发送队列并返回。
 */
public abstract class Activity_atcar_pick extends Activity implements AdapterView.OnItemClickListener {
	private final String directory;
	private final int type;
	private final String title;
	/**
	 * Filled once in onCreate; its indexes match the list rows.
	 */
	private ArrayList<File> files = new ArrayList<File>();

	/** type: 0音乐 1视频 2图片 */
	protected Activity_atcar_pick(String directory, int type, String title) {
		this.directory = directory;
		this.type = type;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atcar_pick);
		setTitle(title);
		listFiles(Environment.getExternalStoragePublicDirectory(directory));
		// File sorts by path name, so files group under their folders; names are built only after
		// sorting, which keeps each row aligned with its index.
		Collections.sort(files);
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		ListView list = (ListView) findViewById(R.id.atcar_file_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	private void listFiles(File dir) {
		// listFiles gives null when dir is missing, is not a directory or cannot be read; then
		// nothing is added.
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				listFiles(child);
			else
				files.add(child);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProgressDBHelper helper = new ProgressDBHelper(this);
		// The row is added and the helper closed before the broadcast that starts sending.
		helper.add(files.get(position), type);
		helper.close();
		sendBroadcast(new Intent(Fragment_atCar_new.ATCAR_START_SEND));
		finish();
	}
}
