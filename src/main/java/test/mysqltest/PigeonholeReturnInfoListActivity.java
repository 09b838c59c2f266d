/*
 * Lists the return records of a project the user picks. getProjectInfoList fetches that user's
 * projects on a worker, builds a spinner adapter and posts message 0, on which the handler
 * attaches it. Each spinner selection reopens the loading dialog and getPigeonholeReturnInfoList
 * fetches that project's rows, posting them as message 1. The handler stores them in data, which
 * MyAdapter reads on every call. A row click opens PigeonholeReturnDetailActivity with its
 * ReturnId. Every worker overwrites the shared mc and registers its Looper, and onDestroy quits
 * those loopers and says bye on the last connector.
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
import android.view.Display;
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

public class PigeonholeReturnInfoListActivity extends ActionBarActivity {
	private List<SpItem> data_sp=null;
	private ArrayAdapter<SpItem>adapter_sp;
	private Spinner spinner;
	private ImageView imageView;
	private MyConnector mc=null;
	private List<Map<String, String>> data = null;
	private ListView listView;
	private String userId=null;
	private MyAdapter ba=null;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	Handler myHandler = new Handler() {
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {   
         	         case 0:
		 				spinner.setAdapter(adapter_sp);
		 				// adapter_sp stays null when the fetch failed before it was built;
		 				// attaching a non-empty adapter selects the first item, which fires
		 				// onItemSelected and starts the row load.
		 				if (adapter_sp == null) Toast.makeText(PigeonholeReturnInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
		 				if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
		 				break;
		         case 1:
		        	 	// The list arrives as msg.obj; a failed load gives null, and getCount
		        	 	// turns null data into an empty list.
		        	 	data = (List<Map<String, String>>) msg.obj;
		        	 	if (msg.obj == null) Toast.makeText(PigeonholeReturnInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
		        	 	// One adapter is created and reused; setting it again on each load makes
		        	 	// the ListView read the new data.
		        	 	if (ba == null)  
		         		{  
		        	 		ba = new MyAdapter(PigeonholeReturnInfoListActivity.this);  
		         		}
		        	 	listView.setAdapter(ba);
		        		LoadingDialog.closeDialog(mDialog);
		         	 	break; 			
	         }   
	       super.handleMessage(msg);   
	    }
	 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pigeonhole_return_info_list);
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		getSupportActionBar().hide();
		userId=getIntent().getStringExtra("uno");
		spinner=(Spinner)findViewById(R.id.spinner_pigeonholeReturnProject);
		
		//退出
		imageView=(ImageView)findViewById(R.id.back_4301);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//动态获取屏幕尺寸
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay(); 
		int width = display.getWidth();  
		// The drop-down is the screen width less 80 dp: a 1080 px screen at density 3 is 360 dp,
		// minus 80 is 280 dp, back to 840 px.
		int dp01=px2dip(this,width)-80;
		int px01=dip2px(this,dp01);
		spinner.setDropDownWidth(px01);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The previous load's dialog is closed before a new one replaces mDialog, so only
				// one stays on screen.
				LoadingDialog.closeDialog(mDialog);
				mDialog = LoadingDialog.createLoadingDialog(PigeonholeReturnInfoListActivity.this, "加载中...");
	   		 	getPigeonholeReturnInfoList(((SpItem)spinner.getSelectedItem()).GetID());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		listView =(ListView)findViewById(R.id.listView_pigeonholeReturnInfo);  
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// id equals the position because getItemId returns position, so it indexes data
				// directly.
				int index = (int) id;
				HashMap<String, String> map = (HashMap) data.get(index);
				Intent intent=new Intent(PigeonholeReturnInfoListActivity.this,PigeonholeReturnDetailActivity.class);
				String getReturnId=map.get("ReturnId");
				System.out.println(">>>>PigeonholeReturnInfoListActivity====click getReturnId=====>>>>"+getReturnId);
    			intent.putExtra("returnId", getReturnId);
    			startActivity(intent);
			}
		});  
		getProjectInfoList();  
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 280 dp at density 3 gives 840.5,
	 * truncated to 840.
	 */
	public int dip2px(Context context, float dipValue) {    
		   float m = context.getResources().getDisplayMetrics().density;     
		   return (int)(dipValue * m + 0.5f);     
	}


	/**
	 * Same rounding in the other direction: 1080 px at density 3 gives 360.5, truncated to 360 dp.
	 */
	public int px2dip(Context context, float pxValue) {    
		   float m = context.getResources().getDisplayMetrics().density;     
		   return (int)(pxValue / m + 0.5f);     
	 }
	
	public void getProjectInfoList(){
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try
				{

					mc=new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);

					if(ConstantUtil.IF_CONNECT_UNABLE==1)
					{
						ConstantUtil.IF_CONNECT_UNABLE=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PigeonholeReturnInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT==1)
					{
						ConstantUtil.IF_CONNECT_TIMEOUT=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PigeonholeReturnInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					// The reply is an int count followed by that many UTF records; the first two
					// split fields of each go to a SpItem, whose GetID is later sent as the
					// project id.
					mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>"+userId);
					int infoNum = mc.din.readInt();
					// adapter_sp is assigned only after every record is read, so a failure partway
					// through leaves it null and message 0 shows the toast.
					data_sp = new ArrayList<SpItem>();
					for(int i=0;i<infoNum;i++)
					{
						String fInfo = mc.din.readUTF();
						String[] sa =fInfo.split(ConstantUtil.split_str);

						SpItem spItem=new SpItem(sa[0],sa[1]);
						data_sp.add(spItem);
					}
					
					// Built on the worker but attached to the spinner only by the main-thread
					// handler.
					adapter_sp= new ArrayAdapter<SpItem>(PigeonholeReturnInfoListActivity.this, R.layout.spinner_checked_text,data_sp)
					{
						 // A fresh view is inflated for each drop-down row, and the currently
						 // selected position gets the weakblue background so the open list marks
						 // the choice.
						 public View getDropDownView(int position, View convertView,ViewGroup parent) 
					     {
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
						     TextView tv = (TextView) view.findViewById(R.id.spinner_item_label);
						     tv.setText(data_sp.get(position).toString());
						     if(spinner.getSelectedItemPosition() == position) 
						     {
						      view.setBackgroundColor(getResources().getColor(R.color.weakblue));
						     }
						     else 
						     {
						    	 view.setBackgroundColor(getResources().getColor(R.color.white));
						     }
						     return view;
					     }
					};
					adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
		
	public void getPigeonholeReturnInfoList(final String projectid){
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				// Keeping the rows local means data changes only in the handler, never while
				// MyAdapter may be reading it.
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try
				{

					mc=new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);

					if(ConstantUtil.IF_CONNECT_UNABLE==1)
					{
						ConstantUtil.IF_CONNECT_UNABLE=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PigeonholeReturnInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT==1)
					{
						ConstantUtil.IF_CONNECT_TIMEOUT=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PigeonholeReturnInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					// Same count-then-records reply; each record's four fields map to ReturnId,
					// ReturnCorp, ReturnName and ReturnDate in that order.
					mc.dout.writeUTF("<#PIGEONHOLERETURNINFO_LIST#>"+projectid);
					int infoNum = mc.din.readInt();
					rows = new ArrayList<Map<String, String>>();
					for(int i=0;i<infoNum;i++)
					{
						String fInfo = mc.din.readUTF();
						String[] sa =fInfo.split(ConstantUtil.split_str);		
						Map<String, String> map = new HashMap<String, String>();

						map.put("ReturnId", sa[0]);
						map.put("ReturnCorp", sa[1]);
						map.put("ReturnName", sa[2]);
						map.put("ReturnDate", sa[3]);
						rows.add(map);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A short record or broken read throws here, and null makes the handler show
					// the toast and an empty list.
					rows = null; // a list cut short by the failure is not shown
				}
				// obtainMessage carries the rows as obj for case 1.
				myHandler.obtainMessage(1, rows).sendToTarget();
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Releases any worker still blocked in Looper.loop after a failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// mc holds only the connector of the most recently started worker, so only that one
		// receives sayBye.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * getItem and getItemId both return the position; rows are read straight from the outer data
	 * field, so the count always matches the latest load.
	 */
	public class MyAdapter extends BaseAdapter{  
   	 private LayoutInflater mInflater = null;  
        private MyAdapter(Context context)
        {  
            mInflater = LayoutInflater.from(context);  
        }
        @Override  
        public int getCount() {  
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
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder=null;
        	// A new row view is inflated only when none is offered for recycling; its TextViews
        	// are cached in a ViewHolder tag so reused rows skip the lookups.
        	if (convertView == null)  
            {  
        		holder=new ViewHolder();  
                convertView = mInflater.inflate(R.layout.pigeonholereturninfo_list, null);
                holder.ReturnId = (TextView)convertView.findViewById(R.id.ReturnId);  
                holder.ReturnCorp = (TextView)convertView.findViewById(R.id.ReturnCorp);  
                holder.ReturnDate = (TextView)convertView.findViewById(R.id.ReturnDate);  
                holder.ReturnName = (TextView)convertView.findViewById(R.id.ReturnName); 
                convertView.setTag(holder);  
            }
        	else
        	{
        		holder = (ViewHolder)convertView.getTag();
        	}
        	holder.ReturnId.setText(data.get(position).get("ReturnId"));  
        	holder.ReturnCorp.setText(data.get(position).get("ReturnCorp"));
        	holder.ReturnDate.setText(data.get(position).get("ReturnDate"));
        	holder.ReturnName.setText(data.get(position).get("ReturnName"));
        	// The id is bound but hidden, kept only in the row view.
        	holder.ReturnId.setVisibility(View.GONE);
        	WindowManager wm = (WindowManager) PigeonholeReturnInfoListActivity.this.getSystemService(Context.WINDOW_SERVICE);  
    		Display display = wm.getDefaultDisplay(); 
    		int width = display.getWidth();  
    		display.getHeight();
    		// The name column is the screen width less 180 dp, recomputed per row: 360 dp gives
    		// 180 dp, which is 540 px at density 3.
    		int dp01=px2dip(PigeonholeReturnInfoListActivity.this,width)-180;
    		int px01=dip2px(PigeonholeReturnInfoListActivity.this,dp01);
    		holder.ReturnName.setWidth(px01);
            return convertView;  
        }
   } 
	
		/**
		 * Holds the four TextViews of one row view, stored as its tag by getView.
		 */
		static class ViewHolder
		{  
	        public TextView ReturnId;  
	        public TextView ReturnCorp;
	        public TextView ReturnDate;
	        public TextView ReturnName;
	      }  
}
