/*
 * Shows one contract's details by fetching them from a socket server in a fixed chain of
 * background requests, then filling five header fields and up to four of six lists. onCreate reads
 * contractId and contractKindId from the launching intent and starts getContractDetail. Each
 * loader thread stores its reply in a field and posts a numbered message to myHandler, whose case
 * binds that list's adapter on the UI thread and starts the next loader. The chain runs header,
 * contract rows, one demand list chosen by contractKindId, returns, then invoices, where the
 * loading dialog is closed. All loaders share the connector mc, and each starts only after the
 * previous one has posted, so requests on it never overlap.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 合同明细
 */
public class ContractDetailActivity extends ActionBarActivity {
	
	private ImageView imageView;
	/**
	 * One list per section, each fed by its own adapter and data list: contract rows, returns,
	 * invoices, then equipment, material and work demands.
	 */
	private ListViewForScrollView listView_addContract,listView_contractReturn,listView_contractInvoice,
		listView_equipDemand,listView_materialDemand,listView_workDemand;
	private Dialog mDialog;
	
	private SimpleAdapter adapter_addContract = null;
	private MyConnector mc = null;
	private ArrayList<String[]> infoList = null;
	
	/**
	 * Row lists for the six sections, in the order contract rows, returns, invoices, equipment
	 * demands, material demands, work demands. Each is written by its loader thread and read by
	 * the matching adapter; null means no rows.
	 */
	private List<Map<String, String>> data = null;
	private List<Map<String, String>> data01 = null;
	private List<Map<String, String>> data02 = null;
	private List<Map<String, String>> data03 = null;
	private List<Map<String, String>> data04 = null;
	private List<Map<String, String>> data05 = null;
	
	private String contractId = null;
	private String contractKindId = null;
	/**
	 * The header reply split into fields; entries 1 to 5 fill the five text fields and entry 0 is
	 * not shown.
	 */
	private String[] str = null;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	private EditText contractNameText,contractSumText,firstSideText,secondSideText,subscribeDateText;
	
	private MyAdapter ba = null;
	private MyAdapter01 ba01 = null;
	private MyAdapter02 ba02 = null;
	private MyAdapter03 ba03 = null;
	private MyAdapter04 ba04 = null;
	private MyAdapter05 ba05 = null;
	
	/**
	 * Built as a field, so it is bound to the thread that constructs the activity, the UI thread,
	 * and every case may touch views. Message numbers are steps of the load chain: 0 header, 1
	 * contract rows, 4 equipment, 5 material, 6 work, 2 returns, 3 invoices.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// At least six entries are needed because indexes 1 through 5 are read. For
				// example, a reply that splits into five parts leaves all five fields unchanged,
				// yet the chain still goes on to load the contract rows.
				if(ContractDetailActivity.this.str != null && ContractDetailActivity.this.str.length >= 6){
					contractNameText.setText(ContractDetailActivity.this.str[1]);
					contractSumText.setText(ContractDetailActivity.this.str[2]);
					firstSideText.setText(ContractDetailActivity.this.str[3]);
					secondSideText.setText(ContractDetailActivity.this.str[4]);
					subscribeDateText.setText(ContractDetailActivity.this.str[5]);
				}
				// Runs even when the header request failed, since the worker posts message 0 after
				// its try block whatever happened.
				getAddContractList();  
				break;
			case 1:
				// Adapters are created only after their list has been assigned on the worker
				// thread. getCount reads the field each time and counts a missing list as
				// empty.
				ba = new MyAdapter(ContractDetailActivity.this);
				listView_addContract.setAdapter(ba);
				// contractKindId is dereferenced here, so the launching intent must carry it. M1,
				// M2 and M3 pick the work, equipment and material loaders, whose cases then call
				// getContractReturnList; any other value goes straight to the return list.
				if(contractKindId.equals("M1")){
					getWorkDemandList();  
				}else if(contractKindId.equals("M2")){
					getEquipDemandList();  
				}else if(contractKindId.equals("M3")){
					getMaterialDemandList();  
				}else{
					getContractReturnList();  
				}
				break;
			case 2:	
				System.out.println(">>>>ContractDetailActivity====000=====>>>>");
				ba01 = new MyAdapter01(ContractDetailActivity.this);
				System.out.println(">>>>ContractDetailActivity====111=====>>>>");
				listView_contractReturn.setAdapter(ba01);
				System.out.println(">>>>ContractDetailActivity=====222====>>>>");
				// The invoice request starts only after the return list is bound, keeping requests
				// on the shared connection one at a time.
				getContractInvoiceList();
				break;
			case 3:					
				ba02 = new MyAdapter02(ContractDetailActivity.this);
				listView_contractInvoice.setAdapter(ba02);
				// Last step of the chain, reached whether or not the invoice request succeeded;
				// the only other place the dialog is closed is a connection failure in
				// getContractDetail.
				LoadingDialog.closeDialog(mDialog);
				break;
			case 4:					
				// Only the section for the demand list that was fetched is made visible here; the
				// other two sections are left as the layout defines them.
				LinearLayout ll_01 = (LinearLayout)findViewById(R.id.ll_01); 
				ll_01.setVisibility(View.VISIBLE);	
				ba03 = new MyAdapter03(ContractDetailActivity.this);
				listView_equipDemand.setAdapter(ba03);
				getContractReturnList();
				break;
			case 5:					
				LinearLayout ll_02 = (LinearLayout)findViewById(R.id.ll_02);
				ll_02.setVisibility(View.VISIBLE);	
				ba04 = new MyAdapter04(ContractDetailActivity.this);
				listView_materialDemand.setAdapter(ba04);
				getContractReturnList();
				break;
			case 6:					
				LinearLayout ll_03 = (LinearLayout)findViewById(R.id.ll_03);
				ll_03.setVisibility(View.VISIBLE);	
				ba05 = new MyAdapter05(ContractDetailActivity.this);
				listView_workDemand.setAdapter(ba05);
				getContractReturnList();
				break;
		   }		    
		    
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_detail);
		
		// The dialog made here stays the same object for the whole load, so both closing points
		// act on it.
		mDialog = LoadingDialog.createLoadingDialog(ContractDetailActivity.this, "加载中...");
		
		ActionBar mActionBar = getSupportActionBar();
        mActionBar.hide();
		
		Intent intent = getIntent();
		contractId = intent.getStringExtra("contractId");
		contractKindId = intent.getStringExtra("contractKindId");
		
		// The back image ends the activity; onDestroy then quits any waiting worker loopers and
		// ends the connection.
		imageView = (ImageView)findViewById(R.id.back03);
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				finish();
			}
		}); 
        
        contractNameText = (EditText)findViewById(R.id.ContractNameText);
        contractSumText = (EditText)findViewById(R.id.ContractSumText);
        firstSideText = (EditText)findViewById(R.id.FirstSideText);
        secondSideText = (EditText)findViewById(R.id.SecondSideText);
        subscribeDateText = (EditText)findViewById(R.id.SubscribeDateText);
        
        listView_addContract = (ListViewForScrollView)findViewById(R.id.listView_addContract);   
        //设置每一项的点击事件 
        listView_addContract.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @SuppressWarnings("unchecked")
			@Override  
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemId returns the position, so id indexes the same list the adapter shows;
                // the cast holds because every loader stores HashMap rows.
                HashMap<String, String> it = (HashMap<String, String>) data  
                        .get((int) id);
                String currentContractId = it.get("ContractId");
            } 
        });
        
        listView_contractReturn = (ListViewForScrollView)findViewById(R.id.listView_contractReturn);   
        //设置每一项的点击事件 
        listView_contractReturn.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @SuppressWarnings("unchecked")
			@Override  
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Same lookup as the contract list, against the return rows in data01.
                HashMap<String, String> it = (HashMap<String, String>) data01  
                        .get((int) id);
                String currentFactId = it.get("FactId");
            } 
        });
        
        listView_contractInvoice = (ListViewForScrollView)findViewById(R.id.listView_contractInvoice);   
        //设置每一项的点击事件 
        listView_contractInvoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @SuppressWarnings("unchecked")
			@Override  
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Same lookup against the invoice rows in data02.
                HashMap<String, String> it = (HashMap<String, String>) data02  
                        .get((int) id);
                String currentInvoiceId = it.get("InvoiceId");
            } 
        });
        
        listView_equipDemand = (ListViewForScrollView)findViewById(R.id.listView_equipDemand);   
        //设置每一项的点击事件 
        listView_equipDemand.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @SuppressWarnings("unchecked")
			@Override  
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> it = (HashMap<String, String>) data03  
                        .get((int) id);
            } 
        });
        
        listView_materialDemand = (ListViewForScrollView)findViewById(R.id.listView_materialDemand);   
        //设置每一项的点击事件 
        listView_materialDemand.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @SuppressWarnings("unchecked")
			@Override  
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> it = (HashMap<String, String>) data04  
                        .get((int) id);
            } 
        });
        
        listView_workDemand = (ListViewForScrollView)findViewById(R.id.listView_workDemand);   
        //设置每一项的点击事件 
        listView_workDemand.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @SuppressWarnings("unchecked")
			@Override  
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> it = (HashMap<String, String>) data05  
                        .get((int) id);
            } 
        });
        
        // Starts the load chain; every later request is triggered from myHandler, never from here.
        getContractDetail();  
	}
	
	//获取合同的明细信息
	public void getContractDetail(){
		// The socket work runs off the UI thread; its results reach the views only through
		// myHandler.
		new Thread() {  
			public void run() {
				// Toast needs a Looper on the calling thread, which prepare supplies so the
				// failure toasts below can be made here.
				Looper.prepare();//解决不能创建弹出窗口的问题  
				loopers.add(Looper.myLooper());
				try{					
					System.out.println(">>>>ContractDetailActivity==start000000000000000000=====>>>>");
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	
					System.out.println(">>>>ContractDetailActivity==start1111111111111111111=====>>>>");
					// Two static flags of ConstantUtil are checked right after the connector is
					// built. Each is reset to 0 before it is acted on, so a later check starts
					// clear; on either one the dialog is closed and a toast shown.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
					    Toast.makeText(ContractDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
					    // loop blocks here until onDestroy quits this looper, so the toast can
					    // run; the thread then returns without posting message 0 and the chain
					    // ends at the header.
					    Looper.loop();//出现消息循环，让handler一直在工作	
					    Looper.myLooper().quit();
					    return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
					    Toast.makeText(ContractDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
					    Looper.loop();//出现消息循环，让handler一直在工作	
					    Looper.myLooper().quit();
					    
					    return;
					}
					System.out.println(">>>>ContractDetailActivity==start22222222222222222222=====>>>>");
					// The request is the tag followed directly by contractId, with no separator;
					// the reply is one UTF string holding every header field.
					mc.dout.writeUTF("<#CONTRACT_DETAIL#>" + contractId);
                    System.out.println(">>>>ContractDetailActivity==getContractDetail==444444444=====>>>>");
					String contractDetailMsg = mc.din.readUTF();
                    // String.split treats split_str as a regular expression, so any regex
                    // metacharacter in it must be escaped.
                    str = contractDetailMsg.split(ConstantUtil.split_str);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Posted outside the try so any exception still advances the chain; str is then
				// null or short and case 0 skips the header fields.
				myHandler.sendEmptyMessage(0);
			}
		}.start();     
	}
	
	//lv的配量数组适配器  
	public class MyAdapter extends BaseAdapter{  
		private LayoutInflater mInflater = null;
		/**
		 * Private constructor: only the activity creates this adapter, inside myHandler once data
		 * has been assigned.
		 */
		private MyAdapter(Context context){  
			this.mInflater = LayoutInflater.from(context);  
		} 
		
		public int getCount() {  
			// Reads the field on each call, so a list replaced by a later load, or cleared to null
			// by a failed one, is seen at the next redraw.
			return data == null ? 0 : data.size();  
		}  
	  
	    public Object getItem(int position){  
	    	// Returns the position rather than the row map; callers look rows up in data
	    	// themselves.
	    	return position;  
	    }  
	  
	    public long getItemId(int position){  
	    	return position;  
	    }  
	       
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	ViewHolder holder=null;  
	        // A recycled view carries its ViewHolder as tag, so findViewById runs once per
	        // inflated row. This adapter sets only the four contract fields of the shared holder,
	        // and recycled views come from this same list, so those fields are present.
	        if (convertView == null) {   	    		
			    holder=new ViewHolder();     
	            convertView = mInflater.inflate(R.layout.addcontract_list, null);   
			    holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);
			    holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
			    holder.ContractAdjustSum = (TextView)convertView.findViewById(R.id.ContractAdjustSum);
			    holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);	            
	            convertView.setTag(holder);  
	        }  
	        else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }      
	        // data is non-null here because getCount returns zero when it is null, so no row is
	        // ever bound then.
	        holder.ContractId.setText((String)data.get(position).get("ContractId"));
	        holder.ContractCode.setText((String)data.get(position).get("ContractCode"));
	        holder.ContractAdjustSum.setText((String)data.get(position).get("ContractAdjustSum"));
	        holder.ContractName.setText((String)data.get(position).get("ContractName"));	        
	        		
			//隐藏ID列
	        holder.ContractId.setVisibility(View.GONE); 
	        return convertView;  
	    }  
	}
		
	//lv的配量数组适配器  
	public class MyAdapter01 extends BaseAdapter{  
		private LayoutInflater mInflater = null;
		/**
		 * Same scheme as MyAdapter, over data01 with the contractreturn_list layout and the four
		 * return fields.
		 */
		private MyAdapter01(Context context){  
			this.mInflater = LayoutInflater.from(context);  
		} 
		
		public int getCount() {  
			return data01 == null ? 0 : data01.size();  
		}  
	  
	    public Object getItem(int position){  
	    	return position;  
	    }  
	  
	    public long getItemId(int position){  
	    	return position;  
	    }  
	       
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	ViewHolder holder=null;  
	        if (convertView == null) {   	    		
			    holder=new ViewHolder();     
	            convertView = mInflater.inflate(R.layout.contractreturn_list, null);   
			    holder.FactId = (TextView)convertView.findViewById(R.id.FactId);
			    holder.FactDate = (TextView)convertView.findViewById(R.id.FactDate);
			    holder.FactSum = (TextView)convertView.findViewById(R.id.FactSum);
			    holder.ReturnCorp = (TextView)convertView.findViewById(R.id.ReturnCorp);	            
	            convertView.setTag(holder);  
	        }  
	        else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }      
	        holder.FactId.setText((String)data01.get(position).get("FactId"));
	        holder.FactDate.setText((String)data01.get(position).get("FactDate"));
	        holder.FactSum.setText((String)data01.get(position).get("FactSum"));
	        holder.ReturnCorp.setText((String)data01.get(position).get("ReturnCorp"));	        
	        		
			//隐藏ID列
	        holder.FactId.setVisibility(View.GONE); 
	        //将listview中的金额向右對齊
	        holder.FactSum.setGravity(Gravity.RIGHT); 
	        return convertView;  
	    }  
	}
	
	//lv的配量数组适配器  
	public class MyAdapter02 extends BaseAdapter{  
		private LayoutInflater mInflater = null;
		/**
		 * Same scheme over data02 with the contractinvoice_list layout and the four invoice
		 * fields.
		 */
		private MyAdapter02(Context context){  
			this.mInflater = LayoutInflater.from(context);  
		} 
		
		public int getCount() {  
			return data02 == null ? 0 : data02.size();  
		}  
	  
	    public Object getItem(int position){  
	    	return position;  
	    }  
	  
	    public long getItemId(int position){  
	    	return position;  
	    }  
	       
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	ViewHolder holder=null;  
	        if (convertView == null) {   	    		
			    holder=new ViewHolder();     
	            convertView = mInflater.inflate(R.layout.contractinvoice_list, null);   
			    holder.InvoiceId = (TextView)convertView.findViewById(R.id.InvoiceId);
			    holder.InvoiceDate = (TextView)convertView.findViewById(R.id.InvoiceDate);
			    holder.InvoiceSum = (TextView)convertView.findViewById(R.id.InvoiceSum);
			    holder.InvoiceName = (TextView)convertView.findViewById(R.id.InvoiceName);	            
	            convertView.setTag(holder);  
	        }  
	        else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }      
	        holder.InvoiceId.setText((String)data02.get(position).get("InvoiceId"));
	        holder.InvoiceDate.setText((String)data02.get(position).get("InvoiceDate"));
	        holder.InvoiceSum.setText((String)data02.get(position).get("InvoiceSum"));
	        holder.InvoiceName.setText((String)data02.get(position).get("InvoiceName"));	        
	        		
			//隐藏ID列
	        holder.InvoiceId.setVisibility(View.GONE); 
	        //将listview中的金额向右對齊
	        holder.InvoiceSum.setGravity(Gravity.RIGHT); 
	        return convertView;  
	    }  
	}

	//lv的配量数组适配器  
	public class MyAdapter03 extends BaseAdapter{  
		private LayoutInflater mInflater = null;
		/**
		 * Same scheme over data03 with the equipdemand_list layout and six holder fields.
		 */
		private MyAdapter03(Context context){  
			this.mInflater = LayoutInflater.from(context);  
		} 
		
		public int getCount() {  
			return data03 == null ? 0 : data03.size();  
		}  
	  
	    public Object getItem(int position){  
	    	return position;  
	    }  
	  
	    public long getItemId(int position){  
	    	return position;  
	    }  
	       
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	ViewHolder holder=null;  
	        if (convertView == null) {   	    		
			    holder=new ViewHolder();     
	            convertView = mInflater.inflate(R.layout.equipdemand_list, null);   
			    holder.DemandId = (TextView)convertView.findViewById(R.id.DemandId);
			    holder.GoodName = (TextView)convertView.findViewById(R.id.GoodName);
			    holder.IndentUnitPrice = (TextView)convertView.findViewById(R.id.IndentUnitPrice);
			    holder.IndentNum = (TextView)convertView.findViewById(R.id.IndentNum);
			    holder.IndentUnit = (TextView)convertView.findViewById(R.id.IndentUnit);
			    holder.IndentSum = (TextView)convertView.findViewById(R.id.IndentSum);
	            convertView.setTag(holder);  
	        }  
	        else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }      
	        holder.DemandId.setText((String)data03.get(position).get("DemandId"));
	        holder.GoodName.setText((String)data03.get(position).get("GoodName"));
	        holder.IndentUnitPrice.setText((String)data03.get(position).get("IndentUnitPrice"));
	        holder.IndentNum.setText((String)data03.get(position).get("IndentNum")); 
	        holder.IndentUnit.setText((String)data03.get(position).get("IndentUnit")); 
	        holder.IndentSum.setText((String)data03.get(position).get("IndentSum"));
	        		
			//隐藏ID列
	        holder.DemandId.setVisibility(View.GONE); 
	        //将listview中的单价和数量向右對齊
	        holder.IndentUnitPrice.setGravity(Gravity.RIGHT);
	        holder.IndentNum.setGravity(Gravity.RIGHT);
	        return convertView;  
	    }  
	}
		
	//lv的配量数组适配器  
	public class MyAdapter04 extends BaseAdapter{  
		private LayoutInflater mInflater = null;
		/**
		 * Binds data04 through the same six holder fields as MyAdapter03 but inflates
		 * materialdemand_list, so both layouts must use the same view ids for those fields.
		 */
		private MyAdapter04(Context context){  
			this.mInflater = LayoutInflater.from(context);  
		} 
		
		public int getCount() {  
			return data04 == null ? 0 : data04.size();  
		}  
	  
	    public Object getItem(int position){  
	    	return position;  
	    }  
	  
	    public long getItemId(int position){  
	    	return position;  
	    }  
	       
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	ViewHolder holder=null;  
	        if (convertView == null) {   	    		
			    holder=new ViewHolder();     
	            convertView = mInflater.inflate(R.layout.materialdemand_list, null);   
			    holder.DemandId = (TextView)convertView.findViewById(R.id.DemandId);
			    holder.GoodName = (TextView)convertView.findViewById(R.id.GoodName);
			    holder.IndentUnitPrice = (TextView)convertView.findViewById(R.id.IndentUnitPrice);
			    holder.IndentNum = (TextView)convertView.findViewById(R.id.IndentNum);
			    holder.IndentUnit = (TextView)convertView.findViewById(R.id.IndentUnit);
			    holder.IndentSum = (TextView)convertView.findViewById(R.id.IndentSum);
	            convertView.setTag(holder);  
	        }  
	        else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }      
	        holder.DemandId.setText((String)data04.get(position).get("DemandId"));
	        holder.GoodName.setText((String)data04.get(position).get("GoodName"));
	        holder.IndentUnitPrice.setText((String)data04.get(position).get("IndentUnitPrice"));
	        holder.IndentNum.setText((String)data04.get(position).get("IndentNum")); 
	        holder.IndentUnit.setText((String)data04.get(position).get("IndentUnit")); 
	        holder.IndentSum.setText((String)data04.get(position).get("IndentSum"));
	        		
			//隐藏ID列
	        holder.DemandId.setVisibility(View.GONE); 
	        //将listview中的单价和数量向右對齊
	        holder.IndentUnitPrice.setGravity(Gravity.RIGHT);
	        holder.IndentNum.setGravity(Gravity.RIGHT);
	        return convertView;  
	    }  
	}
		
	//lv的配量数组适配器  
	public class MyAdapter05 extends BaseAdapter{  
		private LayoutInflater mInflater = null;
		/**
		 * Same scheme over data05 with the workdemand_list layout and three fields.
		 */
		private MyAdapter05(Context context){  
			this.mInflater = LayoutInflater.from(context);  
		} 
		
		public int getCount() {  
			return data05 == null ? 0 : data05.size();  
		}  
	  
	    public Object getItem(int position){  
	    	return position;  
	    }  
	  
	    public long getItemId(int position){  
	    	return position;  
	    }  
	       
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	ViewHolder holder=null;  
	        if (convertView == null) {   	    		
			    holder=new ViewHolder();     
	            convertView = mInflater.inflate(R.layout.workdemand_list, null);   
	            holder.WorkId = (TextView)convertView.findViewById(R.id.WorkId);
			    holder.WorkCode = (TextView)convertView.findViewById(R.id.WorkCode);
			    holder.WorkName = (TextView)convertView.findViewById(R.id.WorkName);	            
	            convertView.setTag(holder);  
	        }  
	        else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }      
	        holder.WorkId.setText((String)data05.get(position).get("WorkId"));
	        holder.WorkCode.setText((String)data05.get(position).get("WorkCode"));
	        holder.WorkName.setText((String)data05.get(position).get("WorkName"));	        
	        		
			//隐藏ID列
	        holder.WorkId.setVisibility(View.GONE); 
	        return convertView;  
	    }  
	}
	   	
	//获取封装有合同信息
	public void getAddContractList(){
		new Thread() {  
			public void run() {
				try{		
					// Reuses the connection opened by getContractDetail; a new connector is made
					// only when that one has no socket. If mc is null, the dereference throws, the
					// catch clears data and the chain still continues.
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	
					}
					// Same request form as the header: the tag with contractId appended.
					mc.dout.writeUTF("<#ADDCONTRACT_LIST#>" + contractId);
                    System.out.println(">>>>ContractDetailActivity==getAddContractList==444444444=====>>>>");
                    
					// Reply format: an int row count, then that many UTF strings. For example, a
					// count of 3 means three readUTF calls. Each row must split into at least four
					// fields: id, code, adjusted sum, name. A shorter row is skipped and the
					// remaining rows are still read.
					int len = mc.din.readInt();
					System.out.println(">>>>ContractDetailActivity==getAddContractList==555555555555=====>>>>");
					// The list is replaced before the rows are read. If a read fails part way, the
					// catch drops the list and the adapter shows no rows.
					data = new ArrayList<Map<String, String>>();
					System.out.println(">>>>ContractDetailActivity==getAddContractList==66666666666666=====>>>>");
					String fInfo;
					String[] sa;   
					HashMap<String, String> map;
					for (int k = 0; k < len; k++) {						
						fInfo = mc.din.readUTF();
						sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractDetailActivity====getAddContractList=====>>>>" + sa[0]);
						if(sa.length < 4){
							continue;
						}
						map = new HashMap<String, String>();
						map.put("ContractId", sa[0]);
						map.put("ContractCode", sa[1]);
						map.put("ContractAdjustSum",  sa[2]);
						map.put("ContractName", sa[3]);						
						data.add(map);
					}
				}catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				// Posted after the catch, so message 1 follows on success and failure alike.
				myHandler.sendEmptyMessage(1);
			}
		}.start();     
	}
		
	//获取封装的信息明细
	public void getContractReturnList(){
		new Thread() {  
			public void run() {
				try{		
				    if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	
					}
					// Tag plus contractId, sent on the same connection the contract rows just
					// used.
					mc.dout.writeUTF("<#CONTRACTRETURN_LIST#>" + contractId);
                    System.out.println(">>>>ContractDetailActivity==getContractReturnList==444444444=====>>>>");
                    
					// Same count-then-rows reply as the contract list; rows with fewer than four
					// fields (id, date, sum, company) are skipped.
					int len = mc.din.readInt();
					System.out.println(">>>>ContractDetailActivity==getContractReturnList==555555555555=====>>>>");
					data01 = new ArrayList<Map<String, String>>();
					System.out.println(">>>>ContractDetailActivity==getContractReturnList==66666666666666=====>>>>");
					String fInfo;
					String[] sa;   
					HashMap<String, String> map;
					for (int k = 0; k < len; k++) {						
						fInfo = mc.din.readUTF();
						sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractDetailActivity====getContractReturnList=====>>>>" + sa[0]);
						if(sa.length < 4){
							continue;
						}
						map = new HashMap<String, String>();
						map.put("FactId", sa[0]);
						map.put("FactDate", sa[1]);
						map.put("FactSum",  sa[2]);
						map.put("ReturnCorp", sa[3]);						
						data01.add(map);
					}
				}catch (Exception e) {
					e.printStackTrace();
					data01 = null; // a list cut short by the failure is not shown
				}
				// Message 2 binds the return list and then starts the invoice request.
				myHandler.sendEmptyMessage(2);
			}
		}.start();     
	}
	
	//获取开票信息
	public void getContractInvoiceList(){
		new Thread() {  
			public void run() {
				try{		
				    if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	
					}
					mc.dout.writeUTF("<#CONTRACTINVOICE_LIST#>" + contractId);
                    System.out.println(">>>>ContractDetailActivity==getContractInvoiceList==444444444=====>>>>");
                    
					// Same count-then-rows reply format, stored in data02.
					int len = mc.din.readInt();
					System.out.println(">>>>ContractDetailActivity==getContractInvoiceList==555555555555=====>>>>");
					data02 = new ArrayList<Map<String, String>>();
					System.out.println(">>>>ContractDetailActivity==getContractInvoiceList==66666666666666=====>>>>");
					String fInfo;
					String[] sa;   
					HashMap<String, String> map;
					for (int k = 0; k < len; k++) {						
						fInfo = mc.din.readUTF();
						sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractDetailActivity====getContractInvoiceList=====>>>>" + sa[0]);
						// No field count is checked in this loop, so a row with fewer than four
						// fields throws, the catch clears data02 and the invoice list shows no
						// rows.
						map = new HashMap<String, String>();
						map.put("InvoiceId", sa[0]);
						map.put("InvoiceDate", sa[1]);
						map.put("InvoiceSum",  sa[2]);
						map.put("InvoiceName", sa[3]);						
						data02.add(map);
					}
				}catch (Exception e) {
					e.printStackTrace();
					data02 = null; // a list cut short by the failure is not shown
				}
				// Message 3 ends the chain and closes the loading dialog even when this request
				// failed.
				myHandler.sendEmptyMessage(3);
			}
		}.start();     
	}	
	
	//获取封装有需求信息
	public void getWorkDemandList(){
		new Thread() {  
			public void run() {
				try{		
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	
					}
					mc.dout.writeUTF("<#WORKDEMEND_LIST#>" + contractId);
                    System.out.println(">>>>ContractDetailActivity==getWorkDemandList==444444444=====>>>>");
                    
					// Rows need three fields: id, code and name. For example, a row that splits
					// into two parts is skipped and the next row is still read.
					int len = mc.din.readInt();
					System.out.println(">>>>ContractDetailActivity==getWorkDemandList==555555555555=====>>>>");
					data05 = new ArrayList<Map<String, String>>();
					System.out.println(">>>>ContractDetailActivity==getWorkDemandList==66666666666666=====>>>>");
					String fInfo;
					String[] sa;   
					HashMap<String, String> map;
					for (int k = 0; k < len; k++) {						
						fInfo = mc.din.readUTF();
						sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractDetailActivity====getWorkDemandList=====>>>>" + sa[0]);
						if(sa.length < 3){
							continue;
						}
						map = new HashMap<String, String>();
						map.put("WorkId", sa[0]);
						map.put("WorkCode", sa[1]);
						map.put("WorkName",  sa[2]);						
						data05.add(map);
					}
				}catch (Exception e) {
					e.printStackTrace();
					data05 = null; // a list cut short by the failure is not shown
				}
				// Message 6 makes the work section visible, binds data05 and then starts the
				// return list.
				myHandler.sendEmptyMessage(6);
			}
		}.start();     
	}
	
	//获取设备需求信息
	public void getEquipDemandList(){
		new Thread() {  
			public void run() {
				try{		
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	
					}
					mc.dout.writeUTF("<#EQUIPDEMEND_LIST#>" + contractId);
                    System.out.println(">>>>ContractDetailActivity==getEquipDemandList==444444444=====>>>>");
                    
					// Rows need six fields: id, goods name, unit price, quantity, unit and sum. A
					// row of five parts is skipped.
					int len = mc.din.readInt();
					System.out.println(">>>>ContractDetailActivity==getEquipDemandList==555555555555=====>>>>");
					data03 = new ArrayList<Map<String, String>>();
					System.out.println(">>>>ContractDetailActivity==getEquipDemandList==66666666666666=====>>>>");
					String fInfo;
					String[] sa;   
					HashMap<String, String> map;
					for (int k = 0; k < len; k++) {						
						fInfo = mc.din.readUTF();
						sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractDetailActivity====getEquipDemandList=====>>>>" + sa[0]);
						if(sa.length < 6){
							continue;
						}
						map = new HashMap<String, String>();
						map.put("DemandId", sa[0]);
						map.put("GoodName", sa[1]);
						map.put("IndentUnitPrice",  sa[2]);
						map.put("IndentNum", sa[3]);
						map.put("IndentUnit",  sa[4]);
						map.put("IndentSum", sa[5]);						
						data03.add(map);
					}
				}catch (Exception e) {
					e.printStackTrace();
					data03 = null; // a list cut short by the failure is not shown
				}
				// Message 4 makes the equipment section visible, binds data03 and then starts the
				// return list.
				myHandler.sendEmptyMessage(4);
			}
		}.start();     
	}
	
	//获取材料需求信息
	public void getMaterialDemandList(){
		new Thread() {  
			public void run() {
				try{		
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	
					}
					mc.dout.writeUTF("<#MATERIALDEMEND_LIST#>" + contractId);
                    System.out.println(">>>>ContractDetailActivity==getMaterialDemandList==444444444=====>>>>");
                    
					// Same reply and six-field rule as the equipment list, but stored in data04.
					int len = mc.din.readInt();
					System.out.println(">>>>ContractDetailActivity==getMaterialDemandList==555555555555=====>>>>");
					data04 = new ArrayList<Map<String, String>>();
					System.out.println(">>>>ContractDetailActivity==getMaterialDemandList==66666666666666=====>>>>");
					String fInfo;
					String[] sa;   
					HashMap<String, String> map;
					for (int k = 0; k < len; k++) {						
						fInfo = mc.din.readUTF();
						sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ContractDetailActivity====getMaterialDemandList=====>>>>" + sa[0]);
						if(sa.length < 6){
							continue;
						}
						map = new HashMap<String, String>();
						map.put("DemandId", sa[0]);
						map.put("GoodName", sa[1]);
						map.put("IndentUnitPrice",  sa[2]);
						map.put("IndentNum", sa[3]);
						map.put("IndentUnit",  sa[4]);
						map.put("IndentSum", sa[5]);						
						data04.add(map);
					}
				}catch (Exception e) {
					e.printStackTrace();
					data04 = null; // a list cut short by the failure is not shown
				}
				// Message 5 makes the material section visible, binds data04 and then starts the
				// return list.
				myHandler.sendEmptyMessage(5);
			}
		}.start();     
	}
	
	@Override
	protected void onDestroy() {
		// Quitting makes a thread blocked in Looper.loop after a failure toast return from loop
		// and finish.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			// Ends the connector shared by every loader, if one was created.
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contract_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no further action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * One holder type serves all six row layouts; each adapter fills and reads only the fields for
	 * its own layout, leaving the rest null.
	 */
	static class ViewHolder {  
		   public TextView ContractId;
		   public TextView ContractCode;
		   public TextView ContractAdjustSum;
		   public TextView ContractName;
		   
		   public TextView FactId;
		   public TextView FactDate;
		   public TextView FactSum;
		   public TextView ReturnCorp;
		   
		   public TextView InvoiceId;
		   public TextView InvoiceDate;
		   public TextView InvoiceSum;
		   public TextView InvoiceName;
		   
		   public TextView DemandId;
		   public TextView GoodName;
		   public TextView IndentUnitPrice;
		   public TextView IndentNum;
		   public TextView IndentUnit;
		   public TextView IndentSum;
		   
		   public TextView WorkId;
		   public TextView WorkCode;
		   public TextView WorkName;
	}
}
