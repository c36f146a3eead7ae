/*
 * Expandable list adapter over an AssortPinyinList built once from the names given to the
 * constructor. Groups are the sorted first-letter keys, and children are the names under each key
 * in the order given. getAssort exposes the grouping, so a letter index can find a group through
 * indexOfKey. Ids are positions, and every row is a plain TextView styled for its role.
 */
package cn.fenvaza.dudu.common.pinyin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 好友列表：按拼音首字母分组，组名为字母
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	private Context context;
	private AssortPinyinList assort = new AssortPinyinList();

	/**
	 * Names are grouped only here; later changes to the passed list do not reach the adapter.
	 */
	public PinyinAdapter(Context context, List<String> names) {
		this.context = context;
		for (String name : names) {
			assort.add(name);
		}
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return assort.getHashList().getValueIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getKey(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group and child rows both go through row, which sets every style property each time, so
		// a recycled view carries nothing over from its earlier role.
		return row(convertView, (String) getGroup(groupPosition), true);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(convertView, (String) getChild(groupPosition, childPosition), false);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View row(View convertView, String text, boolean group) {
		// The cast holds because row is the only source of the views this adapter hands out.
		TextView tv = convertView != null ? (TextView) convertView : new TextView(context);
		tv.setText(text);
		tv.setTextSize(group ? 14 : 18);
		tv.setPadding(group ? 24 : 48, 12, 12, 12);
		tv.setBackgroundColor(group ? 0xFFE6EBF2 : 0xFFFFFFFF);
		tv.setTextColor(0xFF333333);
		return tv;
	}
}
