/*
 * Keeps a SQLite queue of files with their send status and byte counts. A second table holds
 * minute-stamped groups that list the ids of files added in each minute. add writes to both
 * tables, the query helpers read progress rows ordered by _id, and the completion setters copy
 * size into downloadsize. deleted does not edit the id lists in atcar_time, so groups are removed
 * separately with deletedTime.
 */
package cn.fenvaza.dudu.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.common.model.Model_progress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 车机发送队列：progress 表存文件（type 4 为文件夹），atcar_time 表按加入时间分组。
 */
public class ProgressDBHelper extends SQLiteOpenHelper {
	public ProgressDBHelper(Context context) {
		super(context, "atcar_progress.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table progress (_id integer primary key autoincrement, name text, url text,"
				+ " type integer, status text, size integer, downloadsize integer)");
		// time is the primary key, so each minute has exactly one group row. fileids is a
		// comma-terminated list such as 3,4,7,.
		db.execSQL("create table atcar_time (time text primary key, fileids text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 文件以"等待发送"加入队列，归入当前时间（精确到分钟）的分组 */
	public void add(File file, int type) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", file.getName());
		values.put("url", file.getPath());
		values.put("type", type);
		values.put("status", "等待发送");
		values.put("size", file.length());
		values.put("downloadsize", 0);
		// The new _id returned by insert is what gets recorded in the minute group.
		long id = db.insert("progress", null, values);
		// Minute precision: files added at 14:05:10 and at 14:05:50 share the group 14:05.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// Creates the group with an empty list only if the minute is new. "or ignore" keeps an
		// existing row and its ids.
		db.execSQL("insert or ignore into atcar_time (time, fileids) values (?, '')", new Object[] { time });
		// Appends the id followed by a comma, so adding ids 5 and then 6 within one minute gives
		// 5,6,.
		db.execSQL("update atcar_time set fileids = fileids || ? where time = ?", new Object[] { id + ",", time });
	}

	public List<Model_progress> getByStatus(String status) {
		return query("status = ?", status);
	}

	public List<Model_progress> getByKey(String id) {
		return query("_id = ?", id);
	}

	public List<Model_progress> getFileProgress(String status) {
		return query("status = ? and type <> 4", status);
	}

	public List<Model_progress> getFloderProgress(String status) {
		return query("status = ? and type = 4", status);
	}

	public List<Model_atcar_time> getAllTime() {
		List<Model_atcar_time> list = new ArrayList<Model_atcar_time>();
		// Ordering by rowid returns groups in the order they were created.
		Cursor c = getReadableDatabase().rawQuery("select time, fileids from atcar_time order by rowid", null);
		while (c.moveToNext()) {
			list.add(new Model_atcar_time(c.getString(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	public void setCompleted(String id) {
		// Setting downloadsize to size makes a finished row read as fully sent.
		getWritableDatabase().execSQL("update progress set status = ?, downloadsize = size where _id = ?",
				new Object[] { "发送成功", id });
	}

	public void setFloderCompleted(String path) {
		// Folder rows are matched by path rather than id, and only where type is 4; every matching
		// row is updated.
		getWritableDatabase().execSQL("update progress set status = ?, downloadsize = size where url = ? and type = 4",
				new Object[] { "发送成功", path });
	}

	public void deleted(Model_progress model) {
		getWritableDatabase().delete("progress", "_id = ?", new String[] { model.get_id() });
	}

	public void deletedTime(Model_atcar_time model) {
		getWritableDatabase().delete("atcar_time", "time = ?", new String[] { model.getAtcarTime() });
	}

	private List<Model_progress> query(String where, String arg) {
		List<Model_progress> list = new ArrayList<Model_progress>();
		Cursor c = getReadableDatabase().query("progress", null, where, new String[] { arg }, null, null, "_id");
		while (c.moveToNext()) {
			// Columns are read by index. A null column list returns all columns in table order:
			// _id, name, url, type, status, size, downloadsize.
			list.add(new Model_progress(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
					c.getLong(5), c.getLong(6)));
		}
		c.close();
		return list;
	}
}
