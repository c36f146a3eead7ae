/*
 * Gives subclasses toasts that are skipped while detached, a connectivity check, and one reusable
 * progress dialog created on first use.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment基类：提示、网络状态、进度框
 */
public class mYBaseFragment extends Fragment {
	private ProgressDialog progressDialog;

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int duration) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, duration).show();
		}
	}

	public boolean getConnectNetState() {
		// Needs an attached fragment, since getActivity is used here without a check.
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// With no active network the info is null, so the result is false.
		return info != null && info.isConnected();
	}

	public void showProgressDialog(String content) {
		// Created once and then reused; later calls only change the message. Cancelable, so the
		// back key can close it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(content);
		progressDialog.show();
	}

	public void dissmissProgressDialog() {
		// Does nothing when the dialog was never created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
