/*
 * Shows a friend list grouped into expandable sections by a PinyinAdapter built from a fixed set
 * of names, under a header offering new-friends and ranking entries. An AssortView index bar moves
 * the list to the touched section and shows the touched text in a small centered popup while the
 * finger is down. Clicks on the back, add-friends and header views all go through onClick, which
 * finishes the activity or opens the matching screen.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.pinyin.AssortView;
import cn.fenvaza.dudu.common.pinyin.PinyinAdapter;

import java.util.ArrayList;
import java.util.List;

public class Activity_my_friends extends Activity implements View.OnClickListener {

	ImageView iv_back, ivAddFriends;

	private ExpandableListView eListView;
	private AssortView assortView;
	private PinyinAdapter adapter;
	private List<String> names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_friends);

		findView();
		setListener();
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_my_friends_back);
		ivAddFriends = (ImageView) findViewById(R.id.iv_add_friends);
		eListView = (ExpandableListView) findViewById(R.id.elist);
		// Inflated with no parent and added as a list header, so it scrolls with the list; its two
		// rows share this activity's click listener.
		View headerView = this.getLayoutInflater().inflate(R.layout.view_my_friends_list_header, null);
		eListView.addHeaderView(headerView);
		View relNewFriends = headerView.findViewById(R.id.rel_new_friends);
		View relRanking = headerView.findViewById(R.id.rel_ranking);

		relNewFriends.setOnClickListener(this);
		relRanking.setOnClickListener(this);

		assortView = (AssortView) findViewById(R.id.assort);

		names = new ArrayList<String>();
		names.add("lxz");
		names.add("A酱");
		names.add("芙兰");
		names.add("鱼鱼");
		names.add("妹妹");
		names.add("你好");
		names.add("林小姐");
		names.add("联盟");
		names.add("L");
		names.add("xdsfsdggsdsf");
		names.add("星星");
		names.add("靴刀誓死");
		names.add("Java");
		names.add("倒塌");
		names.add("黑人");
		names.add("a妹");
		names.add("aYa");

		adapter = new PinyinAdapter(this, names);
		eListView.setAdapter(adapter);

		// 默认展开列表
		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++) {
			eListView.expandGroup(i);
		}

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

			// The popup's view is inflated once with the listener and reused; popupWindow is null
			// before the first touch and after each release.
			View layoutView = LayoutInflater.from(Activity_my_friends.this).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			PopupWindow popupWindow;

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null) popupWindow.dismiss();
				popupWindow = null;
			}

			@Override
			public void onTouchAssortListener(String str) {
				// The touched string's index in the adapter's hash list is taken as the group
				// position; -1 means there is no section for it and the list stays where it is.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}

				if (popupWindow != null) {
					text.setText(str);
				} else {
					// Created only on the first touch after a release, 80 by 80 pixels and not
					// focusable; later touches just change its text.
					popupWindow = new PopupWindow(layoutView, 80, 80, false);
					// 显示的位置为:屏幕的宽度的一半-弹出框的宽度的一半
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}

				text.setText(str);
			}
		});
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		ivAddFriends.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_friends_back:
			finish();
			break;
		case R.id.iv_add_friends:
			Intent _intent = new Intent(this, ActivityAddFriends.class);
			startActivity(_intent);
			break;
		case R.id.rel_new_friends:
			_intent = new Intent(this, ActivityNewFriends.class);
			startActivity(_intent);
			break;
		case R.id.rel_ranking:
			_intent = new Intent(this, ActivityRanking.class);
			startActivity(_intent);
			break;
		default:
			break;
		}
	}
}
