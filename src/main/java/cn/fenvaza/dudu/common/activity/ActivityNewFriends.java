/*
 * Lists friend requests from an in-memory list with a back button that closes the screen. findView
 * fills the list with sample entries, attaches an adapter that reads the list directly, and wires
 * the back image. Each row shows an avatar, a name and an add button, and the add button only
 * shows a toast.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.model.Model_new_friends;

import java.util.ArrayList;

/**
 * 添加好友请求列表
 */
public class ActivityNewFriends extends Activity{
	private ArrayList<Model_new_friends> newFriends=new ArrayList<Model_new_friends>();
	private ListView mListView;
	private AdapterNewFriend mAdapter;
	private ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		findView();
	}
	void findView(){
		mListView=(ListView)findViewById(R.id.lv_new_friends);
		// The list is filled before the adapter is attached, because getCount and getView read it
		// directly.
		initialData();
		mAdapter=new AdapterNewFriend();
		mListView.setAdapter(mAdapter);
		ivBack=(ImageView)findViewById(R.id.iv_new_friends_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNewFriends.this.finish();
			}
		});
	}
	/**
	 * 添加数据
	 */
	private void initialData(){
		// Two fixed sample entries; nothing else in this class adds to the list.
		Model_new_friends model=new Model_new_friends(R.drawable.avatar_bg,"小苹果");
		Model_new_friends model2=new Model_new_friends(R.drawable.img_avatar_1,"大苹果");
		newFriends.add(model);
		newFriends.add(model2);
	}
	private class AdapterNewFriend extends BaseAdapter{
		@Override
		public int getCount() {
			return newFriends.size();
		}
		@Override
		public Object getItem(int position) {
			return newFriends.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is supplied; its child views are cached
			// in a ViewHolder tag so reuse skips findViewById.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_activity_new_friends, null);
				ViewHolder vh=new ViewHolder();
				vh.imgAvatar=(ImageView)convertView.findViewById(R.id.iv_new_fridend_head);
				vh.tvName=(TextView)convertView.findViewById(R.id.tv_new_friend_name);
				vh.btnAdd=(Button)convertView.findViewById(R.id.btn_add_new_friend);
				convertView.setTag(vh);}
			ViewHolder vh=(ViewHolder)convertView.getTag();
			Model_new_friends model=newFriends.get(position);
			vh.imgAvatar.setImageResource(model.imgHead);
			vh.tvName.setText(model.name);
			// The listener is set again on every bind because a recycled row may have shown a
			// different entry.
			vh.btnAdd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Toast.makeText(ActivityNewFriends.this, "点击了加好友", Toast.LENGTH_SHORT).show();
				}
			});
			return convertView;
		}
		class ViewHolder{
			ImageView imgAvatar;
			TextView tvName;
			Button btnAdd;
		}
		
	}
}
