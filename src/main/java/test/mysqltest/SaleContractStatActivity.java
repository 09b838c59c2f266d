/*
 * Shows sale-contract statistics for the user given by the "uno" extra: a contract-type spinner,
 * two begin/end year pairs, a contract list and five total fields. onCreate wires the views and
 * starts getContractTypeInfoList, whose worker thread reads the types over a MyConnector stream
 * and then sends message 0 to myHandler. Message 0 fills the four year spinners from
 * ConstantUtil.start_year up to the current year and starts the first query with
 * getSaleContractStatList. That query's worker stores the totals in str_total and sends message 1
 * with the rows, which the handler shows through MyAdapter. The stat button repeats the query with
 * the current choices, and onDestroy quits the worker loopers and calls sayBye on the last
 * connector.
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

public class SaleContractStatActivity extends ActionBarActivity {
	
	private ImageView imageView;
	private ListViewForScrollView listView;
	
	private ArrayAdapter<SpItem> adapter_sp_1;
	private ArrayAdapter<SpItem> adapter_sp_2;
	private ArrayAdapter<SpItem> adapter_sp_3;
	private ArrayAdapter<SpItem> adapter_sp_4;
	private ArrayAdapter<SpItem> adapter_sp_5;
	
	/**
	 * Backing lists for the five spinners. The four year lists are rebuilt in message 0 and share
	 * the same SpItem objects, so equal indexes in them mean the same year.
	 */
	private List<SpItem> data_sp_1 = null;
	private List<SpItem> data_sp_2 = null;
	private List<SpItem> data_sp_3 = null;	
	private List<SpItem> data_sp_4 = null;
	private List<SpItem> data_sp_5 = null;
	private Spinner spinner_1;
	private Spinner spinner_2;
	private Spinner spinner_3;	
	private Spinner spinner_4;
	private Spinner spinner_5;
	
	/**
	 * Loading dialog. onCreate creates one and each stat-button press creates another; every close
	 * call acts on whichever dialog the field holds at that moment.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Each worker assigns a new connector here, so after several queries the field holds only the
	 * most recent one, and that is the one onDestroy ends.
	 */
	private MyConnector mc = null;
	/**
	 * Rows that MyAdapter reads on every call. It is replaced only on the main thread in message
	 * 1, and null makes the list empty.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null;
	private MyAdapter ba = null;
	
	private Button statButton = null;	
	
	/**
	 * Totals line split by ConstantUtil.split_str, written by the query worker and read in message
	 * 1. Indexes 0 to 4 go to the five total fields in the order they are declared below.
	 */
	private String[] str_total = null;
	private EditText TotalSaleContractNumText = null;
	private EditText TotalSaleContractSumText = null;
	private EditText TotalPayFactSumText = null;
	private EditText TotalLeftPayFactSumText = null;
	private EditText TotalInvoiceSumText = null;
	
	/**
	 * Holds the eight TextViews of one list row. It is stored as the row view's tag, so a recycled
	 * row skips the findViewById lookups.
	 */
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
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dipValue)
	{
	   // Multiplying by the density and adding 0.5 before truncating rounds a positive value to
	   // the nearest pixel: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
	   float m = context.getResources().getDisplayMetrics().density;
	   return (int)(dipValue * m + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue)
	{
	   final float m = context.getResources().getDisplayMetrics().density;
	   // The reverse conversion, rounded the same way: 1080 px at density 3.0 gives 360 + 0.5, so
	   // 360 dp.
	   return (int)(pxValue / m + 0.5f);
	}
	
	/**
	 * The Handler is built with no Looper while the activity object is constructed on the main
	 * thread, so handleMessage runs there, which lets both messages touch views that the worker
	 * threads must not touch.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 comes from the type-list worker once its read ends, normally or through an
			// exception. adapter_sp_1 stays null if the read failed before the adapter was built.
			case 0:
				spinner_1.setAdapter(adapter_sp_1);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
				Date date = new Date();
				
				// The current year comes from formatting the clock time with the "yyyy" pattern.
				int curYear = Integer.parseInt(sdf.format(date));
				
		    	data_sp_2 = new ArrayList<SpItem>();
		    	data_sp_3 = new ArrayList<SpItem>();	
		    	data_sp_4 = new ArrayList<SpItem>();
		    	data_sp_5 = new ArrayList<SpItem>();	
		    	
		    	SpItem spItem;

		    	// The loop includes both ends: with start year N and current year N+2, each of the
		    	// four lists holds N, N+1 and N+2.
		    	for(int i=ConstantUtil.start_year;i<=curYear;i++){	    		
		    		spItem = new SpItem(String.valueOf(i), String.valueOf(i));
		    		data_sp_2.add(spItem);
		    		data_sp_3.add(spItem);
		    		data_sp_4.add(spItem);
		    		data_sp_5.add(spItem);		    		
		    	}
		    
		    	// Each drop-down row is inflated anew and its background is weakblue when its
		    	// position equals the spinner's current selection, so the open list marks the
		    	// chosen year. The other three adapters below repeat this for their own spinners.
		    	adapter_sp_2=new ArrayAdapter<SpItem>(SaleContractStatActivity.this,
			    		R.layout.spinner_checked_text,data_sp_2 ){
			    	@Override
			    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
			    		View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
			    		TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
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
			    
			    adapter_sp_3=new ArrayAdapter<SpItem>(SaleContractStatActivity.this,
			    		R.layout.spinner_checked_text,data_sp_3 ){
			    	@Override
			    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
			    		View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
			    		TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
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
			    
			    adapter_sp_4=new ArrayAdapter<SpItem>(SaleContractStatActivity.this,
			    		R.layout.spinner_checked_text,data_sp_4 ){
			    	@Override
			    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
			    		View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
			    		TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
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
			    
			    adapter_sp_5=new ArrayAdapter<SpItem>(SaleContractStatActivity.this,
			    		R.layout.spinner_checked_text,data_sp_5 ){
			    	@Override
			    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
			    		View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
			    		TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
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
			    
			    // After setAdapter each spinner shows position 0, the start year, so both begin
			    // spinners start at the first year.
			    spinner_2.setAdapter(adapter_sp_2);		    
			    spinner_3.setAdapter(adapter_sp_3);	
			    spinner_4.setAdapter(adapter_sp_4);
			    spinner_5.setAdapter(adapter_sp_5);		    
			    
			    // Index curYear - start_year is the last item, so both end spinners show the
			    // current year and the first query covers the full range for both pairs.
			    spinner_3.setSelection(curYear - ConstantUtil.start_year, true);
			    spinner_5.setSelection(curYear - ConstantUtil.start_year, true);
			    
				if (spinner_1.getSelectedItem() == null) { // the list above did not load
					LoadingDialog.closeDialog(mDialog);
					break;
				}
				// The first query runs with these fresh selections and the loading dialog from
				// onCreate is still open. Message 1 closes it.
				getSaleContractStatList(((SpItem)spinner_1.getSelectedItem()).GetID(),
						((SpItem)spinner_2.getSelectedItem()).GetID(),
						((SpItem)spinner_3.getSelectedItem()).GetID(),
						((SpItem)spinner_4.getSelectedItem()).GetID(),
						((SpItem)spinner_5.getSelectedItem()).GetID());
				break;
			case 1:
				// Setting data to null when the load failed makes getCount return 0, so the list
				// empties.
				data = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(SaleContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				// The adapter is created once. Setting it on the list again each time makes the
				// list read the new data from scratch.
				if(ba == null){
					ba = new MyAdapter(SaleContractStatActivity.this);
				}
				listView.setAdapter(ba);
				
				// The worker writes str_total before sending this message, so this read sees that
				// load's value. A line with fewer than five fields clears the fields as if the
				// load had failed.
				if(str_total != null && str_total.length >= 5){
					TotalSaleContractNumText.setText(str_total[0]);
					TotalSaleContractSumText.setText(str_total[1]);
					TotalPayFactSumText.setText(str_total[2]);
					TotalLeftPayFactSumText.setText(str_total[3]);
					TotalInvoiceSumText.setText(str_total[4]);
				} else { // the load failed: no figures of an earlier load stay
					TotalSaleContractNumText.setText("");
					TotalSaleContractSumText.setText("");
					TotalPayFactSumText.setText("");
					TotalLeftPayFactSumText.setText("");
					TotalInvoiceSumText.setText("");
				}
				/* close Dialog */
		        LoadingDialog.closeDialog(mDialog);
		        
				break;			
			}			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_sale_contract_stat);
		
		/* Dialog */
        mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		
		getSupportActionBar().hide();
		// The id read here is appended to the type-list request.
		userId = getIntent().getStringExtra("uno");		
	
		imageView = (ImageView) findViewById(R.id.back_510101);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SaleContractStatActivity.this.finish();
			}
		});
		spinner_1 = (Spinner) findViewById(R.id.spinner_contractType);	
		// Choosing a type sends no query. Only the stat button, and the first load, use the type.
		spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		     public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){  
		    	 
		     } 
		     public void onNothingSelected(AdapterView<?> arg0){
		     }
		});
		
		spinner_2 = (Spinner)findViewById(R.id.spinner_beginYear1);
		
		// Keeps the first pair in order. If the chosen begin year is later than the end year, the
		// end spinner moves to the same row. arg3 is the row id, and ArrayAdapter ids equal
		// positions, so in the identical year lists it names the same year. For example, begin at
		// index 3 and end at index 1 sets the end to index 3.
		spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		     public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
		    	 int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
		    	 int endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
		    	 
		    	 if(beginYearValue>endYearValue){
		    		 spinner_3.setSelection((int)arg3, true);
			     }
		     } 
		     public void onNothingSelected(AdapterView<?> arg0){
		     }
		});
		
		spinner_3 = (Spinner)findViewById(R.id.spinner_endYear1);
		
		// The mirror rule for the end year: choosing an end earlier than the begin year moves the
		// begin spinner down to the end's row.
		spinner_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		     public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){ 
		    	 int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
		    	 int endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID()); 
		    	 
		    	 if(beginYearValue>endYearValue){
		    		 spinner_2.setSelection((int)arg3, true);
		    	 }
		     } 
		     public void onNothingSelected(AdapterView<?> arg0){
		     }
		});
		
		spinner_4 = (Spinner)findViewById(R.id.spinner_beginYear2);
		
		// The same ordering rule for the second pair: a begin year later than the end pulls the
		// end spinner to it.
		spinner_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		     public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
		    	 
		    	 int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
		    	 int endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
		    	 
		    	 if(beginYearValue>endYearValue){
		    		 spinner_5.setSelection((int)arg3, true);
		    	 }
		    	 
		     } 
		     public void onNothingSelected(AdapterView<?> arg0){
		     }
		});
		
		spinner_5 = (Spinner)findViewById(R.id.spinner_endYear2);	
		// The mirror rule for the second pair: an end year earlier than the begin pulls the begin
		// spinner down.
		spinner_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		     public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
		    	 
		    	 int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
		    	 int endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
		    	 
		    	 if(beginYearValue>endYearValue){
		    		 spinner_4.setSelection((int)arg3, true);
		    	 }
		    	 
		     } 
		     public void onNothingSelected(AdapterView<?> arg0){
		     }
		});		
		
		TotalSaleContractNumText = (EditText) findViewById(R.id.TotalSaleContractNumText);
		TotalSaleContractSumText = (EditText) findViewById(R.id.TotalSaleContractSumText);
		TotalPayFactSumText = (EditText) findViewById(R.id.TotalPayFactSumText);	
		TotalLeftPayFactSumText = (EditText) findViewById(R.id.TotalLeftPayFactSumText);
		TotalInvoiceSumText = (EditText) findViewById(R.id.TotalInvoiceSumText);
		
		listView = (ListViewForScrollView) findViewById(R.id.listView_saleContractStat);
		// The id here equals the position because MyAdapter.getItemId returns the position. The
		// cast to HashMap matches the maps built in getSaleContractStatList. Only the second year
		// pair goes to the detail screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// 得到的id即为位置position
			
				HashMap<String, String> map = (HashMap<String, String>) data
					.get((int) id);

			
				Intent intent = new Intent(SaleContractStatActivity.this,
					SaleContractSingleStatActivity.class);

				// map中的contractId即为合同id
				String contractId = map.get("ContractId");		
			
				System.out.println(">>>>SaleContractStatActivity====click getContractId=====>>>>"+contractId);
				intent.putExtra("contractId", contractId);
				intent.putExtra("beginYear2", ((SpItem)spinner_4.getSelectedItem()).GetID());
				intent.putExtra("endYear2", ((SpItem)spinner_5.getSelectedItem()).GetID());
				startActivity(intent);
				
			}
		});
		
		// The load starts before the stat button is wired. A press that comes before the types
		// arrive meets an empty spinner_1 and takes the guard branch below.
		getContractTypeInfoList();	
		
		statButton = (Button) findViewById(R.id.statButton);
		// Each press opens a new loading dialog and queries with whatever the five spinners show
		// now. The year listeners have already kept each pair in order.
		statButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (spinner_1.getSelectedItem() == null) { // the list that the query needs did not load
					Toast.makeText(SaleContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					return;
				}
				/* Dialog */
		        mDialog = LoadingDialog.createLoadingDialog(SaleContractStatActivity.this, "加载中...");
		        
				getSaleContractStatList(((SpItem)spinner_1.getSelectedItem()).GetID(),
					((SpItem)spinner_2.getSelectedItem()).GetID(),
					((SpItem)spinner_3.getSelectedItem()).GetID(),
					((SpItem)spinner_4.getSelectedItem()).GetID(),
					((SpItem)spinner_5.getSelectedItem()).GetID());
			}
		});	
		
	}	
	
	/**
	 * Loads the contract types on a new thread. The thread prepares its own Looper so it can
	 * create a Toast, and message 0 carries the result to the main thread.
	 */
	public void getContractTypeInfoList() {
		// 获取合同类型列表
		new Thread() {			
			public void run() {
				Looper.prepare();
				// Registered so onDestroy can end the Looper.loop below.
				loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					
					// Both flags are static ConstantUtil fields read right after the connector is
					// built. Each is reset to 0 before its toast. Looper.loop then blocks this
					// thread until onDestroy quits the looper, so these branches never send
					// message 0.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						
						/* close Dialog */
				        LoadingDialog.closeDialog(mDialog);
				        
						Toast.makeText(SaleContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						
						/* close Dialog */
				        LoadingDialog.closeDialog(mDialog);
				        
						Toast.makeText(SaleContractStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// Request and reply: the tag plus the user id, then an int count and that many
					// UTF lines, each split by ConstantUtil.split_str. A line with fewer than two
					// fields throws, and the catch leaves adapter_sp_1 unbuilt.
					mc.dout.writeUTF("<#SPINNERCONTRACTTYPE_LIST#>" + userId);
					int size = mc.din.readInt();

				
					data_sp_1 = new ArrayList<SpItem>();
					
					SpItem spItem;
					for (int i = 0; i < size; i++) {
						String  fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						
						System.out.println(">>>>SaleContractStatActivity=========>>>>"
								+ sa[0]);
						spItem = new SpItem(sa[0], sa[1]);
						data_sp_1.add(spItem);
					}
					
					System.out.println(">>>>SaleContractStatActivity====7777777777777777=====>>>>");
					
					// The adapter is built on this thread but attached to spinner_1 only in
					// message 0, on the main thread.
					adapter_sp_1=new ArrayAdapter<SpItem>(SaleContractStatActivity.this,
				    		R.layout.spinner_checked_text,data_sp_1 ){
				    	@Override
				    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
				    		View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
				    		TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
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
					
					System.out.println(">>>>SaleContractStatActivity====000000000011111111=====>>>>");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after success or after any exception, but not after the two flag branches
				// above, which return first.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Builds the same year range as message 0 but with the platform's plain spinner row and no
	 * custom drop-down. It sets the adapters directly and selects no year, so it must run on the
	 * main thread.
	 */
	public void getYearList() {

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date date = new Date();
		int curYear = Integer.parseInt(sdf.format(date));
		
    	data_sp_2 = new ArrayList<SpItem>();
    	data_sp_3 = new ArrayList<SpItem>();
		data_sp_4 = new ArrayList<SpItem>();
		data_sp_5 = new ArrayList<SpItem>();
    	
    	SpItem spItem;

    	for(int i = ConstantUtil.start_year; i <= curYear; i++){	    		
    		spItem = new SpItem(String.valueOf(i), String.valueOf(i));
    		data_sp_2.add(spItem);
    		data_sp_3.add(spItem);
    		data_sp_4.add(spItem);
    		data_sp_5.add(spItem);
    	}
    
    	adapter_sp_2 = new ArrayAdapter<SpItem>(
    			SaleContractStatActivity.this,
    			android.R.layout.simple_spinner_item, data_sp_2);
    	adapter_sp_3 = new ArrayAdapter<SpItem>(
    			SaleContractStatActivity.this,
    			android.R.layout.simple_spinner_item, data_sp_3);
    	adapter_sp_4 = new ArrayAdapter<SpItem>(
    			SaleContractStatActivity.this,
    			android.R.layout.simple_spinner_item, data_sp_4);
    	adapter_sp_5 = new ArrayAdapter<SpItem>(
    			SaleContractStatActivity.this,
    			android.R.layout.simple_spinner_item, data_sp_5);

	    spinner_2.setAdapter(adapter_sp_2);		    
	    spinner_3.setAdapter(adapter_sp_3);	
	    spinner_4.setAdapter(adapter_sp_4);
	    spinner_5.setAdapter(adapter_sp_5);			    
	}
	
	/**
	 * Loads the contract rows and totals for one type and two year ranges on a new thread. It
	 * sends message 1 in every case except the two flag branches.
	 */
	public void getSaleContractStatList(final String typeId, final String beginYear1,
		final String endYear1, final String beginYear2, final String endYear2) {
		// 获取合同信息列表
		new Thread() {			
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it

				try {
					// The connect-failure and timeout branches below work as in
					// getContractTypeInfoList: reset the flag, close the dialog, show the toast,
					// then block in Looper.loop until onDestroy.
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						
						/* close Dialog */
				        LoadingDialog.closeDialog(mDialog);
				        
						Toast.makeText(SaleContractStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						
						/* close Dialog */
				        LoadingDialog.closeDialog(mDialog);
				        
						Toast.makeText(SaleContractStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// The five values are joined by commas after the tag: type "3" with years A,
					// B, C, D sends the tag followed by "3,A,B,C,D". The reply is an int count,
					// that many row lines and then one totals line.
					mc.dout.writeUTF("<#NEWSALECONTRACTSTAT_LIST#>"+ typeId + "," +
						beginYear1 + "," + endYear1 + "," + beginYear2 + "," + endYear2);
					int size = mc.din.readInt();
				
					rows = new ArrayList<Map<String, String>>();
					
					for (int i = 0; i < size; i++) {
						String  fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
							
						Map<String, String> map = new HashMap<String, String>();
							
						// Field order on the wire differs from the display order: sa[1] is the
						// code and sa[3] the kind id. A line with fewer than eight fields throws
						// into the catch.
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
					
					String  fInfo_total = mc.din.readUTF();
					// Read only after all rows have been read, so an exception in a row leaves
					// this unassigned until the catch clears it.
					str_total = fInfo_total.split(ConstantUtil.split_str);
					
				} catch (Exception e) {
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
					str_total = null; // and so are the totals of an earlier load
				}
				
				// Message 1 is sent even after a failure, so rows and str_total may be
				// null.
				myHandler.obtainMessage(1, rows).sendToTarget();
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quits every looper ever registered, which releases any worker still blocked in
		// Looper.loop after its failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// Only the connector held last is ended here.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the outer data field on every call instead of holding its own copy, which is why
	 * message 1 replaces data and then sets the adapter again.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		
		private MyAdapter(Context context) {
			// 根据context上下文加载布局，这里是当前Activity本身
		mInflater = LayoutInflater.from(context);
		}
		
		
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			// 在此适配器中所代表的数据集中的条目数
		return data == null ? 0 : data.size();
		}
	
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			// 获取数据集中与指定索引对应的数据项
			return position;
		}
	
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the list.
			// 获取在列表中与指定索引对应的行id
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
		// Get a View that displays the data at the specified position in the data set.
			// 获取一个在数据集中指定索引的视图来显示数据
			
		ViewHolder holder = null;
		// 如果缓存convertView为空，则需要创建View
		if (convertView == null) {
			holder = new ViewHolder();
			// 根据自定义的Item布局加载布局
			convertView = mInflater.inflate(R.layout.salecontractstat_list, null);
			
			holder.ContractId = (TextView) convertView.findViewById(R.id.ContractId);
			holder.ContractKindId = (TextView) convertView.findViewById(R.id.ContractKindId);
			holder.ContractCode = (TextView) convertView.findViewById(R.id.ContractCode);
			holder.ContractName = (TextView) convertView.findViewById(R.id.ContractName);
			holder.ContractSum = (TextView) convertView.findViewById(R.id.ContractSum);
			holder.FactReturnSum = (TextView) convertView.findViewById(R.id.FactReturnSum);
			holder.ReceivableSum = (TextView) convertView.findViewById(R.id.ReceivableSum);
			holder.InvoiceSum = (TextView) convertView.findViewById(R.id.InvoiceSum);				
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A key missing from the map gives null here.
		holder.ContractId.setText((String) data.get(position).get("ContractId"));
		holder.ContractKindId.setText((String) data.get(position).get("ContractKindId"));		
		holder.ContractCode.setText((String) data.get(position).get("ContractCode"));
		holder.ContractName.setText((String) data.get(position).get("ContractName"));
		holder.ContractSum.setText((String) data.get(position).get("ContractSum"));
		holder.FactReturnSum.setText((String) data.get(position).get("FactReturnSum"));
		holder.ReceivableSum.setText((String) data.get(position).get("ReceivableSum"));
		holder.InvoiceSum.setText((String) data.get(position).get("InvoiceSum"));
		
		// The id, kind and name stay in the row but are hidden, and the amount columns are
		// right-aligned.
		holder.ContractId.setVisibility(View.GONE);
		holder.ContractKindId.setVisibility(View.GONE);
		holder.ContractName.setVisibility(View.GONE);
		holder.ContractSum.setGravity(Gravity.RIGHT);
		holder.FactReturnSum.setGravity(Gravity.RIGHT);
		holder.ReceivableSum.setGravity(Gravity.RIGHT);
		
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    // Screen width in pixels from the default display.
	    int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
       
        System.out.println(">>>>SaleContractStatActivity====holder.ContractCode.getWidth()==px===>>>>"+ holder.ContractCode.getWidth());
       
        // InvoiceSum gets the screen width in dp minus 272 dp, converted back to pixels. At 1080
        // px and density 3.0 that is 360 - 272 = 88 dp, then 88 * 3.0 + 0.5, so 264 px.
        int dp01 = px2dip(SaleContractStatActivity.this, width) - 272;
        int px01 = dip2px(SaleContractStatActivity.this, dp01);

        holder.InvoiceSum.setWidth(px01);      
        holder.InvoiceSum.setGravity(Gravity.RIGHT);
		
		return convertView;
		}
	}
}
