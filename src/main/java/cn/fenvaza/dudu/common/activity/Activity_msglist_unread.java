/*
 * Shows a page-by-page list of notifications, lets the user swipe to delete one or tap it to open
 * a matching screen, and marks what it loads as read. Requests go out through Protocol objects
 * sent by Network, with this activity as delegate; each delegate callback only posts a message
 * code to _handler, which then updates the shared arrays list, the adapter bound to it, the
 * progress dialog and the pull-to-refresh footer. After every successful list load, the ids of all
 * entries in arrays go out in one status-change request, and the reply to that request sets the
 * next start_page. Deletes are matched to their replies through the deleteModels queue.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_carInfo;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail;
import cn.fenvaza.dudu.common.adapter.AdaptNotificationList;
import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.dudu.common.protocol.Protocol_changeNotificationStatus;
import cn.fenvaza.dudu.common.protocol.Protocol_deleteNotification;
import cn.fenvaza.dudu.common.protocol.Protocol_getNotificationList;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.PullToRefreshView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class Activity_msglist_unread extends Activity implements View.OnClickListener,
		SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener,
		Protocol_getNotificationList.ProtocolNotificationListDelegate, PullToRefreshView.OnFooterRefreshListener,
		Protocol_deleteNotification.ProtocolNotificationDelDelegate,
		Protocol_changeNotificationStatus.ProtocolNotificationChangeStatusDelegate, PullView.OnHeaderRefreshListener
{
	private ImageView iv_back;
	private ImageView iv_readed_msg;

	private PullToRefreshView mPullFreshView;

	private SwipeMenuListView mSwipeMsgListView;
	private AdaptNotificationList mAdapt;

	/**
	 * Backs the adapter and is also handed to each list request, so it is the list the handler,
	 * the click handlers and onActivityResult all read or change.
	 */
	ArrayList<ModelNotification> arrays = new ArrayList<ModelNotification>();

	/**
	 * Page number sent with each list request; set back to 1 when a status change succeeds and
	 * raised by one when it fails, and changed nowhere else.
	 */
	int start_page = 1;
	/**
	 * Entries asked for per page, sent as the string "10".
	 */
	final int page_count = 10;

	/**
	 * Message codes 0 to 5 handled by _handler; each delegate callback below sends exactly one of
	 * them.
	 */
	public final static int msg_getNotificationList_success = 0;
	public final static int msg_getNotificationList_fail = 1;

	private ProgressDialog progDialog;

	public static final int GET_NOTIFILISTDELETE_SUCCESS = 2;
	public static final int GET_NOTIFILISTDELETE_ERROR = 3;
	public static final int msg_changeNotificationStatus_success = 4;
	public static final int msg_changeNotificationStatus_fail = 5;

	/**
	 * Extra key under which the tapped notification is passed, serialized, to the detail screen in
	 * the default branch of onItemClick.
	 */
	public static final String ser_key_ModelNotification = "ser_key_ModelNotification";

	/**
	 * The notifications whose delete is pending, in the order they were sent. Each delete reply
	 * takes the oldest; a success removes that notification from the list, wherever it stands.
	 */
	ArrayList<ModelNotification> deleteModels = new ArrayList<ModelNotification>();

	/**
	 * Created on the thread that builds the activity, so the work for each delegate reply runs on
	 * that thread through handleMessage rather than inside the callback itself.
	 */
	Handler _handler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msg_getNotificationList_success:
				mSwipeMsgListView.requestLayout();
				mAdapt.notifyDataSetChanged();
				dissmissProgress();
				// mark every loaded notification as read
				if (arrays.size() != 0) {
					// Collects every id now in arrays, not just the newest page, in list order;
					// for example, 12 entries give a 12-element array sent in a single request.
					String[] id = new String[arrays.size()];
					for (int i = 0; i < id.length; i++) {
						id[i] = arrays.get(i).id;
					}
					searchNotificationChangeStatus(id);
				}
				// Ends the footer refresh; the fail branch does the same, so either list reply
				// closes it.
				mPullFreshView.onFooterRefreshComplete();
				break;
			case msg_getNotificationList_fail:
				dissmissProgress();
				mPullFreshView.onFooterRefreshComplete();
				Toast.makeText(Activity_msglist_unread.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
				// Each failure branch hands its text and this activity to Network.IsLoginOut.
				Network.IsLoginOut((String) msg.obj, Activity_msglist_unread.this);
				break;
			case GET_NOTIFILISTDELETE_SUCCESS:
				arrays.remove(deleteModels.remove(0));
				mAdapt.notifyDataSetChanged();
				break;
			case GET_NOTIFILISTDELETE_ERROR:
				// A failed delete still pops its entry, keeping the queue lined up with later
				// replies, while the notification stays in arrays.
				deleteModels.remove(0);
				Toast.makeText(Activity_msglist_unread.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
				Network.IsLoginOut((String) msg.obj, Activity_msglist_unread.this);
				break;
			// The status-change reply only moves start_page: success sets it back to 1 and failure
			// adds one, so from 1 a failure makes the next list request ask for page 2.
			case msg_changeNotificationStatus_success:
				start_page = 1;
				break;
			case msg_changeNotificationStatus_fail:
				start_page++;
				Network.IsLoginOut((String) msg.obj, Activity_msglist_unread.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requests page start_page of size page_count for the given type into arrays, with this
	 * activity receiving the result; every caller here passes type 1.
	 */
	void searchNotificationList(int type)
	{
		Protocol_getNotificationList _protocol = new Protocol_getNotificationList().setDelete(this);
		_protocol.setData(arrays, start_page+"", String.valueOf(page_count), type);

		Network mNetwork = new Network();
		mNetwork.send(_protocol, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msg_list_unread);

		findView();
		setListener();

		initSwipeMenuCreate();

		// The adapter holds the same arrays list, so later changes to it show after
		// notifyDataSetChanged.
		mAdapt = new AdaptNotificationList();
		mAdapt.setParent(this);
		mAdapt.setArrayParks(arrays);

		mSwipeMsgListView.setAdapter(mAdapt);

		// The dialog opened here is closed by either list reply in _handler.
		showProgressDialog("读取消息中");
		searchNotificationList(1);
	}

	private void setListener()
	{
		mPullFreshView.setOnFooterRefreshListener(this);
		iv_back.setOnClickListener(this);
		iv_readed_msg.setOnClickListener(this);

		mSwipeMsgListView.setOnMenuItemClickListener(this);
		mSwipeMsgListView.setOnItemClickListener(this);

		mPullFreshView.compatSwipeMenuListView(mSwipeMsgListView);
	}

	/**
	 * Converts dp to pixels with the screen's display metrics and truncates the result, so 70 dp
	 * at density 1.5 gives 105 px.
	 */
	public int dp2px(int dp)
	{
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		return px;

	}

	/**
	 * Gives each row a single swipe item, so onMenuItemClick sees index 0 for every click.
	 */
	private void initSwipeMenuCreate()
	{
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu menu)
			{
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item width
				deleteItem.setWidth(dp2px(70));
				// set item title
				deleteItem.setTitle("删除");
				deleteItem.setBackground(R.drawable.itemdelete);
				// set item title font color
				deleteItem.setTitleColor(getResources().getColor(R.color.txtwhite));
				// set item title fontsize
				deleteItem.setTitleSize(20);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mSwipeMsgListView.setMenuCreator(creator);
	}

	private void findView()
	{
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_readed_msg = (ImageView) findViewById(R.id.iv_readed_msg);

		mPullFreshView = (PullToRefreshView) findViewById(R.id.msglist_pullfreshview);
		mSwipeMsgListView = (SwipeMenuListView) findViewById(R.id.msglist_swipemenulistview);

		mPullFreshView.mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Reloads with the current start_page after a fixed 2000 ms delay, posted on _handler; the
	 * footer is closed by the list reply, not here.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				searchNotificationList(1);
			}
		}, 2000);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_readed_msg:
			startActivityForResult(new Intent(this, Activity_msglist_readed.class), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * When the read-messages screen, opened with request code 0, returns RESULT_OK, the list is
	 * emptied and redrawn before reloading so no old rows stay on screen during the request;
	 * start_page is left as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && requestCode == 0) {
			arrays.clear();
			mAdapt.notifyDataSetChanged();
			searchNotificationList(1);
		}
	}

	/**
	 * Sends one status-change request for all given ids; its reply is handled by the
	 * changeNotificationStatus cases in _handler.
	 */
	void searchNotificationChangeStatus(String[] id)
	{
		Protocol_changeNotificationStatus _protocol = new Protocol_changeNotificationStatus().setDelete(this);
		_protocol.setNotification_id(id);

		Network mNetwork = new Network();
		mNetwork.send(_protocol, 1);
	}

	/**
	 * Sends a delete for one id; the model must already be queued in deleteModels, since each
	 * reply pops from that queue.
	 */
	void searchNotificationDel(String id)
	{
		Protocol_deleteNotification _protocol = new Protocol_deleteNotification().setDelete(this);
		_protocol.setNotification_id(id);

		Network mNetwork = new Network();
		mNetwork.send(_protocol, 1);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu arg1, int index)
	{
		// The model is queued before the request goes out, so the queue order matches the order in
		// which deletes are sent.
		ModelNotification modelNotification = arrays.get(position);
		String id = modelNotification.id;
		deleteModels.add(modelNotification);

		switch (index)
		{
		case 0: // 删除
			searchNotificationDel(id);
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ModelNotification model = arrays.get(position);

		// 跳转页面
		if(model.title.equalsIgnoreCase("startCar")){
			Intent intent = new Intent(Activity_msglist_unread.this,
					MainActivity.class);
			intent.putExtra("atcar", true);
			startActivity(intent);
			return;
		}
		
		// type is parsed as a decimal int, so a non-numeric value throws NumberFormatException;
		// type 1 opens nothing, and a number without its own case, such as 7, opens the detail
		// screen with the whole model.
		switch (Integer.parseInt(model.type)) {
		case 1:
			break;
		case 2:
			Intent _intent2 = new Intent(this, MainActivity.class);
			_intent2.putExtra("Maintenance", true);
			startActivity(_intent2);

			break;
		case 3:
			Intent _intent3 = new Intent(this, Activity_detectionReport.class);
			_intent3.putExtra("date", "");
			startActivity(_intent3);

			break;
		case 4:
			startActivity(new Intent(Activity_msglist_unread.this,
					Activity_feedback.class).putExtra("suggest",
					model.content));

			break;
		case 5:
			Intent intent2 = new Intent(Activity_msglist_unread.this,
					Activity_carInfo.class);
			startActivity(intent2);
			break;
		case 14:
			startActivity(new Intent(Activity_msglist_unread.this,
					Activity_electron_rail.class));
			break;
		default:
			Intent intent3 = new Intent(Activity_msglist_unread.this,
					ActivityNotificationDetail.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(ser_key_ModelNotification, model);
			intent3.putExtras(mBundle);
			startActivity(intent3);
			break;
		}
	}

	/**
	 * These six delegate callbacks each turn their outcome into one message code, with any failure
	 * text in obj, and leave the work to _handler.
	 */
	@Override
	public void getNotificationListSuccess()
	{
		_handler.sendEmptyMessage(msg_getNotificationList_success);
	}

	@Override
	public void getNotificationListFailed(String failedMsg)
	{
		Message msg = _handler.obtainMessage(msg_getNotificationList_fail);
		msg.obj = failedMsg;
		_handler.sendMessage(msg);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void getNotificationDelSuccess(String successMsg)
	{
		_handler.sendEmptyMessage(GET_NOTIFILISTDELETE_SUCCESS);
	}

	@Override
	public void getNotificationDelFailed(String failedMsg)
	{
		Message msg = _handler.obtainMessage(GET_NOTIFILISTDELETE_ERROR);
		msg.obj = failedMsg;
		_handler.sendMessage(msg);
	}

	@Override
	public void getNotificationChangeStatusSuccess()
	{
		_handler.sendEmptyMessage(msg_changeNotificationStatus_success);
	}

	@Override
	public void getNotificationChangeStatusFailed(String failedMsg)
	{
		Message msg = _handler.obtainMessage(msg_changeNotificationStatus_fail);
		msg.obj = failedMsg;
		_handler.sendMessage(msg);

	}

	/**
	 * A header pull reloads at once with no delay, unlike the footer, and does not reset
	 * start_page.
	 */
	@Override
	public void onHeaderRefresh(PullView view)
	{
		searchNotificationList(1);
	}

	/**
	 * Reuses one dialog for the activity's life; the message is updated on each call, but show
	 * runs only when the dialog is not already showing, so repeated calls do not stack dialogs,
	 * and being cancelable it can be closed before any reply.
	 */
	public void showProgressDialog(String content)
	{
		if (progDialog == null) progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);

		if (!progDialog.isShowing()) {
			progDialog.show();
		}
	}

	/**
	 * Does nothing before the first showProgressDialog, while progDialog is still null.
	 */
	public void dissmissProgress()
	{
		if (progDialog != null) progDialog.dismiss();
	}

}
