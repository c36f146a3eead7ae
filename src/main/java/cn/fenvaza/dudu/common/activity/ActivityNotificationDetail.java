/*
 * Shows one notification passed in through the intent as a serialized model: its title, its time
 * trimmed to 19 characters, its content, and an optional image. When the model has an image url,
 * the text views are centered and the image is downloaded into img_url. The back image closes the
 * screen.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.dudu.tools.ImageDownLoadTask;

public class ActivityNotificationDetail extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private ImageView iv_back;
	private ImageView img_url;
	ModelNotification model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		// A placeholder that init replaces with the object taken from the intent.
		model = new ModelNotification();
		findView();
		// setListener uses iv_back, so findView must run before it.
		setListener();
		init();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);

	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		img_url = (ImageView) findViewById(R.id.img_url);

	}

	void init() {
		model = (ModelNotification) getIntent().getSerializableExtra(
				"ser_key_ModelNotification");
		tv_title.setText(model.title);
		// A 25-character time shows its first 19 characters; a 10-character time hides the time
		// view.
		if (model.time.length() >= 19) {
				tv_time.setText(model.time.subSequence(0, 19));
				tv_time.setVisibility(View.VISIBLE);
		} else {
			tv_time.setVisibility(View.GONE);
		}
		tv_content.setText(model.content);
		// A non-empty url centers the title, time and content, then starts loading the image into
		// img_url.
		if(!model.url.equalsIgnoreCase("")){
			LinearLayout.LayoutParams params_tv_title = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
			params_tv_title.gravity = Gravity.CENTER;
			tv_title.setLayoutParams(params_tv_title);
			LinearLayout.LayoutParams params_tv_time = (LinearLayout.LayoutParams) tv_time.getLayoutParams();
			params_tv_time.gravity = Gravity.CENTER;
			tv_time.setLayoutParams(params_tv_time);
			LinearLayout.LayoutParams params_tv_content = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
			params_tv_content.gravity = Gravity.CENTER;
			tv_content.setLayoutParams(params_tv_content);
			//如果图片不为空就显示
			new ImageDownLoadTask(model.url, this, false).execute(img_url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
