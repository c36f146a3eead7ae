/*
 * Groups string values under string keys. Keys stay sorted in String order, values keep their
 * insertion order within each key, and every index addresses a key.
 */
package cn.fenvaza.dudu.common.pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 分组列表：键（字母）按顺序排列，每个键下是一组名字
 */
public class HashList {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final HashMap<String, ArrayList<String>> values = new HashMap<String, ArrayList<String>>();

	public void add(String key, String value) {
		ArrayList<String> list = values.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			values.put(key, list);
			keys.add(key);
			// Sorting only when a key is new keeps the keys ordered; adding B and then A yields
			// [A, B], and # sorts before A.
			Collections.sort(keys);
		}
		list.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public ArrayList<String> getValueIndex(int index) {
		return values.get(keys.get(index));
	}

	/** 键所在的组，没有该组时为 -1 */
	public int indexOfKey(String key) {
		return keys.indexOf(key);
	}
}
