/*
 * Shows a user's projects in a spinner and, for the chosen project, a list of pigeonhole rows
 * fetched from the server; tapping a row opens its detail screen. Each fetch runs on its own
 * worker thread. The thread opens a connector, sends a command tag with an argument, reads a count
 * and then that many delimited strings, and posts the result to myHandler so widgets are touched
 * only on the main thread. Setting the project adapter selects the first project, which starts the
 * row load. The loading dialog is replaced at each selection and closed when rows arrive or when
 * there is no project to load.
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

public class PigeonholeInfoListActivity extends ActionBarActivity{
	private Spinner spinner;
	private ImageView imageView;
	/**
	 * Project entries built by the worker thread; the drop-down view reads its labels from here by
	 * position, so this list must stay in step with adapter_sp.
	 */
	private List<SpItem> data_sp = null;
	private ArrayAdapter<SpItem> adapter_sp ;
	/**
	 * Connector of the most recent load; each load replaces it, and onDestroy says bye only to the
	 * one held last.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the current project, each a map keyed PigeonholeId, PigeonholeCorp, PigeonholeName
	 * and PigeonholeDate; assigned on the main thread in case 1, and null after a failed load.
	 */
	private List<Map<String,String>> data = null;      
	/**
	 * Value of the "uno" extra, sent with the project list command.
	 */
	private String userId = null; 
    private ListView listView;
	private MyAdapter ba = null; 
	/**
	 * Loading dialog; replaced at each spinner selection, so case 1 closes only the newest one.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Receives worker results on the main thread: what 0 means the project list step has ended,
	 * and what 1 carries the rows of one project, or null, in obj.
	 */
	Handler myHandler = new Handler(){  
        public void handleMessage(Message msg)
        {
        	switch(msg.what){
	        	case 0:
	        		// Setting a non-empty adapter makes the spinner select its first item, which
	        		// fires onItemSelected and starts the row load.
	        		spinner.setAdapter(adapter_sp);
	        		if (adapter_sp == null) Toast.makeText(PigeonholeInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
	        		if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
	        		break;
	        	case 1:
	        		// Replacing data before setAdapter makes the adapter's count and views come
	        		// from the new rows; with a null obj, getCount gives 0.
	        		data = (List<Map<String, String>>) msg.obj;
	        		if (msg.obj == null) Toast.makeText(PigeonholeInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
	        		// The adapter holds no rows itself and reads data, so one instance serves
	        		// every load; calling setAdapter again makes the list redraw.
	        		if(ba==null){
	    	        	ba = new MyAdapter(PigeonholeInfoListActivity.this);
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
        setContentView(R.layout.activity_pigeonhole_info_list);  

        // This first dialog is closed by the first selection, which opens its own.
        mDialog=LoadingDialog.createLoadingDialog(this, "加载中...");

        getSupportActionBar().hide();

        Intent intent = getIntent();
        userId = intent.getStringExtra("uno");

        //获取Spinner控件对象    
        spinner = (Spinner) findViewById(R.id.spinner_pigeonholeProject);  
        imageView = (ImageView) findViewById(R.id.back_4101);
        
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	            finish();
			}
		});
        
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);  
        int width = wm.getDefaultDisplay().getWidth();  
        // Drop-down width is the screen width minus 80 dp: at density 2.0 and 1080 px, px2dip
        // gives 540, minus 80 is 460 dp, and dip2px gives 920 px.
        int dp01 = px2dip(PigeonholeInfoListActivity.this, width)-80;
        int px01 = dip2px(PigeonholeInfoListActivity.this, dp01);
        
        spinner.setDropDownWidth(px01);  
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {		
				// Close before creating, since the field keeps only one dialog and an earlier one
				// left open could no longer be reached.
				LoadingDialog.closeDialog(mDialog);
				mDialog=LoadingDialog.createLoadingDialog(PigeonholeInfoListActivity.this, "加载中...");
				// The id of the selected SpItem is the first field of its server string.
				getPigeonholeInfoList(((SpItem) spinner.getSelectedItem()).GetID());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        	
        });
        
        listView = (ListView) findViewById(R.id.listView_pigeonholeInfo);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>)data.get((int) id);
                Intent intent = new Intent(PigeonholeInfoListActivity.this,
                        PigeonholeDetailActivity.class);  
                String pigeonholeId = map.get("PigeonholeId");
                System.out.println(">>>>GoodPigeonholeInfoListActivity====click getPigeonholeId=====>>>>" + pigeonholeId);
                intent.putExtra("pigeonholeId",pigeonholeId);
                startActivity(intent); 					
			}
        	
        });
        
        getProjectInfoList();
    }  
    
    /**
     * Converts dp to px, rounding to nearest: 10 dp at density 1.5 gives (int)(15.0+0.5)=15.
     */
    public int dip2px(Context context, float dipValue) { 
        final float m = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * m + 0.5f) ; 
    } 
   /**
    * Converts px to dp, rounding to nearest: 1080 px at density 3.0 gives (int)(360+0.5)=360.
    */
   public int px2dip(Context context, float pxValue) { 
        final float m = context.getResources().getDisplayMetrics().density; 
        return (int) (pxValue / m + 0.5f); 
    } 
    
    public void getProjectInfoList(){
		new Thread(){
			public void run() {
				// Toast.makeText on this worker thread needs a Looper prepared on it; the Looper
				// is recorded so onDestroy can quit it.
				Looper.prepare();	
				loopers.add(Looper.myLooper());
	     		try {
	     			// The connector reports failures through the static flags in ConstantUtil,
	     			// which are read right after it is built.
	     			mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
	     			if (ConstantUtil.IF_CONNECT_UNABLE == 1){
                        // Reset so the next load does not see this failure.
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR,
                                Toast.LENGTH_LONG).show();
                        // loop() blocks to keep the toast's thread alive and returns only once
                        // onDestroy quits this Looper; message 0 is not sent, so the spinner stays
                        // empty.
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
	     			}	                			     			
	                if(ConstantUtil.IF_CONNECT_TIMEOUT == 1)
	                {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,
                                Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();	                	
                        return;
	                }
	     			
					// Request: the tag plus the user id. Reply: an int count followed by that many
					// strings, each split into an id and a label for an SpItem.
					mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>" + userId);						
		            int size = mc.din.readInt();
		            data_sp = new ArrayList<SpItem>();
		            for(int i=0;i<size;i++){
						String fInfo = mc.din.readUTF();
						// A string with fewer than two fields throws; the catch leaves adapter_sp
						// null, so case 0 shows the failure toast.
						String[] sa = fInfo.split(ConstantUtil.split_str);
						SpItem spItem = new SpItem(sa[0], sa[1]);
						data_sp.add(spItem);
		            } 
		           	// Drop-down rows are inflated fresh each time, with convertView not reused;
		           	// the currently selected entry is tinted weakblue and the rest white.
		           	adapter_sp = new ArrayAdapter<SpItem>(PigeonholeInfoListActivity.this,R.layout.spinner_checked_text,data_sp){
		        		@Override
		        		public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        			View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
		        			TextView label = (TextView) view.findViewById(R.id.spinner_item_label);

		        			label.setText(data_sp.get(position).toString());		
		        			if (spinner.getSelectedItemPosition() == position) {  
		        				view.setBackgroundColor(getResources().getColor(R.color.weakblue));    
		        	        } else {    
		        	        	view.setBackgroundColor(getResources().getColor(R.color.white)); 
		        	        }
		        			
		        			return view;
		        		}
		        	};
		        	   
		        	adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout); 		 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after success and after any caught exception, so case 0 runs on both paths.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
    
    public void getPigeonholeInfoList(final String projectId){
		new Thread(){
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
	     		try {
	     			mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
	     			if (ConstantUtil.IF_CONNECT_UNABLE == 1){
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR,
                                Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
	     			}	                			     			
	                if(ConstantUtil.IF_CONNECT_TIMEOUT == 1)
	                {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,
                                Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();	                	
                        return;
	                }
	                
					mc.dout.writeUTF("<#PIGEONHOLEINFO_LIST#>" + projectId);						
		            int size = mc.din.readInt();
		            // Each string splits into id, corp, name and date in that order; fewer than
		            // four fields throws and drops the whole list.
		            rows = new ArrayList<Map<String, String>>();
		            for(int i=0;i<size;i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
		                Map<String,String> map = new HashMap<String,String>();
		                map.put("PigeonholeId", sa[0]);
		                map.put("PigeonholeCorp", sa[1]);
		                map.put("PigeonholeName", sa[2]);
		                map.put("PigeonholeDate", sa[3]);
		                rows.add(map);              	
		            } 
				} catch (Exception e) {
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
				}
				// obj carries the rows to case 1, or null after an exception.
				myHandler.obtainMessage(1, rows).sendToTarget();
			}
		}.start();
	}
    
	@Override
	protected void onDestroy() {
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			// Ends the session of the connector held last.
			mc.sayBye();
		}
		super.onDestroy();
	}
    
    /**
     * Caches the four TextViews of a row view in its tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {  
        public TextView PigeonholeId;
        public TextView PigeonholeCorp;  
        public TextView PigeonholeDate;  
        public TextView PigeonholeName;  
    } 
    
    public class MyAdapter extends BaseAdapter {
    	 
		private LayoutInflater mInflater=null;  
		private MyAdapter(Context context){  
            //根据context上下文加载布局
        	mInflater=LayoutInflater.from(context);  
        } 
		@Override
		public int getCount() {
			// the list stays empty when loading failed
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; row data is read from data by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;  
	        if(convertView==null){  
	        	holder=new ViewHolder();    
	        	convertView=mInflater.inflate(R.layout.pigeonholeinfo_list, null);  
		        holder.PigeonholeId = (TextView)convertView.findViewById(R.id.PigeonholeId); 
		        holder.PigeonholeCorp = (TextView)convertView.findViewById(R.id.PigeonholeCorp); 
		        holder.PigeonholeDate = (TextView)convertView.findViewById(R.id.PigeonholeDate); 
		        holder.PigeonholeName = (TextView)convertView.findViewById(R.id.PigeonholeName);  	
	            convertView.setTag(holder);
	        }else{    
	        	holder=(ViewHolder)convertView.getTag();  
	        }  
	        
	        holder.PigeonholeId.setText((String) data.get(position).get("PigeonholeId"));
	        holder.PigeonholeCorp.setText((String) data.get(position).get("PigeonholeCorp"));
	        holder.PigeonholeDate.setText((String) data.get(position).get("PigeonholeDate"));
	        holder.PigeonholeName.setText((String) data.get(position).get("PigeonholeName"));
	        // The id is bound to its view but hidden.
	        holder.PigeonholeId.setVisibility(View.GONE);
	        
	        WindowManager wm = (WindowManager) PigeonholeInfoListActivity.this.getSystemService(Context.WINDOW_SERVICE);
	        int width = wm.getDefaultDisplay().getWidth();
	        wm.getDefaultDisplay().getHeight();
	        
	        // Name column width is the screen width minus 180 dp: at density 3.0 and 1080 px that
	        // is 360-180=180 dp, or 540 px.
	        int dp01 = px2dip(PigeonholeInfoListActivity.this, width)-180;
	        int px01 = dip2px(PigeonholeInfoListActivity.this, dp01);
	        
	        holder.PigeonholeName.setWidth(px01);
	        return convertView;
		}

    }
    
}
