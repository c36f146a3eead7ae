/*
 * Lists Model_phonecard plans with a title, a formatted price line and a check box that mirrors
 * isCheck. setParent returns the adapter for chaining and must come before getView, which uses the
 * parent to inflate rows and format strings. A ViewHolder kept in the view tag lets recycled rows
 * skip findViewById.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.model.Model_phonecard;

import java.util.ArrayList;

// 流量套餐列表
public class AdapterFlowSetMeal extends BaseAdapter {
	private Activity mParent;
	private ArrayList<Model_phonecard> mArrayParks = new ArrayList<Model_phonecard>();

	public AdapterFlowSetMeal setParent(Activity parent) {
		mParent = parent;
		return this;
	}

	/**
	 * Keeps the caller's list itself, so the caller's changes show after notifyDataSetChanged.
	 */
	public void setArrayParks(ArrayList<Model_phonecard> arrayParks) {
		mArrayParks = arrayParks;
	}

	@Override
	public int getCount() {
		return mArrayParks.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayParks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mParent, R.layout.item_flow_set_meal, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_flow_title);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_flow_info);
			holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_flow_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Model_phonecard card = mArrayParks.get(position);
		holder.tv_title.setText(card.title);
		// activityFlow_card_info receives price, original_price and valid_duration as text, in
		// that order; the resource decides how they are laid out.
		holder.tv_info.setText(mParent.getString(R.string.activityFlow_card_info,
				card.price, card.original_price, String.valueOf(card.valid_duration)));
		// Set on every bind so a recycled row does not keep another card's checked state.
		holder.cb_check.setChecked(card.isCheck);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_info;
		CheckBox cb_check;
	}
}
