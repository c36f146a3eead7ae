/*
 * Shows the queue of files sent to a car unit as rows grouped under time headers, each row with a
 * progress bar, and starts sending the queued items through ShareWrapper. readListInDB reads the
 * groups from ProgressDBHelper and rebuilds the rows; addItem pairs each Model_progress with a
 * RecordView that observes it and keeps progress_list and item_list in step. Broadcasts and the
 * shared handler drive a dotted "connecting" text run by the stateRefresh thread, start sending on
 * connect, and report start, completion and failure. SDK progress callbacks go through onProgress
 * to the matching model, whose observer row moves its bar on the main thread. The order is
 * onCreate registers the receiver, onResume reloads the list and adds the send listener, and
 * onStop closes the helper and removes the listener.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_music;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_picture;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_video;
import cn.fenvaza.dudu.common.activity.atcar.filemanage.Activity_atcar_filemanage;
import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;

import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.sharesdk.ShareWrapper;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class Fragment_atCar_new extends mYBaseFragment implements View.OnClickListener{
	/**
	 * Broadcast action that only sets isSend; the send or the connecting animation then starts
	 * when the next readListInDB run finishes.
	 */
	public static final String ATCAR_START_SEND="start_send";
	LayoutInflater inflater;
	View view;
	ScrollView atcar_record_scroll;
	TextView tv_send_state;
	ImageButton bt_music_manage;
	ImageButton bt_picture_manage;
	ImageButton bt_video_manage;
	ImageButton bt_file_manage;
	ImageView iv_send_state;
	ImageView iv_edit;
	LinearLayout layout_record_content;
	ProgressDBHelper mProgressDBHelper;
	/**
	 * Models and rows are appended together by addItem, so index i of progress_list and item_list
	 * is the same file; onProgress searches the first list, and the edit toggle walks the second.
	 */
	ArrayList<Model_progress> progress_list = new ArrayList<Model_progress>();
	ArrayList<RecordView> item_list = new ArrayList<Fragment_atCar_new.RecordView>();
	/**
	 * what codes for the shared handler below; the receiver, stateRefresh and external senders
	 * post these.
	 */
	static final int handle_atcar_start_send=0;
	static final int handle_atcar_tv_state=1;
	static final int handle_atcar_tv_state_complete=2;
	static final int handle_atcar_start_send_callback=3;
	static final int handle_atcar_send_complete_callback=4;
	static final int handle_atcar_start_send_fail=5;
	static final int handle_atcar_start_from_activity=6;
	/**
	 * Set by ATCAR_START_SEND or code 6 and cleared in onStop; onPostExecute reads it to decide
	 * whether to send.
	 */
	private Boolean isSend=false;
	/**
	 * Loop flag for stateRefresh: false keeps the dot animation running, true ends it after the
	 * current tick.
	 */
	private Boolean isStop=false;
	/**
	 * Edit mode; read both by the iv_edit toggle and by each new RecordView so rows built during
	 * edit mode show their delete button.
	 */
	private Boolean isEdit=false;
	/**
	 * Once the fail action sets it, it stays true, so every later end of the animation shows the
	 * hotspot-not-found text.
	 */
	private Boolean isFindFail=false;
	/**
	 * Ticks of the animation; count % 3 picks one, two or three dots, and it is not reset between
	 * runs, so a new run continues the cycle.
	 */
	int count=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("Fragment_atCar_new", "oncreate");
		// initUI must run after this, since it looks every control up in view.
		view = inflater.inflate(R.layout.fragment_at_car_new, null);
		initUI();
		return view;
	}

	/**
	 * The receiver is registered once, here, and unregistered in onDestroy: the pickers send
	 * ATCAR_START_SEND while this screen is stopped, so it stays registered between resumes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();  
        filter.addAction(ATCAR_START_SEND);  
        filter.addAction("com.lennvo.carsend.connect.success"); 
        filter.addAction("com.lennvo.carsend.connect.start"); 
        filter.addAction("com.lennvo.carsend.connect.complete"); 
        filter.addAction("com.lennvo.carsend.connect.fail");
        getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Fragment_atCar_new", "onResume");
		// Stored for onPostExecute, which inflates the time headers with it.
		inflater=LayoutInflater.from(getActivity());
        // Drops the old rows at once so the screen does not show stale data while the background
        // read runs.
        layout_record_content.removeAllViewsInLayout();
        new readListInDB().execute();
        // Added on each resume and removed in onStop, so at most one registration is active while
        // the screen is visible.
        if(ShareWrapper.getInstance()!=null){
    		ShareWrapper.getInstance().addSendListener(mSendCallback);
    	}
	}

	/**
	 * Looks up the controls in the inflated layout and routes the four picker buttons and the edit
	 * icon to onClick.
	 */
	private void initUI() {
		bt_music_manage=(ImageButton) view.findViewById(R.id.bt_music_manage);
		bt_picture_manage=(ImageButton) view.findViewById(R.id.bt_picture_manage);
		bt_video_manage=(ImageButton) view.findViewById(R.id.bt_video_manage);
		bt_file_manage=(ImageButton) view.findViewById(R.id.bt_file_manage);
		layout_record_content=(LinearLayout) view.findViewById(R.id.layout_record_content);
		tv_send_state=(TextView) view.findViewById(R.id.tv_send_state);
		iv_send_state=(ImageView) view.findViewById(R.id.iv_send_state);
		iv_edit=(ImageView) view.findViewById(R.id.iv_edit);
		atcar_record_scroll=(ScrollView)view.findViewById(R.id.atcar_record_scroll);
		bt_music_manage.setOnClickListener(this);
		bt_picture_manage.setOnClickListener(this);
		bt_video_manage.setOnClickListener(this);
		bt_file_manage.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_edit:
			// Flips edit mode and shows or hides the delete button on every existing row; rows
			// added later read isEdit themselves.
			if(!isEdit){
				isEdit=true;
				if(item_list.size()>0){
					for(int i=0;i<item_list.size();i++){
						RecordView atcarViewItem =item_list.get(i);
						atcarViewItem.item_atcar_delete.setVisibility(View.VISIBLE);
					}
				}
			}else{
				isEdit=false;
				if(item_list.size()>0){
					for(int i=0;i<item_list.size();i++){
						RecordView atcarViewItem =item_list.get(i);
						atcarViewItem.item_atcar_delete.setVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.bt_music_manage:
			Intent music_intent=new Intent(getActivity(), Activity_atcar_music.class);
			getActivity().startActivity(music_intent);
			break;
		case R.id.bt_picture_manage:
			Intent picture_intent=new Intent(getActivity(), Activity_atcar_picture.class);
			getActivity().startActivity(picture_intent);
			break;
		case R.id.bt_video_manage:
			Intent video_intent=new Intent(getActivity(), Activity_atcar_video.class);
			getActivity().startActivity(video_intent);
			break;
		case R.id.bt_file_manage:
			new Intent(getActivity(), Activity_atcar_filemanage.class);
			Toast.makeText(getActivity(), "后续版本支持", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The row is registered as the model's observer before binding, so progress reported from then
	 * on reaches it; both lists grow by one each call.
	 */
	private void addItem(Model_progress model) {
		RecordView item_atcar = new RecordView(getActivity());
		model.addObserver(item_atcar);
		item_atcar.bindItem(model);
		progress_list.add(model);
		layout_record_content.addView(item_atcar);
		item_list.add(item_atcar);
	}
	
	/**
	 * One row per Model_progress. Observer updates may arrive on the SDK's thread, so update only
	 * posts to this row's own Handler, which belongs to the thread that built the row (the main
	 * thread, from onPostExecute).
	 */
	public class RecordView extends LinearLayout implements Observer{

		private Context context;
		public RecordView(Context context){
			super(context);
			this.context = context;
			inflateLayout(context);
		}
		
		/**
		 * Only message code the row's handler acts on.
		 */
		private static final int MSG_UPDATE_UI = 17;

		
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_UPDATE_UI:{
					updateUI(msg.obj);
					break;
				}
				default:
					break;
				}
				
			}
		};
		
		/**
		 * Inflates item_atcar into this LinearLayout itself (attachToRoot true) and caches its
		 * children; delete visibility follows the fragment's current edit mode.
		 */
		private void inflateLayout(Context context){
			LayoutInflater inflater = (LayoutInflater) 
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRootView = inflater.inflate(R.layout.item_atcar, this, true);
			item_atcar_icon = (ImageView) mRootView.findViewById(R.id.item_atcar_icon);
			item_atcar_progress = (ProgressBar) mRootView.findViewById(R.id.item_atcar_progress);
			item_atcar_name = (TextView) mRootView.findViewById(R.id.item_atcar_name);
			item_atcar_size = (TextView) mRootView.findViewById(R.id.item_atcar_size);
			item_atcar_delete = (ImageButton) mRootView.findViewById(R.id.item_atcar_delete);
			if(isEdit){
				item_atcar_delete.setVisibility(View.VISIBLE);
			}else{
				item_atcar_delete.setVisibility(View.GONE);
			}
		}
		
		private Model_progress mItem;
		private ImageView item_atcar_icon;
		private ProgressBar item_atcar_progress;
		private TextView item_atcar_name;
		private TextView item_atcar_size;
		private ImageButton item_atcar_delete;
		
		public Model_progress getShareItem(){
			return mItem;
		}
		
		private View mRootView;
		
		/**
		 * Icon by type: 0 music, 1 video, any other value picture. Progress is downloaded over
		 * size in percent, e.g. 3,145,728 of 12,582,912 bytes gives 0.25 * 100 = 25; the size
		 * label is bytes over 1024 twice, e.g. 5,242,880 gives "5.00MB".
		 */
		public void bindItem(final Model_progress model){
			mItem = model;
		   if(model.getType()==0){
		    	item_atcar_icon.setImageResource(R.drawable.atcar_icon_music);
		    }
		    else if(model.getType()==1){
		    	item_atcar_icon.setImageResource(R.drawable.atcar_icon_video);
		    }
		    else{
		    	item_atcar_icon.setImageResource(R.drawable.atcar_icon_picture);
		    	
		    }
		   item_atcar_name.setText(model.getFileName());
		   int progress= (int) ((1.0)*(model.getDownloadSize())/(model.getSize())*100);
		   item_atcar_progress.setProgress(progress);
		   item_atcar_size.setText(String.format("%.2fMB", model.getSize()/1024f/1024f));
		   // Deleting removes this model from the database and reloads; onPostExecute then
		   // rebuilds all rows, and a time group whose files are all gone loses its header and its
		   // time entry.
		   item_atcar_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mProgressDBHelper.deleted(mItem);
					progress_list.clear();
					item_list.clear();
					new readListInDB().execute();
				}
			});
		}
		

		@Override
		public void update(Observable observable, Object element) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_UI, element));
		}
		
		
		/**
		 * Only PROGRESS events change the row; the element must be a Model_progress.EventElement
		 * or the cast fails.
		 */
		private void updateUI(Object element){
			Model_progress.EventElement eventElement = (Model_progress.EventElement) element;
			Model_progress item = mItem;
			switch (eventElement) {
			case PROGRESS:{
				updateProgress(item);
				break;
			}
			default:
				break;
			}
		}
		
		
		private void updateProgress(Model_progress item){			
			// The size check skips models of unknown size; e.g. 750 of 1000 bytes gives (int)(0.75
			// * 100) = 75.
			if (item.getSize() > 0){
				int progress = (int)(((double)item.getDownloadSize()/item.getSize())*100);
				showProgressBar(item, progress);
			}
		}
		
		private void showProgressBar(Model_progress model, int progress){
			item_atcar_progress.setProgress(progress);
		}
		
	}
	
	/**
	 * Finds the model a share record belongs to: item records match by model id against the item
	 * id, collection records by model URL against the collection path, both ignoring case. Only
	 * the first match is updated, then the loop breaks. When isCompleted is true the model is
	 * reported as size of size, a full bar.
	 */
	private void onProgress(ShareRecord record, long total, long completed, Boolean isCompleted) {  
   	 	assert (record != null);  
   	 	if (record.getRecordType() == ShareRecord.RecordType.ITEM) {  
	            for (Model_progress model : progress_list) {  
	            	if (model.get_id().equalsIgnoreCase(record.getItem().getId())) {  
	                 model.setDownloadSize(completed);  
	                 if (model.getSize() > 0){
	                     if(!isCompleted){
	                         model.onProgress(total, completed);
	                     }  else {
	                         model.onProgress(model.getSize(), model.getSize());
	                     }
	                 }
	                 break;
	                }
   	 		}
   	 	}else{
   	 		 for (Model_progress model : progress_list) {  
 	            	if (model.getUrl().equalsIgnoreCase(record.getCollection().getPath())) {  
 	                 model.setDownloadSize(completed);  
 	                 if (model.getSize() > 0){
 	                     if(!isCompleted){
 	                         model.onProgress(total, completed);
 	                     }  else {
 	                         model.onProgress(model.getSize(), model.getSize());
 	                     }
 	                 }
 	                 break;
 	                }
 	                
    	 		}
   	 	}
	}
	
	/**
	 * Reads all time groups off the main thread; the helper it creates becomes the one
	 * startToSend, the delete buttons and onResult use until onStop closes it.
	 */
	class readListInDB extends AsyncTask<Void, Void, List<Model_atcar_time>>{

		@Override
		protected List<Model_atcar_time> doInBackground(Void... params) {
			mProgressDBHelper=new ProgressDBHelper(getActivity());
			List<Model_atcar_time> list_result=mProgressDBHelper.getAllTime();
			return list_result;
		}
		
		@Override
		protected void onPostExecute(final List<Model_atcar_time> result) {
			super.onPostExecute(result);
			// Clears the layout and both lists before rebuilding, so a reload does not leave stale
			// rows next to the new ones, nor stale models for onProgress to match first.
			layout_record_content.removeAllViews();
			progress_list.clear();
			item_list.clear();
			// Each group gets a header, then one row per file id that still exists in the
			// database.
			for(int i=0;i<result.size();i++){
				Model_atcar_time model_atcar_time=result.get(i);
				View atcar_time_view = inflater.inflate(R.layout.item_atcar_time, null);
				TextView atcar_item_time=(TextView) atcar_time_view.findViewById(R.id.atcar_item_time);
				atcar_item_time.setText(model_atcar_time.getAtcarTime());
				layout_record_content.addView(atcar_time_view);
				int addCount=0;
				// File ids are comma separated, e.g. "12,15" gives two lookups; a string of only
				// commas splits to an empty array, which is the length < 1 case.
				String[] array_id=model_atcar_time.getFileIds().split(",");
				if(array_id.length<1){
					layout_record_content.removeView(atcar_time_view);
				}else{
					for(int m=0;m<array_id.length;m++){
						Model_progress model_progress=null;
						// A missing id yields an empty list and is skipped, so addCount counts
						// only rows actually added.
						List<Model_progress> list=mProgressDBHelper.getByKey(array_id[m]);
						if(list.size()>0){
							model_progress=list.get(0);
						}
						if(model_progress!=null){
							addCount++;
							addItem(model_progress);
						}
					}
				}
				// A group with no surviving files is dropped from the screen and its time entry
				// deleted from the database.
				if(addCount==0){
					layout_record_content.removeView(atcar_time_view);
					mProgressDBHelper.deletedTime(model_atcar_time);
				}
			}
			// Posted so the scroll runs after the new rows are laid out; scrolling now would use
			// the old content height.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					atcar_record_scroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
			// With no connection the animation starts and sending waits for the connect success
			// action; with a connection, sending starts at once.
			if(isSend){
				if(!ShareWrapper.getInstance().isConnected()){
					Log.e("zzzz", "disconnect");
					// Reset so stateRefresh loops until the success or fail action sets it again.
					isStop=false;
					Intent intent = new Intent("progressfragment.start");
					getActivity().sendBroadcast(intent);
					new Thread(new stateRefresh()).start();
				}else{
					Log.e("zzzz", "connect");
					startToSend();
				}
			}
								
		}
	
	}
	
	/**
	 * Background loop that every 300 ms posts the current dot count, e.g. count 4 gives 4 % 3 = 1,
	 * two dots; when isStop turns true it posts one final completion message.
	 */
	class stateRefresh implements Runnable{

		@Override
		public void run() {
			while(!isStop){
				try {
					Thread.sleep(300);
					count++;
					Message msg=handler.obtainMessage(handle_atcar_tv_state);
					switch (count%3) {
					case 0:
						msg.obj=0;
						break;
					case 1:
						msg.obj=1;
						break;
					case 2:
						msg.obj=2;
						break;
					default:
						break;
					}
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(handle_atcar_tv_state_complete);
		}
		
	}
	
	/**
	 * Runs on the main thread and turns each action into a flag change or a handler message:
	 * success starts sending, start and complete update the status text, fail records the failure
	 * and stops the animation.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) {  
        		if(intent.getAction().equals(ATCAR_START_SEND)){
        			isSend=true;
        		}
                else if(intent.getAction().equals("com.lennvo.carsend.connect.success")){
                	handler.sendEmptyMessage(handle_atcar_start_send);
                }
                else if(intent.getAction().equals("com.lennvo.carsend.connect.start")){
                	handler.sendEmptyMessage(handle_atcar_start_send_callback);
                }
                else if(intent.getAction().equals("com.lennvo.carsend.connect.complete")){
                	handler.sendEmptyMessage(handle_atcar_send_complete_callback);
                }
                else if(intent.getAction().equals("com.lennvo.carsend.connect.fail")){
                	isFindFail=true;
                	handler.sendEmptyMessage(handle_atcar_start_send_fail);
                }
        }  
    };
	/**
	 * Created with the fragment on the main thread, so every case may touch views directly.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handle_atcar_start_send:
				// Ends the animation loop before sending; its final message then shows the success
				// text unless a failure was recorded.
				isStop=true;
				startToSend();
				break;
			case handle_atcar_tv_state:
				// stateRefresh boxes 0, 1 or 2 into msg.obj.
				int status=(Integer) msg.obj;
				switch(status) {
				case 0:
					tv_send_state.setText("连接中。");
					break;
				case 1:
					tv_send_state.setText("连接中。。");
					break;
				case 2:
					tv_send_state.setText("连接中。。。");
					break;
				default:
					break;
				}
				break;
			case handle_atcar_tv_state_complete:
				if (!isFindFail)
					tv_send_state.setText("连接成功");
				else
					tv_send_state.setText("未检测到车机热点");
				break;
			case handle_atcar_start_send_callback:
				tv_send_state.setText("开始发送");
				break;
			case handle_atcar_send_complete_callback:
				tv_send_state.setText("发送完成");
				break;
			case handle_atcar_start_send_fail:
				// Only stops the animation; the text it then shows comes from isFindFail, set by
				// the receiver before this message was posted.
				isStop=true;
				break;
			case handle_atcar_start_from_activity:
				// Forces the send path: the reload below ends in onPostExecute, which sees isSend
				// true.
				isSend=true;
				new readListInDB().execute();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Files are sent as one batch of item records, and folders as one collection record each.
	 * Records are sent only while the SDK reports a connection; otherwise they are built and
	 * dropped. Nothing is sent while the screen is stopped and its helper closed.
	 */
	private void startToSend(){
		tv_send_state.setText("开始发送");
		if(ShareWrapper.getInstance()==null || mProgressDBHelper==null){
			return;
		}
		// Files and folders waiting to send are read separately: files go out together as item
		// records, folders one collection each.
		List<Model_progress> file_list = mProgressDBHelper.getFileProgress("等待发送");
		Log.e("Fragment_atCar_new", "file_list  "+String.valueOf(file_list.size()));
		if(file_list.size()>0){
			List<ShareRecord.ItemShareRecord> item = loadContent(getActivity().getApplicationContext(), file_list);
			if(ShareWrapper.getInstance().isConnected())
				ShareWrapper.getInstance().sendItems(item, null);
		}
		List<Model_progress> floder_list = mProgressDBHelper.getFloderProgress("等待发送");
		Log.e("Fragment_atCar_new", "floder_list  "+String.valueOf(floder_list.size()));
		if(floder_list.size()>0){
			for(int i=0;i<floder_list.size();i++){
				Model_progress model=floder_list.get(i);
				// Each folder path becomes its own collection record of type FILE.
				ShareRecord.CollectionShareRecord collectionRecord = ShareWrapper.getInstance().
						createCollectionShareRecord(ContentType.FILE, model.getUrl());
				if(ShareWrapper.getInstance().isConnected())
					ShareWrapper.getInstance().sendCollection(collectionRecord, null);
			}
		}
	}
	
	private IShareSendListener mSendCallback = new IShareSendListener(){  
		  
        @Override  
        
        public void onProgress(ShareRecord record, long total, long completed) {  
        	/////////////////////显示大文件的进度///////////////////////////////  
			if (record.getRecordType() == ShareRecord.RecordType.ITEM) {
               if (record.getItem().getContentType() == ContentType.MUSIC  
                   || record.getItem().getContentType() == ContentType.VIDEO) {
                   Fragment_atCar_new.this.onProgress(record, total, completed,false);
               } else { 
                   Fragment_atCar_new.this.onProgress(record, total, completed,false);  
               }  
             
			} else {  
               Fragment_atCar_new.this.onProgress(record, total, completed,false);               
			}  
        }  
        @Override  
        public void onResult(ShareRecord record, boolean succeeded, TransmitException error) {  
           // Marks the record done in the database, by item id for item records and by folder path
           // otherwise; it needs the helper readListInDB opened, and onStop removes this listener
           // when it closes that helper.
           if (record.getRecordType() == ShareRecord.RecordType.ITEM) {  
                  mProgressDBHelper.setCompleted(record.getItem().getId());
               } else {  
                  mProgressDBHelper.setFloderCompleted(record.getCollection().getPath());  
              }  
        }  
  
        // No action is taken when a transfer starts or a batch is sent.
        @Override  
        public void onStarted(ShareRecord record, long total) {  
        }  
  
        @Override  
        public void onSent(Collection<ShareRecord> records) {  
        }  
};  

	/**
	 * Single-model form of the mapping below: returns null for a null model or when record
	 * creation throws, and keys FILE by the model URL rather than its id.
	 */
	private List<ShareRecord.ItemShareRecord> loadContent(Context context,Model_progress data) {  
			List<ShareRecord.ItemShareRecord> list = null;  
	        if (data != null) {  
	               try {  
	                  List<Pair<ContentType, String>> items = new ArrayList<Pair<ContentType, String>>();  
                      if(data.get_id() != null && data.getFileName() != null){
                          // Model type to content type: 0 music, 1 video, 2 photo, 3 file, 5 app;
                          // other types and models with status "发送成功" add no pair.
                          switch(data.getType()) {
                              case 0: //ContentType.MUSIC 
                            	  if(!data.getStatus().equals("发送成功"))
                                    items.add(new Pair<ContentType, String>(ContentType.MUSIC, data.get_id()+"")); 
                                  break;
                              case 1: //ContentType.VIDEO
                            	  if(!data.getStatus().equals("发送成功"))
                                    items.add(new Pair<ContentType, String>(ContentType.VIDEO, data.get_id()+""));
                                  break;
                              case 2: //ContentType.PHOTO
                            	  if(!data.getStatus().equals("发送成功"))
                                    items.add(new Pair<ContentType, String>(ContentType.PHOTO, data.get_id()+"")); 
                                  break;
                              case 3: //ContentType.File
                            	  if(!data.getStatus().equals("发送成功"))
                                    items.add(new Pair<ContentType, String>(ContentType.FILE, data.getUrl()+"")); 
                                  break;
                              case 5: //ContentType.APP
                            	  if(!data.getStatus().equals("发送成功"))
                                    items.add(new Pair<ContentType, String>(ContentType.APP, data.get_id()+"")); 
                                  break;
                             default:
                                  break;
                          }
                      }
	                  list = ShareWrapper.getInstance().createShareRecords(items);  
	               } catch (Exception e) {  
	               }  
	        }  
	          
	        return list;  
	}  

	/**
	 * Turns each model with a non-null id and file name into a (content type, id) pair and asks
	 * ShareWrapper to build item records from them; models with status "发送成功" or an unmapped type
	 * are skipped. A thrown exception is logged and null is returned.
	 */
	private List<ShareRecord.ItemShareRecord> loadContent(Context context,List<Model_progress> datas) {  
			List<ShareRecord.ItemShareRecord> list = null;  
	        if (datas != null) {  
	               try {  
	                  List<Pair<ContentType, String>> items = new ArrayList<Pair<ContentType, String>>();  
	                  for (Model_progress record : datas) {  
                          if(record.get_id() != null && record.getFileName() != null){
                              switch(record.getType()) {
                                  case 0: //ContentType.MUSIC 
                                	  if(!record.getStatus().equals("发送成功"))
                                        items.add(new Pair<ContentType, String>(ContentType.MUSIC, record.get_id()+"")); 
                                      break;
                                  case 1: //ContentType.VIDEO
                                	  if(!record.getStatus().equals("发送成功"))
                                        items.add(new Pair<ContentType, String>(ContentType.VIDEO, record.get_id()+""));
                                      break;
                                  case 2: //ContentType.PHOTO
                                	  if(!record.getStatus().equals("发送成功"))
                                        items.add(new Pair<ContentType, String>(ContentType.PHOTO, record.get_id()+"")); 
                                      break;
                                  case 3: //ContentType.File
                                	  if(!record.getStatus().equals("发送成功"))
                                        items.add(new Pair<ContentType, String>(ContentType.FILE, record.get_id()+"")); 
                                      break;
                                  case 5: //ContentType.APP
                                	  if(!record.getStatus().equals("发送成功"))
                                        items.add(new Pair<ContentType, String>(ContentType.APP, record.get_id()+"")); 
                                      break;
                                 default:
                                      break;
                              }
                             
                          }
	                  }  
	                  // An empty pair list is still passed on, when every model was skipped.
	                  list = ShareWrapper.getInstance().createShareRecords(items);  
	               } catch (Exception e) {  
	                  Log.e("Fragment_atCar_new", e.toString());  
	               }  
	        }  
	          
	        return list;  
	}  
	@Override
	public void onStop() {
		super.onStop();
		// The helper is closed and set to null here, so the send listener that uses it is removed
		// too; onResume adds it again before readListInDB reopens the helper.
		if(mProgressDBHelper!=null){
			mProgressDBHelper.close();
			mProgressDBHelper=null;
		}
		if(ShareWrapper.getInstance()!=null){
			ShareWrapper.getInstance().removeSendListener(mSendCallback);
		}
		// Cleared so a later reload does not send again unless a new ATCAR_START_SEND or code 6
		// arrives.
		isSend=false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
		// fragment.
		getActivity().unregisterReceiver(mReceiver);  
	}

}
