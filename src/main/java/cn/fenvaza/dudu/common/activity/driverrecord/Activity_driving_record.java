/*
 * Shows a user's driving trips as an expandable list, with one group per month and that month's
 * trips as its children. Trips load a page at a time, and each new page asks for the month before
 * the last one received. groupList and childList are parallel lists, so index i of one matches
 * index i of the other, and the expandable adapter reads them directly; queryList feeds a second
 * plain list filled by a week or month summary request. Each protocol reply calls a delegate
 * method, which dismisses the progress dialog and posts a message whose what code selects a branch
 * in the handler. Deleting is two steps: edit mode shows a delete button on each trip row, and the
 * confirm popup stores the row's positions before the request so the success branch knows which
 * child to drop.
 */
package cn.fenvaza.dudu.common.activity.driverrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.model.Model_driver_record;
import cn.fenvaza.dudu.common.model.Model_driver_record_permonth;
import cn.fenvaza.dudu.common.protocol.Protocol_delRunRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_getDriverRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_getDriverRecordByFlag;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview.PinnedHeaderExpandableListView;
import cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview.StickyLayout;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing driving records grouped by month, with a second page for week or month summaries.
 * Network replies arrive through the delegate callbacks, which hand them to the handler below.
 * The lists change only on the UI thread, each time together with the adapter's notification.
 * Every view change happens in that handler.
 */
public class Activity_driving_record extends BaseActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        StickyLayout.OnGiveUpTouchEventListener, PullView.OnFooterRefreshListener,
        Protocol_getDriverRecord.Protocol_getDriverRecordDelegate,
        Protocol_getDriverRecordByFlag.Protocol_getDriverRecordByFlagDelegate,
        Protocol_delRunRecord.Protocol_delRunRecordDelegate {
    /**
     * An inner class with no data of its own; it reads the activity's groupList and childList
     * directly.
     */
    private MyexpandableListAdapter adapter;
    private PinnedHeaderExpandableListView expandableListView;
    /**
     * Month summaries, one per group. Entry i lines up with trip list i in childList; the paging
     * handler only appends, and only the refresh receiver clears.
     */
    public ArrayList<Model_driver_record_permonth> groupList = new ArrayList<Model_driver_record_permonth>();
    /**
     * Trips per month, aligned by index with groupList. getChildrenCount and getChild index it by
     * group position, so the two lists must grow and shrink together.
     */
    public ArrayList<List<Model_driver_record>> childList = new ArrayList<List<Model_driver_record>>();
    /**
     * Rows of the summary page. Each week or month query replaces them all rather than adding to
     * them.
     */
    public ArrayList<Model_driver_record_permonth> queryList = new ArrayList<Model_driver_record_permonth>();

    /**
     * A footer-only pull view: onCreate turns header refresh off, and pulling up at the bottom
     * calls onFooterRefresh to fetch the next page.
     */
    private PullView mPullView;
    /**
     * Month of the last page received, as getDriverRecordSuccess was given it. Null or empty means
     * no page has loaded yet, so the next request asks for the first page. Once set it must parse
     * as an integer, because getDriverRecordByNet subtracts one from it.
     */
    private String year_month;
    /** The year of year_month, read from the ignition time ("2015-06-09 09:00:00") of its trips. */
    private int year;
    private ListView query_list;
    private quertAdapter queryadapter;
    /**
     * Intent extra key under which the tapped trip is passed to the detail screen.
     */
    public final static String DRIVER_RECORD_ITEM = "driver_record_item";
    ImageView iv_back;
    ImageView iv_manage;
    /**
     * Each popup field is non-null only while its popup is showing, because the dismiss listeners
     * set it back to null. The manage icon relies on this to toggle the menu.
     */
    PopupWindow pop_manage, pop_delete;
    ViewFlipper record_viewFlipper;
    TextView tv_cancel;
    /**
     * Message codes for the handler, one success and one failure code per request type. The
     * delegate callbacks pick the code and the handler's switch branches on it.
     */
    final static int get_driverRecordSuccess = 0;
    final static int get_driverRecordFail = 1;
    final static int get_driverRecordByFlagSuccess = 2;
    final static int get_driverRecordByFlagFail = 3;
    static final int del_driverRecordSuccess = 4;
    static final int del_driverRecordFail = 5;
    /**
     * Group and child position of the trip being deleted. The confirm button copies them in, and
     * the delete success branch reads them back.
     */
    int delGroupPosition = 0;
    int delChildPosition = 0;
    Typeface typeFace;
    public static final String REFRESH_UI = "refresh";

    /**
     * Edit mode flag, read by getChildView on each bind. After changing it, notifyDataSetChanged
     * is needed so the rows already on screen shift or unshift.
     */
    Boolean isEdit = false;
    Boolean isClickCancel = false;
    /**
     * Horizontal offset in pixels applied to a trip row's content in edit mode; onCreate converts
     * it from initMoveDistance in dp.
     */
    int moveDistance = 0;
    int delBtMoveDistacne = 20;
    int initMoveDistance = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_record);
        expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);
        adapter = new MyexpandableListAdapter(Activity_driving_record.this);
        expandableListView.setAdapter(adapter);
        mPullView = (PullView) findViewById(R.id.pullView);
        mPullView.setHeaderFresh(false);
        query_list = (ListView) findViewById(R.id.query_list);
        queryadapter = new quertAdapter();
        query_list.setAdapter(queryadapter);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                        int arg2, long arg3) {
                return false;
            }
        }, false);
        mPullView.setOnFooterRefreshListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        iv_manage = (ImageView) findViewById(R.id.iv_manage);
        iv_manage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop_manage != null) {
                    pop_manage.dismiss();
                } else {
                    showPop();
                }
            }
        });

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isEdit = false;
                isClickCancel = true;
                adapter.notifyDataSetChanged();
                tv_cancel.setVisibility(View.GONE);
                iv_manage.setVisibility(View.VISIBLE);
            }
        });

        // Loaded once and reused for every score label, so binding a row never reads the asset
        // again.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/COMMERCE BLACK CONDENSED SSI BOLD CONDENSED.TTF");
        record_viewFlipper = (ViewFlipper) findViewById(R.id.record_viewFlipper);
        // Starts on the flipper's first child, the month-grouped list; the summary menu entries
        // switch to child 1.
        record_viewFlipper.setDisplayedChild(0);
        // The dp values become pixels here: at a density of 2.0, 50 dp becomes 100 px.
        moveDistance = dip2px(this, initMoveDistance);
        delBtMoveDistacne = dip2px(this, delBtMoveDistacne);
        // First page request. year_month is still null at this point, so getDriverRecordByNet
        // sends "0".
        getDriverRecordByNet();

        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered from
        // creation until the activity is destroyed.
        IntentFilter refresh_filter = new IntentFilter(REFRESH_UI);
        registerReceiver(mReceiver, refresh_filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Builds a new manage menu on each call and shows it under the manage icon. It has a
     * background drawable and outside touches enabled, so a tap outside closes it. Closing runs
     * the dismiss listener, which clears pop_manage so the next icon tap builds the menu again.
     */
    private void showPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_driverrecord_manage, null);
        pop_manage = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop_manage.setBackgroundDrawable(new BitmapDrawable());
        pop_manage.setOutsideTouchable(true);
        pop_manage.setTouchable(true);
        pop_manage.setFocusable(true);
        pop_manage.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pop_manage != null) {
                    pop_manage = null;
                } else {
                    return;
                }
            }
        });
        // The week entry sends flag "2" and the month entry below sends "3". Both switch to the
        // summary page at once, before the reply, so earlier queryList rows stay visible until the
        // handler replaces them.
        LinearLayout ll_query_byweek = (LinearLayout) view.findViewById(R.id.ll_query_byweek);
        ll_query_byweek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getDriverRecordByFlagByNet("2");
                record_viewFlipper.setDisplayedChild(1);
                pop_manage.dismiss();
            }
        });
        LinearLayout ll_query_bymonth = (LinearLayout) view.findViewById(R.id.ll_query_bymonth);
        ll_query_bymonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getDriverRecordByFlagByNet("3");
                record_viewFlipper.setDisplayedChild(1);
                pop_manage.dismiss();
            }
        });
        // Returns to the grouped list without a new request, keeping the pages already loaded.
        LinearLayout ll_query_all = (LinearLayout) view.findViewById(R.id.ll_query_all);
        ll_query_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                record_viewFlipper.setDisplayedChild(0);
                pop_manage.dismiss();
            }
        });
        LinearLayout ll_manage_record = (LinearLayout) view.findViewById(R.id.ll_manage_record);
        ll_manage_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Visitors get a prompt to register instead of edit mode. For everyone else, the
                // grouped page is shown, each trip row is rebound with its delete button, and the
                // manage icon gives way to the cancel text.
                if (!UserInfo.IsVisiter()) {
                    record_viewFlipper.setDisplayedChild(0);
                    isEdit = true;
                    adapter.notifyDataSetChanged();
                    iv_manage.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.VISIBLE);
                } else {
                    showToast(getResources().getString(R.string.tip_visiter_register));
                }
                // Closes the menu in both branches.
                pop_manage.dismiss();
            }
        });
        pop_manage.showAsDropDown(iv_manage, 0, 0);
    }

    /**
     * Confirm popup for one trip, centred over the activity's root layout. The ids and positions
     * are captured when the row's delete button is tapped. They are copied into delGroupPosition
     * and delChildPosition only on confirm, so cancelling leaves the earlier values as they were.
     */
    private void showDeletePop(String car_id, String record_id, int groupposition, int childposition) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_driver_delete_record, null);
        pop_delete = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop_delete.setBackgroundDrawable(new BitmapDrawable());
        pop_delete.setOutsideTouchable(true);
        pop_delete.setTouchable(true);
        pop_delete.setFocusable(true);
        pop_delete.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pop_delete != null) {
                    pop_delete = null;
                } else {
                    return;
                }
            }
        });
        Button bt_record_cancel = (Button) view.findViewById(R.id.bt_record_cancel);
        Button bt_record_sure = (Button) view.findViewById(R.id.bt_record_sure);
        bt_record_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pop_delete.dismiss();
            }
        });
        bt_record_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stored before the request so the success branch removes the same row that was
                // confirmed. The popup stays open until the handler dismisses it.
                delGroupPosition = groupposition;
                delChildPosition = childposition;
                delDriverRecordByNet(car_id, record_id);
            }
        });
        pop_delete.showAtLocation((View) findViewById(R.id.layout_activity_driver_record), Gravity.CENTER, 0, 0);
    }

    /**
     * Not the list's group listener: onCreate and the handler each install their own anonymous one
     * instead.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return false;
    }

    /**
     * Returns false, so the list keeps its default child-click handling. Opening a trip is done by
     * the click listener on each row's content view.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public View getPinnedHeader() {
        // A new header view in the group-row layout, stretched to the list width.
        // updatePinnedHeader fills in its text for whichever group is at the top.
        View headerView = getLayoutInflater().inflate(
                R.layout.item_driver_record_group, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    /**
     * Mirrors getGroupView for the group at the top of the list, so the pinned header and that
     * group's row show the same text.
     */
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        Model_driver_record_permonth firstgroup = (Model_driver_record_permonth) adapter
                .getGroup(firstVisibleGroupPos);
        TextView driver_record_month = (TextView) headerView
                .findViewById(R.id.driver_record_month);
        TextView driver_mileage_permonth = (TextView) headerView
                .findViewById(R.id.driver_mileage_permonth);
        TextView driver_duration_permonth = (TextView) headerView
                .findViewById(R.id.driver_duration_permonth);
        TextView driver_oil_consume_permonth = (TextView) headerView
                .findViewById(R.id.driver_oil_consume_permonth);
        driver_record_month.setText(firstgroup.year_month + "月");
        driver_mileage_permonth.setText(firstgroup.run_mileage + "KM");
        // run_duration holds seconds and is split into whole hours and remaining minutes without
        // zero padding: 3725 seconds gives h = 1 and m = 2, shown as 1'2''. A non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        int duration = Integer.valueOf(firstgroup.run_duration);
        int h = duration / 60 / 60;
        int m = (duration / 60) % 60;
        driver_duration_permonth.setText(String.valueOf(h) + "'"
                + String.valueOf(m) + "''");
        driver_oil_consume_permonth.setText(firstgroup.per_oil_consume + "L/100KM");
    }

    /**
     * Returns true only when the first visible row is the list's first item and its top edge has
     * not scrolled above the list, meaning the list is at its very top; only then may the
     * StickyLayout take the gesture. An empty list has no child 0 and returns false.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        if (expandableListView.getFirstVisiblePosition() == 0) {
            View view = expandableListView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上拉刷新
     *
     * @param view
     */
    @Override
    public void onFooterRefresh(PullView view) {
        // Loads the page for the month before year_month. The footer is ended by the handler on
        // success or failure, or right away in getDriverRecordByNet when offline.
        getDriverRecordByNet();
    }


    /**
     * 获取行驶记录，从第一条开始时传0
     */
    public void getDriverRecordByNet() {
        // When offline, the footer refresh ends here so the pull view does not wait for a reply
        // that will not come.
        if (getConnectNetState()) {
            showProgressDialog(R.string.driverrecord_tip1);
            Protocol_getDriverRecord _protocol = new Protocol_getDriverRecord().setDelete(this);
            if (year_month != null && !year_month.equals("")) {
                // The month before year_month; before January comes December of the year before.
                int month = Integer.parseInt(year_month) - 1;
                // Months are not zero-padded. With year_month "6" and year Y the request is for
                // "Y-5"; with "1" the month becomes 0, so the request is for "(Y-1)-12". Both
                // forms pass "0" as the second argument.
                _protocol.setData(month > 0 ? year + "-" + month : (year - 1) + "-12", "0");
            } else {
                // No page has been received yet, so the request starts from the first page.
                _protocol.setData("0");
            }
            new Network().send(_protocol, 1);
        } else {
            mPullView.onFooterRefreshComplete();
            showToast(AppConstants.net_connect_tip);
            return;
        }
    }


    /**
     * Sends a delete for one trip, by vehicle id and record id. The confirm button has already
     * stored the row positions, and the list changes only when the success reply reaches the
     * handler.
     */
    public void delDriverRecordByNet(String car_id, String record_id) {
        if (getConnectNetState()) {
            showProgressDialog(R.string.driverrecord_tip6);
            Protocol_delRunRecord _protocol = new Protocol_delRunRecord().setDelete(this);
            _protocol.setData(car_id, record_id);
            new Network().send(_protocol, 1);
        } else {
            showToast(AppConstants.net_connect_tip);
            return;
        }
    }

    /**
     * 根据周月加载相应数据
     */
    public void getDriverRecordByFlagByNet(String flag) {
        // Each reply replaces queryList's contents, so switching between week and month never
        // mixes rows.
        if (getConnectNetState()) {
            showProgressDialog(R.string.driverrecord_tip1);
            Protocol_getDriverRecordByFlag _protocol = new Protocol_getDriverRecordByFlag().setDelete(this);
            _protocol.setData(flag);
            new Network().send(_protocol, 1);
        } else {
            showToast(AppConstants.net_connect_tip);
            return;
        }
    }

    /**
     * The page goes to the handler in its message. The handler appends it, so pages pile up as the
     * user pulls, in the same step that notifies the adapter.
     */
    @Override
    public void getDriverRecordSuccess(
            ArrayList<Model_driver_record_permonth> group_result,
            ArrayList<List<Model_driver_record>> child_result, String month) {
        dissmissProgress();
        year_month = month;
        // Each non-empty trip list overwrites year, so it ends up taken from the first trip of the
        // last non-empty month in this page; empty months leave it unchanged. The first four
        // characters of ignition_time must be digits, or parseInt throws.
        for (List<Model_driver_record> trips : child_result) {
            if (trips.size() > 0) {
                year = Integer.parseInt(trips.get(0).ignition_time.substring(0, 4));
            }
        }
        // The page is posted as a two-element array, group summaries first and trip lists second,
        // which is the order the success branch unpacks.
        Message msg = handler.obtainMessage(get_driverRecordSuccess);
        msg.obj = new Object[]{group_result, child_result};
        handler.sendMessage(msg);
    }

    @Override
    public void getDriverRecordFailed(String message) {
        dissmissProgress();
        Message msg = handler.obtainMessage(get_driverRecordFail);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Because it is an inner class, it reads groupList, childList, isEdit, moveDistance and
     * typeFace straight from the activity.
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {
        ArrayList<Model_driver_record_permonth> mGroupList;
        ArrayList<List<Model_driver_record>> mChildList;
        private LayoutInflater inflater;
        private Context context;

        public MyexpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return super.getCombinedChildId(groupId, childId);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Indexes childList by group position, so childList must have an entry for each group
            // in groupList.
            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; groups are only ever appended, so a group's id does not
            // change while its page stays loaded.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new row inflates the layout and caches its four labels in a GroupHolder tag; a
            // recycled row reads the tag back. Either way, every label is overwritten below for
            // the new position.
            GroupHolder groupHolder = null;
            if (null == convertView) {
                groupHolder = new GroupHolder();
                convertView = inflater.inflate(
                        R.layout.item_driver_record_group, null);
                groupHolder.driver_record_month = (TextView) convertView
                        .findViewById(R.id.driver_record_month);
                groupHolder.driver_mileage_permonth = (TextView) convertView
                        .findViewById(R.id.driver_mileage_permonth);
                groupHolder.driver_duration_permonth = (TextView) convertView
                        .findViewById(R.id.driver_duration_permonth);
                groupHolder.driver_oil_consume_permonth = (TextView) convertView
                        .findViewById(R.id.driver_oil_consume_permonth);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.driver_record_month.setText(((Model_driver_record_permonth) getGroup(groupPosition)).year_month + "月");
            groupHolder.driver_mileage_permonth.setText(((Model_driver_record_permonth) getGroup(groupPosition)).run_mileage + "KM");
            // The same hours-and-minutes split as the pinned header, so both show identical text
            // for a month.
            int duration = Integer.valueOf(((Model_driver_record_permonth) getGroup(groupPosition)).run_duration);
            int h = duration / 60 / 60;
            int m = (duration / 60) % 60;
            groupHolder.driver_duration_permonth.setText(String.valueOf(h) + "'" + String.valueOf(m) + "''");
            groupHolder.driver_oil_consume_permonth.setText(((Model_driver_record_permonth) getGroup(groupPosition)).per_oil_consume + "L/100KM");
            return convertView;
        }

        /**
         * Binds one trip. Rows are recycled, so each label, both click listeners and the edit-mode
         * offset are set again on every call; leaving any out would show values or positions from
         * the trip the view last held.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildHolder childHolder = null;
            Boolean isOpen = false;
            if (null == convertView) {
                childHolder = new ChildHolder();
                convertView = inflater.inflate(
                        R.layout.item_driver_record_child, null);
                childHolder.driver_ignition_time = (TextView) convertView.findViewById(R.id.driver_ignition_time);
                childHolder.driver_remark = (TextView) convertView.findViewById(R.id.driver_remark);
                childHolder.driver_score = (TextView) convertView.findViewById(R.id.driver_score);
                childHolder.driver_duration = (TextView) convertView.findViewById(R.id.driver_duration);
                childHolder.driver_cost = (TextView) convertView.findViewById(R.id.driver_cost);
                childHolder.driver_mileage = (TextView) convertView.findViewById(R.id.driver_mileage);
                childHolder.driver_oil = (TextView) convertView.findViewById(R.id.driver_oil);
                childHolder.driver_begin_position = (TextView) convertView.findViewById(R.id.driver_begin_position);
                childHolder.driver_end_position = (TextView) convertView.findViewById(R.id.driver_end_position);
                childHolder.rl_item_content = (RelativeLayout) convertView.findViewById(R.id.rl_item_content);
                childHolder.driver_record_delete = (ImageButton) convertView.findViewById(R.id.driver_record_delete);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
                isOpen = true;
            }
            childHolder.driver_ignition_time.setText(((Model_driver_record) getChild(groupPosition, childPosition)).ignition_time);
            childHolder.driver_remark.setText(((Model_driver_record) getChild(groupPosition, childPosition)).run_remark);
            childHolder.driver_score.setTypeface(typeFace);
            childHolder.driver_score.setText(((Model_driver_record) getChild(groupPosition, childPosition)).drive_score);

            childHolder.driver_duration.setText(timeSecondChange(((Model_driver_record) getChild(groupPosition, childPosition)).run_duration));
            childHolder.driver_cost.setText(((Model_driver_record) getChild(groupPosition, childPosition)).total_cost + "  元");
            childHolder.driver_mileage.setText(((Model_driver_record) getChild(groupPosition, childPosition)).run_mileage + "  KM");
            childHolder.driver_oil.setText(((Model_driver_record) getChild(groupPosition, childPosition)).per_oil_consume + "  L/100KM");
            // begin_pos is used when it is set. Otherwise begin_position goes through editAddress,
            // which can return null, and setText then shows an empty label.
            if (((Model_driver_record) getChild(groupPosition, childPosition)).begin_pos == null || ((Model_driver_record) getChild(groupPosition, childPosition)).begin_pos.equals("")) {
                String begin = ((Model_driver_record) getChild(groupPosition, childPosition)).begin_position;
                childHolder.driver_begin_position.setText(editAddress(begin));
            } else {
                childHolder.driver_begin_position.setText(((Model_driver_record) getChild(groupPosition, childPosition)).begin_pos);
            }
            if (((Model_driver_record) getChild(groupPosition, childPosition)).end_pos == null || ((Model_driver_record) getChild(groupPosition, childPosition)).end_pos.equals("")) {
                String end = ((Model_driver_record) getChild(groupPosition, childPosition)).end_position;
                childHolder.driver_end_position.setText(editAddress(end));
            } else {
                childHolder.driver_end_position.setText(((Model_driver_record) getChild(groupPosition, childPosition)).end_pos);
            }


            // The captured positions are looked up in childList at click time, and the trip found
            // there is passed to the detail screen under DRIVER_RECORD_ITEM.
            childHolder.rl_item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Activity_driving_record.this, Activity_driving_record_detail.class);
                    intent.putExtra(DRIVER_RECORD_ITEM, childList.get(groupPosition).get(childPosition));
                    startActivity(intent);
                }
            });

            // Passes the trip's vel_id as the vehicle id and its id as the record id, plus both
            // positions for the handler to use after the reply.
            childHolder.driver_record_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showDeletePop(childList.get(groupPosition).get(childPosition).vel_id, childList.get(groupPosition).get(childPosition).id, groupPosition, childPosition);
                }
            });

            // In edit mode the content shifts right by moveDistance pixels to make room for the
            // delete button. Outside edit mode X is reset to 0, which also undoes a shift left
            // over on a recycled view.
            if (isEdit) {
                Log.e("Activity_driving_record", "isedit  " + String.valueOf(moveDistance));
                ViewHelper.setX(childHolder.rl_item_content, moveDistance);
                childHolder.driver_record_delete.setVisibility(View.VISIBLE);
            } else {
                Log.e("Activity_driving_record", "noedit  " + String.valueOf(moveDistance));
                ViewHelper.setX(childHolder.rl_item_content, 0);
                childHolder.driver_record_delete.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }

    /**
     * Used by both the grouped list's month rows and the summary list rows; the summary adapter
     * points the same four fields at its own label ids.
     */
    class GroupHolder {
        TextView driver_record_month;
        TextView driver_mileage_permonth;
        TextView driver_duration_permonth;
        TextView driver_oil_consume_permonth;
    }

    /**
     * Looked up once when a trip row is first inflated, then reused on each rebind.
     */
    class ChildHolder {
        TextView driver_ignition_time;
        TextView driver_remark;
        TextView driver_score;
        TextView driver_duration;
        TextView driver_cost;
        TextView driver_mileage;
        TextView driver_oil;
        TextView driver_begin_position;
        TextView driver_end_position;
        RelativeLayout rl_item_content;
        ImageButton driver_record_delete;
        RelativeLayout rl_item_delete;
    }


    /**
     * use seconds to convert time for time and duration
     */
    public String timeSecondChange(String second) {
        // The input is a count of seconds as a decimal string. Anything under 60 shows a fixed
        // under-a-minute text, and non-numeric input throws NumberFormatException.
        String ttv;
        if (Integer.parseInt(second) < 60) {
            ttv = "不足一分钟";
        } else {
            int duration = Integer.valueOf(second);
            int h = duration / 60 / 60;
            int m = (duration / 60) % 60;
            // Hours and minutes are each padded to two digits: 3725 seconds gives 01'02'', 4500
            // gives 01'15'', and 36660 gives 10'11''.
            if (h < 10 && m < 10) {
                ttv = "0" + String.valueOf(h) + "'" + "0" + String.valueOf(m) + "''";
            } else if (h < 10 && m >= 10) {
                ttv = "0" + String.valueOf(h) + "'" + String.valueOf(m) + "''";
            } else if (h >= 10 && m < 10) {
                ttv = String.valueOf(h) + "'" + "0" + String.valueOf(m) + "''";
            } else {
                ttv = String.valueOf(h) + "'" + String.valueOf(m) + "''";
            }
        }
        return ttv;
    }

    /**
     * Drops everything up to and including "省". When there is none, indexOf returns -1 and the
     * whole string is kept. The result is null when "附近" is missing from what is kept or found
     * there at index 2 or lower. A null address throws NullPointerException.
     */
    public String editAddress(String address) {
        String finaladdress = null;
        int proindex = address.indexOf("省");
        String addressCutPro = address.substring(proindex + 1, address.length());
        int distanceindex = addressCutPro.indexOf("附近");
        // For "A省BCD附近", 省 sits at index 1, so the kept text is "BCD附近". 附近 is then found at 3,
        // and substring(0, 2) returns "BC", which also drops the character just before 附近.
        if (distanceindex > 2) {
            finaladdress = addressCutPro.substring(0, distanceindex - 1);
        }

        return finaladdress;
    }

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that constructs the activity. Each list change and adapter notification below runs on
     * that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case get_driverRecordSuccess:
                    // Both halves come from the same reply and are appended together, so the two
                    // lists stay aligned.
                    Object[] page = (Object[]) msg.obj;
                    groupList.addAll((ArrayList<Model_driver_record_permonth>) page[0]);
                    childList.addAll((ArrayList<List<Model_driver_record>>) page[1]);
                    adapter.notifyDataSetChanged();
                    int count = groupList.size();
                    // Expands every group, including those from earlier pages, so the trips show
                    // without tapping each month.
                    for (int i = 0; i < count; i++) {
                        expandableListView.expandGroup(i);
                    }
                    // The header listener and a group listener returning true are installed only
                    // once rows exist. Returning true marks group clicks as handled, so tapping a
                    // month does not collapse it.
                    expandableListView.setOnHeaderUpdateListener(Activity_driving_record.this);
                    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                                    int arg2, long arg3) {
                            return true;
                        }
                    }, false);
                    // Ends the footer spinner started by the pull, on this success path as on the
                    // failure path below.
                    mPullView.onFooterRefreshComplete();
                    break;
                case get_driverRecordFail:
                    String error = (String) msg.obj;
                    showToast(error);
                    mPullView.onFooterRefreshComplete();
                    // After the toast, the error text is also handed to Network.IsLoginOut
                    // together with the activity.
                    Network.IsLoginOut(error, Activity_driving_record.this);
                    break;

                case get_driverRecordByFlagSuccess:
                    if (queryList.size() > 0) {
                        queryList.clear();
                    }
                    // Replaces the earlier summary rows instead of adding to them.
                    queryList.addAll((ArrayList<Model_driver_record_permonth>) msg.obj);
                    queryadapter.notifyDataSetChanged();
                    break;

                case get_driverRecordByFlagFail:
                    String query_error = (String) msg.obj;
                    showToast(query_error);
                    Network.IsLoginOut(query_error, Activity_driving_record.this);
                    break;

                case del_driverRecordSuccess:
                    // pop_delete is still showing here, because the confirm button only sends the
                    // request.
                    pop_delete.dismiss();
                    // Removes only the trip, at the positions stored on confirm. The month's group
                    // and its totals stay, even if this was its last trip.
                    childList.get(delGroupPosition).remove(delChildPosition);
                    isEdit = false;
                    tv_cancel.setVisibility(View.GONE);
                    iv_manage.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    String del_msg = (String) msg.obj;
                    showToast(del_msg);
                    break;

                case del_driverRecordFail:
                    pop_delete.dismiss();
                    // Leaves edit mode as a success does, since the cancel button goes too.
                    isEdit = false;
                    adapter.notifyDataSetChanged();
                    tv_cancel.setVisibility(View.GONE);
                    iv_manage.setVisibility(View.VISIBLE);
                    String del_error = (String) msg.obj;
                    showToast(del_error);
                    Network.IsLoginOut(del_error, Activity_driving_record.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Plain list adapter over queryList for the summary page; each row keeps its four labels in a
     * GroupHolder.
     */
    class quertAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return queryList.size();
        }

        @Override
        public Object getItem(int index) {
            return queryList.get(index);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            if (null == convertView) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(Activity_driving_record.this).inflate(R.layout.item_record_query, null);
                groupHolder.driver_record_month = (TextView) convertView
                        .findViewById(R.id.record_query_month);
                groupHolder.driver_mileage_permonth = (TextView) convertView
                        .findViewById(R.id.record_query_mileage);
                groupHolder.driver_duration_permonth = (TextView) convertView
                        .findViewById(R.id.record_query_duration);
                groupHolder.driver_oil_consume_permonth = (TextView) convertView
                        .findViewById(R.id.record_query_oil);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // year_month is shown as received, without the 月 suffix, and mileage uses 公里 instead
            // of KM. The duration split matches the grouped rows.
            groupHolder.driver_record_month.setText(queryList.get(position).year_month);
            groupHolder.driver_mileage_permonth.setText(queryList.get(position).run_mileage + "公里");
            int duration = Integer.valueOf(queryList.get(position).run_duration);
            int h = duration / 60 / 60;
            int m = (duration / 60) % 60;
            groupHolder.driver_duration_permonth.setText(String.valueOf(h) + "'" + String.valueOf(m) + "''");
            groupHolder.driver_oil_consume_permonth.setText(queryList.get(position).per_oil_consume + "L/100KM");
            return convertView;
        }

    }

    /**
     * Converts dp to pixels using the screen density, adding 0.5 before the int cast to round to
     * nearest: at density 1.5, 15 dp is 22.5, plus 0.5 gives 23.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void getDriverRecordByFlagSuccess(
            ArrayList<Model_driver_record_permonth> query_result) {
        dissmissProgress();
        Message msg = handler.obtainMessage(get_driverRecordByFlagSuccess);
        // The summary rows go to the handler, which replaces queryList with them.
        msg.obj = query_result;
        handler.sendMessage(msg);
    }

    @Override
    public void getDriverRecordByFlagFailed(String message) {
        dissmissProgress();
        Message msg = handler.obtainMessage(get_driverRecordByFlagFail);
        msg.obj = message;
        handler.sendMessage(msg);
    }


    @Override
    public void delRunRecordSuccess(String message) {
        dissmissProgress();
        Message msg = handler.obtainMessage(del_driverRecordSuccess);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void delRunRecordFailed(String message) {
        dissmissProgress();
        Message msg = handler.obtainMessage(del_driverRecordFail);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Registered for the "refresh" action in onCreate; a matching broadcast reloads the grouped
     * list from its first page.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears both aligned lists and the remembered month together, so the next request
            // starts again at "0" rather than appending to old pages. The list is told at once,
            // before any layout can read the old rows.
            if (intent.getAction().equals(REFRESH_UI)) {
                groupList.clear();
                childList.clear();
                adapter.notifyDataSetChanged();
                year_month = null;
                getDriverRecordByNet();
            }
        }
    };

}
