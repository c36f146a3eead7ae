/*
 * Shows the receiving side of a share session. It starts the SDK's receive mode, accepts each
 * pending remote user that comes online, and switches between a waiting view and a records view.
 * mAcceptUsers tracks the accepted user ids: the records view appears when a user is accepted, and
 * the waiting view returns once the last accepted user goes offline. The listeners added in
 * onCreate are removed and receiving is stopped in onDestroy.
 */
package cn.fenvaza.dudu.lenovo.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import cn.fenvaza.dudu.R;

import com.lenovo.channel.IUserListener;
import com.lenovo.channel.UserInfo;
import com.lenovo.discovery.AbstractServerListener;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.HashSet;
import java.util.Set;

public class ReceiveActivity extends FragmentActivity{

    private static final String TAG = "ReceiveActivity";    
    private static final int MSG_SHOW_WAITING_VIEW = 1;
    private static final int MSG_SHOW_RECORDS_VIEW = 2;

    private FrameLayout mLayoutWaiting;
    private FrameLayout mLayoutReceive;
    private boolean mReceiveByAP;
    private ToggleButton mSoundSwitch;
    private Set<String> mAcceptUsers;
	private ShareWrapper sdk;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        
        mLayoutWaiting = (FrameLayout) findViewById(R.id.waiting_view);
        mLayoutReceive = (FrameLayout) findViewById(R.id.records);
        mSoundSwitch = (ToggleButton) findViewById(R.id.sound_switch);
        mReceiveByAP = getIntent().getBooleanExtra("received_ap" , false);
        mAcceptUsers = new HashSet<String>();
        
        sdk = ShareWrapper.getInstance();
        sdk.addNetworkStatusListener(mApHostListener);
        // The tone-sender switch is shown and turned on by default only where the SDK reports AP
        // support; otherwise it is hidden but keeps its layout space.
        if (sdk.isSupportAP()) {
            mSoundSwitch.setVisibility(View.VISIBLE);
            mSoundSwitch.setChecked(true);
            mSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sdk.enableToneSender(isChecked);
                }
            });
        } else {
            mSoundSwitch.setVisibility(View.INVISIBLE);
        }
        boolean lanPrior = false;
        sdk.startReceive(lanPrior, true);
        sdk.addUserListener(mUserListener);
    }
    
    
    @Override
    protected void onDestroy() {
    	this.sdk.removeNetworkStatusListener(mApHostListener);
        sdk.stopReceive();
        sdk.removeUserListener(mUserListener);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Both resume and onResume of the SDK are called here, mirrored by pause and onPause when
        // the activity pauses.
        sdk.resume();
        sdk.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        sdk.pause();
        sdk.onPause();
    }
    
    /**
     * View switches go through this handler, which is created on the main thread, so the listener
     * callbacks never touch the layouts directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_WAITING_VIEW:
                showRecords(false);
                break;

            case MSG_SHOW_RECORDS_VIEW:
                showRecords(true);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Exactly one of the two layouts is visible: true shows the records and false shows the
     * waiting view.
     */
    private void showRecords(boolean isShow) {
        if (isShow) {
            mLayoutReceive.setVisibility(View.VISIBLE);
            mLayoutWaiting.setVisibility(View.GONE);
        } else {
            mLayoutReceive.setVisibility(View.GONE);
            mLayoutWaiting.setVisibility(View.VISIBLE);
        }
    }

    private INetworkStatusListener mApHostListener = new AbstractServerListener() {
        public void onServerStatusChanged(boolean state) {
            Log.d(TAG, "state = " + state);
        }
    };
    
    private IUserListener mUserListener = new IUserListener() {
        @Override
        public void onLocalUserChanged(UserEventType eventType, UserInfo info) {

        }

        @Override
        public void onRemoteUserChanged(UserEventType eventType, UserInfo info) {
            Log.d(TAG, "on remote user change -> " + info);
            // Going offline removes the id whether or not it was accepted, and the waiting view
            // returns only when the set becomes empty. For example, with A and B accepted, A
            // leaving keeps the records view, and B leaving after that shows the waiting view.
            if (!info.online) {
                mAcceptUsers.remove(info.id);
                if (mAcceptUsers.isEmpty()) {
                    Message msg = mHandler.obtainMessage(MSG_SHOW_WAITING_VIEW); 
                    mHandler.sendMessage(msg);
                }
            } else if (eventType == UserEventType.ONLINE && info.pending) {
                if (!mAcceptUsers.contains(info.id)) {
                    sdk.acceptUser(info.id, true);
                    mAcceptUsers.add(info.id);
                }
                Message msg = mHandler.obtainMessage(MSG_SHOW_RECORDS_VIEW); 
                mHandler.sendMessage(msg);
            }
            
        }
    };

}
