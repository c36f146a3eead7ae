/*
 * Turns a list of ModelNotification into rows showing title, time and content, with positions as
 * item ids. setParent must be called before the first getView, because new rows are inflated with
 * the parent activity's inflater. Recycled rows are reused and refilled with findViewById on each
 * bind.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.model.ModelNotification;

import java.util.ArrayList;

/**
 * 消息列表：每行显示一条通知的标题、时间和内容
 */
public class AdaptNotificationList extends BaseAdapter {
	Activity parent;
	ArrayList<ModelNotification> arrayParks = new ArrayList<ModelNotification>();

	public void setParent(Activity parent) {
		this.parent = parent;
	}

	/** 与调用者共用同一个列表，调用者改动后 notifyDataSetChanged 即可 */
	public void setArrayParks(ArrayList<ModelNotification> arrayParks) {
		this.arrayParks = arrayParks;
	}

	@Override
	public int getCount() {
		return arrayParks.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayParks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// Inflating against viewGroup without attaching applies its layout params while
			// leaving it to the ListView to add the row.
			convertView = parent.getLayoutInflater().inflate(R.layout.item_notification_list, viewGroup, false);
		}
		ModelNotification model = arrayParks.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(model.title);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(model.time);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(model.content);
		return convertView;
	}
}
