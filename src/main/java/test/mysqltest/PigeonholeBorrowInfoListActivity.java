/*
 * Lists borrow records for a project chosen from a spinner. onCreate binds the views, sizes the
 * drop-down and starts getProjectInfoList, whose worker reads project items into an ArrayAdapter
 * that message 0 installs on the main thread. A selection in the spinner reopens the loading
 * dialog and calls getPigeonholeBorrowInfoList, whose worker reads borrow rows and posts them as
 * message 1, where they become data for MyAdapter. Clicking a row opens
 * PigeonholeBorrowDetailActivity with that row's BorrowId. Every worker assigns the shared field
 * mc, and onDestroy closes the connection it holds and quits any worker left looping.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PigeonholeBorrowInfoListActivity extends ActionBarActivity {
	private ImageView imageView;
	private ListView listView;
	/**
	 * Built on the worker thread and installed by myHandler; it stays null if the project list
	 * fails to load, which case 0 reports with a toast.
	 */
	private ArrayAdapter<SpItem> adapter_sp; 
	private List<SpItem> data_sp = null;
	private Spinner spinner;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private MyConnector mc = null;
	/**
	 * Assigned only in case 1 on the main thread, where MyAdapter and the click listener read it;
	 * it is null after a failed load.
	 */
	private List<Map<String, String>> data = null;	
	private String userId = null;
	/**
	 * Created on the first list load and reused; setting it on the list again in each case 1 makes
	 * the list redraw from the new data.
	 */
	private MyAdapter ba = null;
	
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// With a non-empty list the spinner selects the first item, which fires
				// onItemSelected and starts the first borrow-list load.
				spinner.setAdapter(adapter_sp);
				if (adapter_sp == null) Toast.makeText(PigeonholeBorrowInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
				if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
				break;
			case 1:
				data = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(PigeonholeBorrowInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				//加载listview中的内容
				if(ba==null)
					ba=new MyAdapter(PigeonholeBorrowInfoListActivity.this);
				listView.setAdapter(ba);
				LoadingDialog.closeDialog(mDialog);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pigeonhole_borrow_info_list);
		mDialog = LoadingDialog.createLoadingDialog(PigeonholeBorrowInfoListActivity.this, "加载中...");
		getSupportActionBar().hide();
		
		userId = this.getIntent().getStringExtra("uno");
		spinner = (Spinner) findViewById(R.id.spinner_pigeonholeBorrowProject);
		
		imageView = (ImageView) findViewById(R.id.back_4201);
		imageView.setOnClickListener(new View.OnClickListener() {
		     @Override  
		     public void onClick(View v) {
		    	 finish();
		     }
		 });
		//spinner动态控制下拉宽度
		
		   WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		        
		   // For example, a 1080 px wide screen at density 3.0 gives 360 dp, minus 80 is 280 dp,
		   // and dip2px turns that into 840 px for the drop-down.
		   int width = wm.getDefaultDisplay().getWidth();
		   int dp01 =px2dip(this,width)-80;
		   int px01 = dip2px(this,dp01);		   
		   spinner.setDropDownWidth(px01);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			 public void onItemSelected(AdapterView<?> parent,
		                            View view, int position, long id) {
				
				// Closes any dialog still open from the previous load before making a new one, so
				// mDialog tracks only the latest.
				LoadingDialog.closeDialog(mDialog);
				mDialog = LoadingDialog.createLoadingDialog(PigeonholeBorrowInfoListActivity.this, "加载中...");
				// The project id of the selected SpItem decides which borrow list the server
				// returns.
				getPigeonholeBorrowInfoList(((SpItem) spinner.getSelectedItem()).GetID());
		     }

		     public void onNothingSelected(AdapterView<?> parent) {  
		     }
		  });

		listView = (ListView) findViewById(R.id.listView_pigeonholeBorrowInfo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// id equals the position because getItemId returns the position, so it indexes
				// data directly. The cast holds because rows are built as HashMap in
				// getPigeonholeBorrowInfoList.
				HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
				
				Intent intent = new Intent(PigeonholeBorrowInfoListActivity.this,PigeonholeBorrowDetailActivity.class);
				String borrowId = map.get("BorrowId");
				System.out.println(">>>>PigeonholeBorrowInfoListActivity====click getBorrowId=====>>>>"+borrowId);
				intent.putExtra("borrowId", borrowId);
				PigeonholeBorrowInfoListActivity.this.startActivity(intent);
			}
		});
		
		getProjectInfoList();
	}
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating; for
	 * example, 15 dp at density 1.5 is 22.5, which gives 23.
	 */
	public int dip2px(Context context, float dipValue)  
    {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int)(dipValue * scale + 0.5f);  
    }  
      
    /**
     * Rounds the same way in the other direction; for example, 1080 px at density 3.0 is 360, and
     * adding 0.5 then truncating gives 360.
     */
    public int px2dip(Context context, float pxValue)  
    {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int)(pxValue / scale + 0.5f);  
    }  
	// 获取下拉菜单
	public void getProjectInfoList(){
		new Thread(){
		public void run(){
			Looper.prepare();
			loopers.add(Looper.myLooper());
			try{
				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
				if(ConstantUtil.IF_CONNECT_UNABLE == 1){
					ConstantUtil.IF_CONNECT_UNABLE = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PigeonholeBorrowInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					// Blocks until onDestroy quits this looper, so message 0 is not sent on this
					// path.
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}

				if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
					ConstantUtil.IF_CONNECT_TIMEOUT = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PigeonholeBorrowInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}

				mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>"+userId);

				// The reply is an int count followed by that many UTF strings. Each string splits
				// into an id and then a display name; a string with fewer than two parts throws,
				// and no adapter is built.
				int size = mc.din.readInt();
				data_sp = new ArrayList<SpItem>();
				
				for(int i=0;i<size;i++){
					String fInfo = mc.din.readUTF();
					String[] sa = fInfo.split(ConstantUtil.split_str);
					SpItem spItem = new SpItem(sa[0],sa[1]);
					data_sp.add(spItem);
				}

				adapter_sp = new ArrayAdapter<SpItem>(
						PigeonholeBorrowInfoListActivity.this, R.layout.spinner_checked_text, data_sp) {
						// Inflates a fresh row for every drop-down entry instead of reusing
						// convertView, and tints the currently selected project weakblue while the
						// others stay white.
						public View getDropDownView(int position, View convertView, ViewGroup parent){
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView label=(TextView)view.findViewById(R.id.spinner_item_label);
							label.setText(data_sp.get(position).toString());
							if(spinner.getSelectedItemPosition() == position){
								view.setBackgroundColor(getResources().getColor(R.color.weakblue));
							}
							else{
								view.setBackgroundColor(getResources().getColor(R.color.white));
							}
							return view;
						}
				};
				adapter_sp
						.setDropDownViewResource(R.layout.spinner_item_layout);
			}catch(Exception e){
				e.printStackTrace();
			}
			
        	// Sent after both success and an exception. If the first load failed, adapter_sp is
        	// still null and case 0 shows the toast.
        	myHandler.sendEmptyMessage(0);
		}
		}.start();
	}
	
	public void getPigeonholeBorrowInfoList(final String projectId){
		new Thread(){
		public void run(){
			Looper.prepare();
			loopers.add(Looper.myLooper());
			List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
			try{
				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
				if(ConstantUtil.IF_CONNECT_UNABLE == 1){
					ConstantUtil.IF_CONNECT_UNABLE = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PigeonholeBorrowInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}

				if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
					ConstantUtil.IF_CONNECT_TIMEOUT = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PigeonholeBorrowInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}

				// Each row string splits into id, corporation, name and date in that order. A row
				// with fewer than four parts throws inside the try, which drops the whole list.
				mc.dout.writeUTF("<#PIGEONHOLEBORROWINFO_LIST#>" + projectId);
				int size = mc.din.readInt();				
				rows = new ArrayList<Map<String, String>>();
	        	for(int i=0;i<size;i++){
	        		
	        		String fInfo = mc.din.readUTF();
	        		String[] sa = fInfo.split(ConstantUtil.split_str);
	        		Map<String, String> map = new HashMap<String, String>();
	        		
	        		map.put("BorrowId", sa[0]);
	        		map.put("BorrowCorp", sa[1]);
	        		map.put("BorrowName", sa[2]);
	        		map.put("BorrowDate", sa[3]);
	        		rows.add(map);
	        	}
	        	
			}catch(Exception e){
				e.printStackTrace();
				rows = null; // a list cut short by the failure is not shown
			}
        	// The rows travel as the message object, so the main thread receives either the
        	// complete list or null.
        	myHandler.obtainMessage(1, rows).sendToTarget();
		}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		for (Looper looper : loopers) {
			looper.quit();
		}
		// Because every worker reassigns mc, this closes the connection opened most recently.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Reads the outer field data on every call, so a new load shows once the adapter is set again.
	 * getItem returns the position rather than the row.
	 */
	public class MyAdapter extends BaseAdapter {
			private LayoutInflater mInflater = null;
	
			private MyAdapter(Context context) {
				this.mInflater = LayoutInflater.from(context);
			}
	
			@Override
			public int getCount() {
				// 获取list长度
				return data == null ? 0 : data.size();
			}
	
			@Override
			public Object getItem(int position) {
				return position;
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Reuses a recycled row and its tagged ViewHolder when the list supplies one; only
				// new rows are inflated and tagged.
				if (convertView == null) {
					holder = new ViewHolder();
					// 获得list.xml中的控件
					convertView = mInflater.inflate(R.layout.pigeonholeborrowinfo_list, null);
					holder.BorrowId = (TextView) convertView.findViewById(R.id.BorrowId);
					holder.BorrowCorp = (TextView) convertView.findViewById(R.id.BorrowCorp);
					holder.BorrowDate= (TextView) convertView.findViewById(R.id.BorrowDate);
					holder.BorrowName = (TextView) convertView.findViewById(R.id.BorrowName);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
	
				// 获得list中每一个数据并填充进去
				holder.BorrowId.setText(data.get(position).get("BorrowId"));
				holder.BorrowCorp.setText(data.get(position).get("BorrowCorp"));
				holder.BorrowDate.setText(data.get(position).get("BorrowDate"));
				holder.BorrowName.setText(data.get(position).get("BorrowName"));
				// The id is bound but hidden; clicks read BorrowId from data instead of from this
				// view.
				holder.BorrowId.setVisibility(View.GONE);
				 WindowManager wm = (WindowManager) PigeonholeBorrowInfoListActivity.this.getSystemService(Context.WINDOW_SERVICE);
			        
			        int width = wm.getDefaultDisplay().getWidth();
			        wm.getDefaultDisplay().getHeight();
			       
			         
			        // The name column gets the screen width in dp minus 180; for example, a 360 dp
			        // screen leaves 180 dp, converted back to pixels.
			        int dp01 = px2dip(PigeonholeBorrowInfoListActivity.this,width) - 180;
			        int px01 = dip2px(PigeonholeBorrowInfoListActivity.this,dp01);
			        
			        holder.BorrowName.setWidth(px01);
			        
			        
				return convertView;
			}
		}
	
	   /**
	    * Holds the four TextViews found once per inflated row and kept as that row's tag, so
	    * getView skips repeated lookups.
	    */
	   static class ViewHolder {// 自定义控件集合
		    public TextView BorrowId;
		    public TextView BorrowCorp;
		    public TextView BorrowDate;
		    public TextView BorrowName;
		    
		  }
	
	
}
