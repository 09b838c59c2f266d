/*
 * Shows a yearly statistics list for the ranges picked in five spinners, fetching it from a server
 * on worker threads and showing it on the main thread. getFirstSideList loads the first spinner's
 * items and sends message 0, whose handler fills the four year spinners and starts
 * getGatheringStatList. That query fills the rows and str_total and sends message 1, which binds
 * the rows to MyAdapter, fills the five total boxes and closes mDialog. The stat button reruns the
 * query with the current selections, and a row click opens GatheringSingleStatActivity for that
 * row's contract. onDestroy quits the worker loopers and ends the last connection held in mc.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Gravity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatheringStatActivity extends ActionBarActivity {
	
	//spinner相关
	private Spinner spinner_1 = null;
	/**
	 * spinner_2 and spinner_3 hold the first begin and end year and spinner_4 and spinner_5 the
	 * second pair; the query sends them in that order after spinner_1's id.
	 */
	private Spinner spinner_2 = null;
	private Spinner spinner_3 = null;
	private Spinner spinner_4 = null;
	private Spinner spinner_5 = null;
	
	/**
	 * adapter_sp_1 is built on the worker thread in getFirstSideList, while the four year adapters
	 * are built on the main thread when message 0 arrives.
	 */
	private ArrayAdapter<SpItem> adapter_sp_1;		
	private ArrayAdapter<SpItem> adapter_sp_2;	
	private ArrayAdapter<SpItem> adapter_sp_3;
	private ArrayAdapter<SpItem> adapter_sp_4;	
	private ArrayAdapter<SpItem> adapter_sp_5;	
	
	private List<SpItem> data_sp_1 = null;		//spinner_1的数据源
	private List<SpItem> data_sp_2 = null;	 //spinner_2的数据源
	private List<SpItem> data_sp_3 = null;	 //spinner_3的数据源
	private List<SpItem> data_sp_4 = null;	 //spinner_4的数据源
	private List<SpItem> data_sp_5 = null;	 //spinner_5的数据源
	
	/**
	 * Every worker thread replaces this with its own connection, so only the most recently opened
	 * one is reachable here.
	 */
	private MyConnector mc = null;
	private ImageView imageView;
	private ListViewForScrollView listView;
	/**
	 * Replaced only on the main thread when message 1 arrives, and left null when the load failed;
	 * MyAdapter and the row click handler both index into it.
	 */
	private List<Map<String,String>> data = null;	//查询结果的源数据
	private String userId = null;	//操作员Id
	private MyAdapter ba = null;	
	/**
	 * The stat button replaces this with a new dialog each time, so the close calls act on the
	 * latest one.
	 */
	private Dialog mDialog;		
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private Button statButton = null;
	/**
	 * Written by the query thread before it sends message 1; the handler shows it only when it has
	 * at least five entries.
	 */
	private String[] str_total = null;	//用于保存统计合计
	private EditText TotalBuyContractNumText = null;
	private EditText TotalBuyContractSumText = null;
	private EditText TotalPayFactSumText = null;
	private EditText TotalLeftPayFactSumText = null;
	private EditText TotalPayInvoiceSumText = null;
		
	/**
	 * Built in a field initializer while the activity is created on the main thread, so its
	 * messages are handled there; message 0 follows the first-side load and message 1 follows each
	 * statistics query.
	 */
	Handler myHandler = new Handler() {   
	    public void handleMessage(Message msg) {   
	         switch (msg.what)   
	         {          
	             case 0: 
	            	 // adapter_sp_1 is still null if the first-side load failed before building
	            	 // it, and then spinner_1 has no items and getSelectedItem returns null.
	            	 spinner_1.setAdapter(adapter_sp_1);
	            	 
	            	  //生成起止年下拉框内容
	            	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
	            	 Date date = new Date();
	            	 // The current year is read back from the "yyyy" formatted date as a number.
	            	 int curYear = Integer.parseInt(sdf.format(date));	//当前时间
	            	 
	            	 data_sp_2 = new ArrayList<SpItem>();
	            	 data_sp_3 = new ArrayList<SpItem>();
	            	 data_sp_4 = new ArrayList<SpItem>();
	            	 data_sp_5 = new ArrayList<SpItem>();
	            	 
	            	 // With a start_year of 2010 and a current year of 2015, each list gets six
	            	 // items, 2010 to 2015, at positions 0 to 5, so a position equals year minus
	            	 // start_year.
	            	 for(int i=ConstantUtil.start_year;i<=curYear;i++){
	            		 //ID和name可以设成一样的
	            		 SpItem spItem = new SpItem(String.valueOf(i),String.valueOf(i));
	            		 // One SpItem instance is shared by all four lists; only its id is read
	            		 // for the query.
	            		 data_sp_2.add(spItem);
	            		 data_sp_3.add(spItem);
	            		 data_sp_4.add(spItem);
	            		 data_sp_5.add(spItem);
	            	 }
	            	 
	            	//设置年份下拉框，带背景色的adapter
	            	
	            	adapter_sp_2 = new ArrayAdapter<SpItem>(
	            			GatheringStatActivity.this,R.layout.spinner_checked_text,data_sp_2){
	        			// Inflates a fresh row every time without reusing convertView, and paints
	        			// the row at the spinner's current selection weakblue and every other row
	        			// white, so the open list marks the chosen year.
	        			public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView datatextview = (TextView) view.findViewById(R.id.spinner_item_label);
							datatextview.setText(data_sp_2.get(position).toString());							
							
							if(spinner_2.getSelectedItemPosition()==position)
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
	        		
	        		// The drop-down layout here matches the one getDropDownView inflates itself.
	        		adapter_sp_2.setDropDownViewResource(R.layout.spinner_item_layout);	 
	        		
	        		adapter_sp_3 = new ArrayAdapter<SpItem>(
	            			GatheringStatActivity.this,R.layout.spinner_checked_text,data_sp_3){
	        			public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView datatextview = (TextView) view.findViewById(R.id.spinner_item_label);
							datatextview.setText(data_sp_3.get(position).toString());
										                    
							if(spinner_3.getSelectedItemPosition()==position)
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
	        		
	        		adapter_sp_3.setDropDownViewResource(R.layout.spinner_item_layout);	       
	        		
	        		adapter_sp_4 = new ArrayAdapter<SpItem>(
	            			GatheringStatActivity.this,R.layout.spinner_checked_text,data_sp_4){
	        			public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView datatextview = (TextView) view.findViewById(R.id.spinner_item_label);
							datatextview.setText(data_sp_4.get(position).toString());
										                    
							if(spinner_4.getSelectedItemPosition()==position)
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
	        		
	        		adapter_sp_4.setDropDownViewResource(R.layout.spinner_item_layout);	 	        		
	        		
	        		adapter_sp_5 = new ArrayAdapter<SpItem>(
	            			GatheringStatActivity.this,R.layout.spinner_checked_text,data_sp_5){
	        			public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView datatextview = (TextView) view.findViewById(R.id.spinner_item_label);
							datatextview.setText(data_sp_5.get(position).toString());
										                    
							if(spinner_5.getSelectedItemPosition()==position)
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
	        		
	        		adapter_sp_5.setDropDownViewResource(R.layout.spinner_item_layout);	            		
	            	 
	            	 // Attaching the adapters selects position 0, the start year, in each spinner.
	            	 spinner_2.setAdapter(adapter_sp_2);	
	            	 spinner_3.setAdapter(adapter_sp_3);	
	            	 spinner_4.setAdapter(adapter_sp_4);	
	            	 spinner_5.setAdapter(adapter_sp_5);	
	            	 
	            	 //默认结束年份为当前年份
	            	 spinner_3.setSelection(curYear-ConstantUtil.start_year, true);
	            	 spinner_5.setSelection(curYear-ConstantUtil.start_year, true);
	            	 	            	 
	            	 // Without a first-side id there is nothing to query, so the dialog opened in
	            	 // onCreate is closed here and no query starts.
	            	 if (spinner_1.getSelectedItem() == null) { // the list above did not load
	            	 	LoadingDialog.closeDialog(mDialog);
	            	 	break;
	            	 }
	            	 // The first query runs on the default selections without waiting for the stat
	            	 // button.
	            	 getGatheringStatList(((SpItem) spinner_1.getSelectedItem()).GetID(),
							 			  ((SpItem) spinner_2.getSelectedItem()).GetID(),
							 			  ((SpItem) spinner_3.getSelectedItem()).GetID(),
							 			  ((SpItem) spinner_4.getSelectedItem()).GetID(),
							 			  ((SpItem) spinner_5.getSelectedItem()).GetID());
					
	            	break;
	            case 1:	 	            	
	            	// msg.obj is the rows list built by the query thread, or null when the load
	            	// threw.
	            	data = (List<Map<String,String>>) msg.obj;
	            	if (msg.obj == null) Toast.makeText(GatheringStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
	            	// MyAdapter reads the outer field data directly. Setting it again makes the
	            	// list show whatever list the worker thread last handed over.
	            	if(ba == null){
					ba = new MyAdapter(GatheringStatActivity.this);					
					}					
					listView.setAdapter(ba);	
					
					//显示合计
					if(str_total != null && str_total.length >= 5){
						TotalBuyContractNumText.setText(str_total[0]);
						TotalBuyContractSumText.setText(str_total[1]);
						TotalPayFactSumText.setText(str_total[2]);
						TotalLeftPayFactSumText.setText(str_total[3]);
						TotalPayInvoiceSumText.setText(str_total[4]);
					} else { // the load failed: no figures of an earlier load stay
						TotalBuyContractNumText.setText("");
						TotalBuyContractSumText.setText("");
						TotalPayFactSumText.setText("");
						TotalLeftPayFactSumText.setText("");
						TotalPayInvoiceSumText.setText("");
					}
					
					// Closes the dialog whether or not rows arrived, so a failed query does not
					// leave it open.
					LoadingDialog.closeDialog(mDialog);
	            	break;
	            
	              
	         }   
	        super.handleMessage(msg);   
	    } 
	};
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation: 10 dp
	 * at density 2.0 gives 20.5, so 20.
	 */
	public int dip2px(Context context, float dipValue) { 
        float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
   } 
	
	/**
	 * Converts pixels back to dp with the same rounding: 1080 px at density 3.0 gives 360.5, so
	 * 360.
	 */
	public int px2dip(Context context, float pxValue) {  
	        float scale = context.getResources().getDisplayMetrics().density;  
	        return (int) (pxValue / scale + 0.5f);  
	   } 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gathering_stat);
		// This dialog covers the first-side load and the first query started from message 0.
		mDialog = LoadingDialog.createLoadingDialog(this,"加载中...");  
		// 去掉标题栏
		getSupportActionBar().hide();
		
		// The "uno" extra is appended to the first-side request; if it is absent, the text "null"
		// is sent.
		userId=this.getIntent().getStringExtra("uno");
		imageView = (ImageView)findViewById(R.id.back_520201);
		imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				GatheringStatActivity.this.finish();
			}		
		});
		
		spinner_1 = (Spinner) findViewById(R.id.spinner_firstSide);
		
		// Changing spinner_1 does not requery; a new selection takes effect only when the stat
		// button is pressed.
		spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {					
			}        
			public void onNothingSelected(AdapterView<?> arg0) {        		
					
			}        	
         });
		
		spinner_2 = (Spinner) findViewById(R.id.spinner_beginYear1);
		spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// Keeps begin at or below end: when the new begin year passes the end year, the end
			// spinner jumps to the same position; ArrayAdapter ids equal positions, so arg3 is the
			// chosen position, e.g. begin 2014 at position 4 with end 2012 moves the end to
			// position 4, 2014.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {					
				int beginYearValue = Integer.parseInt(((SpItem) spinner_2.getSelectedItem()).GetID());				
				int endYearValue = Integer.parseInt(((SpItem) spinner_3.getSelectedItem()).GetID());	
				
				if(beginYearValue>endYearValue)
				{		
					spinner_3.setSelection((int) arg3, true);
				}
				
			}        
			public void onNothingSelected(AdapterView<?> arg0) {        					
						
			}        	
         });
		
		spinner_3 = (Spinner) findViewById(R.id.spinner_endYear1);
		spinner_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// The mirror rule: an end year moved below the begin year pulls the begin spinner to
			// the end's position.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {						
				
				int beginYearValue = Integer.parseInt(((SpItem) spinner_2.getSelectedItem()).GetID());				
				int endYearValue = Integer.parseInt(((SpItem) spinner_3.getSelectedItem()).GetID());
				
				if(beginYearValue>endYearValue){	
					spinner_2.setSelection((int) arg3, true);
				}			
			}        
			public void onNothingSelected(AdapterView<?> arg0) {        		
					
			}        	
         });
		
		spinner_4 = (Spinner) findViewById(R.id.spinner_beginYear2);
		spinner_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// The same begin-not-after-end rule for the second year range.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {					
				
				int beginYearValue = Integer.parseInt(((SpItem) spinner_4.getSelectedItem()).GetID());				
				int endYearValue = Integer.parseInt(((SpItem) spinner_5.getSelectedItem()).GetID());	
		
				if(beginYearValue>endYearValue){
					spinner_5.setSelection((int) arg3, true);
				}			
			}        
			public void onNothingSelected(AdapterView<?> arg0) {        					
						
			}        	
         });
		
		spinner_5 = (Spinner) findViewById(R.id.spinner_endYear2);
		spinner_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// The mirror rule for the second range's end year.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {						
				
				int beginYearValue = Integer.parseInt(((SpItem) spinner_4.getSelectedItem()).GetID());				
				int endYearValue = Integer.parseInt(((SpItem) spinner_5.getSelectedItem()).GetID());
				if(beginYearValue>endYearValue){
					spinner_4.setSelection((int) arg3, true);
				}
			}        
			public void onNothingSelected(AdapterView<?> arg0) {        		
					
			}        	
         });
		
		// The five total boxes take str_total's entries in this order when message 1 arrives.
		TotalBuyContractNumText = (EditText)findViewById(R.id.TotalBuyContractNumText);
		TotalBuyContractSumText = (EditText)findViewById(R.id.TotalBuyContractSumText);
		TotalPayFactSumText = (EditText)findViewById(R.id.TotalPayFactSumText);
		TotalLeftPayFactSumText = (EditText)findViewById(R.id.TotalLeftPayFactSumText);
		TotalPayInvoiceSumText = (EditText)findViewById(R.id.TotalPayInvoiceSumText);
		listView =(ListViewForScrollView) findViewById(R.id.listView_gatheringStat);
		//点击查询结果里的条目,进入单个合同的统计界面
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The id is MyAdapter's getItemId, which equals the position, so it indexes data
            // directly; the row's ContractId and only the second year range are passed on, not
            // spinner_1 or the first range.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {	                	
            	HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
            	Intent intent = new Intent(GatheringStatActivity.this,GatheringSingleStatActivity.class);
				String getContractId = map.get("ContractId");
				
 	            System.out.println(">>>>GatheringStatActivity===="+"click getContractId====="+">>>>"+ getContractId);
        
                intent.putExtra("contractId",getContractId);  
                intent.putExtra("beginYear2", ((SpItem) spinner_4.getSelectedItem()).GetID());
                intent.putExtra("endYear2",((SpItem) spinner_5.getSelectedItem()).GetID());
                GatheringStatActivity.this.startActivity(intent);              
            }
        });
		
    	// Runs on its own thread; message 0 is handled on the main thread only after onCreate
    	// returns, so the views found above are ready by then.
    	getFirstSideList();
    	statButton = (Button)findViewById(R.id.statButton);
    	statButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Before the first-side load has filled spinner_1, a click only shows the
				// connection message.
				if (spinner_1.getSelectedItem() == null) { // the list that the query needs did not load
					Toast.makeText(GatheringStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					return;
				}
				//弹出加载动画
				mDialog = LoadingDialog.createLoadingDialog(GatheringStatActivity.this,"加载中...");  
				getGatheringStatList(((SpItem) spinner_1.getSelectedItem()).GetID(),
						 			  ((SpItem) spinner_2.getSelectedItem()).GetID(),
						 			  ((SpItem) spinner_3.getSelectedItem()).GetID(),
						 			  ((SpItem) spinner_4.getSelectedItem()).GetID(),
						 			  ((SpItem) spinner_5.getSelectedItem()).GetID());
			}		
		});	
			
	}
	
	public void getFirstSideList(){
		// Runs the first-side request on a new thread and hands the result over through
		// adapter_sp_1 and message 0.
		new Thread()
		{
			public void run()
			{
				
				// The Looper lets this thread show a Toast; the thread is recorded so onDestroy
				// can quit it.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try
				{					
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					
					// The flags are read right after the connection is made and reset to 0 so the
					// next load starts clear; each such path closes the dialog, shows a toast and
					// returns without sending message 0, leaving the year spinners empty.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
		            	ConstantUtil.IF_CONNECT_UNABLE=0;
		            	LoadingDialog.closeDialog(mDialog);
		            	Toast.makeText(GatheringStatActivity.this,ConstantUtil.CONNECT_UNABLE_STR,Toast.LENGTH_LONG).show();
		            	// loop blocks this thread so the toast can be shown, until onDestroy quits
		            	// the looper.
		            	Looper.loop();
		            	Looper.myLooper().quit();
		            	return;
		            }
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
		            	ConstantUtil.IF_CONNECT_TIMEOUT=0;
		            	LoadingDialog.closeDialog(mDialog);
		            	Toast.makeText(GatheringStatActivity.this,ConstantUtil.CONNECT_TIMEOUT_STR,Toast.LENGTH_LONG).show();
		            	Looper.loop();
		            	Looper.myLooper().quit();
		            	return;
		            }
												
					//向服务端发送请求
					mc.dout.writeUTF("<#SPINNERFIRSTSIDE_LIST#>"+userId);
					
					// The reply is a count followed by that many strings; a count of zero or less
					// leaves data_sp_1 empty.
					int size = mc.din.readInt();
					
					data_sp_1  = new ArrayList<SpItem>();		
					
					for(int i=0; i<size;i++){
						
						String fInfo = mc.din.readUTF();
						
		                // Each string splits into an id and a display name; a string with fewer
		                // than two parts throws and is caught below, so adapter_sp_1 is not built.
		                String[] sa = fInfo.split(ConstantUtil.split_str);
		                
		     
		                System.out.println(">>>>GatheringStatActivity========="+">>>>"+sa[0]);
		                SpItem spItem = new SpItem(sa[0],sa[1]);	                
				    	data_sp_1.add(spItem);
					}	
					
					System.out.println(">>>>GatheringStatActivity===="+"7777777777777777"+">>>>");
					// Built here but attached to spinner_1 only on the main thread when message 0
					// arrives.
					adapter_sp_1 = new ArrayAdapter<SpItem>(GatheringStatActivity.this,
							                            R.layout.spinner_checked_text,data_sp_1){
	        			public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView datatextview = (TextView) view.findViewById(R.id.spinner_item_label);
							datatextview.setText(data_sp_1.get(position).toString());
										                    
							if(spinner_1.getSelectedItemPosition()==position)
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
	        		
	        		adapter_sp_1.setDropDownViewResource(R.layout.spinner_item_layout);	
	        		System.out.println(">>>>GatheringStatActivity===="+"000000000011111111"+">>>>");
				}				
				catch (Exception ee)
		        {           
		            // Any failure in the request or the parsing is only printed; message 0 is
		            // still sent, so the year spinners are filled either way.
		            ee.printStackTrace();            
		        }
				
				//通知主线程下拉框的源数据更新
				myHandler.sendEmptyMessage(0);	
				
			}
		}.start();
	}	
	
   /**
    * The five ids are sent to the server comma-joined, in the order type, begin1, end1, begin2,
    * end2. The reply replaces str_total before message 1 is sent, and message 1 replaces data.
    */
   public void getGatheringStatList(
			final String typeId,
			final String beginYear1,
			final String endYear1,
			final String beginYear2,
			final String endYear2){
		
		// Runs the statistics request on a new thread and hands the rows to the main thread as
		// message 1's object.
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
								
				try
				{					
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					
					// Same flag handling as the first-side load: on either flag the dialog closes,
					// a toast shows and message 1 is not sent.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
		            	ConstantUtil.IF_CONNECT_UNABLE=0;
		            	LoadingDialog.closeDialog(mDialog);
		            	Toast.makeText(GatheringStatActivity.this,ConstantUtil.CONNECT_UNABLE_STR,Toast.LENGTH_LONG).show();
		            	Looper.loop();
		            	Looper.myLooper().quit();
		            	return;
		            }
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
		            	ConstantUtil.IF_CONNECT_TIMEOUT=0;
		            	LoadingDialog.closeDialog(mDialog);
		            	Toast.makeText(GatheringStatActivity.this,ConstantUtil.CONNECT_TIMEOUT_STR,Toast.LENGTH_LONG).show();
		            	Looper.loop();
		            	Looper.myLooper().quit();
		            	return;
		            }

					//向服务端发送请求					
					mc.dout.writeUTF("<#NEWGATHERINGSTAT_LIST#>"+					
							         typeId+","+
							         beginYear1+","+
							         endYear1+","+
							         beginYear2+","+
							         endYear2);
					
					// The reply is a row count, that many row strings, then one more string
					// holding the totals.
					int size = mc.din.readInt();

					rows = new ArrayList<Map<String, String>>();
					
					for(int i=0; i<size;i++){
						
						String fInfo = mc.din.readUTF();
	                    // Each row must split into at least eight fields; fewer throws and the
	                    // whole load is treated as failed.
	                    String[] sa = fInfo.split(ConstantUtil.split_str);
	               					
						// The fields map by position: id, code, name, kind, contract sum, fact
						// return, receivable and invoice sum, the keys MyAdapter reads.
						Map<String,String> map = new HashMap<String,String>();
					       
						map.put("ContractId", sa[0]);					
		                map.put("ContractCode", sa[1]);
		                map.put("ContractName", sa[2]);
		                map.put("ContractKindId", sa[3]);
		                map.put("ContractSum", sa[4]);
		                map.put("FactReturnSum", sa[5]);
		                map.put("ReceivableSum", sa[6]);
		                map.put("InvoiceSum", sa[7]);
		                
		                rows.add(map);
					}
					
					//统计合计
					String fInfo_total =  mc.din.readUTF();
					// Written straight to the shared field, to be read by the main thread once
					// message 1 arrives.
					str_total = fInfo_total.split(ConstantUtil.split_str);
										

				}				
				catch (Exception ee)
		        {           
		            // A dropped connection, a short reply or a row with too few fields all end
		            // here, and message 1 still goes out below.
		            ee.printStackTrace();            
		            rows = null; // a list cut short by the failure is not shown
		            str_total = null; // and so are the totals of an earlier load
		        }
				
				//通知主线程ListView的源数据更新
				myHandler.obtainMessage(1, rows).sendToTarget();	
				
			}
		}.start();
		 	 
	}
	
	@Override
	protected void onDestroy() {
		// Quitting lets a worker that is blocked in Looper.loop after a failure toast leave its
		// loop and return.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// Only the connection in mc, the one opened most recently, gets sayBye.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
   
   
   /**
    * Reads the activity's data field on every call, so a new list shows once setAdapter is called
    * again after data changes.
    */
   public class MyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater = null;		
		
		private MyAdapter(Context context){
			//根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);			
		}
		
		
		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter. 
			//在此适配器中所代表的数据集中的条目数
			return data == null ? 0 : data.size();
		}

		/**
		 * Returns the position rather than the row's map; callers read rows from data.
		 */
		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the data set.
			//获取数据集中与指定索引对应的数据项
			return position;
		}

		/**
		 * The row click handler relies on this id equalling the position.
		 */
		@Override
		public long getItemId(int position) {
			//Get the row id associated with the specified position in the list.
			//获取在列表中与指定索引对应的行id
			return position;
		}

		/**
		 * Reuses a scrolled-off row through the ViewHolder in its tag and refills all eight fields
		 * from data at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			//Get a View that displays the data at the specified position in the data set. 
			//获取一个在数据集中指定索引的视图来显示数据
			ViewHolder holder = null;
			
			//如果缓存convertView为空，则需要创建View
			if(convertView == null)
			{
				holder = new ViewHolder();
				
				//根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.gatheringstat_list,null);
				holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);	
				holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
				holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);
				holder.ContractSum = (TextView)convertView.findViewById(R.id.ContractSum);
				holder.FactReturnSum = (TextView)convertView.findViewById(R.id.FactReturnSum);
				holder.ReceivableSum = (TextView)convertView.findViewById(R.id.ReceivableSum);
				holder.InvoiceSum = (TextView)convertView.findViewById(R.id.InvoiceSum);
				
				//将设置好的布局保存到缓存中，并将其设置在Tag里，一遍后面快速使用
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			//设置布局中的控件要显示的视图
			holder.ContractId.setText((String)data.get(position).get("ContractId"));
			holder.ContractKindId.setText((String)data.get(position).get("ContractKindId"));
			holder.ContractCode.setText((String)data.get(position).get("ContractCode"));
			holder.ContractName.setText((String)data.get(position).get("ContractName"));
			holder.ContractSum.setText((String)data.get(position).get("ContractSum"));
			holder.FactReturnSum.setText((String)data.get(position).get("FactReturnSum"));
			holder.ReceivableSum.setText((String)data.get(position).get("ReceivableSum"));
			holder.InvoiceSum.setText((String)data.get(position).get("InvoiceSum"));
			
			
			//构造与布局试图	
			holder.ContractId.setVisibility(View.GONE);
			holder.ContractKindId.setVisibility(View.GONE);
			holder.ContractName.setVisibility(View.GONE);
			holder.ContractSum.setGravity(Gravity.RIGHT);
			holder.FactReturnSum.setGravity(Gravity.RIGHT);
			holder.ReceivableSum.setGravity(Gravity.RIGHT);
			
			WindowManager wm = (WindowManager) getSystemService("window");
            int width = wm.getDefaultDisplay().getWidth(); 
            wm.getDefaultDisplay().getHeight(); 
            
            // Sizes the invoice column as the screen width less 270 dp: 1080 px at density 3.0
            // gives 360 dp, so 90 dp, then 270 px.
            int dp01 = px2dip(GatheringStatActivity.this,width)- 270;
            int px01 = dip2px(GatheringStatActivity.this,dp01);
            holder.InvoiceSum.setWidth(px01);
            
			holder.InvoiceSum.setGravity(Gravity.RIGHT);
						
			return convertView;
	}
		
}
	//View的控件
	static class ViewHolder
	{
		/**
		 * Holds the eight views found once per inflated row so getView does not look them up again
		 * on reuse.
		 */
		public TextView ContractId;
		public TextView ContractKindId;
		public TextView ContractCode;	
		public TextView ContractName;
		public TextView ContractSum;	
		public TextView FactReturnSum;	
		public TextView ReceivableSum;	
		public TextView InvoiceSum;	

	}
	
}
