/*
 * Gives activities shared helpers: a short toast, a check for an active connected network, and a
 * single reused progress dialog.
 */
package cn.fenvaza.dudu.example.parking.basic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Activity基类：提示、网络状态、进度框
 */
public class BaseActivity extends Activity {
	private ProgressDialog progressDialog;

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public boolean getConnectNetState() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// When there is no active network, info is null, and that counts as offline just like a
		// network that exists but is not connected.
		return info != null && info.isConnected();
	}

	public void showProgressDialog(int resId) {
		// The dialog is created once and reused, so repeated calls only change its message and
		// show it again. The back key can cancel it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(getResources().getString(resId));
		progressDialog.show();
	}

	public void dissmissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
