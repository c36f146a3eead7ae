/*
 * Ranking screen that finds its radio buttons and back image; the back image closes the screen,
 * and a click on the road button reaches the handler but triggers no action.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.fenvaza.dudu.R;

/**
 * 排名页面
 */
public class ActivityRanking extends Activity implements View.OnClickListener{
	private RadioButton rbAll;
	private RadioButton rbFriend;
    private RadioButton rbRoad;
    private RadioButton rbFuel;
    private RadioButton rbMileage;
	
    private ImageView ivBack;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		findView();
		setListener();
	}
	void findView(){
		rbAll=(RadioButton)findViewById(R.id.rabtn_all_ranking);
		rbFriend=(RadioButton)findViewById(R.id.rabtn_friend_ranking);
		rbRoad=(RadioButton)findViewById(R.id.btn_road_sense);
		rbFuel=(RadioButton)findViewById(R.id.btn_fuel);
		rbMileage=(RadioButton)findViewById(R.id.btn_mileage);
		ivBack=(ImageView)findViewById(R.id.iv_ranking_back);
	}
	/**
	 * Only the road button and the back image get this listener; the other radio buttons are found
	 * but get no listener here.
	 */
	void setListener(){
		rbRoad.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Back closes the screen; a road-button click falls to default and does nothing.
		case R.id.iv_ranking_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
