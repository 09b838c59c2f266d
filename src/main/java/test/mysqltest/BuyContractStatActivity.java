/*
 * Shows purchase contract statistics for a chosen contract type and two year ranges, loaded from a
 * server over a socket-style connector. onCreate wires the views and starts a worker thread that
 * loads the contract-type list. That thread posts message 0 to myHandler, whose main-thread branch
 * fills the four year spinners and starts the first statistics load. Each statistics load runs on
 * its own worker thread and posts message 1, which attaches the rows to the list and the totals to
 * five fields. A separate filter popup keeps its choices in SharedPreferences: "temp_" keys hold
 * pending picks and are copied to plain keys on confirm.
 */
package test.mysqltest;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuyContractStatActivity extends ActionBarActivity {

	/**
	 * Filter popup built by showMorePopupWindow. The confirm button dismisses it and sets this
	 * field back to null.
	 */
	private PopupWindow popupWindow;
	/**
	 * Content inflated into popupWindow. The stat-item grid, query-time, sort and button views are
	 * all looked up inside it.
	 */
	private LinearLayout layout;
	
	/**
	 * Full-screen popup opened by showDefinePopupWindow when the queryTime4 choice is clicked.
	 */
	private PopupWindow popupWindow_define;
	private LinearLayout layout_define;
	
	private ImageView imageView;
	/**
	 * Contract-type spinner. Its items come from the server in getContractTypeInfoList, and its
	 * adapter is attached in message 0.
	 */
	private Spinner spinner_1;
	/**
	 * Begin year of the first range. spinner_3 is its end, and their listeners keep begin no later
	 * than end.
	 */
	private Spinner spinner_2;
	private Spinner spinner_3;
	/**
	 * Begin year of the second range. spinner_5 is its end, and both values are also passed on
	 * when a row is opened.
	 */
	private Spinner spinner_4;
	private Spinner spinner_5;
	private ListViewForScrollView listView;
	private ArrayAdapter<SpItem> adapter_sp_1;
	private ArrayAdapter<SpItem> adapter_sp_2;
	private ArrayAdapter<SpItem> adapter_sp_3;
	private ArrayAdapter<SpItem> adapter_sp_4;
	private ArrayAdapter<SpItem> adapter_sp_5;
	/**
	 * data_sp_2 to data_sp_5 are filled with the same SpItem instances, so equal positions in the
	 * year spinners always mean the same year.
	 */
	private List<SpItem> data_sp_1 = null;
	private List<SpItem> data_sp_2 = null;
	private List<SpItem> data_sp_3 = null;
	private List<SpItem> data_sp_4 = null;
	private List<SpItem> data_sp_5 = null;
	/**
	 * Each worker thread overwrites this with a new connector. onDestroy therefore calls sayBye
	 * only on whichever connector was stored last.
	 */
	private MyConnector mc = null;
	/**
	 * Rows shown by MyAdapter, one map per contract. It is assigned only on the main thread in
	 * message 1, and null means no rows, which getCount treats as zero.
	 */
	private List<Map<String, String>> data = null;
	/**
	 * Taken from the "uno" intent extra and appended to the contract-type request.
	 */
	private String userId = null;
	/**
	 * Created on the first message 1 and reused afterwards. Re-setting it on listView makes the
	 * list read the new data.
	 */
	private MyAdapter ba = null;
	private Button statButton = null;
	/**
	 * Totals line split by ConstantUtil.split_str. Indexes 0 to 4 go to the five total fields in
	 * declaration order. Null or fewer than five parts clears them.
	 */
	private String[] str_total = null;
	
	private EditText TotalBuyContractNumText = null;
	private EditText TotalBuyContractSumText = null;
	private EditText TotalPayFactSumText = null;
	private EditText TotalLeftPayFactSumText = null;
	private EditText TotalInvoiceSumText = null;
	
	/**
	 * Maps each stat item id string, such as "999", to its TextView in the popup. It is rebuilt on
	 * every showMorePopupWindow call.
	 */
	private Map item_map;
	/**
	 * Entries are "id:name" strings. The loops that run to size() - 1 skip the last entry, so the
	 * 999 entry must stay last.
	 */
	private ArrayList statItemArray;
	
	//子线程通过 myHandler 发送消息，主线程在 handleMessage() 中根据 msg.what 更新界面
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Built during construction on the main thread with no explicit Looper, so handleMessage runs
	 * on the main thread. This is where worker results may touch views.
	 */
	Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {                                 
                  // Sent after the contract-type load whether it succeeded or threw. If it threw
                  // before the adapter was made, adapter_sp_1 is still null and spinner_1 stays
                  // empty, which the check below detects.
                  case 0:  
                	  
                	  spinner_1.setAdapter(adapter_sp_1);
                	  
                	  //得到当前年份
                      SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
      				  Date date = new Date();
	     			  int curYear = Integer.parseInt(sdf.format(date));;
	      			  data_sp_2 = new ArrayList<SpItem>();
	     			  data_sp_3 = new ArrayList<SpItem>();
	     			  data_sp_4 = new ArrayList<SpItem>();
	     			  data_sp_5 = new ArrayList<SpItem>();
	     			  // Years run from ConstantUtil.start_year to the current year inclusive. With
	     			  // start_year N and a current year of N+3, each list holds four entries at
	     			  // indexes 0 to 3.
	     			  for (int i = ConstantUtil.start_year; i <= curYear; i++) {
	     				  SpItem spItem = new SpItem(String.valueOf(i), String.valueOf(i));
	     				 data_sp_2.add(spItem);
	     				 data_sp_3.add(spItem);
	     				 data_sp_4.add(spItem);
	     				 data_sp_5.add(spItem);
	     			  }
	     			  // Each drop-down row is inflated anew, ignoring convertView. The row
	     			  // matching the spinner's current selection gets the weakblue background, so
	     			  // the open list marks the chosen year.
	     			  adapter_sp_2 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, R.layout.spinner_checked_text, data_sp_2) {
	     		  			@Override
	     					public View getDropDownView(int position, View convertView, ViewGroup parent) {
	     						   View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
	     			               TextView label = (TextView)view.findViewById(R.id.spinner_item_label);
	     			               label.setText(data_sp_2.get(position).toString());   
	     			               
	     			               if (spinner_2.getSelectedItemPosition() == position) {
	     			            	  view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
	     			               } else {
	     			            	   view.setBackgroundColor(getResources().getColor(R.color.white));
	     			               }  
	     			               return view;
	     					}
	     		 };  
	     		 adapter_sp_2.setDropDownViewResource(R.layout.spinner_item_layout);
	     		 
	     		 adapter_sp_3 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, R.layout.spinner_checked_text, data_sp_3){
	  		  			@Override
	  					public View getDropDownView(int position, View convertView, ViewGroup parent) {
	  						   View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
	  			               TextView label = (TextView)view.findViewById(R.id.spinner_item_label);
	  			               label.setText(data_sp_3.get(position).toString());   
	  			               
	  			               if (spinner_3.getSelectedItemPosition() == position) {
	  			            	  view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
	  			               } else {
	  			            	   view.setBackgroundColor(getResources().getColor(R.color.white));
	  			               }  
	  			               return view;
	  					}
	  		 };  
	  		 adapter_sp_3.setDropDownViewResource(R.layout.spinner_item_layout);
	     		 
	     		 adapter_sp_4 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, R.layout.spinner_checked_text, data_sp_4){
	  		  			@Override
	  					public View getDropDownView(int position, View convertView, ViewGroup parent) {
	  						   View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
	  			               TextView label = (TextView)view.findViewById(R.id.spinner_item_label);
	  			               label.setText(data_sp_4.get(position).toString());   
	  			               
	  			               if (spinner_4.getSelectedItemPosition() == position) {
	  			            	  view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
	  			               } else {
	  			            	   view.setBackgroundColor(getResources().getColor(R.color.white));
	  			               }  
	  			               return view;
	  					}
	  		 };  
	  		 adapter_sp_4.setDropDownViewResource(R.layout.spinner_item_layout);
	     		 
	     		 adapter_sp_5 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, R.layout.spinner_checked_text, data_sp_5){
	  		  			@Override
	  					public View getDropDownView(int position, View convertView, ViewGroup parent) {
	  						   View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
	  			               TextView label = (TextView)view.findViewById(R.id.spinner_item_label);
	  			               label.setText(data_sp_5.get(position).toString());   
	  			               
	  			               if (spinner_5.getSelectedItemPosition() == position) {
	  			            	  view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
	  			               } else {
	  			            	   view.setBackgroundColor(getResources().getColor(R.color.white));
	  			               }  
	  			               return view;
	  					}
	  		 };  
	  		 adapter_sp_5.setDropDownViewResource(R.layout.spinner_item_layout);
	  		  
	     		  spinner_2.setAdapter(adapter_sp_2);
	     		  spinner_3.setAdapter(adapter_sp_3);
	     		  spinner_4.setAdapter(adapter_sp_4);
	     		  spinner_5.setAdapter(adapter_sp_5);
	        	  // curYear - start_year is the last index, so both end spinners start at the
	        	  // current year. The begin spinners stay at index 0, the first year, so begin is
	        	  // never later than end at start.
	        	  spinner_3.setSelection(curYear - ConstantUtil.start_year, true);
	        	  spinner_5.setSelection(curYear - ConstantUtil.start_year, true);
	        	  // Returning here skips the statistics load. The dialog must be closed here
	        	  // because no message 1 will follow to close it.
	        	  if (spinner_1.getSelectedItem() == null) { // the list above did not load
	        	  	LoadingDialog.closeDialog(mDialog);
	        	  	break;
	        	  }
	        	  // First automatic load, using the default type and the full year ranges just
	        	  // selected.
	        	  getBuyContractStatList(((SpItem)spinner_1.getSelectedItem()).GetID(), ((SpItem)spinner_2.getSelectedItem()).GetID(), ((SpItem)spinner_3.getSelectedItem()).GetID(), ((SpItem)spinner_4.getSelectedItem()).GetID(), ((SpItem)spinner_5.getSelectedItem()).GetID());                 
	         	  break;
	         // msg.obj is the row list, or null when the worker failed. data is assigned before
	         // setAdapter so the adapter counts the new list.
	         case 1:
	             data = (List<Map<String, String>>) msg.obj;
	             if (msg.obj == null) Toast.makeText(BuyContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
	             if (ba == null) {  
	            	 ba = new MyAdapter(BuyContractStatActivity.this);  
	             }
	              listView.setAdapter(ba);
	              
	              // The five fields are filled from str_total by index: 0 to the contract count, 1
	              // to contract sum, 2 to paid sum, 3 to the remaining sum and 4 to the invoice
	              // sum.
	              if(str_total != null && str_total.length >= 5){
		              TotalBuyContractNumText.setText(str_total[0]);
		              TotalBuyContractSumText.setText(str_total[1]);
		              TotalPayFactSumText.setText(str_total[2]);
		              TotalLeftPayFactSumText.setText(str_total[3]);
		              TotalInvoiceSumText.setText(str_total[4]);
	              } else { // the load failed: no figures of an earlier load stay
		              TotalBuyContractNumText.setText("");
		              TotalBuyContractSumText.setText("");
		              TotalPayFactSumText.setText("");
		              TotalLeftPayFactSumText.setText("");
		              TotalInvoiceSumText.setText("");
	              }
	              // Closes whichever dialog mDialog holds now, which is the one created for this
	              // load.
	              LoadingDialog.closeDialog(mDialog);
	              break;
	         default:  
	               break;  
	       }  
               super.handleMessage(msg);
        	}  
	};
	
	/**
	 * Multiplies by the screen density and adds 0.5 so the int cast rounds to nearest. At density
	 * 3.0, 88 dp gives 264.5, which becomes 264 px.
	 */
	public int dip2px(Context context, float dipValue){   
		      final float m = context.getResources().getDisplayMetrics().density;  
		      return (int)(dipValue * m + 0.5f);     
	 }  
	 
	/**
	 * Inverse of dip2px with the same rounding. At density 3.0, 1080 px gives 360.5, which becomes
	 * 360 dp.
	 */
	public int px2dip(Context context, float pxValue){   
		      final float m = context.getResources().getDisplayMetrics().density;  
		      return (int)(pxValue / m + 0.5f);    
	} 
	
	 private SharedPreferences sp;
	 private TextView statItem1;
	 private TextView statItem2;
	 private TextView statItem3;
	 private TextView statItem4;
	 private TextView statItem5;
	 private TextView statItem6;
	 private TextView statItem7;
	 private Button chooseResetButton;
	 private Button chooseConfirmButton;
	 
	 private Button defineConfirmButton;
	 private EditText defineDaysText;
	 
	 private TextView queryShowTimeStr;
	 private TextView queryTime1;
	 private TextView queryTime2;
	 private TextView queryTime3;
	 private TextView queryTime4;
	 private TextView sortType1;
	 private TextView sortType2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        	
		setContentView(R.layout.activity_buy_contract_stat);
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		getSupportActionBar().hide();
		
		// Null when the intent carries no "uno" extra. It is then appended to the request as the
		// text "null".
		userId = this.getIntent().getStringExtra("uno");
		
		imageView = (ImageView) this.findViewById(R.id.back_510201);
		imageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BuyContractStatActivity.this.finish();			
			}			
		});
		
	    spinner_1 = (Spinner) this.findViewById(R.id.spinner_contractType);
		// The type spinner reacts to nothing. Its value is read only when a load starts.
		spinner_1.setOnItemSelectedListener(new OnItemSelectedListener() {
					   @Override
					   public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	
					  }
					  @Override
					  public void onNothingSelected(AdapterView<?> arg0) {
					  }
		 });
		
		spinner_2 = (Spinner) this.findViewById(R.id.spinner_beginYear1);
		// If the new begin year is later than the end year, the end spinner moves to the same
		// position. ArrayAdapter uses the position as the item id, so arg3 is that position. For
		// example, begin at index 5 with end at 3 moves end to 5.
		spinner_2.setOnItemSelectedListener(new OnItemSelectedListener() {
							  @Override
							  public void onItemSelected(AdapterView<?> arg0, View arg1,
							    int arg2, long arg3) {
								  int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
								  int endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
								  if(beginYearValue > endYearValue) {
									  spinner_3.setSelection((int)arg3, true); 
								  }								  
							  }
							  @Override
							  public void onNothingSelected(AdapterView<?> arg0) {
							  }
		 });
		
	    spinner_3 = (Spinner) this.findViewById(R.id.spinner_endYear1);
		// Mirror of the begin-year rule. An end year earlier than the begin year pulls the begin
		// spinner down to the same position, and so the same year.
		spinner_3.setOnItemSelectedListener(new OnItemSelectedListener() {
							  @Override
							  public void onItemSelected(AdapterView<?> arg0, View arg1,
							    int arg2, long arg3) {
								 
								  int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
								  int endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
								  if(beginYearValue > endYearValue) {
									  spinner_2.setSelection((int)arg3, true); 
								  }							  
							  }
							  @Override
							  public void onNothingSelected(AdapterView<?> arg0) {
							  }
		 });
		
		spinner_4 = (Spinner) this.findViewById(R.id.spinner_beginYear2);
		// Same begin-not-after-end rule as spinner_2, applied to the second year range.
		spinner_4.setOnItemSelectedListener(new OnItemSelectedListener() {
					  @Override
					  public void onItemSelected(AdapterView<?> arg0, View arg1,
					    int arg2, long arg3) {
						  int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
						  int endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
						  if(beginYearValue > endYearValue) {
							  spinner_5.setSelection((int)arg3, true); 
						  }		  
					  }
					  @Override
					  public void onNothingSelected(AdapterView<?> arg0) {
					  }
        });
		
	    spinner_5 = (Spinner) this.findViewById(R.id.spinner_endYear2);
		// Same rule as spinner_3, applied to the second range's end year.
		spinner_5.setOnItemSelectedListener(new OnItemSelectedListener() {
					  @Override
					  public void onItemSelected(AdapterView<?> arg0, View arg1,
					    int arg2, long arg3) {
						  int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
						  int endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
						  if(beginYearValue > endYearValue) {
							  spinner_4.setSelection((int)arg3, true); 
						  }								  
					  }
					  @Override
					  public void onNothingSelected(AdapterView<?> arg0) {
					  }
        });
		
		TotalBuyContractNumText = (EditText) this.findViewById(R.id.TotalBuyContractNumText);	
		TotalBuyContractSumText = (EditText) this.findViewById(R.id.TotalBuyContractSumText);	
		TotalPayFactSumText = (EditText) this.findViewById(R.id.TotalPayFactSumText);	
		TotalLeftPayFactSumText = (EditText) this.findViewById(R.id.TotalLeftPayFactSumText);	
		TotalInvoiceSumText = (EditText) this.findViewById(R.id.TotalInvoiceSumText);	
		
	    listView = (ListViewForScrollView) this.findViewById(R.id.listView_buyContractStat);	
	    // MyAdapter.getItemId returns the position, so id is the index into data. The clicked
	    // row's ContractId and the second range's years are passed to
	    // BuyContractSingleStatActivity.
	    listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					HashMap<String,String> map = (HashMap<String,String>) data.get((int) id);
					Intent intent = new Intent(BuyContractStatActivity.this,BuyContractSingleStatActivity.class);							
					String contractId = map.get("ContractId");
					System.out.println(">>>>BuyContractStatActivity====click getContractId=====>>>>" + contractId);
					intent.putExtra("contractId", contractId);	
			        intent.putExtra("beginYear2", ((SpItem)spinner_4.getSelectedItem()).GetID());
			        intent.putExtra("endYear2", ((SpItem)spinner_5.getSelectedItem()).GetID());
					startActivity(intent);
				}
	    });
	    
	    // Starts the chain: the type list loads, message 0 fills the years, and then the first
	    // statistics load runs.
	    getContractTypeInfoList();
	    
        statButton = (Button) this.findViewById(R.id.statButton);
		// Each click replaces mDialog with a new loading dialog. The worker closes it through
		// message 1 or on a connection flag.
		statButton.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {	
			if (spinner_1.getSelectedItem() == null) { // the list that the query needs did not load
				Toast.makeText(BuyContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
				return;
			}
				 
				 mDialog = LoadingDialog.createLoadingDialog(BuyContractStatActivity.this, "加载中...");			 
				 // The current values of all five spinners become the request. The year spinners
				 // are only read here, not checked.
				 getBuyContractStatList(((SpItem)spinner_1.getSelectedItem()).GetID(), ((SpItem)spinner_2.getSelectedItem()).GetID(), ((SpItem)spinner_3.getSelectedItem()).GetID(), ((SpItem)spinner_4.getSelectedItem()).GetID(), ((SpItem)spinner_5.getSelectedItem()).GetID());
		    }
		});
	}
	
	/**
	 * Last text shown in queryShowTimeStr. The query-time handlers overwrite it before displaying
	 * it.
	 */
	private String showTimeStr = "";
	/**
	 * For 0 days returns SysUtil.getDate() alone. Otherwise it returns that date, " - ", and the
	 * date the given number of days later. Parsing needs the date to begin in yyyy-MM-dd form, or
	 * ParseException is thrown.
	 */
	public String getQueryShowTimeStr(long days) throws ParseException{
		String queryShowTimeStr;
		if(days == 0) {
		    queryShowTimeStr = SysUtil.getDate();
		} else {
			// Starting from 08:00 instead of midnight means a one-hour clock shift within the span
			// still lands the end on the intended calendar day.
			String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr + baseTimeStr;
			
		    SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date date1 = dd.parse(nowTimeStr);
		    // The 24l literal makes the whole product long. For 30 days it is 2,592,000,000 ms,
		    // which is larger than an int can hold.
		    long timeInterval = 24l * days * 3600l * 1000l; 
		    long startTime = date1.getTime();
		    long endTime = startTime + timeInterval;
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    Date date = new Date(endTime);
		    String endDateStr = sdf.format(date);
		    queryShowTimeStr = nowDateStr + " - " + endDateStr;
		} 
		return queryShowTimeStr;
	}
	
	/**
	 * Writes only "temp_" keys, so nothing takes effect until confirm. The query-time choices are
	 * one-hot, and picking 1 to 3 resets the custom day count to "10". An unknown name writes
	 * nothing. sp must already be set by showMorePopupWindow.
	 */
	public void updateSharedPreferences(String statItemStr) {
    	 SharedPreferences.Editor editor = sp.edit();
    	 if(statItemStr.equals("queryTime1")) {
    		 editor.putString("temp_queryTime1", "1");
		     editor.putString("temp_queryTime2", "");
    		 editor.putString("temp_queryTime3", "");
    		 editor.putString("temp_queryTime4", "");
    		 editor.putString("temp_queryTime4_days", "10");
    	 } else if(statItemStr.equals("queryTime2")) {
    		 editor.putString("temp_queryTime1", "");
		     editor.putString("temp_queryTime2", "1");
    		 editor.putString("temp_queryTime3", "");
    		 editor.putString("temp_queryTime4", "");
    		 editor.putString("temp_queryTime4_days", "10");
    	 } else if(statItemStr.equals("queryTime3")) {
    		 editor.putString("temp_queryTime1", "");
		     editor.putString("temp_queryTime2", "");
    		 editor.putString("temp_queryTime3", "1");
    		 editor.putString("temp_queryTime4", "");
    		 editor.putString("temp_queryTime4_days", "10");
    	 } else if(statItemStr.equals("queryTime4")) {
    		 editor.putString("temp_queryTime1", "");
		     editor.putString("temp_queryTime2", "");
    		 editor.putString("temp_queryTime3", "");
    		 editor.putString("temp_queryTime4", "1");    		
    	 } else if(statItemStr.equals("sortType1")) {
    		 editor.putString("temp_sortType1", "1");
		     editor.putString("temp_sortType2", "");
    	 } else if(statItemStr.equals("sortType2")) {
    		 editor.putString("temp_sortType1", "");
		     editor.putString("temp_sortType2", "1");
    	 }
    	 editor.commit();
	}
		 
	 /**
	  * Shows the filter popup full screen at x, y and rebuilds the stat-item grid. It restores the
	  * pending "temp_" state from the confirmed plain keys and wires every button. ParseException
	  * comes from getQueryShowTimeStr when the initial range text is built.
	  */
	 public void showMorePopupWindow(int x,int y) throws ParseException {
		 // Assigned here and nowhere else in this class, so updateSharedPreferences and the other
		 // popup handlers rely on this method having run first.
		 sp = getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);
		 layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_dialog, null);
		 popupWindow = new PopupWindow(this);
         popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));
         popupWindow.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
         popupWindow.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
         popupWindow.setOutsideTouchable(true);
         popupWindow.setFocusable(true);
         popupWindow.setContentView(layout);
         popupWindow.showAtLocation(BuyContractStatActivity.this.findViewById(R.id.testMainLL),Gravity.LEFT | Gravity.TOP, x, y);
          
         item_map = new HashMap();
         statItemArray = new ArrayList();
         statItemArray.add("1:客房");
         statItemArray.add("2:餐饮");
         statItemArray.add("3:会议");
         statItemArray.add("4:房租");
         statItemArray.add("5:工程");
         statItemArray.add("6:其它");
         statItemArray.add("999:全部项目");
         
         LinearLayout.LayoutParams ll = null; 
         LinearLayout.LayoutParams btn_params = null; 
         LinearLayout ll_statItem = (LinearLayout) layout.findViewById(R.id.ll_statItem);
         LinearLayout ll_h = new LinearLayout(this);
         // Four cells per row. With seven items, a row starts at i = 0 and i = 4; i = 3 adds the
         // first row when full, and i = 6 adds the second because it is the last item.
         for(int i = 0; i < statItemArray.size(); i++) {
        	 String item = (String) statItemArray.get(i);
        	 String itemId = item.substring(0, item.indexOf(":"));
        	 String itemName = item.substring(item.indexOf(":") + 1, item.length());            		 
        	 //每行放 4 个项目
        	 if(i % 4 == 0) {
        		 ll_h = new LinearLayout(this);
        		 ll_h.setOrientation(android.widget.LinearLayout.HORIZONTAL);  
        	 }
        	 // Every cell gets the same weight, so the cells in a row share its width equally. The
        	 // last row of three is split into thirds.
        	 ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0F);
    		 LinearLayout ll_h_item = new LinearLayout(this);
    		 ll_h_item.setLayoutParams(ll);	
        	 btn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	     btn_params.setMargins(30, 10, 30, 10);
    	     TextView tv_item = new TextView(this);
    	     tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    		 tv_item.setGravity(Gravity.CENTER);
    		 // The numeric item id becomes the view id, so the click handler can recover the item
    		 // from v.getId(). Item 999 gets id 999.
    		 tv_item.setId(Integer.parseInt(itemId));
    		 tv_item.setText(itemName);
    		 tv_item.setLayoutParams(btn_params);
    		 // Sets a fixed height of 100 pixels. Pixels do not scale with density the way the 15
    		 // dip text size does.
    		 tv_item.getLayoutParams().height = 100;
    		 // Clicking 999 selects it alone. Otherwise, the clicked item becomes selected if
    		 // nothing else is selected, so a sole selection cannot be cleared. It replaces 999 if
    		 // 999 was selected. In all other cases it toggles. Example: with 2 and 3 selected,
    		 // clicking 2 clears it.
    		 View.OnClickListener listen1 = new View.OnClickListener() {  
    	           @Override  
    	           public void onClick(View v) {  
    	    			   if((String.valueOf(v.getId())).equals("999")) {
    	    				   v.setBackgroundResource(R.drawable.button_border_style4); //选中颜色 
    	    				   // size() - 1 stops before the last entry, 999, which stays
    	    				   // selected.
    	    				   for(int i = 0; i < statItemArray.size() - 1; i++) {
    	    					   String item = (String) statItemArray.get(i);
    	    			        	String itemId = item.substring(0, item.indexOf(":"));
    	    			        	TextView tv = (TextView) item_map.get(itemId);
    	    			        	tv.setBackgroundResource(R.drawable.button_border_style5); //未选中颜色
    	    			        	SharedPreferences.Editor editor = sp.edit();
    	    			        	editor.putString("temp_" + itemId, "");
    	    			        	editor.commit();
    	    			   }
    	    	           SharedPreferences.Editor editor = sp.edit();
    	    	           editor.putString("temp_999", "1");
    	    	           editor.commit();
    	    		   } else {
    	    			   String curItemId = String.valueOf(v.getId());
    	    			   boolean if_allLeftItemNoChoose = true;
    	    			   // This scan includes 999, so a selected "all" entry counts as another
    	    			   // selection and sends the click to the branch below.
    	    			   for(int i = 0; i < statItemArray.size(); i++) {
    	    				   String item = (String) statItemArray.get(i);
    	    				   String itemId = item.substring(0, item.indexOf(":"));
    	    				   if(curItemId.equals(itemId)){
    	    					   System.out.println(">>>>>>>curItemId>>>>>>>>" + curItemId);
    	    				   } else {
    	    					   String leftItem_signState = sp.getString("temp_" + itemId, "");
    	    					   if(leftItem_signState.equals("1")) {
    	    						   if_allLeftItemNoChoose = false; 
    	    					   }
    	    				   } 
    	    			   }
    	    			   if(if_allLeftItemNoChoose) { //若其它项目都没被选中
    	    				   SharedPreferences.Editor editor = sp.edit();
	    	    		       editor.putString("temp_" + curItemId, "1");
	    	    	           editor.commit();
    	    			 	   v.setBackgroundResource(R.drawable.button_border_style4); //选中颜色
    	    			   } else {  //还有其它项目被选中
	    	    			   String signAllItem = sp.getString("temp_999", "");
	    	    			   if(signAllItem.equals("1")) {
	    	    				   v.setBackgroundResource(R.drawable.button_border_style4); //选中颜色
	    	    				   TextView tv = (TextView) item_map.get("999");
	    	    				   tv.setBackgroundResource(R.drawable.button_border_style5);
	    	    				   SharedPreferences.Editor editor = sp.edit();
	    	    		           editor.putString("temp_" + curItemId, "1");
	    	    		           editor.putString("temp_999", "");
	    	    	               editor.commit();
	    	    			   } else {
	    	    				   String  signCurItem = sp.getString("temp_" + curItemId, "");
	    	    				   if(signCurItem.equals("1")) {
	    	    					   v.setBackgroundResource(R.drawable.button_border_style5); //未选中颜色
	    	    					   SharedPreferences.Editor editor = sp.edit();
		    	    		           editor.putString("temp_" + curItemId, "");
		    	    	               editor.commit();
	    	    				   } else {
	    	    					   v.setBackgroundResource(R.drawable.button_border_style4); //选中颜色 
	    	    					   SharedPreferences.Editor editor = sp.edit();
		    	    		           editor.putString("temp_" + curItemId, "1");
		    	    	               editor.commit();
	    	    				   }    	    				
	    	    			   }    
    	    			   }
        	           } 
    	          } 
    		 };		 
    		 tv_item.setOnClickListener(listen1);
    		 item_map.put(itemId, tv_item);
    		 ll_h_item.addView(tv_item);
        	 ll_h.addView(ll_h_item);
        	 // A row is attached when it holds four cells or when the last item has been placed,
        	 // so a partial final row is not lost.
        	 if((i + 1) % 4 == 0 || i == statItemArray.size() - 1) {
        		 ll_statItem.addView(ll_h);
        	 }
          }
          
          // Restores confirmed item choices. Any non-empty plain key, even one that is not "1",
          // stops the 999 default. Items saved as "1" are highlighted and copied to their "temp_"
          // key.
          String sign_statItem = null;
  		  boolean if_initStatItemSign = true;
          for(int i = 0; i < statItemArray.size(); i++) {
              String item = (String) statItemArray.get(i);
        	  String itemId = item.substring(0, item.indexOf(":"));
        	  sign_statItem = sp.getString(itemId, "");
          	  if(sign_statItem.length() > 0) {
          		  if_initStatItemSign = false;  
          	  }
          	  if(sign_statItem.equals("1")) {
          		 TextView tv = (TextView) item_map.get(itemId);
          		 tv.setBackgroundResource(R.drawable.button_border_style4);
          		 SharedPreferences.Editor editor = sp.edit();
  	    		 editor.putString("temp_" + itemId, "1");
  	    	 	 editor.commit();
          	  }
          }
          // Runs only when all saved item keys are empty, for example on first use. 999 is then
          // both shown and pending as selected.
          if(if_initStatItemSign) {
         	 TextView tv = (TextView) item_map.get("999");
         	 tv.setBackgroundResource(R.drawable.button_border_style4);
  		   	 SharedPreferences.Editor editor = sp.edit();
	    		 editor.putString("temp_999", "1");
	    	 	 editor.commit();
          } 
          
          queryShowTimeStr = (TextView) layout.findViewById(R.id.queryShowTimeStr);	
          queryTime1 = (TextView) layout.findViewById(R.id.queryTime1);
          // "Today only": 0 days, so the label shows a single date.
          queryTime1.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		      		 updateSharedPreferences("queryTime1");
    		         queryTime1.setBackgroundResource(R.drawable.button_border_style4);
    		         queryTime2.setBackgroundResource(R.drawable.button_border_style5);
    		         queryTime3.setBackgroundResource(R.drawable.button_border_style5);
    		         queryTime4.setBackgroundResource(R.drawable.button_border_style5);
    		         						 
	    		     try {
					     showTimeStr = getQueryShowTimeStr(0l);
				     } catch (ParseException e) {
					   e.printStackTrace();
			         }
	    		   queryShowTimeStr.setText(showTimeStr);
		       }
		  });
          queryTime2 = (TextView) layout.findViewById(R.id.queryTime2);
          // Seven-day range starting today.
          queryTime2.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		    	  
		    	    updateSharedPreferences("queryTime2");
		    	    queryTime1.setBackgroundResource(R.drawable.button_border_style5);
	    		    queryTime2.setBackgroundResource(R.drawable.button_border_style4);
	    		    queryTime3.setBackgroundResource(R.drawable.button_border_style5);
	    		    queryTime4.setBackgroundResource(R.drawable.button_border_style5);					 
	    			try {
	    				showTimeStr = getQueryShowTimeStr(7l);
	    			} catch (ParseException e) {
	    			    e.printStackTrace();
	    		     }
	    		     queryShowTimeStr.setText(showTimeStr);
		      }
		  });
          queryTime3 = (TextView) layout.findViewById(R.id.queryTime3);
          // Thirty-day range starting today.
          queryTime3.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		    	    updateSharedPreferences("queryTime3");
		    	    queryTime1.setBackgroundResource(R.drawable.button_border_style5);
	    		    queryTime2.setBackgroundResource(R.drawable.button_border_style5);
	    		    queryTime3.setBackgroundResource(R.drawable.button_border_style4);
	    		    queryTime4.setBackgroundResource(R.drawable.button_border_style5);					 
	    		    try {
	    				showTimeStr = getQueryShowTimeStr(30l);
	    			} catch (ParseException e) {
	    				e.printStackTrace();
	    			}
	    		   queryShowTimeStr.setText(showTimeStr);
		      }
		  });
          queryTime4 = (TextView) layout.findViewById(R.id.queryTime4);
          // Uses the pending custom day count. The other choices keep that count at "10". It then
          // opens the define popup at 0, 0 over this one.
          queryTime4.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		    	    updateSharedPreferences("queryTime4");
		    	    queryTime1.setBackgroundResource(R.drawable.button_border_style5);
	    		    queryTime2.setBackgroundResource(R.drawable.button_border_style5);
	    		    queryTime3.setBackgroundResource(R.drawable.button_border_style5);
	    		    queryTime4.setBackgroundResource(R.drawable.button_border_style4); 
	    		    
	    		    String queryTime4_days = sp.getString("temp_queryTime4_days", "");
	    		    try {
						showTimeStr = getQueryShowTimeStr(Integer.parseInt(queryTime4_days));
					} catch (ParseException e) {
						e.printStackTrace();
					}
		    		queryShowTimeStr.setText(showTimeStr);
	    		    try {
						showDefinePopupWindow(0, 0);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				    
		      }
		  });
          
          sortType1 = (TextView) layout.findViewById(R.id.sortType1);
          // The sort choice is only stored and highlighted here. This class never sends it to the
          // server.
          sortType1.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		    	    updateSharedPreferences("sortType1");
		    	    sortType1.setBackgroundResource(R.drawable.button_border_style4);
	    		    sortType2.setBackgroundResource(R.drawable.button_border_style5);
		      }
		  });
          sortType2 = (TextView) layout.findViewById(R.id.sortType2);
          sortType2.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		    	    updateSharedPreferences("sortType2");
		    	    sortType2.setBackgroundResource(R.drawable.button_border_style4);
	    		    sortType1.setBackgroundResource(R.drawable.button_border_style5);
		      }
		  });
          
          // With no confirmed query-time choice saved, both key sets default to "today" and a
          // custom count of 10. Otherwise the confirmed values are copied into "temp_" so the
          // pending state starts from them.
          String sign_queryTime1 = sp.getString("queryTime1", "");
    	  String sign_queryTime2 = sp.getString("queryTime2", "");
    	  String sign_queryTime3 = sp.getString("queryTime3", "");
    	  String sign_queryTime4 = sp.getString("queryTime4", "");
    	  String queryTime4_days = sp.getString("queryTime4_days", "");
    	  if(sign_queryTime1.length() == 0 && sign_queryTime2.length() == 0 && sign_queryTime3.length() == 0 && sign_queryTime4.length() == 0) {
       		  SharedPreferences.Editor editor = sp.edit();
  			  editor.putString("queryTime1", "1");
  			  editor.putString("queryTime2", "");
  			  editor.putString("queryTime3", "");
  			  editor.putString("queryTime4", "");
  			  editor.putString("queryTime4_days", "10");
  			  editor.putString("temp_queryTime1", "1");
		      editor.putString("temp_queryTime2", "");
  			  editor.putString("temp_queryTime3", "");
  			  editor.putString("temp_queryTime4", "");
  			  editor.putString("temp_queryTime4_days", "10");
  			  editor.commit();
  			  sign_queryTime1 = sp.getString("queryTime1", "");
    		  sign_queryTime2 = sp.getString("queryTime2", "");
    		  sign_queryTime3 = sp.getString("queryTime3", "");
    		  sign_queryTime4 = sp.getString("queryTime4", "");
    		  queryTime4_days = sp.getString("queryTime4_days", ""); 
    	  } else {
    		  SharedPreferences.Editor editor = sp.edit();
    		  editor.putString("temp_queryTime1", sign_queryTime1);
		      editor.putString("temp_queryTime2", sign_queryTime2);
    		  editor.putString("temp_queryTime3", sign_queryTime3);
    		  editor.putString("temp_queryTime4", sign_queryTime4);
    		  editor.putString("temp_queryTime4_days", queryTime4_days);
    		  editor.commit();
    	  }
    	  // The checks run in order and the last matching one sets days, which relies on the keys
    	  // being one-hot. For example, queryTime2 saved as "1" gives 7 days and a seven-day
    	  // range.
    	  long days = 0;
    	  if(sign_queryTime1.equals("1")) {
    		  queryTime1.setBackgroundResource(R.drawable.button_border_style4);
    		  days = 0;
    	  } else {
    		  queryTime1.setBackgroundResource(R.drawable.button_border_style5);  
    	  }
    	  
    	  if(sign_queryTime2.equals("1")) {
    		  queryTime2.setBackgroundResource(R.drawable.button_border_style4);
    		  days = 7;
    	  } else {
    		  queryTime2.setBackgroundResource(R.drawable.button_border_style5);
    	      
    	  }
    	  
    	  if(sign_queryTime3.equals("1")) {
    		  queryTime3.setBackgroundResource(R.drawable.button_border_style4);
    		  days = 30;
    	  } else {
    		  queryTime3.setBackgroundResource(R.drawable.button_border_style5);  
    	  }
    	  
    	  if(sign_queryTime4.equals("1")) {
    		  queryTime4.setBackgroundResource(R.drawable.button_border_style4);
    		  // An empty custom count falls back to 1 day.
    		  if(queryTime4_days.length() == 0) {
    			  days = 1;
    		  } else {
        		  days = Integer.parseInt(queryTime4_days);
        	  } 		  
    	  } else {
    		  queryTime4.setBackgroundResource(R.drawable.button_border_style5);  
    	  }
    	  showTimeStr = getQueryShowTimeStr(days);
		  queryShowTimeStr.setText(showTimeStr);
		  
    	  // Same default-or-copy rule as the query time, with sortType1 as the default.
    	  String sign_sortType1 = sp.getString("sortType1", "");
    	  String sign_sortType2 = sp.getString("sortType2", "");
    	  if(sign_sortType1.length() == 0 && sign_sortType2.length() == 0) {
       		  SharedPreferences.Editor editor = sp.edit();
  			  editor.putString("sortType1", "1");
  			  editor.putString("sortType2", "");
  			  editor.putString("temp_sortType1", "1");
  			  editor.putString("temp_sortType2", "");
  			  editor.commit();
  			  sign_sortType1 = sp.getString("sortType1", "");
  			  sign_sortType2 = sp.getString("sortType2", "");
    	  } else {
    		  SharedPreferences.Editor editor = sp.edit();
    		  editor.putString("temp_sortType1", sign_sortType1);
		      editor.putString("temp_sortType2", sign_sortType2);
		      editor.commit();
    	  }
    	  
    	  if(sign_sortType1.equals("1")) {
    		  sortType1.setBackgroundResource(R.drawable.button_border_style4);
    	  } else {
    		  sortType1.setBackgroundResource(R.drawable.button_border_style5);  
    	  }
    	  if(sign_sortType2.equals("1")) {
    		  sortType2.setBackgroundResource(R.drawable.button_border_style4);
    	  } else {
    		  sortType2.setBackgroundResource(R.drawable.button_border_style5);  
    	  }  	  
          
          // Writes both "temp_" and plain keys, so a reset is saved even if the popup is closed
          // without confirming. It restores 999, today, and the first sort type.
          chooseResetButton = (Button) layout.findViewById(R.id.chooseResetButton);
          chooseResetButton.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		    	  // Skips 999 by stopping at size() - 1. That entry is set to "1" separately
		    	  // below.
		    	  for(int i = 0; i < statItemArray.size() - 1; i++) {
		    		  String item = (String) statItemArray.get(i);
		        	  String itemId = item.substring(0, item.indexOf(":"));     	
		        	  TextView tv = (TextView) item_map.get(itemId);
	    			  tv.setBackgroundResource(R.drawable.button_border_style5);
	    			  SharedPreferences.Editor editor = sp.edit();
		    		  editor.putString("temp_" + itemId, "");
		    		  editor.putString(itemId, "");
		    	 	  editor.commit();
		    	  }
		    	  TextView tv = (TextView) item_map.get("999");
    			  tv.setBackgroundResource(R.drawable.button_border_style4);
    			  SharedPreferences.Editor editor = sp.edit();
	    		  editor.putString("temp_999", "1");
	    		  editor.putString("999", "1");
	    		  
	    		  editor.putString("temp_queryTime1", "1");
	    		  editor.putString("temp_queryTime2", "");
	    		  editor.putString("temp_queryTime3", "");
	    		  editor.putString("temp_queryTime4", "");	    		  
	    		  editor.putString("temp_queryTime4_days", "10");
	    		  editor.putString("queryTime1", "1");
	    		  editor.putString("queryTime2", "");
	    		  editor.putString("queryTime3", "");
	    		  editor.putString("queryTime4", "");
	    		  editor.putString("queryTime4_days", "10");	 
	    		  
	    		  editor.putString("temp_sortType1", "1");
	    		  editor.putString("temp_sortType2", "");	
	    		  editor.putString("sortType1", "1");
	    		  editor.putString("sortType2", "");	
	    	 	  editor.commit();
	    	 	  
	    	 	  queryTime1.setBackgroundResource(R.drawable.button_border_style4);
	    		  queryTime2.setBackgroundResource(R.drawable.button_border_style5);
	    		  queryTime3.setBackgroundResource(R.drawable.button_border_style5);
	    		  queryTime4.setBackgroundResource(R.drawable.button_border_style5);	 
	    	 		  
	    	 	  sortType1.setBackgroundResource(R.drawable.button_border_style4);
	    		  sortType2.setBackgroundResource(R.drawable.button_border_style5);
	    		  
	    		  try {
					  showTimeStr = getQueryShowTimeStr(0l);
				  } catch (ParseException e) {
					  e.printStackTrace();
				  }
	    	 	  queryShowTimeStr.setText(showTimeStr);
		       }
		  });
          
          // Copies every pending "temp_" value, including 999's, to its plain key. The next
          // showMorePopupWindow reads those plain keys, and then the popup is closed.
          chooseConfirmButton = (Button) layout.findViewById(R.id.chooseConfirmButton);
          chooseConfirmButton.setOnClickListener(new View.OnClickListener() {			
		      @Override
		      public void onClick(View v) {
		    	  for(int i = 0; i < statItemArray.size(); i++) {
		    		  String item = (String) statItemArray.get(i);
		        	  String itemId = item.substring(0, item.indexOf(":"));
		        	  String temp_sign_statItem = sp.getString("temp_" + itemId, "");
		        	  SharedPreferences.Editor editor = sp.edit();			        	 	 
			    	  editor.putString(itemId, temp_sign_statItem);
		        	  editor.commit();
	    	 	  }
		    	 
		    	  String temp_sign_queryTime1 = sp.getString("temp_queryTime1", "");
        	  	  String temp_sign_queryTime2 = sp.getString("temp_queryTime2", "");
        	      String temp_sign_queryTime3 = sp.getString("temp_queryTime3", "");
        	      String temp_sign_queryTime4 = sp.getString("temp_queryTime4", "");
        	      String temp_queryTime4_days = sp.getString("temp_queryTime4_days", "");
        	 	  SharedPreferences.Editor editor = sp.edit();			        	 	 
		    	  editor.putString("queryTime1", temp_sign_queryTime1);
		    	  editor.putString("queryTime2", temp_sign_queryTime2);
		    	  editor.putString("queryTime3", temp_sign_queryTime3);
		    	  editor.putString("queryTime4", temp_sign_queryTime4);
		    	  editor.putString("queryTime4_days", temp_queryTime4_days);
		    	  
		    	  String temp_sign_sortType1 = sp.getString("temp_sortType1", "");
		    	  String temp_sign_sortType2 = sp.getString("temp_sortType2", "");
		    	  editor.putString("sortType1", temp_sign_sortType1);
			      editor.putString("sortType2", temp_sign_sortType2);	
		    	  
		    	  editor.commit();
	    	 
	    	 	  popupWindow.dismiss();
		          popupWindow = null;
		      }
		  });
		  
		  
	 }
	 
	 /**
	  * Inflates popupwindow_define and shows it full screen at x, y. No view inside it gets a
	  * listener here.
	  */
	 public void showDefinePopupWindow(int x,int y) throws ParseException{
		 layout_define = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_define, null);
		 popupWindow_define = new PopupWindow(this);
		 popupWindow_define.setBackgroundDrawable(new ColorDrawable(Color.RED)); 
		 popupWindow_define.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
		 popupWindow_define.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
		 popupWindow_define.setOutsideTouchable(true);
		 popupWindow_define.setFocusable(true);
		 popupWindow_define.setContentView(layout_define);
		 popupWindow_define.showAtLocation(BuyContractStatActivity.this.findViewById(R.id.testMainLL),Gravity.LEFT | Gravity.TOP, x, y);
	 }
		 
	 /**
	  * List adapter over data. getCount counts a missing data list as empty, so this adapter may be
	  * attached before data is assigned.
	  */
	 public class MyAdapter extends BaseAdapter {  
	        private LayoutInflater mInflater = null;  
	  
	        /**
	         * Inflates rows with the activity's context, which is passed in by the message 1
	         * handler.
	         */
	        private MyAdapter(Context context) {  
	            //根据context上下文加载布局，这里即本Activity
	        	mInflater = LayoutInflater.from(context);
	        }  
	         
	        @Override  
	        public int getCount() {  
	            //How many items are in the data set represented by this Adapter.  
	            //在此适配器中所代表的数据集中的条目数  
	            return data == null ? 0 : data.size();  
	        }  
	  
	        @Override  
	        public Object getItem(int position) {  
	            //Get the data item associated with the specified position in the data set.  
	            //获取数据集中与指定索引对应的数据项  
	            return position;  
	        }  
	  
	        @Override  
	        public long getItemId(int position) {  
	            //Get the row id associated with the specified position in the list.  
	            //获取在列表中与指定索引对应的行id  
	            return position;  
	        }  
	  
	        //Get a View that displays the data at the specified position in the data set.   
	        @Override  
	        public View getView(int position, View convertView, ViewGroup parent) {  
	            // Holder pattern: a new row view stores its TextViews in its tag, and a recycled
	            // row reads them back instead of calling findViewById again.
	            ViewHolder holder = null;  
	            //如果缓存convertView为空，则需要创建View  
	            if(convertView == null) {  
	                holder = new ViewHolder();  
	                //根据自定义的Item布局加载布局  
	                convertView = mInflater.inflate(R.layout.buycontractstat_list, null);  
	                holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);   
	                holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId); 
	                holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);   
	                holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);     
	                holder.ContractSum = (TextView)convertView.findViewById(R.id.ContractSum); 
	                holder.FactReturnSum = (TextView)convertView.findViewById(R.id.FactReturnSum);  
	                holder.ReceivableSum = (TextView)convertView.findViewById(R.id.ReceivableSum);   
	                holder.InvoiceSum = (TextView)convertView.findViewById(R.id.InvoiceSum);      
	                convertView.setTag(holder);  
	            } else {    
	                holder = (ViewHolder)convertView.getTag();  
	            } 
	            
	            // Reads the current data on every call, so a row always shows whichever list
	            // message 1 last assigned.
	            holder.ContractId.setText((String)(data.get(position).get("ContractId")));  
	            holder.ContractKindId.setText((String)(data.get(position).get("ContractKindId")));  
	            holder.ContractCode.setText((String)(data.get(position).get("ContractCode"))); 
	            holder.ContractName.setText((String)(data.get(position).get("ContractName"))); 
	            holder.ContractSum.setText((String)(data.get(position).get("ContractSum")));  
	            holder.FactReturnSum.setText((String)(data.get(position).get("FactReturnSum")));  
	            holder.ReceivableSum.setText((String)(data.get(position).get("ReceivableSum")));  
	            holder.InvoiceSum.setText((String)(data.get(position).get("InvoiceSum")));
	            
	            // These three fields stay bound but hidden. ContractId still holds the value that
	            // the item click reads from data.
	            holder.ContractId.setVisibility(android.view.View.GONE);
	            holder.ContractKindId.setVisibility(android.view.View.GONE);
	            holder.ContractName.setVisibility(android.view.View.GONE);
	            
	            holder.ContractSum.setGravity(Gravity.RIGHT);
	            holder.FactReturnSum.setGravity(Gravity.RIGHT);
	            holder.ReceivableSum.setGravity(Gravity.RIGHT);
	            
	            // The invoice column gets whatever is left of the screen after 272 dp. A 1080 px
	            // screen at density 3.0 gives 360 dp, then 88 dp, then 264 px.
	            WindowManager wm = (WindowManager) BuyContractStatActivity.this.getSystemService(Service.WINDOW_SERVICE);
       	        int width = wm.getDefaultDisplay().getWidth();
       	        wm.getDefaultDisplay().getHeight();   
       	        
	            //发票金额列宽度 = 屏幕宽度 - 272dp
	            int dp01 = BuyContractStatActivity.this.px2dip(BuyContractStatActivity.this, width);
	            dp01 = dp01 - 272;
	            int px01 = BuyContractStatActivity.this.dip2px(BuyContractStatActivity.this, dp01);
	            
                holder.InvoiceSum.setWidth(px01);
	            holder.InvoiceSum.setGravity(Gravity.RIGHT);
	             
	            return convertView;  
	        }  
	    }
	  
	    //View对象缓存工具类  
	    static class ViewHolder {  
	    	public TextView ContractId;  
	        public TextView ContractKindId;  
	        public TextView ContractCode;  
	        public TextView ContractName;  	        
	        public TextView ContractSum;  
	        public TextView FactReturnSum;  
	        public TextView ReceivableSum;  
	        public TextView InvoiceSum;  
	    }
	
	/**
	 * Looper.prepare lets this worker show a Toast, and the looper is recorded so onDestroy can
	 * quit it. The connection-flag paths close the dialog, show a message, and park in Looper.loop
	 * until quit. They return without sending message 0.
	 */
	public void getContractTypeInfoList() {
     new Thread() {
      public void run() {
     	 Looper.prepare();
     	 loopers.add(Looper.myLooper());
	   	 try {	 
				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);

				// The flag is reset to 0 before the message is shown, so the next attempt is not
				// treated as failed.
				if(ConstantUtil.IF_CONNECT_UNABLE == 1) {
					ConstantUtil.IF_CONNECT_UNABLE = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(BuyContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
	                Looper.loop();
	      		    Looper.myLooper().quit();
	      		    return;
				} 
				if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
					ConstantUtil.IF_CONNECT_TIMEOUT = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(BuyContractStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
		            Looper.loop();
		      		Looper.myLooper().quit();
		      		return;
				} 	
							
		     	// The request is the list tag followed by userId. The reply is an int count and
		     	// then that many UTF strings.
		     	mc.dout.writeUTF("<#SPINNERBUYCONTRACTTYPE_LIST#>" + userId);
				int size = mc.din.readInt();	
				data_sp_1 = new ArrayList<SpItem>();
				for (int i = 0; i < size; i++) {
					String fInfo = mc.din.readUTF();
					// Each line splits on ConstantUtil.split_str. The first part is the item's id,
					// passed first to SpItem, and the second is its label. A line with fewer than
					// two parts throws and lands in the catch below.
					String[] sa = fInfo.split(ConstantUtil.split_str);
					System.out.println(">>>>BuyContractStatActivity=========>>>>" + sa[0]);
					SpItem spItem = new SpItem(sa[0], sa[1]);
					data_sp_1.add(spItem);
				} 
				System.out.println(">>>>BuyContractStatActivity====7777777777777777=====>>>>");
				//下拉列表的每一项用自定义布局显示，
				//并区分“已选中”与“未选中”的背景颜色
				adapter_sp_1 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, R.layout.spinner_checked_text, data_sp_1) {
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {

										   View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							               TextView label = (TextView)view.findViewById(R.id.spinner_item_label);
							               label.setText(data_sp_1.get(position).toString());   
							               
							               if (spinner_1.getSelectedItemPosition() == position) {
							            	  view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
							               } else {
							            	   view.setBackgroundColor(getResources().getColor(R.color.white));
							               }  
							               return view;
					}
				};
				adapter_sp_1.setDropDownViewResource(R.layout.spinner_item_layout);
				System.out.println(">>>>BuyContractStatActivity====000000000011111111=====>>>>");
			} catch (Exception e) {
				e.printStackTrace();
			}
         myHandler.sendEmptyMessage(0);   //告诉主线程执行任务
      }
    }.start();
   }
	
	/**
	 * Builds the same year lists as message 0, but with the platform's simple_spinner_item layout
	 * and no highlighted drop-down. It sets adapters, so it must run on the main thread.
	 */
	public void getYearList() {
		 //得到当前年份
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date date = new Date();
		int curYear = Integer.parseInt(sdf.format(date));;
			data_sp_2 = new ArrayList<SpItem>();
			data_sp_3 = new ArrayList<SpItem>();
			data_sp_4 = new ArrayList<SpItem>();
			data_sp_5 = new ArrayList<SpItem>();
			for (int i = ConstantUtil.start_year; i <= curYear; i++) {
				SpItem spItem = new SpItem(String.valueOf(i), String.valueOf(i));
				data_sp_2.add(spItem);
				data_sp_3.add(spItem);
				data_sp_4.add(spItem);
				data_sp_5.add(spItem);
		    }
			adapter_sp_2 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, android.R.layout.simple_spinner_item, data_sp_2);
			adapter_sp_3 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, android.R.layout.simple_spinner_item, data_sp_3);
			adapter_sp_4 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, android.R.layout.simple_spinner_item, data_sp_4);
			adapter_sp_5 = new ArrayAdapter<SpItem>(BuyContractStatActivity.this, android.R.layout.simple_spinner_item, data_sp_5);
			spinner_2.setAdapter(adapter_sp_2);
			spinner_3.setAdapter(adapter_sp_3);
			spinner_4.setAdapter(adapter_sp_4);
			spinner_5.setAdapter(adapter_sp_5);
	}	
	
	 /**
	  * Sends the five filter values as one comma-joined request on a worker thread, fills the rows and
	  * str_total, then posts message 1 with the rows to the main thread, which sets them as data.
	  * Message 1 is posted whether or not the request succeeded.
	  */
	 public void getBuyContractStatList(final String typeId, final String beginYear1, final String endYear1, final String beginYear2, final String endYear2) {
		 // Same worker pattern as the type-list load. Looper.prepare permits Toasts, the looper is
		 // recorded for onDestroy, and the flag paths park in Looper.loop without posting message
		 // 1.
		 new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					loopers.add(Looper.myLooper());
					List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
		   	     	 try {	 
							mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);

							if(ConstantUtil.IF_CONNECT_UNABLE == 1) {
								ConstantUtil.IF_CONNECT_UNABLE = 0;
								LoadingDialog.closeDialog(mDialog);
								Toast.makeText(BuyContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
				                Looper.loop();
				      		    Looper.myLooper().quit();
				      		    return;
							} 
							if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
								ConstantUtil.IF_CONNECT_TIMEOUT = 0;
								LoadingDialog.closeDialog(mDialog);
								Toast.makeText(BuyContractStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
					            Looper.loop();
					      		Looper.myLooper().quit();
					      		return;
							} 	
		   	     		 
							// For example, type T with years A, B, C and D is sent as the tag
							// followed by "T,A,B,C,D".
							mc.dout.writeUTF("<#NEWBUYCONTRACTSTAT_LIST#>" + typeId + "," + beginYear1 + "," + endYear1 + "," + beginYear2 + "," + endYear2);
							int size = mc.din.readInt();	
					        rows = new ArrayList<Map<String, String>>();
							// Each line must carry eight parts in a fixed order: id, code, name,
							// kind id, contract sum, return sum, receivable sum and invoice sum. A
							// shorter line throws, and rows and str_total become null.
							for (int i = 0; i < size; i++) {
								String fInfo = mc.din.readUTF();
								
								String[] sa = fInfo.split(ConstantUtil.split_str);
								Map<String, String> map = new HashMap<String, String>();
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
							
							//最后一行为合计数据
							String fInfo_total = mc.din.readUTF();
							str_total = fInfo_total.split(ConstantUtil.split_str);
						} catch (Exception e) {
							e.printStackTrace();
							rows = null; // a list cut short by the failure is not shown
							str_total = null; // and so are the totals of an earlier load
						}
					// Posts rows, or null, as msg.obj. The main thread makes it the new data
					// there, so the adapter never sees a half-built list.
					myHandler.obtainMessage(1, rows).sendToTarget();   //告诉主线程执行任务
				}
			}.start();
	}
	
	@Override
	protected void onDestroy() {
		for (Looper looper : loopers) {
			looper.quit();
		}
		// Only the connector stored last is told sayBye. Earlier ones were already replaced in mc
		// by later loads.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	
}
