/*
 * Shows contract statistics read from a socket server. A worker thread first loads the
 * contract-type list; message 0 on the main thread then fills four year spinners and starts a
 * second worker thread, which sends the type ID and two begin/end year ranges. That thread reads
 * back a list of records and one line of twelve totals. Message 1 hands the records to the list
 * adapter and the totals to twelve text fields, then closes the loading dialog. The worker threads
 * write mc, totals, adapter_sp_1 and data_sp_1, and the main thread reads them only after the
 * matching handler message.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stat button reruns the second query with the current selections. onDestroy quits the loopers
 * parked by failed loads and calls sayBye on the last connector.
 */
public class ContractSynthesisStatActivity extends ActionBarActivity{
	/**
	 * spinner_1 holds contract types from the server. spinners 2/3 and 4/5 are two begin/end year
	 * pairs, which the listeners in onCreate keep in order.
	 */
	private Spinner spinner_1;	
	private ArrayAdapter<SpItem> adapter_sp_1;
	/**
	 * Filled on the worker thread in getContractTypeInfoList, then read on the main thread by the
	 * drop-down views of adapter_sp_1.
	 */
	private List<SpItem> data_sp_1=null;
	private Spinner spinner_2;	
	private ArrayAdapter<SpItem> adapter_sp_2;
	private List<SpItem> data_sp_2=null;
	private Spinner spinner_3;	
	private ArrayAdapter<SpItem> adapter_sp_3;
	private List<SpItem> data_sp_3=null;
	private Spinner spinner_4;	
	private ArrayAdapter<SpItem> adapter_sp_4;
	private List<SpItem> data_sp_4=null;
	private Spinner spinner_5;	
	private ArrayAdapter<SpItem> adapter_sp_5;
	private List<SpItem> data_sp_5=null;
	private ListViewForScrollView listView;
	/**
	 * Replaced by a new loading dialog at each stat button press; message 0, message 1 and the
	 * failure paths close whichever one is current.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Reassigned by every worker thread, so it holds the connector of the most recent load, and
	 * onDestroy reaches only that one.
	 */
	private MyConnector mc=null;
	/**
	 * Records of the last stat query, one map per record with seven keys. It is assigned only in
	 * message 1 on the main thread and is null after a failed load, which MyAdapter shows as no
	 * rows.
	 */
	private List<Map<String,String>> data=null;
	/**
	 * Read from the intent extra "uno" and appended to the contract-type request.
	 */
	private String userId =null;
	/**
	 * Created once in message 1 and reused for later queries.
	 */
	private MyAdapter ba=null;
	private Button statButton=null;
	//合计数值
	private String[] totals=null;
	/**
	 * The twelve total fields, declared in the order they take totals[0] through totals[11].
	 */
	private EditText SingleSaleContractTotalSumText=null;
	private EditText SingleBuyContractTotalSumText=null;
	private EditText SingleContractIncreaseTotalSumText=null;
	private EditText SingleReturnTotalSumText=null;
	private EditText SinglePayTotalSumText=null;
	private EditText SingleReturnAndPayTotalSumText=null;
	private EditText SingleReturnInvoiceTotalSumText=null;
	private EditText SinglePayInvoiceTotalSumText=null;
	private EditText SingleReturnAndPayInvoiceTotalSumText=null;
	private EditText  SingleLeftReturnTotalSumText=null;
	private EditText  SingleLeftPayTotalSumText=null;
	private EditText  SingleLeftReturnAndPayTotalSumText=null;
	/**
	 * 后退按钮
	 */
	private ImageView imageView;
    /**
     * 根据手机分辨率从DP转成PX
     */
    public int dip2px(Context context, float dpValue) {
          // Multiplies by display density and adds 0.5 before the int cast, which rounds to
          // nearest for positive values: 10dp at density 2.0 gives 20.5, so 20px; 10.3dp gives
          // 21.1, so 21px.
          final float scale = context.getResources().getDisplayMetrics().density;
          return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从PX转成DP
     */
    public int px2dip(Context context, float pxValue) {

          // Divides by density with the same +0.5 rounding: 1080px at density 3.0 gives 360.5, so
          // 360dp. getView uses this to turn the screen width into dp.
          final float scale = context.getResources().getDisplayMetrics().density;
          return (int) (pxValue / scale + 0.5f);

    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_contract_synthesis_stat);
		// Made before the first load so that message 0 or message 1 has a dialog to close.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		this.getSupportActionBar().hide();
		userId =this.getIntent().getStringExtra("uno");
		//后退
		imageView = (ImageView) findViewById( R.id.back_510301);
		imageView.setOnClickListener(new OnClickListener() {			  
			@Override
		    public void onClick(View view)  {
				ContractSynthesisStatActivity.this.finish();
		    }	  
       });
		//合同类型下拉框加载自定数据
		spinner_1 = (Spinner) findViewById( R.id.spinner_contractType);
		spinner_1.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}         	
        });
		
		// If the chosen begin year is later than the end year, the end spinner jumps to the begin
		// spinner's row. All four year lists hold the same years in the same order, and an
		// ArrayAdapter's row id equals its position, so that row is the same year. E.g. begin at
		// row 5 and end at row 3 moves end to row 5; end's own listener then finds the two equal
		// and changes nothing.
		spinner_2 = (Spinner) findViewById( R.id.spinner_beginYear1);
		spinner_2.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
				// Year items are built in message 0 with the year text as their ID, so the ID
				// parses as an int.
				int beginYearValue=Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
				int endYearValue=Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
				if(beginYearValue>endYearValue)
				{
					spinner_3.setSelection((int)id,true);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}         	
        });
		
		// Mirror of the rule above: moving the end year before the begin year pulls begin to end's
		// row, so the pair is in order after a change to either side.
		spinner_3 = (Spinner) findViewById( R.id.spinner_endYear1);
		spinner_3.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
				int beginYearValue=Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
				int endYearValue=Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
				if(beginYearValue>endYearValue)
				{
					spinner_2.setSelection((int)id,true);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}         	
        });
		
		// Same pair rule for the second year range, spinners 4 and 5.
		spinner_4 = (Spinner) findViewById( R.id.spinner_beginYear2);
		spinner_4.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
				int beginYearValue=Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
				int endYearValue=Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
				if(beginYearValue>endYearValue)
				{
					spinner_5.setSelection((int)id,true);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}         	
        });
		
		spinner_5 = (Spinner) findViewById( R.id.spinner_endYear2);
		spinner_5.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
				int beginYearValue=Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
				int endYearValue=Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
				
				if(beginYearValue>endYearValue)
				{
					spinner_4.setSelection((int)id,true);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}         	
        });
		
		//获得合计的文本框
		SingleSaleContractTotalSumText=(EditText) findViewById( R.id.SingleSaleContractTotalSumText);			
		SingleBuyContractTotalSumText=(EditText) findViewById( R.id.SingleBuyContractTotalSumText);	
		SingleContractIncreaseTotalSumText=(EditText) findViewById( R.id.SingleContractIncreaseTotalSumText);
		SingleReturnTotalSumText=(EditText) findViewById( R.id.SingleReturnTotalSumText);
		SinglePayTotalSumText=(EditText) findViewById( R.id.SinglePayTotalSumText);
		SingleReturnAndPayTotalSumText=(EditText) findViewById( R.id.SingleReturnAndPayTotalSumText);
		SingleReturnInvoiceTotalSumText=(EditText) findViewById( R.id.SingleReturnInvoiceTotalSumText);
		SinglePayInvoiceTotalSumText=(EditText) findViewById( R.id.SinglePayInvoiceTotalSumText);
		SingleReturnAndPayInvoiceTotalSumText=(EditText) findViewById( R.id.SingleReturnAndPayInvoiceTotalSumText);
		SingleLeftReturnTotalSumText=(EditText) findViewById( R.id.SingleLeftReturnTotalSumText);
		SingleLeftPayTotalSumText=(EditText) findViewById( R.id.SingleLeftPayTotalSumText);
		SingleLeftReturnAndPayTotalSumText=(EditText) findViewById( R.id.SingleLeftReturnAndPayTotalSumText);
		listView=(ListViewForScrollView) findViewById(R.id.listView_contractSynthesisStat);
		listView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            	
            }       	
        });   	
		// The stat query needs a selected type ID, so it is started from message 0 after this load
		// rather than here.
		this.getContractTypeInfoList();
		statButton=(Button) this.findViewById(R.id.statButton);
		statButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (spinner_1.getSelectedItem() == null) { // the list that the query needs did not load
					Toast.makeText(ContractSynthesisStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					return;
				}
				// A new dialog is made per query, because message 1 closes the current one.
				mDialog = LoadingDialog.createLoadingDialog(ContractSynthesisStatActivity.this, "加载中...");
				// IDs are passed as type, first begin, first end, second begin, second end, the
				// same order the request joins them with commas.
				ContractSynthesisStatActivity.this.getContractSynthesisStatList(((SpItem)spinner_1.getSelectedItem()).GetID(),
						                                                       ((SpItem)spinner_2.getSelectedItem()).GetID(),
						                                                       ((SpItem)spinner_3.getSelectedItem()).GetID(),
						                                                       ((SpItem)spinner_4.getSelectedItem()).GetID(),
						                                                       ((SpItem)spinner_5.getSelectedItem()).GetID()
						                                                       );
			}
		});
	}
	
	public void getContractTypeInfoList(){
    	 new Thread(){
         	public void run(){
         		// Looper.prepare lets this worker thread show a Toast on the failure paths.
         		// Looper.loop then keeps the thread alive after the toast until onDestroy quits
         		// the looper recorded here.
         		Looper.prepare();  		
         		loopers.add(Looper.myLooper());
         		try{ 
         			mc=new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
         			// The static flags in ConstantUtil are checked right after the connector is
         			// built and reset before the toast, so a later load starts clean. These paths
         			// return without sending message 0.
         			if(ConstantUtil.IF_CONNECT_UNABLE==1){
         				ConstantUtil.IF_CONNECT_UNABLE=0;
         				LoadingDialog.closeDialog(mDialog);
         				Toast.makeText(ContractSynthesisStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
         				Looper.loop();
         				Looper.myLooper().quit();
         				return;
         			}
         			if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
         				ConstantUtil.IF_CONNECT_TIMEOUT=0;
         				LoadingDialog.closeDialog(mDialog);
         				Toast.makeText(ContractSynthesisStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
         				Looper.loop();
         				Looper.myLooper().quit();
         				return;
         			}		
         	
         			// The request is the tag followed directly by userId. The reply is an int
         			// count, then that many UTF strings, each split on ConstantUtil.split_str into
         			// two parts passed to SpItem. A string with fewer than two parts throws, which
         			// ends the loop and leaves the adapter unbuilt.
         			mc.dout.writeUTF("<#SPINNERCONTRACTTYPE_LIST#>"+userId);
         			int size=mc.din.readInt();
         			data_sp_1=new ArrayList<SpItem>(); 
         			for(int i=0;i<size;i++){
         				String fInfo=mc.din.readUTF();
         				String[] sa=fInfo.split(ConstantUtil.split_str);
         				System.out.println(">>>>ContractSynthesisStatActivity=========>>>>"+sa[0]);
         		        SpItem spItem=new SpItem(sa[0],sa[1]);
    				    data_sp_1.add(spItem);
         			}
         			System.out.println(">>>>ContractSynthesisStatActivity====7777777777777777=====>>>>");
         			// Built here but handed to spinner_1 only in message 0 on the main thread.
         			// Each drop-down row is inflated anew, and the row at the selected position is
         			// painted weakblue and the others white.
         			adapter_sp_1 = new ArrayAdapter<SpItem>(ContractSynthesisStatActivity.this, R.layout.spinner_checked_text,data_sp_1){
        	       		 public View getDropDownView(final int position, final View convertView, final ViewGroup parent){
        	       			 final View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
        	       			 final TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
        	       			 label.setText(data_sp_1.get(position).toString());
        	       			 if (spinner_1.getSelectedItemPosition() == position){
        	       			    view.setBackgroundColor(getResources().getColor(R.color.weakblue));
        	       			 }else{
        	       			    view.setBackgroundColor(getResources().getColor(R.color.white));
        	       			 }
        	       			 return view;
        	       		 }
                    };
                   adapter_sp_1.setDropDownViewResource(R.layout.spinner_item_layout);  
                   System.out.println(">>>>ContractSynthesisStatActivity====000000000011111111=====>>>>");
               }
         		catch(Exception e){
         			e.printStackTrace();   			
         		}  
         		
         		// Sent after an exception too. Then adapter_sp_1 is still null, spinner_1 gets no
         		// items, and message 0 closes the dialog without querying.
         		myHandler.sendEmptyMessage(0);
         	}
    	 }.start();  	 
	}
	
	public void getContractSynthesisStatList(final String typeId,final String beginYear1,final String endYear1,final String beginYear2,final String endYear2){
   	 new Thread(){
        	public void run(){
        		// Same looper setup as the type-list thread, so the failure toasts below can show
        		// from this thread.
        		Looper.prepare();  		
        		loopers.add(Looper.myLooper());
        		List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
        		try{ 
        			mc=new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
        			// Same flag checks as the type-list load; these paths return without sending
        			// message 1.
        			if(ConstantUtil.IF_CONNECT_UNABLE==1){
        				ConstantUtil.IF_CONNECT_UNABLE=0;
        				LoadingDialog.closeDialog(mDialog);
        				Toast.makeText(ContractSynthesisStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
        				Looper.loop();
        				Looper.myLooper().quit();
        				return;
        			}
        			if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
        				ConstantUtil.IF_CONNECT_TIMEOUT=0;
        				LoadingDialog.closeDialog(mDialog);
        				Toast.makeText(ContractSynthesisStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
        				Looper.loop();
        				Looper.myLooper().quit();
        				return;
        			}		
        			
        		    int size=0; 
        			// With type 3 and ranges A–B and C–D, the text sent is the tag followed by
        			// 3,A,B,C,D.
        			mc.dout.writeUTF("<#NEWCONTRACTSYNTHESISSTAT_LIST#>"+typeId+","+beginYear1+","+endYear1+","+beginYear2+","+endYear2);	
        			// The reply is an int count, that many records, and then one totals line.
        			size=mc.din.readInt();
        		    rows=new ArrayList<Map<String,String>>();
        		    // Each record must split into at least seven parts; parts 0 to 6 fill
        		    // ContractId, ContractCode, ContractName, ContractKindId, SaleContractSum,
        		    // BuyContractSum and ContractIncreaseSum in that order.
        		    for(int i=0;i<size;i++){
        		    	String fInfo=mc.din.readUTF();
        		    	String[] sa=fInfo.split(ConstantUtil.split_str);
        			    Map<String,String> map=new HashMap<String,String>();
        			    map.put("ContractId",sa[0]);
        			    map.put("ContractCode", sa[1]);
        			    map.put("ContractName",sa[2]);
        			    map.put("ContractKindId",sa[3]);
        			    map.put("SaleContractSum", sa[4]);  
        			    map.put("BuyContractSum", sa[5]);  
        			    map.put("ContractIncreaseSum", sa[6]);
        			    rows.add(map);
        		    }
        			
        		    // The totals line comes after the last record; only its split parts are kept,
        		    // in the totals field read by message 1.
        		    String fInfo_total=mc.din.readUTF();
        			totals=fInfo_total.split(ConstantUtil.split_str);
        				
        		}
        		catch(Exception e){
        			e.printStackTrace();   			
        			rows = null; // a list cut short by the failure is not shown
        			totals = null; // and so are the totals of an earlier load
        		}
        		
        		// Message 1 is sent even after an exception, so the handler still closes the
        		// dialog and says that the load failed.
        		myHandler.obtainMessage(1, rows).sendToTarget();
        	}
   	 }.start();  	 
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each recorded looper lets a worker thread parked in Looper.loop after a failure
		// toast return and end.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// Only the connector from the most recent thread is still held in mc.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread's looper. Both worker threads post here so that all view changes happen on that
	 * thread.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(final Message msg) {		
			switch(msg.what){
			case 0:
				spinner_1.setAdapter(adapter_sp_1);
				// The "yyyy" pattern yields the current year as a four-digit string, which parses
				// to the upper bound of the year lists.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
				Date date=new Date();
				int curYear=Integer.parseInt(sdf.format(date));
				data_sp_2=new ArrayList<SpItem>();
				data_sp_3=new ArrayList<SpItem>();
				data_sp_4=new ArrayList<SpItem>();
				data_sp_5=new ArrayList<SpItem>();
				
				// Both bounds are inclusive: with a start year 10 below the current year, each
				// list gets 11 entries, and index 10 is the current year.
				for(int i=ConstantUtil.start_year;i<=curYear;i++){
					// The same SpItem instance goes into all four lists, with the year text as
					// both ID and label.
					SpItem spItem=new SpItem(String.valueOf(i), String.valueOf(i));
					data_sp_2.add(spItem);
					data_sp_3.add(spItem);
					data_sp_4.add(spItem);
					data_sp_5.add(spItem);
				}
				// Each year adapter highlights its own spinner's selected row in the drop-down,
				// like adapter_sp_1.
				adapter_sp_2 = new ArrayAdapter<SpItem>(ContractSynthesisStatActivity.this, R.layout.spinner_checked_text,data_sp_2){
           	       		 public View getDropDownView(final int position, final View convertView, final ViewGroup parent){
           	       			 final View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
           	       			 final TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
           	       			 label.setText(data_sp_2.get(position).toString());
           	       			 if (spinner_2.getSelectedItemPosition() == position){
           	       			    view.setBackgroundColor(getResources().getColor(R.color.weakblue));
           	       			 }else{
           	       			    view.setBackgroundColor(getResources().getColor(R.color.white));
           	       			 }
           	       			 return view;
           	       		 }
                   };
                   adapter_sp_2.setDropDownViewResource(R.layout.spinner_item_layout);
                   
                  adapter_sp_3 = new ArrayAdapter<SpItem>(ContractSynthesisStatActivity.this, R.layout.spinner_checked_text,data_sp_3){
            	       		 public View getDropDownView(final int position, final View convertView, final ViewGroup parent){
            	       			 final View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
            	       			 final TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
            	       			 label.setText(data_sp_3.get(position).toString());
            	       			 if (spinner_3.getSelectedItemPosition() == position){
            	       			    view.setBackgroundColor(getResources().getColor(R.color.weakblue));
            	       			 }else{
            	       			    view.setBackgroundColor(getResources().getColor(R.color.white));
            	       			 }
            	       			 return view;
            	       		 }
                   };
                   adapter_sp_3.setDropDownViewResource(R.layout.spinner_item_layout);
                   
                   adapter_sp_4 = new ArrayAdapter<SpItem>(ContractSynthesisStatActivity.this, R.layout.spinner_checked_text,data_sp_4){
           	       		 public View getDropDownView(final int position, final View convertView, final ViewGroup parent){
           	       			 final View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
           	       			 final TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
           	       			 label.setText(data_sp_4.get(position).toString());
           	       			 if (spinner_4.getSelectedItemPosition() == position){
           	       			    view.setBackgroundColor(getResources().getColor(R.color.weakblue));
           	       			 }else{
           	       			    view.setBackgroundColor(getResources().getColor(R.color.white));
           	       			 }
           	       			 return view;
           	       		 }
                   };
                 adapter_sp_4.setDropDownViewResource(R.layout.spinner_item_layout);
                  
                   adapter_sp_5 = new ArrayAdapter<SpItem>(ContractSynthesisStatActivity.this, R.layout.spinner_checked_text,data_sp_5){
           	       		 public View getDropDownView(final int position, final View convertView, final ViewGroup parent){
           	       			 final View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
           	       			 final TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
           	       			 label.setText(data_sp_5.get(position).toString());
           	       			 if (spinner_5.getSelectedItemPosition() == position){
           	       			    view.setBackgroundColor(getResources().getColor(R.color.weakblue));
           	       			 }else{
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
                 
				// curYear - start_year is the index of the current year, so both end spinners
				// start at the current year while the begin spinners stay at index 0, the start
				// year.
				spinner_3.setSelection(curYear-ConstantUtil.start_year,true);
				spinner_5.setSelection(curYear-ConstantUtil.start_year,true);
				
				if (spinner_1.getSelectedItem() == null) { // the list above did not load
					LoadingDialog.closeDialog(mDialog);
					break;
				}
				// The first query runs on the default ranges, start year through current year for
				// both pairs.
				ContractSynthesisStatActivity.this.getContractSynthesisStatList(((SpItem)spinner_1.getSelectedItem()).GetID(),
						((SpItem)spinner_2.getSelectedItem()).GetID(),
						((SpItem)spinner_3.getSelectedItem()).GetID(),
						((SpItem)spinner_4.getSelectedItem()).GetID(),
						((SpItem)spinner_5.getSelectedItem()).GetID()
						);
			
				break;
				
			case 1:
				// obj is the record list built by the query thread, or null if that load threw.
				data = (List<Map<String,String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(ContractSynthesisStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				// The adapter is made once; setAdapter on each message makes the list re-read
				// data, including an empty list after a failure.
				if(ba==null){
					ba=new MyAdapter(ContractSynthesisStatActivity.this);
				}  
			
				listView.setAdapter(ba);
				
				//填充合计数字
				if(totals != null && totals.length >= 12){
					SingleSaleContractTotalSumText.setText(totals[0]);
					SingleBuyContractTotalSumText.setText(totals[1]);
					SingleContractIncreaseTotalSumText.setText(totals[2]);
					SingleReturnTotalSumText.setText(totals[3]);
					SinglePayTotalSumText.setText(totals[4]);
					SingleReturnAndPayTotalSumText.setText(totals[5]);
					SingleReturnInvoiceTotalSumText.setText(totals[6]);
					SinglePayInvoiceTotalSumText.setText(totals[7]);
					SingleReturnAndPayInvoiceTotalSumText.setText(totals[8]);
					SingleLeftReturnTotalSumText.setText(totals[9]);
					SingleLeftPayTotalSumText.setText(totals[10]);
					SingleLeftReturnAndPayTotalSumText.setText(totals[11]);
				} else { // the load failed: no figures of an earlier load stay
					SingleSaleContractTotalSumText.setText("");
					SingleBuyContractTotalSumText.setText("");
					SingleContractIncreaseTotalSumText.setText("");
					SingleReturnTotalSumText.setText("");
					SinglePayTotalSumText.setText("");
					SingleReturnAndPayTotalSumText.setText("");
					SingleReturnInvoiceTotalSumText.setText("");
					SinglePayInvoiceTotalSumText.setText("");
					SingleReturnAndPayInvoiceTotalSumText.setText("");
					SingleLeftReturnTotalSumText.setText("");
					SingleLeftPayTotalSumText.setText("");
					SingleLeftReturnAndPayTotalSumText.setText("");
				}
				// The dialog is closed after the list and, if all twelve arrived, the totals are filled.
				LoadingDialog.closeDialog(mDialog);			
		    break;
				}
			
			// Message 0 also breaks out to here, so the base handler is called for every message.
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads the activity's data field directly, so it shows whatever message 1 last assigned.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater=null;
		private MyAdapter(Context context){
			this.mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount(){
			// A null data from a failed load gives zero rows instead of an exception.
			return data == null ? 0 : data.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the record map; callers needing the record must
			// index data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			// A recycled row reuses the holder stored in its tag, so the seven findViewById
			// lookups happen once per inflated row.
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.contractsynthesisstat_list, null);
				holder.ContractId=(TextView) convertView.findViewById(R.id.ContractId);
				holder.ContractKindId=(TextView) convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode=(TextView) convertView.findViewById(R.id.ContractCode);
				holder.ContractName=(TextView) convertView.findViewById(R.id.ContractName);
				holder.SaleContractSum=(TextView) convertView.findViewById(R.id.SaleContractSum);
				
				holder.BuyContractSum=(TextView) convertView.findViewById(R.id.BuyContractSum);	
				holder.ContractIncreaseSum=(TextView) convertView.findViewById(R.id.ContractIncreaseSum);	
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();			
			}
			
			// Every recycled row is refilled from its record.
			holder.ContractId.setText((String) data.get(position).get("ContractId"));
			holder.ContractKindId.setText((String) data.get(position).get("ContractKindId"));
			holder.ContractCode.setText((String)data.get(position).get("ContractCode"));
			holder.ContractName.setText((String)data.get(position).get("ContractName"));
			holder.SaleContractSum.setText((String)data.get(position).get("SaleContractSum"));	
			holder.BuyContractSum.setText((String)data.get(position).get("BuyContractSum"));
			holder.ContractIncreaseSum.setText((String)data.get(position).get("ContractIncreaseSum"));
			// ContractId, ContractKindId and ContractName are hidden each time, so only the code
			// and the three sums are visible.
			holder.ContractId.setVisibility(View.GONE);
			holder.ContractKindId.setVisibility(View.GONE);
			holder.ContractName.setVisibility(View.GONE);
			holder.SaleContractSum.setGravity(Gravity.RIGHT);
			holder.BuyContractSum.setGravity(Gravity.RIGHT);
			// The last column's width follows the screen: a 1080px screen at density 3.0 is 360dp;
			// minus 260 leaves 100dp, which is set as 300px.
			WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
	        int screenWidth=wm.getDefaultDisplay().getWidth();
	        wm.getDefaultDisplay().getHeight();
	        
	        //增加额列宽度随屏幕宽度调整
	        int dp01=px2dip(ContractSynthesisStatActivity.this,screenWidth)-260;
	        int px01=dip2px(ContractSynthesisStatActivity.this, dp01);
	        
	        holder.ContractIncreaseSum.setWidth(px01);
	        holder.ContractIncreaseSum.setGravity(Gravity.RIGHT);  	
			return convertView;	
		}
	}	
	/**
	 * Holds a row's seven TextViews so that getView fills them without searching the layout again.
	 */
	static class ViewHolder{
		public TextView ContractId;
		public TextView ContractKindId;
		public TextView ContractCode;	
		public TextView ContractName;
		public TextView SaleContractSum;
		public TextView BuyContractSum;
		public TextView ContractIncreaseSum;
	}	
}
