/*
 * Builds every screen on a shared title-bar layout and places the subclass's content layout inside
 * its content container during onCreate. Subclasses supply the layout id, then set up the bar,
 * then bind their views, in that order.
 */
package cn.fenvaza.dudu.example.parking.basic.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.fenvaza.dudu.R;

// 带标题栏的界面：标题栏在上，子类的内容布局在下
public abstract class TitleBaseActivity extends BaseActivity {
	private TextView mTitleText;
	private ImageButton mLeftButton;

	// 内容布局
	public abstract int setContentContainer();

	// 绑定控件
	public abstract void setInject();

	/**
	 * onCreate calls this but ignores its return value.
	 */
	public abstract boolean initTitleBar();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_base);
		mTitleText = (TextView) findViewById(R.id.tv_title_bar);
		mLeftButton = (ImageButton) findViewById(R.id.btn_title_left);
		// The content is inflated before initTitleBar and setInject run, so views looked up in
		// those methods already exist.
		getLayoutInflater().inflate(setContentContainer(),
				(ViewGroup) findViewById(R.id.layout_title_content));
		initTitleBar();
		setInject();
	}

	public void setTitleText(String text) {
		mTitleText.setText(text);
	}

	public void setLeftButton(int drawable, View.OnClickListener listener) {
		mLeftButton.setImageResource(drawable);
		mLeftButton.setOnClickListener(listener);
		// The left button becomes visible only once a subclass sets it up here.
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}
}
