/*
 * Report screen with two tab buttons that swap a vehicle-analysis fragment and a car-exam-report
 * fragment in one container. onCreate inflates the layout, wires the buttons, and shows the
 * analysis fragment first. Each tab click restyles both buttons and replaces the container's
 * fragment. Both fragments are created on first use and then reused on later switches.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.fragment.Fragment_CarExamReport;
import cn.fenvaza.dudu.common.fragment.Fragment_vehicleAnalysis;

public class ActivityMyReport extends FragmentActivity implements View.OnClickListener {
	private Button btnAnalyze;
	private Button btnDetection;
	private ImageView ivBack;
	Fragment_vehicleAnalysis fragment_vehicleAnalysis;
	Fragment_CarExamReport fragment_CarExamReport;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_report);
		findView();
		initView();
	}
	
	/**
	 * Sends clicks from all three views to this activity's onClick, so setContentView must run
	 * before it.
	 */
	void findView(){
		btnAnalyze=(Button)findViewById(R.id.btn_vehicleAnalysis_list);
		btnDetection=(Button)findViewById(R.id.btn_carExamReport_count);
		ivBack=(ImageView)findViewById(R.id.iv_back);
		btnAnalyze.setOnClickListener(this);
		btnDetection.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
	}
	/**
	 * Shows the analysis fragment at start under tag "1", creating it only if none is held yet.
	 */
	void initView(){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		if(fragment_vehicleAnalysis==null){
			fragment_vehicleAnalysis=new Fragment_vehicleAnalysis();
		}
		ft.replace(R.id.realtabcontent, fragment_vehicleAnalysis,"1");
		ft.commit();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		// Styles the left button as pressed and the right as default, then replaces whatever the
		// container holds with the cached analysis fragment.
		case R.id.btn_vehicleAnalysis_list:{
			btnAnalyze.setBackgroundResource(R.drawable.img_account_by_car_leftbtn_press);
			btnDetection.setBackgroundResource(R.drawable.img_account_by_car_rightbtn_default);
			btnAnalyze.setTextColor(getResources().getColor(R.color.accoutn_by_car_white));
			btnDetection.setTextColor(getResources().getColor(R.color.account_by_car_blue));
			FragmentManager fm=getSupportFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			if(fragment_vehicleAnalysis==null){
				fragment_vehicleAnalysis=new Fragment_vehicleAnalysis();
			}
			ft.replace(R.id.realtabcontent, fragment_vehicleAnalysis,"1");
			ft.commit();
			break;
		}
		// The mirror of the analysis branch: the right button is styled as pressed, and the
		// exam-report fragment is shown under tag "2".
		case R.id.btn_carExamReport_count:{
			btnDetection.setBackgroundResource(R.drawable.img_account_by_car_rightbtn_press);
			btnAnalyze.setBackgroundResource(R.drawable.img_account_by_car_leftbtn_default);
			btnDetection.setTextColor(getResources().getColor(R.color.accoutn_by_car_white));
			btnAnalyze.setTextColor(getResources().getColor(R.color.account_by_car_blue));
			FragmentManager fm=getSupportFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			if(fragment_CarExamReport==null){
				fragment_CarExamReport=new Fragment_CarExamReport();
			}
			ft.replace(R.id.realtabcontent, fragment_CarExamReport,"2");
			ft.commit();
			
			break;
		}
		default:
			break;
		}
	}
}
