/*
 * Backs a list of discovered devices, one row per Device, labelled with the device's nickname and
 * type. Rows are recycled through an ItemWrapper stored as the view tag. The nickname view carries
 * its Device as its own tag, so a shared click listener can tell which device was tapped.
 */
package cn.fenvaza.dudu.lenovo.receivers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvaza.dudu.R;

import com.lenovo.channel.UserInfo;
import com.lenovo.discovery.Device;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ReceiverAdapter extends BaseAdapter {

    private static final String TAG = "ReceiverAdapter";
    
    private Context mContext;
    private int mLayoutId;
    private View.OnClickListener mOnClickListener;
    
    /**
     * This list is changed only through addItem, addItems and removeAll, and none of them notify
     * observers, so callers must call notifyDataSetChanged for the list to redraw.
     */
    private List<Device> mReceivers = new ArrayList<Device>();

    
    private static Comparator<UserInfo> mComparator = new Comparator<UserInfo>() {
        public int compare(UserInfo obj1, UserInfo obj2) {
            return obj1.name.compareTo(obj2.name);
        }  
    };  
    
    public ReceiverAdapter(Context context, int resid, View.OnClickListener listener) {
        super();
        mContext = context;
        mLayoutId = resid;
        mOnClickListener = listener;
    }
    
    @Override
    public int getCount() {
        return mReceivers.size();
    }

    @Override
    public Object getItem(int position) {
        return mReceivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Device device = mReceivers.get(position);
        ItemWrapper wrapper = null;
        // A new row inflates the layout and stores its wrapper as the tag; a recycled row reuses
        // that wrapper.
        if(convertView == null) {
            convertView = View.inflate(mContext, mLayoutId, null);
            wrapper = new ItemWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            wrapper = (ItemWrapper)convertView.getTag();
        }
        // Every row shares the same listener, which tells the rows apart through the Device tag on
        // the nickname view.
        if (mOnClickListener != null) {
            wrapper.mNickname.setOnClickListener(mOnClickListener);
        }
        wrapper.setDevice(device);
        
        return convertView;
    }

    public void addItem(Device device) {
        Log.d(TAG, "add receiver's : " + device.getNickname());
        mReceivers.add(device);
    }
    
    public void addItems(List<Device> devices) {
        mReceivers.addAll(devices);
    }
    
    public void removeAll() {
        mReceivers.clear();
    }
    
    public static class ItemWrapper{
        private TextView mNickname;
        
        private Device mDevice;
        
        public ItemWrapper(View view) {
            mNickname = (TextView)view.findViewById(R.id.nickname);
        }

        public Device getDevice() {
            return mDevice;
        }

        public void setDevice(Device device) {
            mDevice = device;
            // A device with nickname A and type T is shown as A(T). The tag is refreshed on each
            // bind, so a recycled row points at its current device.
            mNickname.setText(mDevice.getNickname() + "(" + mDevice.getType() + ")");
            mNickname.setTag(mDevice);
        }
    }
    
}
