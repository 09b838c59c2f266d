/*
 * Lists the projects for the user id passed in the intent in a spinner, and lists the
 * goods-arrival rows of the selected project below it; tapping a row opens
 * GoodArriveDetailActivity with that row's id. Each load runs on its own worker thread. The thread
 * opens a MyConnector, writes a tag joined to an id, and reads an int count followed by that many
 * delimited strings. It then posts message 0 (project adapter built) or message 1 (rows in
 * msg.obj) to myHandler, which updates the views on the main thread. The spinner's selection
 * callback starts each row load, and onDestroy quits the worker loopers and says bye on the
 * connector held at that moment.
 */
package test.mysqltest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class GoodArriveInfoListActivity extends ActionBarActivity {
	private Spinner spinner;
	
	/**
	 * Built on the project-list thread and handed to the spinner in handler case 0; it stays null
	 * if that thread failed before building it.
	 */
	private ArrayAdapter<SpItem> adapter_sp;
    /**
     * Project items in reply order; the drop-down view reads labels from this list by position.
     */
    private List<SpItem> data_sp = null;
	
	private ListView listView;
	private ImageView imageView;
	/**
	 * Each load overwrites this with a new connector, so onDestroy reaches only the one assigned
	 * last.
	 */
	private MyConnector mc=null;
	/**
	 * Rows read by MyAdapter and by the item click; assigned only in handler case 1, and null
	 * after a failed load, which MyAdapter shows as zero rows.
	 */
	private List<Map<String, String>> data = null;
	/**
	 * Appended to the project-list request tag; it comes from the intent extra "uno".
	 */
	private String userId = null;
	/**
	 * Created on the first row load and reused, so later loads only call setAdapter again on it.
	 */
	private MyAdapter ba = null;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_arrive_info_list);
		// This dialog stays up until handler case 1 runs or a connection failure or an empty
		// project list closes it.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		
		getSupportActionBar().hide();
		
		//取值
		this.userId = this.getIntent().getStringExtra("uno");
		
		spinner = (Spinner)findViewById(R.id.spinner_goodArriveProject);
		imageView = (ImageView)findViewById(R.id.back_3101);
		
		
		imageView.setOnClickListener(new View.OnClickListener() {
		    
	    	@Override
	    	public void onClick(View arg0) {
	    		finish();
	    	}
	    });
		
		//获取手机宽高信息
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The drop-down is made 80 dp narrower than the screen, e.g. 1080 px at density 3.0 gives
        // 360 dp, 280 dp, then 840 px.
        int width = wm.getDefaultDisplay().getWidth();
		//定义下拉框的宽 dp
		int dp01 = px2dip(this,width) - 80;
		//dp-px
		int px01 = dip2px(this, dp01);
		//改变spinner的宽度
		spinner.setDropDownWidth(px01);
		
		//spinner事件监听
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Android also fires this for the first item once the adapter is set, which is what
			// starts the first row load.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				//创建进度条
				LoadingDialog.closeDialog(mDialog);
		    	// The old dialog is closed first so that mDialog always refers to the one
		    	// currently shown.
		    	mDialog = LoadingDialog.createLoadingDialog(GoodArriveInfoListActivity.this, "加载中...");
		    	//根据项目id来获取到货列表
		        getGoodArriveInfoList(((SpItem) spinner.getSelectedItem()).GetID());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		
		listView = (ListView)findViewById(R.id.listView_goodArriveInfo);
		// getItemId returns the position, so id indexes data directly; the cast holds because each
		// row is built as a HashMap.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		  
			@Override
		  
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  
				//获取被选中项  
		        HashMap<String, String> map=(HashMap<String, String>) data.get((int) id);  
		        
		        //跳转到到货详情页面  
		        Intent intent = new Intent(GoodArriveInfoListActivity.this,GoodArriveDetailActivity.class);  
		        
		        //取值
		        String goodArriveId = map.get("GoodArriveId");
		        System.out.println(">>>>GoodArriveInfoListActivity====click getGoodArriveId=====>>>>"+goodArriveId);
		        
		        // The detail screen reads the id under the key "goodArriveId".
		        intent.putExtra("goodArriveId", goodArriveId);
		        
		        startActivity(intent); 
			}
		  
		}); 
		//获取项目列表
		getProjectInfoList();
	}
	
 	/**			
	 * 根据手机影像度设置（dp）					
	 */
	public int dip2px(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 7 dp at density 1.5 gives
		// 10.5 + 0.5, which is 11 px.
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素) 的单位 转变成dp(影像)
	 */
	public int px2dip(Context context, float pxValue) {
		// This is the inverse of dip2px with the same rounding, e.g. 1080 px at density 3.0 gives
		// 360 dp.
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
	}
	
	/*项目列表*/
	public void getProjectInfoList(){
    	// This runs once, from onCreate; its result reaches the spinner only through message 0.
    	new Thread(){
    		public void run(){    		
    			// A Looper is prepared so that a Toast can be shown from this worker thread on the
    			// failure paths below.
    			Looper.prepare();
    			// The looper is recorded so that onDestroy can quit a thread that is blocked in
    			// Looper.loop after a failure toast.
    			loopers.add(Looper.myLooper());
			  try {
	 				//服务器IP地址、端口		
	  				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
	  				
	  				//判断连接异常
	  				if(ConstantUtil.IF_CONNECT_UNABLE==1){
	  					//重置状态
	  					ConstantUtil.IF_CONNECT_UNABLE=0;
	  					// The dialog is closed here because the early return below skips message
	  					// 0, so the handler never sees this failure.
	  					LoadingDialog.closeDialog(mDialog);
	  					Toast.makeText(GoodArriveInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
		     			//运行消息队列
		     			Looper.loop();
		     			//结束消息队列
		     			Looper.myLooper().quit();
		     			// This is reached only once the looper has been quit, which onDestroy
		     			// does; the spinner then keeps no adapter.
		     			return;
	  				}
	        
	  				//判断连接超时
	  				if(ConstantUtil.IF_CONNECT_TIMEOUT==1){  						
	  					//重置连接状态
  						ConstantUtil.IF_CONNECT_TIMEOUT=0;
	  					LoadingDialog.closeDialog(mDialog);
		  				Toast.makeText(GoodArriveInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
		     			//运行消息队列
		     			Looper.loop();
		     			//结束消息队列
		     			Looper.myLooper().quit();
		     			return;
	  				}				 
								
	   			//发送信息
	   			mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>"+userId);
    			// The reply is a count followed by that many UTF strings, each holding a project's
    			// fields joined by ConstantUtil.split_str.
    			int size = mc.din.readInt();
    			
    			data_sp = new ArrayList<SpItem>();
				
    			for(int i=0;i<size;i++){					
    				String fInfo = mc.din.readUTF();
    				// String.split treats split_str as a regular expression; a record with fewer
    				// than two fields throws, and the catch below leaves adapter_sp null.
    				String[] sa = fInfo.split(ConstantUtil.split_str);
    				System.out.println(">>>>GoodArriveInfoListActivity========="+">>>>"+sa[0]);
    				SpItem  spItem = new SpItem(sa[0],sa[1]);
    				    				  				
    				data_sp.add(spItem);					
    			}				
				
    			System.out.println(">>>>GoodArriveInfoListActivity====7777777777777777=====>>>>");
    			// The adapter is created on this thread but is only attached to the spinner on the
    			// main thread, in case 0.
    			adapter_sp = new ArrayAdapter<SpItem>(GoodArriveInfoListActivity.this,R.layout.spinner_checked_text,data_sp)
    			{
    				@Override
    				public View getDropDownView(int position, View convertView,
    						ViewGroup parent) {
    					// A fresh view is inflated each time instead of reusing convertView, so
    					// each row gets its own background.
    					View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
    	                TextView label = (TextView) view.findViewById(R.id.spinner_item_label);

    	                label.setText(data_sp.get(position).toString());
    				
    	                // The currently selected project is drawn on weakblue and every other
    	                // project on white.
    	                if(spinner.getSelectedItemPosition()==position)
    					{
    						view.setBackgroundColor( getResources().getColor(R.color.weakblue) );
    					}else{
    						view.setBackgroundColor( getResources().getColor(R.color.white) );
    					}
    				
    					return view;							
    				}	
    			};
    				
    			adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout);	
    			System.out.println(">>>>GoodArriveInfoListActivity====000000000011111111=====>>>>");
    		} catch (Exception e) {
				// After an exception the thread still falls through to message 0, and case 0 then
				// shows the failure toast if no adapter was built.
				e.printStackTrace();
			}
    	  
			myHandler.sendEmptyMessage(0);	
    		}
    	}.start();	
    }

 //到货信息列表
 public void getGoodArriveInfoList(final String projectId){
 	// Each spinner selection starts a new thread; rows reach the views only through message 1,
 	// whose obj is the list or null.
 	new Thread(){
 		public void run(){
 			Looper.prepare();
 			loopers.add(Looper.myLooper());
 			List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
 		  try {
 				//服务器IP地址、端口		
 				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
 				
 				//判断连接异常
  				if(ConstantUtil.IF_CONNECT_UNABLE==1){
  					//重置状态
  					ConstantUtil.IF_CONNECT_UNABLE=0;
  					LoadingDialog.closeDialog(mDialog);
  					Toast.makeText(GoodArriveInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
	     			//运行消息队列
	     			Looper.loop();
	     			//结束消息队列
	     			Looper.myLooper().quit();
	     			return;
  				}
        
  				//判断连接超时
  				if(ConstantUtil.IF_CONNECT_TIMEOUT==1){  						
  					//重置连接状态
						ConstantUtil.IF_CONNECT_TIMEOUT=0;
  					LoadingDialog.closeDialog(mDialog);
	  				Toast.makeText(GoodArriveInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
	     			//运行消息队列
	     			Looper.loop();
	     			//结束消息队列
	     			Looper.myLooper().quit();
	     			return;
  				}			
 			
  			//发送信息
  			mc.dout.writeUTF("<#GOODARRIVEINFO_LIST#>"+projectId);
 			// The reply is a count followed by that many records, each with five fields in a fixed
 			// order.
 			int size = mc.din.readInt();
 			
 			rows = new ArrayList<Map<String,String>>();					
 			for(int i=0;i<size;i++){					
 				String fInfo = mc.din.readUTF();
 				// The fields map by position to id, corp id, name, arrival date and remark; a
 				// record with fewer than five fields throws and the whole list is dropped.
 				String[] sa = fInfo.split(ConstantUtil.split_str);
 				  				
 				Map<String,String> map = new HashMap<String,String>();
 				// These keys must match the ones read in MyAdapter.getView and in the item click
 				// handler.
 				map.put("GoodArriveId", sa[0]);
 				map.put("CorpId", sa[1]);
 				map.put("GoodName", sa[2]);
 				map.put("ArriveDate", sa[3]);
 				map.put("Remark3", sa[4]);
 				
 				rows.add(map);	
 			}
 			
 		} catch (Exception e) {
			e.printStackTrace();
			rows = null; // a list cut short by the failure is not shown
		}
 		
 		// This is sent even after a failure, in which case rows is null and the handler says
 		// that the load failed.
 		myHandler.obtainMessage(1, rows).sendToTarget();	
 		}
 	}.start();
 } 
	
	@Override
	protected void onDestroy() {
		// Quitting each looper lets any thread still parked in Looper.loop after a failure toast
		// run to its end.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// The check covers the case where no worker thread has assigned a connector yet.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/*消息处理*/
	
	@SuppressLint("HandlerLeak")  
	 Handler  myHandler = new Handler() { 
	     // The Handler is created during field initialisation on the main thread, so each case
	     // here runs on the UI thread.
	     public void handleMessage(Message msg) {   
	          switch (msg.what) {   
	              case 0:	                                
	            	spinner.setAdapter(adapter_sp);
	            	if (adapter_sp == null) Toast.makeText(GoodArriveInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
	            	if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
	                
	                break; 
	              case 1:
	            	// An earlier list is replaced even when msg.obj is null, so rows from a
	            	// previous project never stay on screen after a failed load.
	            	data = (List<Map<String, String>>) msg.obj;
	            	if (msg.obj == null) Toast.makeText(GoodArriveInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
	            	//创建自定义Adapter对象 
	          		if(ba==null){ 
	          			ba = new MyAdapter(GoodArriveInfoListActivity.this); 
	          		}
	                  
	                // setAdapter is called on every load so that the ListView reads the new count
	                // from data again.
	                listView.setAdapter(ba);	                
	                
	                //取消进度条
	        		LoadingDialog.closeDialog(mDialog);

	                break;   
		      }   
	          super.handleMessage(msg);   
	     }   
	};    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_good_arrive_info_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	/*自定义适配器*/		
	public class MyAdapter extends BaseAdapter{
	
	private  LayoutInflater mInflater=null;  
		
	private MyAdapter(Context context){  
		mInflater = LayoutInflater.from(context);  
	}  
	
	@Override  
	public int getCount() {  			
		// A null list yields zero rows, which keeps getView from being called before a load or
		// after a failed one.
		return data == null ? 0 : data.size() ;  
	}  
	
	@Override  
	public Object getItem(int position) {  
		// This returns the position, not the row map; the click handler reads data itself.
		return position;  
	}  
	
	@Override  
	public long getItemId(int position) {  
		// The click handler depends on this being the position, since it indexes data with id.
		return position;  
	}  
	
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder = null;  
	  
	// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups happen
	// once per inflated view.
	if (convertView == null) {  
		  
		holder=new ViewHolder();    
		    
		convertView = mInflater.inflate(R.layout.goodarriveinfo_list, null);   
	         
		//取值
		holder.GoodArriveId = (TextView)convertView.findViewById(R.id.GoodArriveId); 
		holder.CorpId = (TextView)convertView.findViewById(R.id.CorpId); 
		holder.GoodName = (TextView)convertView.findViewById(R.id.GoodArriveName); 
		holder.ArriveDate = (TextView)convertView.findViewById(R.id.ArriveDate); 
		holder.Remark3 = (TextView)convertView.findViewById(R.id.Remark3);  
		      
		convertView.setTag(holder);     
	  
	}else {                
       holder = (ViewHolder)convertView.getTag();   
	}  
	      
	//赋值
	holder.GoodArriveId.setText((String)data.get(position).get("GoodArriveId"));
	holder.CorpId.setText((String)data.get(position).get("CorpId"));
	holder.GoodName.setText((String)data.get(position).get("GoodName"));
	holder.ArriveDate.setText((String)data.get(position).get("ArriveDate"));
	holder.Remark3.setText((String)data.get(position).get("Remark3"));
	
	//隐藏列
	holder.GoodArriveId.setVisibility(View.GONE);
	// The id and corp id are filled but hidden; they are kept only for the row's layout.
	holder.CorpId.setVisibility(View.GONE);
	
	//获取手机宽高信息
	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // Remark3 is made 180 dp narrower than the screen, e.g. 1080 px at density 3.0 gives 360 dp,
    // 180 dp, then 540 px.
    int width = wm.getDefaultDisplay().getWidth();
    int height = wm.getDefaultDisplay().getHeight();

	
	//定义Remark3的宽 dp
	int dp01 = px2dip(GoodArriveInfoListActivity.this,width) - 180;
	//dp-px
	int px01 = dip2px(GoodArriveInfoListActivity.this, dp01);
	//改变Remark3的宽度
	holder.Remark3.setWidth(px01);
         
	return convertView;                    
	  
	}  
	
	
	
}


/**
 * Caches the five TextViews of one row view and is stored in that view's tag.
 */
static class ViewHolder {      
    public TextView GoodArriveId;      
    public TextView CorpId;
    public TextView GoodName;
    public TextView ArriveDate;     
    public TextView Remark3;     
       
} 



}
