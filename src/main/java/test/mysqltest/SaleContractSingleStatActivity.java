/*
 * Loads and shows the statistics of one sales contract through three server requests made in a
 * fixed chain. Each request runs on its own worker thread over the shared connector mc and ends by
 * sending myHandler a message. Handler case 0 fills the detail fields and starts the add-contract
 * list, case 1 binds that list and starts the purchase-contract list, and case 2 binds it and
 * closes the loading dialog. The chain keeps one request on mc at a time. Worker threads write
 * str, data and data01; the main thread reads them only after the matching message arrives.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SaleContractSingleStatActivity extends ActionBarActivity {
    //返回按钮
    private ImageView imageView;
    
    private ListViewForScrollView listView_saleAddContractStat;
    private ListViewForScrollView listView_saleOfBuyContractStat;
    
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
    
    /**
     * Built by the detail request and reused by the two list requests while its socket is
     * non-null; onDestroy calls sayBye on it.
     */
    private MyConnector mc = null; //通信组件对象
    /**
     * Rows keyed as in getSaleAddContractStatList; null until that request finishes, and set back
     * to null when it fails.
     */
    private List<Map<String, String>> data = null; //存放加载的销售追加合同统计列表数据
    /**
     * Rows keyed as in getSaleOfBuyContractStatList, with the same null rules as data.
     */
    private List<Map<String, String>> data01 = null; //存放加载的采购合同统计列表数据
    private String userId = null; //用户ID
    private String contractId = null; 
    private String beginYear2 = null;
    private String endYear2 = null;
    private MyAdapter ba = null;
    private MyAdapter01 ba01 = null;
    /**
     * Parts of the detail reply in a fixed order: 0 to 5 basic contract data, 6 to 9 sales
     * statistics, 10 to 14 purchase totals and 15 to 26 overall totals, as handler case 0 reads
     * them.
     */
    private String str[] = null;
    
    private EditText ContractCodeText = null;
    private EditText ContractNameText = null;
    private EditText FirstSideText = null;
    private EditText SecondSideText = null;
    private EditText ContractSumText = null;
    private EditText SubscribeDateText = null;
    private EditText SaleAddContractTotalNumText = null;
    private EditText SaleMainContractTotalSumText = null;
    private EditText SaleContractChangeTotalSumText = null;
    private EditText SaleContractAfterChangeTotalSumText = null;
    private EditText TotalBuyContractNumText = null;
    private EditText TotalBuyContractSumText = null;
    private EditText TotalPayFactSumText = null;
    private EditText TotalLeftPayFactSumText = null;
    private EditText TotalPayInvoiceSumText = null;
    private EditText SingleSaleContractTotalSumText = null;
    private EditText SingleBuyContractTotalSumText = null;
    private EditText SingleContractIncreaseTotalSumText = null;
    private EditText SingleReturnTotalSumText = null;
    private EditText SinglePayTotalSumText = null;
    private EditText SingleReturnAndPayTotalSumText = null;
    private EditText SingleReturnInvoiceTotalSumText = null;
    private EditText SinglePayInvoiceTotalSumText = null;
    private EditText SingleReturnAndPayInvoiceTotalSumText = null;
    private EditText SingleLeftReturnTotalSumText = null;
    private EditText SingleLeftPayTotalSumText = null;
    private EditText SingleLeftReturnAndPayTotalSumText = null;
    
    
	//定义DP转PX方法
	public int dip2px(Context context, float dipValue){ 
	    // Rounds to the nearest pixel by adding 0.5 before the cast truncates: at density 2.0,
	    // 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
	    float scale = context.getResources().getDisplayMetrics().density; 
	    return (int)(dipValue * scale + 0.5f); 
	} 
		
	//定义PX转DP方法
	public int px2dip(Context context, float pxValue){ 
	    // Same rounding in the other direction: 1080 px at density 3.0 is 360.0, and adding 0.5
	    // still truncates to 360 dp.
	    float scale = context.getResources().getDisplayMetrics().density; 
	    return (int)(pxValue / scale + 0.5f); 
	}
    
    /**
     * Created with the activity, so its messages are handled on the main thread, where the views
     * may be touched; msg.what tells which request finished.
     */
    Handler myHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			  case 0:
				  // str is null when the detail request threw before splitting, and may hold fewer
				  // than 27 parts on a short reply; either way the fields keep their text but the
				  // chain still goes on.
				  if(str != null && str.length >= 27){
					  //设置单条合同的基本信息
					  ContractCodeText.setText(str[0]);
					  ContractNameText.setText(str[1]);
					  ContractSumText.setText(str[2]);
					  FirstSideText.setText(str[3]);
					  SecondSideText.setText(str[4]);
					  SubscribeDateText.setText(str[5]);
				  
					  //设置销售合同统计信息
					  SaleAddContractTotalNumText.setText(str[6]);
					  SaleMainContractTotalSumText.setText(str[7]);
					  SaleContractChangeTotalSumText.setText(str[8]);
					  SaleContractAfterChangeTotalSumText.setText(str[9]);
				  
					  //设置采购合同汇总信息
					  TotalBuyContractNumText.setText(str[10]);
					  TotalBuyContractSumText.setText(str[11]);
					  TotalPayFactSumText.setText(str[12]);
					  TotalLeftPayFactSumText.setText(str[13]);
					  TotalPayInvoiceSumText.setText(str[14]);
				  
					  //设置汇总信息
					  SingleSaleContractTotalSumText.setText(str[15]);
					  SingleBuyContractTotalSumText.setText(str[16]);
					  SingleContractIncreaseTotalSumText.setText(str[17]);
					  SingleReturnTotalSumText.setText(str[18]);
					  SinglePayTotalSumText.setText(str[19]);
					  SingleReturnAndPayTotalSumText.setText(str[20]);
					  SingleReturnInvoiceTotalSumText.setText(str[21]);
					  SinglePayInvoiceTotalSumText.setText(str[22]);
					  SingleReturnAndPayInvoiceTotalSumText.setText(str[23]);
					  SingleLeftReturnTotalSumText.setText(str[24]);
					  SingleLeftPayTotalSumText.setText(str[25]);
					  SingleLeftReturnAndPayTotalSumText.setText(str[26]);
				  }
				  
				  //获取新签销售追加合同统计列表
				  getSaleAddContractStatList();
			      break;
			  case 1:
				  //向ListView中绑定参数
				  if(ba==null){
					  ba = new MyAdapter(SaleContractSingleStatActivity.this);
				  }
				  listView_saleAddContractStat.setAdapter(ba);
				  //获取新签采购合同统计列表
				  getSaleOfBuyContractStatList();
			      break;
			  case 2:
				  //向ListView中绑定参数
				  if(ba01==null){
					  ba01 = new MyAdapter01(SaleContractSingleStatActivity.this);
				  }
				  listView_saleOfBuyContractStat.setAdapter(ba01);
				  // Closing the dialog here ends the normal chain; the connect-failure paths in
				  // getSaleContractStatDetail close it themselves.
				  LoadingDialog.closeDialog(mDialog);
			      break;
			  default:
			      break;
			}
			super.handleMessage(msg);
		}
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which find nothing
        // otherwise.
        setContentView(R.layout.activity_sale_contract_single_stat);
        
        //创建自定义加载进度框
  		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        //隐藏ActionBar
        getSupportActionBar().hide();
        
        //获取前一页面传递过来的参数
        Intent intent = getIntent();
        // Each extra is read as a string; a missing one stays null and is sent as the text "null"
        // when concatenated into a request.
        userId = intent.getStringExtra("uno"); //获取用户ID
        contractId = intent.getStringExtra("contractId"); //获取销售合同ID
        beginYear2 = intent.getStringExtra("beginYear2"); //获取新签年份开始年
        endYear2 = intent.getStringExtra("endYear2"); //获取新签年份结束年
        
      //返回按钮监听
        imageView = (ImageView) findViewById(R.id.back_510102) ;
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        //基本信息
        ContractCodeText = (EditText)findViewById(R.id.ContractCodeText);
        ContractNameText = (EditText)findViewById(R.id.ContractNameText);
        ContractSumText = (EditText)findViewById(R.id.ContractSumText);
        FirstSideText = (EditText)findViewById(R.id.FirstSideText);
        SecondSideText = (EditText)findViewById(R.id.SecondSideText);
        SubscribeDateText = (EditText)findViewById(R.id.SubscribeDateText);
        
        //销售合同统计信息
        SaleAddContractTotalNumText = (EditText)findViewById(R.id.SaleAddContractTotalNumText);
        SaleMainContractTotalSumText = (EditText)findViewById(R.id.SaleMainContractTotalSumText);
        SaleContractChangeTotalSumText = (EditText)findViewById(R.id.SaleContractChangeTotalSumText);
        SaleContractAfterChangeTotalSumText = (EditText)findViewById(R.id.SaleContractAfterChangeTotalSumText);
        
        //采购合同汇总信息
        TotalBuyContractNumText = (EditText)findViewById(R.id.TotalBuyContractNumText);
        TotalBuyContractSumText = (EditText)findViewById(R.id.TotalBuyContractSumText);
        TotalPayFactSumText = (EditText)findViewById(R.id.TotalPayFactSumText);
        TotalLeftPayFactSumText = (EditText)findViewById(R.id.TotalLeftPayFactSumText);
        TotalPayInvoiceSumText = (EditText)findViewById(R.id.TotalPayInvoiceSumText);
        
        //汇总信息
        SingleSaleContractTotalSumText = (EditText)findViewById(R.id.SingleSaleContractTotalSumText);
        SingleBuyContractTotalSumText = (EditText)findViewById(R.id.SingleBuyContractTotalSumText);
        SingleContractIncreaseTotalSumText = (EditText)findViewById(R.id.SingleContractIncreaseTotalSumText);
        SingleReturnTotalSumText = (EditText)findViewById(R.id.SingleReturnTotalSumText);
        SinglePayTotalSumText = (EditText)findViewById(R.id.SinglePayTotalSumText);
        SingleReturnAndPayTotalSumText = (EditText)findViewById(R.id.SingleReturnAndPayTotalSumText);
        SingleReturnInvoiceTotalSumText = (EditText)findViewById(R.id.SingleReturnInvoiceTotalSumText);
        SinglePayInvoiceTotalSumText = (EditText)findViewById(R.id.SinglePayInvoiceTotalSumText);
        SingleReturnAndPayInvoiceTotalSumText = (EditText)findViewById(R.id.SingleReturnAndPayInvoiceTotalSumText);
        SingleLeftReturnTotalSumText = (EditText)findViewById(R.id.SingleLeftReturnTotalSumText);
        SingleLeftPayTotalSumText = (EditText)findViewById(R.id.SingleLeftPayTotalSumText);
        SingleLeftReturnAndPayTotalSumText = (EditText)findViewById(R.id.SingleLeftReturnAndPayTotalSumText);
        
        //设置新签销售追加合同统计列表
        listView_saleAddContractStat = (ListViewForScrollView)findViewById(R.id.listView_saleAddContractStat);
        listView_saleAddContractStat.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
        });
        
        //设置新签采购合同统计列表
        listView_saleOfBuyContractStat = (ListViewForScrollView)findViewById(R.id.listView_saleOfBuyContractStat);
        listView_saleOfBuyContractStat.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
        });
        
        //获取单条销售合同统计信息详情
        getSaleContractStatDetail();
    }
    
    //获取单条销售合同统计信息详情
    public void getSaleContractStatDetail(){
    	// Runs the network call off the main thread; its result comes back only through str and
    	// message 0.
    	new Thread(){
    		@Override
			public void run(){
    			// A Looper is prepared so a Toast can be shown from this worker thread, and it is
    			// registered in loopers so onDestroy can quit it.
    			Looper.prepare();
    			loopers.add(Looper.myLooper());
    			try{ 
    				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT); 
    				//如果发生了网络不可达异常 则结束当前线程
					if(ConstantUtil.IF_CONNECT_UNABLE==1){ 
						ConstantUtil.IF_CONNECT_UNABLE=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(SaleContractSingleStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
						// loop keeps this thread's message queue running for the toast and returns
						// only once the looper is quit; this path returns without sending a
						// message, so the chain stops and the fields stay empty.
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					//如果发生了连接服务器超时异常 则结束当前线程
					if(ConstantUtil.IF_CONNECT_TIMEOUT==1){ 
						ConstantUtil.IF_CONNECT_TIMEOUT=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(SaleContractSingleStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					//发送获取单条销售合同统计信息详情请求，各参数间使用 “,” 隔开
    				mc.dout.writeUTF("<#SALECONTRACTSTAT_DETAIL#>"+contractId+","+beginYear2+","+endYear2); 
    				//读取带回的单条销售合同统计信息详情
    				String contractDetailMsg = mc.din.readUTF(); 
				    // String.split treats split_str as a regular expression; the limit -1 keeps
				    // trailing empty fields, so a reply whose last values are empty still has 27.
				    str = contractDetailMsg.split(ConstantUtil.split_str, -1);
				    
				} catch(Exception e){
					// A failure here is only printed; message 0 is still sent, and case 0 then
					// finds str as it was before, null at first.
					e.printStackTrace();
				}
    			//发送消息给创建该线程的线程，以便更新UI界面
	    		myHandler.sendEmptyMessage(0);
			}
		}.start();
    }
    
  //获取新签销售追加合同统计列表
    public void getSaleAddContractStatList(){
    	new Thread(){
    		@Override
			public void run(){
				try{  
					// Reuses the connector left by the detail request; a new one is built only
					// when its socket is null.
					if(mc.socket==null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);  
					}  
	    			mc.dout.writeUTF("<#NEWSALEADDCONTRACTSTAT_LIST#>"+contractId);  //发送获取新签销售追加合同统计列表数据请求
	    			// The reply is a count followed by that many UTF strings, one per row.
	    			int size = mc.din.readInt();  //读取带回的新签销售追加合同统计列表的长度
	    			data = new ArrayList<Map<String,String>>();  
	    			for(int i=0;i<size;i++){ 
	    				//读取带回的一条新签销售追加合同统计信息
	        			String fInfo = mc.din.readUTF();  //读取销售追加合同信息字符串 
					    // Without a limit, split drops trailing empty strings, so a row whose last
					    // values are empty yields fewer than six parts.
					    String[] sa = fInfo.split(ConstantUtil.split_str);	
					    // A short row is skipped, but its string has already been read, so the
					    // next readUTF still starts at the following row.
					    if(sa.length < 6){
					    	continue;
					    }
					    Map<String, String> map = new HashMap<String, String>();
					    map.put("AddContractId", sa[0]);
					    map.put("AddContractCode", sa[1]);
					    map.put("AddContractKindId", sa[2]);
					    map.put("ChangeType", sa[3]);
					    map.put("ChangeSum", sa[4]);
					    map.put("SubscribeDate", sa[5]);
					    data.add(map);
	    			}
			    }catch(Exception e){
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
			    }
			    //发送消息给创建该线程的线程，以便更新UI界面
	    		myHandler.sendEmptyMessage(1);
			}
    	}.start();
    }
    
    //获取新签采购合同统计列表
    public void getSaleOfBuyContractStatList(){
    	new Thread(){
    		@Override
			public void run(){
				try{  
					if(mc.socket==null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);  
					}  
	    			mc.dout.writeUTF("<#NEWSALEOFBUYCONTRACTSTAT_LIST#>"+contractId);  //发送获取新签采购合同统计列表数据请求
	    			int size = mc.din.readInt();  //读取带回的新签采购合同统计列表的长度
	    			data01 = new ArrayList<Map<String,String>>();  
	    			for(int i=0;i<size;i++){ 
	    				//读取带回的一条新签采购合同统计信息
	        			String fInfo = mc.din.readUTF();  //读取采购合同信息字符串 
					    // Each row needs at least eight parts; one with fewer throws at its index,
					    // and the catch below sets data01 to null, so the whole list shows empty.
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
					    data01.add(map);
	    			}
			    }catch(Exception e){
					e.printStackTrace();
					data01 = null; // a list cut short by the failure is not shown
			    }
			    //发送消息给创建该线程的线程，以便更新UI界面
	    		myHandler.sendEmptyMessage(2);
			}
    	}.start();
    }
    
    @Override
    protected void onDestroy() {
        for (Looper looper : loopers) {
            looper.quit();
        }
        // mc is null until some request has built a connector.
        if (mc != null) {
            mc.sayBye();
        }
        super.onDestroy();
    }
    
    /**
     * Binds the rows of data01 to saleofbuycontractstat_list. getCount counts a null data01 as
     * empty, so the adapter may be set after a failed request.
     */
    public class MyAdapter01 extends BaseAdapter{
		private LayoutInflater mInflater = null;
		
		private MyAdapter01(Context context){
			//根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			//How many item are in the data set represented by this Adapter.
			//在此适配器中所代表的数据集中的条目数
			return data01 == null ? 0 : data01.size();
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
			//取在列表中与指定索引对应的行id
			return position;
		}
		@Override
		//Get a View that displays the data at the specified position in the data set. 
		public View getView(int position, View convertView, ViewGroup parent) {
			//如果缓存convertView为空，则需要创建View
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
			// once per inflated row, not on every bind.
			if(convertView==null){
				holder = new ViewHolder();
				//根据自定义的layout布局来实例化View
				convertView = mInflater.inflate(R.layout.saleofbuycontractstat_list, null);
				//初始化布局中的每个控件
				holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);
				holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
				holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);
				holder.ContractSum = (TextView)convertView.findViewById(R.id.ContractSum);
				holder.FactReturnSum = (TextView)convertView.findViewById(R.id.FactReturnSum);
				holder.ReceivableSum = (TextView)convertView.findViewById(R.id.ReceivableSum);
				holder.InvoiceSum = (TextView)convertView.findViewById(R.id.InvoiceSum);
				//放入缓存，将控件的对象保存在一个holder中
				convertView.setTag(holder);
			}else{
				//取出holder
				holder = (ViewHolder)convertView.getTag();
			}
			//设置cell内控件的值
			holder.ContractId.setText((String)data01.get(position).get("ContractId"));
			holder.ContractKindId.setText((String)data01.get(position).get("ContractKindId"));
			holder.ContractCode.setText((String)data01.get(position).get("ContractCode"));
			holder.ContractName.setText((String)data01.get(position).get("ContractName")); 
			holder.ContractSum.setText((String)data01.get(position).get("ContractSum")); 
			holder.FactReturnSum.setText((String)data01.get(position).get("FactReturnSum")); 
			holder.ReceivableSum.setText((String)data01.get(position).get("ReceivableSum")); 
			holder.InvoiceSum.setText((String)data01.get(position).get("InvoiceSum")); 
			//设置控件是否可见
			holder.ContractId.setVisibility(View.GONE);
			holder.ContractKindId.setVisibility(View.GONE);
			holder.ContractName.setVisibility(View.GONE);
			holder.ContractSum.setGravity(Gravity.RIGHT);
			holder.FactReturnSum.setGravity(Gravity.RIGHT);
			holder.ReceivableSum.setGravity(Gravity.RIGHT);
			
			//动态设置已开票金额数字靠右
			//动态获取手机屏幕的宽（px）和高（px）
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int x01  = wm.getDefaultDisplay().getWidth(); 
			int y01 = wm.getDefaultDisplay().getHeight();
			// The invoice column gets the screen width less 272 dp: a 1080 px screen at density
			// 3.0 is 360 dp, leaving 88 dp, which dip2px turns into 264 px (88 × 3.0 + 0.5,
			// truncated).
			int dp01 = px2dip(SaleContractSingleStatActivity.this, x01) - 272;
			int px01 = dip2px(SaleContractSingleStatActivity.this, dp01); 
			holder.InvoiceSum.setWidth(px01);
			holder.InvoiceSum.setGravity(Gravity.RIGHT);
			
			return convertView;
		}
	}
    
  //自定义一个适配器类
	public class MyAdapter extends BaseAdapter{
		/**
		 * Binds the rows of data to saleaddcontractstat_list. getCount counts a null data as
		 * empty, so the adapter may be set after a failed request.
		 */
		private LayoutInflater mInflater = null;
		
		private MyAdapter(Context context){
			//根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			//How many item are in the data set represented by this Adapter.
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
			//取在列表中与指定索引对应的行id
			return position;
		}
		@Override
		//Get a View that displays the data at the specified position in the data set. 
		public View getView(int position, View convertView, ViewGroup parent) {
			//如果缓存convertView为空，则需要创建View
			ViewHolder holder;
			// Same holder reuse as in MyAdapter01, here over the six add-contract views.
			if(convertView==null){
				holder = new ViewHolder();
				//根据自定义的layout布局来实例化View
				convertView = mInflater.inflate(R.layout.saleaddcontractstat_list, null);
				//初始化布局中的每个控件
				holder.AddContractId = (TextView)convertView.findViewById(R.id.AddContractId);
				holder.AddContractKindId = (TextView)convertView.findViewById(R.id.AddContractKindId);
				holder.AddContractCode = (TextView)convertView.findViewById(R.id.AddContractCode);
				holder.ChangeType = (TextView)convertView.findViewById(R.id.ChangeType);
				holder.ChangeSum = (TextView)convertView.findViewById(R.id.ChangeSum);
				holder.SubscribeDate = (TextView)convertView.findViewById(R.id.SubscribeDate);
				//放入缓存，将控件的对象保存在一个holder中
				convertView.setTag(holder);
			}else{
				//取出holder
				holder = (ViewHolder)convertView.getTag();
			}
			//设置cell内控件的值
			holder.AddContractId.setText((String)data.get(position).get("AddContractId"));
			holder.AddContractKindId.setText((String)data.get(position).get("AddContractKindId"));
			holder.AddContractCode.setText((String)data.get(position).get("AddContractCode"));
			holder.ChangeType.setText((String)data.get(position).get("ChangeType")); 
			holder.ChangeSum.setText((String)data.get(position).get("ChangeSum")); 
			holder.SubscribeDate.setText((String)data.get(position).get("SubscribeDate")); 
			//设置控件是否可见
			holder.AddContractId.setVisibility(View.GONE);
			holder.AddContractKindId.setVisibility(View.GONE);
			return convertView;
		}
	}
	
	//定义一个ViewHolder类，用来存放每个可见cell中的控件
	static class ViewHolder{
		/**
		 * These six are set only by MyAdapter; in its rows the holder's other fields stay null.
		 */
		public TextView AddContractId;
		public TextView AddContractKindId;
		public TextView AddContractCode;
		public TextView ChangeType;
		public TextView ChangeSum;
		public TextView SubscribeDate;
		
		/**
		 * Set only by MyAdapter01 for purchase-contract rows.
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
