/*
 * Shows payment statistics per contract for a chosen partner and two year ranges, read from a
 * server through MyConnector's streams. On start, a worker thread reads the partner list for the
 * first spinner and posts message 0. The main-thread handler then fills four year spinners and
 * starts the first stats query. Each query runs on another worker thread, which sends five spinner
 * IDs, parses rows and a totals line, and posts message 1 so the handler swaps the list data and
 * fills five total fields. Worker threads share the fields mc, str_total and loopers with the main
 * thread, and tapping a row opens a detail screen for that contract.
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
import android.view.Gravity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentStatActivity extends ActionBarActivity{
    /**
     * Replaced by a new dialog on each stats button press, and closed by handler case 1 or by a
     * worker's connection-failure path.
     */
    private Dialog mDialog;//加载中图标
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Spinner 1 holds partners from the server, spinners 2 and 3 the begin and end of the first
	 * year range, and 4 and 5 the second range. Each backing list is built anew on every load
	 * rather than cleared.
	 */
	private ArrayAdapter<SpItem> adapter_sp_1,adapter_sp_2,adapter_sp_3,adapter_sp_4,adapter_sp_5;
	private Spinner spinner_1,spinner_2,spinner_3,spinner_4,spinner_5;
	private List<SpItem> data_sp_1=null,data_sp_2=null,data_sp_3=null,data_sp_4=null,data_sp_5=null;
	private ImageView imageView;
	/**
	 * Connector of the most recent request. Each worker thread overwrites it, and onDestroy calls
	 * sayBye only on the one stored last.
	 */
	private MyConnector mc=null;
	/**
	 * Rows of the last stats load, each a map keyed ContractId through InvoiceSum. It is null
	 * until the first load and after a failed one, and MyAdapter and the row click handler both
	 * index into it by position.
	 */
	private List<Map<String, String>> data = null;
	private ListViewForScrollView listView=null;//自定义的ListView,不滚动
	private String userId=null;
	private MyAdapter ba=null;
	private Button statButton=null;
	/**
	 * Indexes 0 to 4 go to the five total fields in that order; null after a load that threw.
	 */
	private String str_total[]=null;//服务器返回的合计数据
	private EditText TotalBuyContractNumText=null;//总的供货合同量
	private EditText TotalBuyContractSumText=null;//总的供货合同额(万元)
	private EditText TotalPayFactSumText=null;//总的已付金额
	private EditText TotalLeftPayFactSumText=null;//总的剩余金额
	private EditText TotalPayInvoiceSumText=null;//总的开票金额
	//px=dp*(dpi/160)
	public int dip2px(Context context, float dipValue) { // dp----->px的转换
        final float m = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5f);
	}

	/**
	 * Inverse of dip2px, rounded the same way; e.g. 1080 px at density 3.0 gives (int)(360.5) =
	 * 360 dp.
	 */
	public int px2dip(Context context, float pxValue) {// px----->dp的转换
        final float m = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / m + 0.5f);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_payment_stat);
		
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		getSupportActionBar().hide();//隐藏ActionBar
		Intent myintent = getIntent();
		userId=myintent.getStringExtra("uno");
		imageView = (ImageView)findViewById(R.id.back_520101);
		imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			 
		 });
		statButton= (Button)findViewById(R.id.statButton);
		
		// The partner selection is read only when a query starts, so this listener does nothing.
		spinner_1=(Spinner)findViewById(R.id.spinner_secondSide);
		spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
    		  
		    @Override  
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
		            long arg3) {  	    
		    }  
	  
		    @Override  
		    public void onNothingSelected(AdapterView<?> arg0) {  
	  
		    }  
        });  
		
		spinner_2=(Spinner)findViewById(R.id.spinner_beginYear1);
		// Keeps the first range ordered: if the chosen begin year passes the end year, the end
		// spinner jumps to the same index. arg3 is ArrayAdapter's item id, which equals the
		// position, and all four year lists hold the same years in the same order. E.g. picking
		// begin index 5 while end sits at 3 moves end to 5.
		spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
    		  
		    @Override  
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
		            long arg3) {
		    	int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
		    	int	endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
		    	if(beginYearValue>endYearValue){
		    		spinner_3.setSelection((int)arg3,true);
		    	}
		    }  
	  
		    @Override  
		    public void onNothingSelected(AdapterView<?> arg0) {  
	  
		    }  
        });  
		
		spinner_3=(Spinner)findViewById(R.id.spinner_endYear1);
		// Mirror of the begin listener: an end year earlier than the begin year pulls the begin
		// spinner to the same index, so the range never ends before it starts.
		spinner_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
    		  
		    @Override  
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
		            long arg3) {
		    	int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
		    	int	endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
		    	if(beginYearValue>endYearValue){
		    		spinner_2.setSelection((int)arg3,true);
		    	}
		    }  
	  
		    @Override  
		    public void onNothingSelected(AdapterView<?> arg0) {  
	  
		    }  
        });
		
		spinner_4=(Spinner)findViewById(R.id.spinner_beginYear2);
		// Same ordering rule as spinners 2 and 3, applied to the second year range.
		spinner_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
    		  
		    @Override  
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
		            long arg3) {
		    	int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
		    	int	endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
		    	if(beginYearValue>endYearValue){
		    		spinner_5.setSelection((int)arg3,true);
		    	}
		    } 
	  
		    @Override  
		    public void onNothingSelected(AdapterView<?> arg0) {  
	  
		    }  
        });  
		
		spinner_5=(Spinner)findViewById(R.id.spinner_endYear2);
		// Mirror rule for the second range: an end year before its begin year moves spinner 4 to
		// the same index.
		spinner_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
    		  
		    @Override  
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
		            long arg3) {
		    	int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
		    	int	endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
		    	if(beginYearValue>endYearValue){
		    		spinner_4.setSelection((int)arg3,true);
		    	}
		    }  
	  
		    @Override  
		    public void onNothingSelected(AdapterView<?> arg0) {  
	  
		    }  
        });
       
		// Filled by handler case 1 from str_total indexes 0 to 4, or blanked when the totals are
		// missing.
		TotalBuyContractNumText=(EditText) findViewById(R.id.TotalBuyContractNumText);
		TotalBuyContractSumText=(EditText) findViewById(R.id.TotalBuyContractSumText);
		TotalPayFactSumText=(EditText) findViewById(R.id.TotalPayFactSumText);
		TotalLeftPayFactSumText=(EditText) findViewById(R.id.TotalLeftPayFactSumText);
		TotalPayInvoiceSumText=(EditText) findViewById(R.id.TotalPayInvoiceSumText);
	
		
		listView =(ListViewForScrollView)findViewById(R.id.listView_paymentStat);
		
	    // The id is MyAdapter.getItemId, which equals the position, so it indexes data directly.
	    // Only the contract ID and the second year range go to the detail screen; the partner and
	    // the first range do not.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @SuppressWarnings("unchecked")
			   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	   // The cast holds because the stats worker puts only HashMap rows into the list.
            	   HashMap<String, String> map = (HashMap<String, String>)data.get((int) id);//用这种方式获得当前行的内容
            	   Intent intent = new Intent(PaymentStatActivity.this, PaymentSingleStatActivity.class);
            	   String contractId = map.get("ContractId");
            	   System.out.println(">>>>PaymentStatActivity====click getContractId=====>>>>"+contractId);
            	   intent.putExtra("contractId", contractId);//第二个参数是value，可以是String/int/boolean等类型
            	   intent.putExtra("beginYear2", ((SpItem)spinner_4.getSelectedItem()).GetID());
            	   intent.putExtra("endYear2", ((SpItem)spinner_5.getSelectedItem()).GetID());
               startActivity(intent);
			   }
	    });
		 
	    // Starts the chain: partner list, then message 0, which builds the year spinners and runs
	    // the first query.
	    getSecondSideList();//首先获得二级合作方列表
	    
	    statButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (spinner_1.getSelectedItem() == null) { // the list that the query needs did not load
					Toast.makeText(PaymentStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					return;
				}
				// A fresh dialog per query; handler case 1 closes it when the result arrives.
				mDialog = LoadingDialog.createLoadingDialog(PaymentStatActivity.this, "加载中...");
				// The five GetID values go in this order: partner, begin and end of range one,
				// then begin and end of range two.
				getPaymentStatList(((SpItem)spinner_1.getSelectedItem()).GetID(), ((SpItem)spinner_2.getSelectedItem()).GetID(), ((SpItem)spinner_3.getSelectedItem()).GetID()
						, ((SpItem)spinner_4.getSelectedItem()).GetID(), ((SpItem)spinner_5.getSelectedItem()).GetID());//获得回款统计信息
			}	 
		 }); 
	}
	
    /**
     * Runs on its own thread because it blocks on the network. It sends the partner command with
     * userId, reads a count, then reads that many lines, each split into an ID and a label. The
     * adapter is only built here; setting it on the spinner waits for message 0 on the main
     * thread, where views must be changed.
     */
    public void getSecondSideList(){//读取二级合作方列表给spinner赋值
		new Thread(){public void run(){
			// A Looper is prepared so a Toast can be shown from this thread, and it is recorded so
			// onDestroy can quit it.
			Looper.prepare(); 
			loopers.add(Looper.myLooper());
			try{
			    //建立连接
			    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
			    // Checked right after the connector is built, and reset to 0 so the next attempt
			    // starts clear. On either flag the dialog closes and a toast shows. Looper.loop
			    // then blocks here until onDestroy quits this looper, and the return skips message
			    // 0.
			    if(ConstantUtil.IF_CONNECT_UNABLE == 1){
			    	ConstantUtil.IF_CONNECT_UNABLE = 0;					
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PaymentStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					Looper.loop();											
					Looper.myLooper().quit();
					return;
			    }
			    if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
			    	ConstantUtil.IF_CONNECT_TIMEOUT = 0;					
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PaymentStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
					Looper.loop();											
					Looper.myLooper().quit();
					return;
			    }				    
			    mc.dout.writeUTF("<#SPINNERSECENDSIDE_LIST#>"+userId);
			    int size=mc.din.readInt();
				// A line with fewer than two fields throws at sa[1]. The catch then leaves the
				// list as read so far, and this adapter is not built.
				data_sp_1=new ArrayList<SpItem>();//要无条件Creat不然会累积
				for(int i=0;i<size;i++){
	       		 String fInfo = mc.din.readUTF();		       		
		       	 String[] sa = fInfo.split(ConstantUtil.split_str);
		       	System.out.println(">>>>PaymentStatActivity=========>>>>"+sa[0]);
		       	SpItem spItem=new SpItem(sa[0],sa[1]);
		        data_sp_1.add(spItem);//此处add只用于联网获得初始值
				}
				System.out.println(">>>>PaymentStatActivity====7777777777777777=====>>>>");
			    adapter_sp_1=new ArrayAdapter<SpItem>(PaymentStatActivity.this, R.layout.spinner_checked_text, data_sp_1){  
		    	           // Drop-down rows are inflated fresh on each call, ignoring convertView.
		    	           // The row at the spinner's current selection gets the weak-blue
		    	           // background and every other row gets white.
		    	           @Override  
		    	            public View getDropDownView(int position, View convertView,ViewGroup parent) {  
		    	                View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);  
		    	                TextView label = (TextView)view.findViewById(R.id.spinner_item_label);  
		    	                label.setText(data_sp_1.get(position).toString());
		    	                // 根据条件判断 如果被选中的就加上背景色  
		    	                if (spinner_1.getSelectedItemPosition() == position) {       
		    	                   view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
		    	                }  
		    	                else{  
		    	                   view.setBackgroundColor(getResources().getColor(R.color.white));  
		    	                }  
		    	                return view;  
		    	          }  
			    }; 
			   adapter_sp_1.setDropDownViewResource(R.layout.spinner_item_layout);
			   System.out.println(">>>>PaymentStatActivity====000000000011111111=====>>>>");		    
			 }catch(Exception e){
			    e.printStackTrace();
			 }
			    // Sent after the try whether or not it threw, so the year spinners still get
			    // built. With no partner list, case 0 closes the dialog instead of querying.
			    myHandler.sendEmptyMessage(0);//设置各spinner并获取统计列表
		    }
		}.start();	
	}
    
	/**
	 * Stats query on its own thread, with the same Looper and flag handling as the partner load.
	 * The request is the command followed by the five IDs joined by commas. The reply is a count,
	 * that many lines of eight fields, then one totals line.
	 */
	public void getPaymentStatList(final String typeId, final String beginYear1, final String endYear1, final String beginYear2, final String endYear2){
			
			new Thread(){public void run(){
					Looper.prepare(); 
					loopers.add(Looper.myLooper());
					List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
					try{
					    //建立连接
					    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					    if(ConstantUtil.IF_CONNECT_UNABLE == 1){
					    	ConstantUtil.IF_CONNECT_UNABLE = 0;					
							LoadingDialog.closeDialog(mDialog);
							Toast.makeText(PaymentStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
							Looper.loop();											
							Looper.myLooper().quit();
							return;
					    }
					    if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
					    	ConstantUtil.IF_CONNECT_TIMEOUT = 0;					
							LoadingDialog.closeDialog(mDialog);
							Toast.makeText(PaymentStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
							Looper.loop();											
							Looper.myLooper().quit();
							return;
					    }		
					    
						mc.dout.writeUTF("<#NEWPAYMENTSTAT_LIST#>"+typeId+","+beginYear1+","+endYear1+","+beginYear2+","+endYear2);
						int size=mc.din.readInt();
						// A new list replaces the old one instead of being cleared, once case 1
						// sets it as data. MyAdapter reads the field data on every call, so it
						// sees the new list without being rebuilt.
						rows=new ArrayList<Map<String, String>>();//要无条件Creat不然会累积
						for(int i=0;i<size;i++){
			        		 String fInfo = mc.din.readUTF();
			        		 String[] sa = fInfo.split(ConstantUtil.split_str);		 
			        		 //将获得的字符串解析放到map中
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
						 // The totals line follows the rows; handler case 1 uses it only when it
						 // splits into at least five fields.
						 String fInfo_total = mc.din.readUTF();		       		
						 str_total = fInfo_total.split(ConstantUtil.split_str);
					 }catch(Exception e){
					    e.printStackTrace();
					    rows = null; // a list cut short by the failure is not shown
					    str_total = null; // and so are the totals of an earlier load
					 }		   
					    // This message is sent whether or not the try block finished. Case 1 then
					    // reads rows and str_total, both null after a failure.
					    myHandler.obtainMessage(1, rows).sendToTarget();//更新列表和合计
				    }
			    }.start();	
	 } 
	
	@Override
	protected void onDestroy() {
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
    
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so its
	 * messages run there. Case 0 follows the partner load, case 1 follows each stats load, and
	 * other codes are ignored.
	 */
	Handler myHandler = new Handler() {  
        @Override
		public void handleMessage(Message msg) {  
        switch (msg.what) {  
	        case 0:
			    spinner_1.setAdapter(adapter_sp_1);
			    // Years run from ConstantUtil.start_year to the current year inclusive. With start
			    // S and current year C, each list holds C−S+1 items and index C−S is the current
			    // year. The same SpItem objects go into all four lists, so equal indexes mean
			    // equal years.
			    SimpleDateFormat sdf= new SimpleDateFormat("yyyy");
			    final Date date =new Date();
			    int curYear = Integer.parseInt(sdf.format(date));
			    data_sp_2=new ArrayList<SpItem>();//要无条件Creat不然会累积
			    data_sp_3=new ArrayList<SpItem>();//要无条件Creat不然会累积
			    data_sp_4=new ArrayList<SpItem>();//要无条件Creat不然会累积
			    data_sp_5=new ArrayList<SpItem>();//要无条件Creat不然会累积
			    for(int year=ConstantUtil.start_year;year<=curYear;year++){//从起始年到当前年都包含在内
			       SpItem spItem=new SpItem(String.valueOf(year),String.valueOf(year));
			       data_sp_2.add(spItem);
			       data_sp_3.add(spItem);
			       data_sp_4.add(spItem);
			       data_sp_5.add(spItem);
			    } 
			    // Each year adapter has the same drop-down override as the partner spinner and
			    // highlights its own spinner's selection.
			    adapter_sp_2=new ArrayAdapter<SpItem>(PaymentStatActivity.this, R.layout.spinner_checked_text, data_sp_2){  
		           @Override  
		            public View getDropDownView(int position, View convertView,ViewGroup parent) {  
		                View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);  
		                TextView label = (TextView)view.findViewById(R.id.spinner_item_label);  
		                label.setText(data_sp_2.get(position).toString());
		                // 根据条件判断 如果被选中的就加上背景色  
		                if (spinner_2.getSelectedItemPosition() == position) {       
		                   view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
		                }  
		                else{  
		                   view.setBackgroundColor(getResources().getColor(R.color.white));  
		                }  
		                return view;  
		          }       
		        };
		        adapter_sp_2.setDropDownViewResource(R.layout.spinner_item_layout);
			    
			    adapter_sp_3=new ArrayAdapter<SpItem>(PaymentStatActivity.this, R.layout.spinner_checked_text, data_sp_3){  
			           @Override  
			            public View getDropDownView(int position, View convertView,ViewGroup parent) {  
			                View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);  
			                TextView label = (TextView)view.findViewById(R.id.spinner_item_label);  
			                label.setText(data_sp_3.get(position).toString());
			                // 根据条件判断 如果被选中的就加上背景色  
			                if (spinner_3.getSelectedItemPosition() == position) {       
			                   view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
			                }  
			                else{  
			                   view.setBackgroundColor(getResources().getColor(R.color.white));  
			                }  
			                return view;  
			          }       
			       };
			       adapter_sp_3.setDropDownViewResource(R.layout.spinner_item_layout);
				   
				   adapter_sp_4=new ArrayAdapter<SpItem>(PaymentStatActivity.this, R.layout.spinner_checked_text, data_sp_4){  
				           @Override  
				            public View getDropDownView(int position, View convertView,ViewGroup parent) {  
				                View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);  
				                TextView label = (TextView)view.findViewById(R.id.spinner_item_label);  
				                label.setText(data_sp_4.get(position).toString());
				                // 根据条件判断 如果被选中的就加上背景色  
				                if (spinner_4.getSelectedItemPosition() == position) {       
				                   view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
				                }  
				                else{  
				                   view.setBackgroundColor(getResources().getColor(R.color.white));  
				                }  
				                return view;  
				          }       
				      };
				      adapter_sp_4.setDropDownViewResource(R.layout.spinner_item_layout);
					   
					  adapter_sp_5=new ArrayAdapter<SpItem>(PaymentStatActivity.this, R.layout.spinner_checked_text, data_sp_5){  
					           @Override  
					            public View getDropDownView(int position, View convertView,ViewGroup parent) {  
					                View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);  
					                TextView label = (TextView)view.findViewById(R.id.spinner_item_label);  
					                label.setText(data_sp_5.get(position).toString());
					                // 根据条件判断 如果被选中的就加上背景色  
					                if (spinner_5.getSelectedItemPosition() == position) {       
					                   view.setBackgroundColor(getResources().getColor(R.color.weakblue));  
					                }  
					                else{  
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
			    // Begin spinners keep index 0, the first year, and end spinners move to the
			    // current year, so each range starts as the full span. Since begin is not after
			    // end, the ordering listeners change nothing.
			    spinner_3.setSelection(curYear-ConstantUtil.start_year,true);//显示当前年
			    spinner_5.setSelection(curYear-ConstantUtil.start_year,true);//显示当前年
						
				if (spinner_1.getSelectedItem() == null) { // the list above did not load
					LoadingDialog.closeDialog(mDialog);
					break;
				}
				// The first query uses the default ranges; later queries come from the stats
				// button.
				getPaymentStatList(((SpItem)spinner_1.getSelectedItem()).GetID(), ((SpItem)spinner_2.getSelectedItem()).GetID(), ((SpItem)spinner_3.getSelectedItem()).GetID()
						, ((SpItem)spinner_4.getSelectedItem()).GetID(), ((SpItem)spinner_5.getSelectedItem()).GetID());//获得回款统计信息
		    	break; 		
	        case 1:
				 // Replacing data and setting the adapter again makes the list redraw from the new
				 // rows, while the same adapter object is reused.
				 data = (List<Map<String, String>>) msg.obj;
				 if (msg.obj == null) Toast.makeText(PaymentStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				 if(ba==null){
					 ba=new MyAdapter(PaymentStatActivity.this); 
				 }
				 listView.setAdapter(ba);	
				 
				 // At least five fields are needed; a shorter totals line is handled like a failed
				 // load.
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
				 
				 // Reached on success and after an exception, because the worker sends message 1
				 // in both cases.
				 LoadingDialog.closeDialog(mDialog);
		       	 break;  	
	        default:  
		       break;  
           }  
         super.handleMessage(msg);  
        }  
    } ;
	
	/**
	 * Reads the outer data field on every call instead of keeping its own copy, so new rows show
	 * after setAdapter. The constructor is private, so only this activity builds it.
	 */
	public class MyAdapter extends BaseAdapter{  
	    private LayoutInflater mInflater=null;  
	    private MyAdapter(Context context){  
	        this.mInflater=LayoutInflater.from(context);  
	    }  
	    @Override  
	    public int getCount() {  
	        // Zero rows when data is null, which is how a failed load empties the list.
	        return data == null ? 0 : data.size();  
	    }  
	  
	    /**
	     * Both methods return the position. The row click handler relies on getItemId being the
	     * index into data.
	     */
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
	    	 ViewHolder holder=null;  
	         if(convertView==null){  
	            holder=new ViewHolder();  
	            convertView=mInflater.inflate(R.layout.paymentstat_list,null);  
	            holder.ContractId=(TextView)convertView.findViewById(R.id.ContractId);
	            holder.ContractKindId=(TextView)convertView.findViewById(R.id.ContractKindId);
	            holder.ContractCode=(TextView)convertView.findViewById(R.id.ContractCode);
	            holder.ContractName=(TextView)convertView.findViewById(R.id.ContractName);
	            holder.ContractSum=(TextView)convertView.findViewById(R.id.ContractSum);
	            holder.FactReturnSum=(TextView)convertView.findViewById(R.id.FactReturnSum);  
	            holder.ReceivableSum=(TextView)convertView.findViewById(R.id.ReceivableSum);   
	            holder.InvoiceSum=(TextView)convertView.findViewById(R.id.InvoiceSum);  
	            convertView.setTag(holder);  
	         }else{  
	            holder=(ViewHolder)convertView.getTag();  
	         } 
	         
	         holder.ContractId.setText(data.get(position).get("ContractId"));  
	         holder.ContractKindId.setText(data.get(position).get("ContractKindId"));  
	         holder.ContractCode.setText(data.get(position).get("ContractCode"));  
	         holder.ContractName.setText(data.get(position).get("ContractName"));  
	         holder.ContractSum.setText(data.get(position).get("ContractSum"));  
	         holder.FactReturnSum.setText(data.get(position).get("FactReturnSum"));
	         holder.ReceivableSum.setText(data.get(position).get("ReceivableSum")); 
	         holder.InvoiceSum.setText(data.get(position).get("InvoiceSum"));  
	         
	         holder.ContractId.setVisibility(View.GONE);
	         holder.ContractKindId.setVisibility(View.GONE);
	         holder.ContractName.setVisibility(View.GONE);
	         holder.ContractSum.setGravity(Gravity.RIGHT);//靠右对齐
	         holder.FactReturnSum.setGravity(Gravity.RIGHT);//靠右对齐
	         holder.ReceivableSum.setGravity(Gravity.RIGHT);//靠右对齐
			 // The invoice column gets the screen width left after 272 dp, converted to dp and
			 // back. A 1080 px screen at density 3.0 gives 360 − 272 = 88 dp, set as 264 px.
			 WindowManager wm = (WindowManager) PaymentStatActivity.this.getSystemService(Context.WINDOW_SERVICE);
			 int width = wm.getDefaultDisplay().getWidth();
			 wm.getDefaultDisplay().getHeight();
			 int dp01 = px2dip(PaymentStatActivity.this,width) - 272;
			 int px01 = dip2px(PaymentStatActivity.this,dp01);
			 holder.InvoiceSum.setWidth(px01);
			 holder.InvoiceSum.setGravity(Gravity.RIGHT);//靠右对齐
	         return convertView;
	    }  
	      
	}  
	  
	/**
	 * Caches a row's TextViews in the row view's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	static class ViewHolder{  
	    public TextView ContractId;
	    public TextView ContractCode;
	    public TextView ContractName; 
	    public TextView ContractKindId;
	    public TextView ContractSum;
	    public TextView FactReturnSum; 
	    public TextView ReceivableSum; 
	    public TextView InvoiceSum;
	}  
}
