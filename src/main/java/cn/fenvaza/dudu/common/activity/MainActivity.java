/*
 * Starts CarSendService on every creation and fills layout_main with one fragment picked by the
 * boolean extra atcar: Fragment_atCar_new when true, Fragment_location when false or absent.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.fragment.Fragment_atCar_new;
import cn.fenvaza.dudu.common.fragment.Fragment_location;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;

/**
 * 主页面：显示车辆位置，extra atcar 为 true 时显示车载发送页面；并启动车机发送服务
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Starting a service that is already running only delivers another start command to it.
		startService(new Intent(this, CarSendService.class));

		Fragment fragment;
		if (getIntent().getBooleanExtra("atcar", false)) {
			fragment = new Fragment_atCar_new();
		} else {
			fragment = new Fragment_location();
		}
		// replace swaps out any fragment that super.onCreate restored into layout_main, so only
		// the new one remains.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_main, fragment).commit();
	}
}
