/*
 * Shows one contract's payment statistics and its list of payment records, both fetched from a
 * server over a socket. onCreate reads the contract id, year range and receive date from the
 * Intent, binds the views, and starts a worker thread that requests the detail. Its reply goes
 * into str, and message 0 fills ten fields and then starts a second thread that requests the
 * record list. That thread builds data, and message 1 sets the adapter and closes the loading
 * dialog. The worker threads write the shared mc, str and data, which the main thread reads only
 * after the handler message that follows each write.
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

public class GatheringSingleStatActivity extends ActionBarActivity {
	
  	private ImageView imageView;					//返回上一界面
  	private ListViewForScrollView listView_gatheringReturnStat;
	
	/**
	 * Created by the detail thread and reused by the list thread when its socket is not null;
	 * onDestroy ends it if it exists.
	 */
	private MyConnector mc = null;					//网络连接对象
	/**
	 * One map per record with the keys FactId, FactSum, FactScale, ReturnExplain and FactDate;
	 * null until the list thread finishes, and also null after it fails.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null;					//记录员工号
	private String contractId = null;
	private String beginYear2 = null;
	private String endYear2 = null;
	private MyAdapter ba = null;					//定义列表适配器用于显示
	private String receiveDate = "";
	/**
	 * Detail reply split into fields, of which indexes 0 to 9 are shown; stays null if the detail
	 * request throws before the split.
	 */
	private String str[] = null;
	private EditText ContractCodeText = null;
	private EditText ContractNameText = null;
	private EditText FirstSideText = null;
	private EditText SecondSideText = null;
	private EditText ContractSumText = null;
	private EditText SubscribeDateText = null;
	private EditText PaymentTotalNumText = null;
	private EditText PaymentTotalSumText = null;
	private EditText PaymentTotalScaleText = null;
	private EditText PaymentLeftTotalSumText = null;
	//定义进程等待条
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	// 消息处理
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //详情内容
				// Fewer than ten fields, or a failed fetch, leaves the fields blank, but the
				// record list is still requested below.
				if(str != null && str.length >= 10){
					ContractCodeText.setText(str[0]);
					ContractNameText.setText(str[1]);
					ContractSumText.setText(str[2]);
					FirstSideText.setText(str[3]);
					SecondSideText.setText(str[4]);
					SubscribeDateText.setText(str[5]);
					PaymentTotalNumText.setText(str[6]);
					PaymentTotalSumText.setText(str[7]);
					PaymentTotalScaleText.setText(str[8]);
					PaymentLeftTotalSumText.setText(str[9]);
				}
				//加载子类
				getGatheringReturnStatList();
				break;
			case 1: //回款统计子类列表
				// 初始化列表适配器
				if (ba == null) {
					// Built once; later messages reuse the same adapter.
					ba = new MyAdapter(GatheringSingleStatActivity.this);
				}
				// Setting the adapter again makes the list read the current data, including a null
				// or empty one.
				listView_gatheringReturnStat.setAdapter(ba); // 设置适配器
				// 清除对话框
				LoadingDialog.closeDialog(mDialog);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gathering_single_stat);
		// 初始化进程等待条
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        
        //实例ActionBar 并隐藏  
        ActionBar myActionBar = this.getSupportActionBar();  
        myActionBar.hide();  
		
        //获取Intent中的数据
		Intent intent = getIntent();
		userId = intent.getStringExtra("uno");
		contractId = intent.getStringExtra("contractId");
		beginYear2 = intent.getStringExtra("beginYear2");
		endYear2 = intent.getStringExtra("endYear2");
		// Because of this default, the request always carries four values; a missing extra sends
		// "0" as the last one, e.g. "...,2014,2015,0".
		receiveDate = intent.getStringExtra("receiveDate")==null?"0":intent.getStringExtra("receiveDate"); //添加0标志位，避免接收数据时程序崩溃
		
		// Debug output to standard out only.
		System.out.println(">>>>GatheringSingleStatActivity>>>>>>receiveDate>>>>>>>>>>"+receiveDate);
		System.out.println(">>>>GatheringSingleStatActivity>>>>>>receiveDate.length()>>>>>>>>>>"+receiveDate.length());
		System.out.println(">>>>GatheringSingleStatActivity>>>>>>contractId>>>>>>>>>>"+contractId);
		System.out.println(">>>>GatheringSingleStatActivity>>>>>>beginYear2>>>>>>>>>>"+beginYear2);
		System.out.println(">>>>GatheringSingleStatActivity>>>>>>endYear2>>>>>>>>>>"+endYear2);
		
		//返回回款统计父层界面
		imageView = (ImageView) findViewById(R.id.back_520202);
    	imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//返回回款统计父层
				finish();
			}
		});
    	
    	//定义相关控件
    	ContractCodeText = (EditText)findViewById(R.id.ContractCodeText);
    	ContractNameText = (EditText)findViewById(R.id.ContractNameText);
    	ContractSumText = (EditText)findViewById(R.id.ContractSumText);
    	FirstSideText = (EditText)findViewById(R.id.FirstSideText);
    	SecondSideText = (EditText)findViewById(R.id.SecondSideText);
    	SubscribeDateText = (EditText)findViewById(R.id.SubscribeDateText);
    	PaymentTotalNumText = (EditText)findViewById(R.id.PaymentTotalNumText);
    	PaymentTotalSumText = (EditText)findViewById(R.id.PaymentTotalSumText);
    	PaymentTotalScaleText = (EditText)findViewById(R.id.PaymentTotalScaleText);
    	PaymentLeftTotalSumText = (EditText)findViewById(R.id.PaymentLeftTotalSumText);
    	// Filled by the adapter when message 1 arrives.
    	listView_gatheringReturnStat = (ListViewForScrollView)findViewById(R.id.listView_gatheringReturnStat);
    	//列表监听事件
    	listView_gatheringReturnStat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Taps on records are ignored.
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			}
    	});
    	
    	//加载详情
		getGatheringSingleStatDetail();
	}
	
	//详情
	public void getGatheringSingleStatDetail(){
		//获取回款统计详情
		new Thread()
		{
		// A Toast on a non-main thread needs a prepared Looper; it is registered so onDestroy can
		// quit it.
		public void run()
		{
			// 子线程中显示Toast需要Looper
			Looper.prepare();
			loopers.add(Looper.myLooper());
			try {
				//连接服务器
				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
				//连接失败，超时失败，提示并退出
				if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
					// 恢复标志位
					ConstantUtil.IF_CONNECT_UNABLE = 0;
					// 连接失败，关闭对话框
					LoadingDialog.closeDialog(mDialog);
					//提示错误
					Toast.makeText(GatheringSingleStatActivity.this,
							ConstantUtil.CONNECT_UNABLE_STR,
							Toast.LENGTH_LONG).show();
					// Blocks this thread until onDestroy quits the looper. Message 0 is never sent
					// on this path, so the dialog is closed above and no list is loaded.
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}
				// Same handling as a failed connection, but with the timeout text; each flag is
				// cleared so the next request starts clean.
				if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
					// 恢复标志位
					ConstantUtil.IF_CONNECT_TIMEOUT = 0;
					// 连接超时，关闭对话框
					LoadingDialog.closeDialog(mDialog);
					//提示错误
					Toast.makeText(GatheringSingleStatActivity.this,
							ConstantUtil.CONNECT_TIMEOUT_STR,
							Toast.LENGTH_LONG).show();
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}
				
				//上传相关的信息，包括合同号、时间
				mc.dout.writeUTF("<#GATHERINGSINGLESTAT_DETAIL#>"+contractId+","+beginYear2+","+endYear2+","+receiveDate);
				//服务器返回的统计信息
				String contractDetailMsg = mc.din.readUTF();
				//读取合同信息的具体数据
				str = contractDetailMsg.split(ConstantUtil.split_str, -1); // -1 keeps trailing empty fields

			} catch (Exception e) {
				// After an exception, str keeps its earlier value and message 0 is still sent
				// below.
				e.printStackTrace();
			}
			
			//获取详情完毕，发送信息给主线程显示
	      	myHandler.sendEmptyMessage(0);
		}
		}.start();    			
	}
	
	
	//回款统计子列表
	public void getGatheringReturnStatList(){
		//获取回款统计子列表
		new Thread()
		{
		public void run()
		{
			int num = 0; //定义回款统计条数
			try {
				// Reconnects only when the earlier connection has no socket; if mc itself is null,
				// the exception is caught below and the list shows empty.
				if (mc.socket == null) {
					// 服务器连接
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
				}
				
				//上传相关的信息，包括合同号、时间
				mc.dout.writeUTF("<#GATHERINGRETURNSTAT_LIST#>"+contractId+","+beginYear2+","+endYear2+","+receiveDate);
				
				//读取服务器返回的条数
				num = mc.din.readInt();
				
				// 新建列表数据结构
				data = new ArrayList<Map<String, String>>();
				
				//读具体的每一个包含的信息
    			for(int i = 0; i < num; i++)
    			{
    				String fInfo = mc.din.readUTF();
    				//分割每条回款的具体信息
    				String []sa = fInfo.split(ConstantUtil.split_str);
    				//使用map数据结构添加信息
    				Map<String, String> map = new HashMap<String, String>();
    				map.put("FactId", sa[0]);
    				map.put("FactSum", sa[1]);
    				map.put("FactScale", sa[2]);
    				map.put("ReturnExplain", sa[3]);
    				map.put("FactDate", sa[4]);
    				data.add(map);
    			}
			} catch (Exception e) {
				e.printStackTrace();
				data = null; // a list cut short by the failure is not shown
			}
			
			//获取完毕，发送信息给主线程显示
	      	myHandler.sendEmptyMessage(1);
		}
		}.start();    			
	}

	@Override
	protected void onDestroy() {
		// Ends the loops left running by either failure branch of the detail thread, so those
		// threads can return.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// mc is still null if the activity is destroyed before the detail thread creates the
		// connection.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}

	//内部类，显示回款统计列表数据
	static class ViewHolder {
		public TextView FactId;
		public TextView FactSum;
		public TextView FactScale;
		public TextView ReturnExplain;
		public TextView FactDate;
	}

	// 列表适配器内部类
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		/**
		 * Private, so the handler creates the only instance.
		 */
		private MyAdapter(Context context) {

			// 由listView的上下文context创建一个新的布局管理器
			mInflater = LayoutInflater.from(context);
		}

		// 获取数据项的个数
		public int getCount() {
			// Counts a missing data list, left by a failed list thread, as empty.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; rows are read directly from data in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取每个数据项的view
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated only when none is recycled. The holder is stored as the tag, so
			// each view looks up its children only once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.gatheringreturnstat_list, null);
				holder.FactId = (TextView) convertView.findViewById(R.id.FactId); // 编号
				holder.FactSum = (TextView) convertView.findViewById(R.id.FactSum); // 回款金额
				holder.FactScale = (TextView) convertView.findViewById(R.id.FactScale); // 回款比例
				holder.ReturnExplain = (TextView) convertView.findViewById(R.id.ReturnExplain); // 回款说明
				holder.FactDate = (TextView) convertView.findViewById(R.id.FactDate); // 回款日期
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//设置相关数据
			holder.FactId.setText((String) data.get(position).get(
					"FactId"));
			holder.FactSum.setText((String) data.get(position).get(
					"FactSum"));
			holder.FactScale.setText((String) data.get(position).get(
					"FactScale"));
			holder.ReturnExplain.setText((String) data.get(position).get(
					"ReturnExplain"));
			holder.FactDate.setText((String) data.get(position).get(
					"FactDate"));
			
			// 编号隐藏
			holder.FactId.setVisibility(View.GONE);
			//回款金额数字显示靠右
			holder.FactSum.setGravity(Gravity.RIGHT);
			// Visibility and gravity are applied on every bind, so recycled views keep the same
			// layout: the id is hidden and amounts are right-aligned.
			holder.FactScale.setGravity(Gravity.RIGHT);
			return convertView;
		}
	}
}
