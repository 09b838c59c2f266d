/*
 * Shows the contracts of one project for a user. A background thread fetches the user's projects
 * into the spinner, and each spinner selection starts another thread that fetches that project's
 * contracts into the list. Both threads send a text request through MyConnector and read back an
 * int count followed by that many UTF strings. They then hand their results to myHandler, which
 * applies them on the main thread: message 0 for projects, message 1 for contracts. The list
 * adapter reads the shared data field, which only the handler replaces, and tapping a row opens
 * ContractDetailActivity with that contract's ids.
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

/*合同信息查询界面*/
public class ContractInfoListActivity extends ActionBarActivity {
	
	private ImageView 				imageView;
	private Spinner 				spinner;
	private ListView 				listView;
	private TextView 				titleText;
	/**
	 * Built by the project thread. adapter_sp stays null if that load throws before it is
	 * assigned, and message 0 then puts a null adapter on the spinner.
	 */
	private List<SpItem> 			data_sp = null;
	private ArrayAdapter<SpItem> 	adapter_sp;
	
	/**
	 * Replaced by every request thread, so it holds the connector of the latest one; onDestroy
	 * calls sayBye on that one only.
	 */
	private MyConnector mc = null;
	private ArrayList<String[]> 	infoList = null;
	/**
	 * Each row maps ContractId, ContractCode, ContractName and ContractKindId to strings; it is
	 * assigned only in message 1 on the main thread.
	 */
	private List<Map<String,String>> data = null;
	
	/**
	 * Filled from the launching Intent. userId goes into the project request, contractType into
	 * both requests, and funNameTitle only into the header.
	 */
	private String userId = null;
	private String contractType = null;
	private String funNameTitle = null;
	
	/**
	 * Replaced on every spinner selection, so the handler and worker threads close whichever
	 * dialog is current when they run.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_info_list);
		
		// The loading dialog is shown from the start. It is closed when the contract list arrives
		// (message 1), when a connection check fails or when there is no project to pick.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		
		getSupportActionBar().hide();//隐藏标题栏
		
		/*接收Activity传递过来的参数*/
		Intent intent = this.getIntent();            
		userId = intent.getStringExtra("uno");
		contractType = intent.getStringExtra("contractType");
		funNameTitle = intent.getStringExtra("funNameTitle");
		
		titleText = (TextView) findViewById(R.id.textview0301);	
		titleText.setText(funNameTitle);
		spinner   = (Spinner)findViewById(R.id.spinner_project);
		
		/*返回上一界面*/
        imageView = (ImageView)findViewById(R.id.back02);
        imageView.setOnClickListener(new ImageView.OnClickListener()
        {
          @Override
          public void onClick(View arg0)
        		  {
        	  		finish();
        		  }
        });
        
        System.out.println(">>>>ContractInfoListActivity====spinner.getWidth()=====>>>>"+spinner.getWidth());
        
      	/*根据屏幕宽度设置 spinner 下拉列表的宽度*/
    	WindowManager 	wm 			= (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int 	spinnerWidth 		= wm.getDefaultDisplay().getWidth();
        // Example: a 1080 px wide screen at density 3.0 gives 360 dp, minus 80 is 280 dp, which
        // dip2px turns back into 840 px for the drop-down width.
        spinnerWidth 	   			= px2dip(this,spinnerWidth);
        spinnerWidth 	   			= spinnerWidth- 80;
        spinnerWidth 	   			= dip2px(this,spinnerWidth);
        spinner.setDropDownWidth(spinnerWidth);
        
        // Setting a non-empty adapter in message 0 makes the spinner select its first item and
        // call this listener, so the first contract load starts here as well as on every later
        // pick.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			/*选中监听器*/
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The old dialog is closed before mDialog is replaced, so a dialog left open by an
				// earlier load is not lost; the new one stays up until message 1 closes it.
				LoadingDialog.closeDialog(mDialog);//关闭对话框
				mDialog = LoadingDialog.createLoadingDialog(ContractInfoListActivity.this, "加载中...");
				System.out.println(">>>>cccccccccccccc=========>>>>");
				// Each pick starts its own thread, so with quick picks the message 1 results
				// arrive in the order the threads finish, and the last to arrive is shown.
				getContractInfoList(	(((SpItem)spinner.getSelectedItem()).GetID())	);			
			}
			
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
        
       listView = (ListView)ContractInfoListActivity.this.findViewById(R.id.listView_contract); 
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {  
				// The id equals the position because MyAdapter.getItemId returns the position, so
				// it indexes data directly.
				HashMap<String,String> map = (HashMap<String, String>) data.get((int) id);
				Intent intent = new Intent(ContractInfoListActivity.this, ContractDetailActivity.class);
				/*获取所选合同的 id 和合同类型 id*/
				String contractId     = map.get("ContractId");
				String contractKindId = map.get("ContractKindId");
				/*打开合同详细信息窗口*/
				System.out.println(">>>>ContractInfoListActivity====click getContractId=====>>>>"+contractId);
				System.out.println(">>>>ContractInfoListActivity====click getContractId=====>>>>"+contractKindId);
				// Only the two ids are passed on; code and name are not.
				intent.putExtra("contractId", 	contractId);
				intent.putExtra("contractKindId", contractKindId);
				ContractInfoListActivity.this.startActivity(intent);
			}
		});
       
        // Runs off the main thread and returns at once; its result arrives as message 0 after
        // onCreate has finished.
        getProjectInfoList();
	}
	/*将dp单位转换成px单位*/
	public int dip2px(Context context, float dipValue) { 
	    // Adding 0.5 before the int cast rounds to nearest instead of truncating: 7 dp at density
	    // 1.5 is 10.5, plus 0.5 is 11, where a plain cast would give 10.
	    float scale = context.getResources().getDisplayMetrics().density; 
	    return (int) (dipValue * scale + 0.5f); 
	}

	/*将px单位转换成dp单位*/
	public int px2dip(Context context, float pxValue) { 
	    // Same rounding in the other direction: 1080 px at density 3.0 gives 360 plus 0.5, cast to
	    // 360.
	    float scale = context.getResources().getDisplayMetrics().density; 
	    return (int) (pxValue / scale + 0.5f); 
	} 
	
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, the
	 * main thread; messages from the worker threads therefore run here, where views can be
	 * touched.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
		  switch (msg.what) {      
			// Message 0 is sent even when the project load threw, but not after a failed
			// connection check, which returns first.
			case 0:
				spinner.setAdapter(adapter_sp);
				if (adapter_sp == null) Toast.makeText(ContractInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
				if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
				System.out.println(">>>>aaaaaaaaaaaaaaaa=========>>>>");
                break;
			case 1:
				data = (List<Map<String,String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(ContractInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				// The adapter is made once and then reattached; setAdapter makes the list rebuild
				// its rows from the new data.
				if(ba == null)
					ba = new MyAdapter(ContractInfoListActivity.this);
				listView.setAdapter(ba);
				System.out.println(">>>>bbbbbbbbbbbb=========>>>>");
				// This ends the loading shown since the spinner pick, whether rows came back or
				// not.
				LoadingDialog.closeDialog(mDialog);
                break;                
		  }
		  super.handleMessage(msg);
		}
	};	
	
    /**
     * Fetches the user's projects on a new thread. The thread prepares a Looper so it can show a
     * Toast itself. On a failed connection check it resets the flag, toasts, and blocks in
     * Looper.loop() until onDestroy quits it, then returns without sending message 0.
     */
    public void getProjectInfoList(){
    	new Thread(){
            public void run(){
                Looper.prepare();
                loopers.add(Looper.myLooper());
            	try{	
            		mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
            		
            		/*若连接无法连到服务器*/
            		if(ConstantUtil.IF_CONNECT_UNABLE == 1)
            		{
            			// The flag is global, so resetting it keeps the next request from
            			// reporting this failure as its own.
            			ConstantUtil.IF_CONNECT_UNABLE = 0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(ContractInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
            			Looper.loop();
            			Looper.myLooper().quit();  
            			return;
            		}
            		/*若连接连接超时*/
            		if(ConstantUtil.IF_CONNECT_TIMEOUT == 1)
            		{
            			ConstantUtil.IF_CONNECT_TIMEOUT = 0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(ContractInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
            			Looper.loop();
            			Looper.myLooper().quit();  
            			return;
            		}
            		
					// Request: tag, user id and contract type joined by a colon. Each reply string
					// is split on ConstantUtil.split_str into two fields that become one SpItem.
					mc.dout.writeUTF("<#SPINNERPROJECT_LIST#>"+userId+":"+contractType);
					// A count of 0 gives an empty but non-null adapter with no selection, so
					// message 0 closes the dialog itself.
					int size = mc.din.readInt();
					data_sp = new ArrayList<SpItem>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractInfoListActivity=========>>>>"+sa[0]);						
						// A reply string without a second field throws
						// ArrayIndexOutOfBoundsException, which the catch below takes before
						// adapter_sp is set.
						SpItem spItem = new SpItem(sa[0], sa[1]);
						data_sp.add(spItem);
					}
					
					System.out.println(">>>>ContractInfoListActivity====7777777777777777=====>>>>");
					
					// Created on this worker thread but attached to the spinner only in message 0
					// on the main thread.
					adapter_sp = new ArrayAdapter<SpItem>(ContractInfoListActivity.this,R.layout.spinner_checked_text,data_sp) {
						@Override
						public View getDropDownView(final int position,
								final View convertView, final ViewGroup parent) {
							/*为每个spinner对象直接指定被选中的item的显示样式：重写adapter的getDropDownView方法*/
							View view = View.inflate(getContext(),R.layout.spinner_item_layout, null);
							TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
							label.setText(	data_sp.get(position).toString());
							// The open drop-down paints the row at the spinner's current position
							// weakblue and all others white; each call inflates a fresh view
							// rather than reusing convertView.
							if (spinner.getSelectedItemPosition() == position) {
								view.setBackgroundColor(getResources().getColor(R.color.weakblue));
							} else {
								view.setBackgroundColor(getResources().getColor(R.color.white));
							}
							return view;
						}
					};
					adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout);						
            		
            		System.out.println(">>>>ContractInfoListActivity====000000000011111111=====>>>>");
            		
            	}catch(Exception e){
            		e.printStackTrace();
            	}        
            	
            	myHandler.sendEmptyMessage(0);
            }
        }.start();
    }
    
    /**
     * Fetches the contracts of projectId with the same thread pattern as getProjectInfoList. It
     * sends message 1 with the built list, or with null if any step threw. After a failed
     * connection check it returns without sending.
     */
    public void getContractInfoList(final String projectId){
    	new Thread(){
            public void run(){
                Looper.prepare();
                loopers.add(Looper.myLooper());
                List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
            	try{ 
            		System.out.println(">>>>getContractInfoList=========>>>>");
            		mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
            		
            		/*若连接无法连到服务器*/
            		if(ConstantUtil.IF_CONNECT_UNABLE == 1)
            		{
            			ConstantUtil.IF_CONNECT_UNABLE = 0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(ContractInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
            			Looper.loop();
            			Looper.myLooper().quit();  
            			return;
            		}
            		/*若连接连接超时*/
            		if(ConstantUtil.IF_CONNECT_TIMEOUT == 1)
            		{
            			ConstantUtil.IF_CONNECT_TIMEOUT = 0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(ContractInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
            			Looper.loop();
            			Looper.myLooper().quit();  
            			return;
            		}            		
					// Request: tag, project id and contract type joined by a colon. Each reply
					// string carries four fields in the order id, code, name and kind id.
					mc.dout.writeUTF("<#CONTRACTINFO_LIST#>"+projectId+":"+contractType);
					int size = mc.din.readInt();
					// A fresh list is built on every request. The adapter's rows change only after
					// message 1 hands it over on the main thread.
					rows = new ArrayList<Map<String,String>>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractInfoListActivity=========>>>>"+sa[0]);						
						Map<String,String> map = new HashMap<String,String>();
						map.put("ContractId", sa[0]);
						map.put("ContractCode", sa[1]);
						map.put("ContractName", sa[2]);
						map.put("ContractKindId", sa[3]);
						rows.add(map);
					}				

				   System.out.println(">>>>ContractInfoListActivity====7777777777777777=====>>>>");
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            		rows = null; // a list cut short by the failure is not shown
            	}
            	
            	// A null rows still sends message 1, so the dialog closes and the list empties.
            	myHandler.obtainMessage(1, rows).sendToTarget();
            }
        }.start();
    }    
    
    @Override
	protected void onDestroy() {
        for (Looper looper : loopers) {
            looper.quit();
        }
        if(mc!=null) mc.sayBye();
        super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contract_info_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {return true;}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Created on the first message 1 and kept for later loads.
	 */
	MyAdapter ba = null;
	/**
	 * Reads the outer data field on every call instead of keeping a copy, so it shows whatever
	 * message 1 last assigned.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			/*加载失败时 data 仍为 null*/
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; callers that need the row index data
			// themselves, as the click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {		   
			final ViewHolder holder;
			// Views are inflated only when the list has none to recycle; the holder tagged on a
			// view saves the four lookups when the view is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.contract_list,null);
				holder.ContractId 	 		= (TextView)convertView.findViewById(R.id.ContractId);
				holder.ContractKindId		= (TextView)convertView.findViewById(R.id.ContractKindId);				
				holder.ContractCode	 		= (TextView)convertView.findViewById(R.id.ContractCode);
				holder.ContractName	 		= (TextView)convertView.findViewById(R.id.ContractName);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every field is set on each call, since a recycled view still shows the previous
			// row's text.
			holder.ContractId.setText((String)((Map<?, ?>) data.get(position)).get("ContractId"));
			holder.ContractKindId.setText((String)((Map<?, ?>) data.get(position)).get("ContractKindId"));
			holder.ContractCode.setText((String)((Map<?, ?>) data.get(position)).get("ContractCode"));
			holder.ContractName.setText((String)((Map<?, ?>) data.get(position)).get("ContractName"));
			
			/*隐藏显示ContractId和ContractKindId*/
			holder.ContractId.setVisibility(TextView.GONE);
			// The hidden ids stay filled but take no space in the row.
			holder.ContractKindId.setVisibility(TextView.GONE);
			
			/*根据设备屏幕宽度设置 ContractName 的宽度*/
            WindowManager 	wm 			= (WindowManager) ContractInfoListActivity.this.getSystemService(Context.WINDOW_SERVICE);
            int 			ContractNameWidth= wm.getDefaultDisplay().getWidth();
            int 			ContractNameHeight = wm.getDefaultDisplay().getHeight();
            // Example: 1080 px at density 3.0 gives 360 dp, minus 100 is 260 dp, which becomes 780
            // px for the name column.
            ContractNameWidth 	   		= px2dip(ContractInfoListActivity.this,ContractNameWidth);
            ContractNameWidth 	   		= ContractNameWidth - 100;
            ContractNameWidth 	   		= dip2px(ContractInfoListActivity.this,ContractNameWidth);
            holder.ContractName.setWidth(ContractNameWidth);
            
			return convertView;
		}
	}
	
	/**
	 * Caches the four TextViews of one inflated contract_list row.
	 */
	static class ViewHolder	{
		public TextView ContractId;
		public TextView ContractKindId;
		public TextView ContractCode;
		public TextView ContractName;
	}
	
}
