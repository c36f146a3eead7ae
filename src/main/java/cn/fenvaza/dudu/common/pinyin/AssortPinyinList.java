/*
 * Sorts names into HashList groups keyed by the upper-case first letter of the first character's
 * pinyin, or by # when that is not a letter.
 */
package cn.fenvaza.dudu.common.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 按拼音首字母给名字分组
 */
public class AssortPinyinList {
	private final HashList hashList = new HashList();

	public HashList getHashList() {
		return hashList;
	}

	/** 名字第一个字的拼音首字母（大写）；不是字母时为 "#" */
	public String getFirstChar(String name) {
		// The name must be non-empty; charAt(0) throws on an empty string.
		char c = name.charAt(0);
		// pinyin4j gives null for non-Chinese characters, so Latin letters pass through unchanged;
		// a character with several readings uses its first one, e.g. 张 gives zhang1 and then Z,
		// while 3 gives #.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	public void add(String name) {
		hashList.add(getFirstChar(name), name);
	}
}
