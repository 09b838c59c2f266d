/*
 * Shows the statistics of one purchase contract and the list of its supplementary contracts, both
 * fetched from a socket server. onCreate reads the contract id and year range from the intent,
 * wires the views and starts the detail request on a worker thread, which splits the reply into
 * str and signals myHandler with message 0. Handling 0 on the UI thread fills the ten text fields
 * and then starts the list request, whose rows land in data before message 1 binds the adapter and
 * closes the loading dialog. Both workers share the connector mc, and onDestroy quits worker
 * loopers and calls sayBye on it.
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

/**
 * 采购合同单个统计
 */
public class BuyContractSingleStatActivity extends ActionBarActivity {
	/**
	 * Built by the detail request and reused by the list request; closed with sayBye in onDestroy.
	 */
	private MyConnector mc = null;//socket
	private Dialog mDialog;//正在加载dialog
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Rows of the supplementary list, one map per row keyed by the names getView reads; written by
	 * the list worker, read by MyAdapter, and null when the list request failed.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null;
	private String contractId = null;
	private String beginYear2 = null;
	private String endYear2 = null;
	private MyAdapter ba = null;
	private ImageView imageView;//返回上一层按钮
	private ListViewForScrollView listView_buyAddContractStat;
	/**
	 * Fields of the detail reply after splitting; message 0 uses it only when it has at least ten
	 * entries.
	 */
	private String[] str = null;
	private EditText ContractCodeText = null;
	private EditText ContractNameText = null;
	private EditText FirstSideText = null;
	private EditText SecondSideText = null;
	private EditText ContractSumText = null;
	private EditText SubscribeDateText = null;
	private EditText BuyAddContractTotalNumText = null;
	private EditText BuyMainContractTotalSumText = null;
	private EditText BuyContractChangeTotalSumText = null;
	private EditText BuyContractAfterChangeTotalSumText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_contract_single_stat);
		// Closed either by a connection failure in the detail worker or when message 1 arrives.
		mDialog = LoadingDialog.createLoadingDialog(BuyContractSingleStatActivity.this, "加载中...");//正在加载dialog
		
		getSupportActionBar().hide();//隐藏ActionBar
		
		// 获取前一个activity传过来的值
		Intent intent = this.getIntent();
		// contractId and the two years make up the detail request; contractId alone makes up the
		// list request.
		userId = intent.getStringExtra("uno");
		contractId = intent.getStringExtra("contractId");
		beginYear2 = intent.getStringExtra("beginYear2");
		endYear2 = intent.getStringExtra("endYear2");
		
		// 返回上一层
		imageView = (ImageView) this.findViewById(R.id.back_510202);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BuyContractSingleStatActivity.this.finish();
				return;
			}
		});
		
		ContractCodeText = (EditText)this.findViewById(R.id.ContractCodeText);
		ContractNameText = (EditText)this.findViewById(R.id.ContractNameText);
		ContractSumText = (EditText)this.findViewById(R.id.ContractSumText);
		FirstSideText = (EditText)this.findViewById(R.id.FirstSideText);
		SecondSideText = (EditText)this.findViewById(R.id.SecondSideText);
		SubscribeDateText = (EditText)this.findViewById(R.id.SubscribeDateText);
		BuyAddContractTotalNumText = (EditText)this.findViewById(R.id.BuyAddContractTotalNumText);
		BuyMainContractTotalSumText = (EditText)this.findViewById(R.id.BuyMainContractTotalSumText);
		BuyContractChangeTotalSumText = (EditText)this.findViewById(R.id.BuyContractChangeTotalSumText);
		BuyContractAfterChangeTotalSumText = (EditText)this.findViewById(R.id.BuyContractAfterChangeTotalSumText);
		
		// 显示补充合同列表
		listView_buyAddContractStat=(ListViewForScrollView)findViewById(R.id.listView_buyAddContractStat); 
		listView_buyAddContractStat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
			} 
		});
		
		getBuyContractStatDetail();
	}
	
	/**
	 * 采购合同单个统计信息
	 * @函数名： getBuyContractStatDetail
	 */
	public void getBuyContractStatDetail() {
		new Thread(){
			public void run() {
				// The Looper is recorded so onDestroy can quit it if a failure path below leaves
				// this thread looping.
				Looper.prepare();//Toast
				loopers.add(Looper.myLooper());
        		try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
	        		// The two global flags are read right after the connector is built and reset
	        		// to 0 before reporting, so the next check, here or on another screen, starts
	        		// clean.
	        		if(ConstantUtil.IF_CONNECT_UNABLE == 1) {//不能连接服务器
	        			ConstantUtil.IF_CONNECT_UNABLE = 0;
	        			LoadingDialog.closeDialog(mDialog);
	        			// Looper.loop blocks this worker so the Toast can be shown from it, and
	        			// returns only when onDestroy quits the looper; no message is sent on this
	        			// path, so the fields stay empty and the list is never requested.
	        			Toast.makeText(BuyContractSingleStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();Looper.loop();Looper.myLooper().quit();
	        			return;
	        		}
	        		if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) {//连接超时
	        			ConstantUtil.IF_CONNECT_TIMEOUT = 0;
	        			LoadingDialog.closeDialog(mDialog);
	        			Toast.makeText(BuyContractSingleStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();Looper.loop();Looper.myLooper().quit();
	        			return;
	        		}
	        		
					// With contractId "12", beginYear2 "2015" and endYear2 "2016" the request is
					// "<#BUYCONTRACTSTAT_DETAIL#>12,2015,2016".
					mc.dout.writeUTF("<#BUYCONTRACTSTAT_DETAIL#>" + contractId + "," + beginYear2 + "," + endYear2);//采购合同单个统计信息
					// If the exchange throws, str keeps its earlier value (null on first use) and
					// message 0 is still sent.
					str = mc.din.readUTF().split(ConstantUtil.split_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		
        		// Reached after success or a caught exception, but not after either connection
        		// failure above, since those return early.
        		myHandler.sendEmptyMessage(0);//采购合同统计信息处理
			}
		}.start();
	}
	
	/**
	 * 采购补充合同统计列表
	 * @函数名： getBuyAddContractStatList
	 */
	public void getBuyAddContractStatList() {
		new Thread(){
			public void run() {
        		try {
        			// Reuses the detail request's connector and builds a new one only when its
        			// socket is null; no Looper is prepared because this worker shows no Toast.
        			if(mc.socket == null) {
        				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
        			}
        			mc.dout.writeUTF("<#NEWBUYADDCONTRACTSTAT_LIST#>" + contractId);//采购合同补充统计列表
    				// 获取补充合同总个数，以便循环解析数据
    				int size = mc.din.readInt();
    				// data is replaced rather than appended, so it holds only this reply.
    				data = new ArrayList<Map<String, String>>();
    				for (int i = 0; i < size; i++) {
    					String fInfo = mc.din.readUTF();// 取得补充合同信息
    					// Each row must split into at least six fields in the order id, code, kind
    					// id, change type, sum and signing date; fewer raise an exception that
    					// sets data to null.
    					String sa[] = fInfo.split(ConstantUtil.split_str);
    					Map<String, String> map = new HashMap<String, String>();
    					map.put("AddContractId", sa[0]);// 补充合同id
    					map.put("AddContractCode", sa[1]);// 补充合同编号
    					map.put("AddContractKindId", sa[2]);// 补充合同类型id
    					map.put("ChangeType", sa[3]);// 类型
    					map.put("ChangeSum", sa[4]);// 金额
    					map.put("SubscribeDate", sa[5]);// 签订日期
    					data.add(map);
    				}
        		} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
        		// Always sent, so the dialog closes even when the list failed; with data null the
        		// list shows no rows.
        		myHandler.sendEmptyMessage(1);//补充合同列表处理
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each recorded looper lets a worker blocked in Looper.loop after a failure Toast
		// finish its run.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			// mc stays null until a worker has built a connector.
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * 消息处理
	 * @类名：   myHandler extends Handler
	 * @父类：    Handler
	 */
	Handler myHandler = new Handler(){
		// Created during field initialisation on the main thread, so handleMessage runs on the UI
		// thread where the views may be changed.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://采购合同统计信息
				// A missing or short reply leaves all ten fields blank, but the list request still
				// follows.
				if(str != null && str.length >= 10){
					ContractCodeText.setText(str[0]);
					ContractNameText.setText(str[1]);
					ContractSumText.setText(str[2]);
					FirstSideText.setText(str[3]);
					SecondSideText.setText(str[4]);
					SubscribeDateText.setText(str[5]);
					BuyAddContractTotalNumText.setText(str[6]);
					BuyMainContractTotalSumText.setText(str[7]);
					BuyContractChangeTotalSumText.setText(str[8]);
					BuyContractAfterChangeTotalSumText.setText(str[9]);
				}
				// The list is requested only from here, so it always waits for the detail reply
				// and can reuse its connector.
				getBuyAddContractStatList();//采购统计合同列表
				break;
			case 1://采购统计合同列表
				// The adapter is built once and reads the data field directly, so it sees the
				// newest list without a copy.
				if(ba == null) {
					ba = new MyAdapter(BuyContractSingleStatActivity.this);
				}
				// setAdapter is called each time so the ListView asks getCount again after data
				// was replaced.
				listView_buyAddContractStat.setAdapter(ba);
				LoadingDialog.closeDialog(mDialog);//关闭正在加载提示
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * 自定义适配器
	 * MyAdapter extends BaseAdapter
	 */
	public class MyAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		
		private MyAdapter(Context context){
			//根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * A null data counts as zero rows, so getView is not called for a failed list.
		 */
		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter.在此适配器中所代表的数据集中的条目数
			return data == null ? 0 : data.size();
		}

		/**
		 * Returns the position itself rather than the row map.
		 */
		@Override
		public Object getItem(int position) {
			//Get the data item associated with the specified position in the data set.获取数据集中与指定索引对应的数据项
			return position;
		}

		@Override
		public long getItemId(int position) {
			//Get the row id associated with the specified position in the list.获取在列表中与指定索引对应的行id
			return position;
		}

		//Get a View that displays the data at the specified position in the data set.获取一个在数据集中指定索引的视图来显示数据
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			//如果缓存convertView为空，则需要创建View
			if(convertView == null) {
				// A new row looks up its views once and keeps them in its tag; a recycled row
				// takes them back from the tag.
				holder = new ViewHolder();
				//根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.buyaddcontractstat_list, null);
				holder.AddContractId = (TextView)convertView.findViewById(R.id.AddContractId);//补充合同id
				holder.AddContractKindId = (TextView)convertView.findViewById(R.id.AddContractKindId);//补充合同类型id
				holder.AddContractCode = (TextView)convertView.findViewById(R.id.AddContractCode);//补充合同编号
				holder.ChangeType = (TextView)convertView.findViewById(R.id.ChangeType);//类型
				holder.ChangeSum = (TextView)convertView.findViewById(R.id.ChangeSum);//金额
				holder.SubscribeDate = (TextView)convertView.findViewById(R.id.SubscribeDate);//时间
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Every view is set on each call because a recycled row still shows the values of the
			// row it last held.
			holder.AddContractId.setText((String)data.get(position).get("AddContractId"));//补充合同id
			holder.AddContractKindId.setText((String)data.get(position).get("AddContractKindId"));//补充合同类型id
			holder.AddContractCode.setText((String)data.get(position).get("AddContractCode"));//补充合同编号
			holder.ChangeType.setText((String)data.get(position).get("ChangeType"));//类型
			holder.ChangeSum.setText((String)data.get(position).get("ChangeSum"));//金额
			holder.SubscribeDate.setText((String)data.get(position).get("SubscribeDate"));//签订时间
			
			// The two id views are filled but hidden on every bind, keeping the ids in the row
			// without showing them.
			holder.AddContractId.setVisibility(View.GONE);
			holder.AddContractKindId.setVisibility(View.GONE);
			return convertView;
		}

	}
	/**
	 * Holds one row's looked-up views; being static, it keeps no reference to the activity.
	 */
	static class ViewHolder {//优化，使得ListView滑动起来更流畅
		public TextView AddContractId;//补充合同id
		public TextView AddContractKindId;//补充合同类型id
		public TextView AddContractCode;//补充合同编号
		public TextView ChangeType;//类型
		public TextView ChangeSum;//金额
		public TextView SubscribeDate;//时间
	}
}
