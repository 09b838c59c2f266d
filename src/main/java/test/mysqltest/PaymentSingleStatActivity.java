/*
 * Shows payment statistics for one contract. A worker thread sends the contract id and the two
 * year bounds from the launching intent to the server, reads one delimited detail reply and posts
 * message 0 to the main-thread handler. That handler fills ten read-only fields and starts a
 * second worker that reads the payment-return rows into the shared data list on the same connector
 * and posts message 1. Message 1 binds the adapter, which reads data directly, and closes the
 * loading dialog. The detail fetch must run first, because the list fetch reuses the connector it
 * opens.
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

public class PaymentSingleStatActivity extends ActionBarActivity {
	/**
	 * Opened by the detail fetch, reused by the list fetch and closed in onDestroy; it is assigned
	 * from worker threads.
	 */
	private MyConnector mc = null;
	/**
	 * Replaced as a whole by the list fetch and read by the adapter on the main thread; it is null
	 * after a failed fetch, which the adapter shows as no rows.
	 */
	private List<Map<String, String>> data = null;//查询出的有用数据 
	private String userId = null;
	private String contractId = null;
	private String beginYear2 = null;
	private String endYear2 = null;
	private MyAdapter ba = null;
	/**
	 * Parts of the detail reply, set by the detail worker before it posts message 0; null if that
	 * exchange threw.
	 */
	private String[] detailParts = null;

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
	
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private ListViewForScrollView listView_paymentReturnStat = null;
	private ImageView imageView = null;
	
	/**
	 * Created on the main thread as a field initializer, so messages sent from the workers are
	 * handled on the UI thread, where views may be touched.
	 */
	Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {
             case 0:
                  // Parts map by position: 0 code, 1 name, 2 sum, 3 first side, 4 second side, 5
                  // subscribe date, 6 payment count, 7 paid sum, 8 paid scale, 9 sum left. With
                  // fewer than ten parts, or none after a failed read, the fields keep their old
                  // text, but the list is still requested.
                  if(detailParts != null && detailParts.length >= 10){
                      ContractCodeText.setText(detailParts[0]);
                      ContractNameText.setText(detailParts[1]);
                      ContractSumText.setText(detailParts[2]);
                      FirstSideText.setText(detailParts[3]);
                      SecondSideText.setText(detailParts[4]);
                      SubscribeDateText.setText(detailParts[5]);
                      PaymentTotalNumText.setText(detailParts[6]);
                      PaymentTotalSumText.setText(detailParts[7]);
                      PaymentTotalScaleText.setText(detailParts[8]);
                      PaymentLeftTotalSumText.setText(detailParts[9]);
                  }
                  
                  // Chained here rather than started in onCreate, so the list request goes out
                  // only after the detail reply has been read on the shared connector.
                  getPaymentReturnStatList();
                  break;
             case 1:
                  // The adapter is built once and then reattached; since it reads data directly,
                  // setting it again makes the list show the newest rows.
                  if (ba == null) {
                	  ba = new MyAdapter(PaymentSingleStatActivity.this);
                  }
                  listView_paymentReturnStat.setAdapter(ba);
                  
                  LoadingDialog.closeDialog(mDialog);
                  break;
                  
             }
             super.handleMessage(msg);   
        }   

	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_single_stat);
		
		// Loading dialog, closed either by message 1 or by the detail worker when a connection
		// flag is set.
		mDialog = LoadingDialog.createLoadingDialog(PaymentSingleStatActivity.this, "加载中...");
		this.getSupportActionBar().hide();
		Intent intent = this.getIntent(); 
		this.userId = intent.getStringExtra("uno"); 
		// contractId and the two year bounds make up the body of both requests.
		this.contractId = intent.getStringExtra("contractId");
		this.beginYear2 = intent.getStringExtra("beginYear2");
		this.endYear2 = intent.getStringExtra("endYear2");

		imageView = (ImageView) findViewById(R.id.back_520102);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		this.ContractCodeText = (EditText) findViewById(R.id.ContractCodeText);
		this.ContractNameText = (EditText) findViewById(R.id.ContractNameText);
		this.ContractSumText = (EditText) findViewById(R.id.ContractSumText);
		this.FirstSideText = (EditText) findViewById(R.id.FirstSideText);
		this.SecondSideText = (EditText) findViewById(R.id.SecondSideText);
		this.SubscribeDateText = (EditText) findViewById(R.id.SubscribeDateText); 
		this.PaymentTotalNumText = (EditText) findViewById(R.id.PaymentTotalNumText);
		this.PaymentTotalSumText = (EditText) findViewById(R.id.PaymentTotalSumText);
		this.PaymentTotalScaleText = (EditText) findViewById(R.id.PaymentTotalScaleText);
		this.PaymentLeftTotalSumText = (EditText) findViewById(R.id.PaymentLeftTotalSumText);
		
		this.listView_paymentReturnStat = (ListViewForScrollView) this.findViewById(R.id.listView_paymentReturnStat);
		
		listView_paymentReturnStat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
			
		});
		
		// Starts the chain; the list fetch and the closing of the dialog both follow from the
		// message this fetch posts.
		getPaymentSingleStatDetail();
	}
	
	//为了好看我自定义了一个类继承BaseAdapter 
	public class MyAdapter extends BaseAdapter
	{ 
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context)
		{ 
			//根据context上下文加载布局 
			this.mInflater = LayoutInflater.from(context);
		} 
		/**
		 * Returns 0 while data is null, so the list is empty before the fetch ends or after it
		 * fails.
		 */
		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter. 
			return data == null ? 0 : data.size();
			//在这儿可以确定list中一共要显示几行 
		} 
		/**
		 * Returns the position, not the row map; row values are read from data by position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		} 
		@Override
		public long getItemId(int position) {
			return position;
		} 
		//表示的是每行的。convertview参数就是我们刚刚定义的布局指向的对象，直接取控件改变内容即可 
		public View getView(int position, View convertView, ViewGroup parent)
		{ 
			ViewHolder holder; 
			// Rows are recycled: a new row inflates the layout and caches its five views in a
			// ViewHolder tag, while a reused row takes them from the tag.
			if (convertView == null)
			{ 
				holder = new ViewHolder(); 
				//每一行要显示的效果就是paymentreturnstat_list布局中的样子。 
				convertView = mInflater.inflate(R.layout.paymentreturnstat_list, null); 
				
				holder.FactId = (TextView) convertView.findViewById(R.id.FactId);
				holder.FactSum = (TextView) convertView.findViewById(R.id.FactSum);
				holder.FactScale = (TextView) convertView.findViewById(R.id.FactScale);
				holder.ReturnExplain = (TextView) convertView.findViewById(R.id.ReturnExplain);
				holder.FactDate = (TextView) convertView.findViewById(R.id.FactDate);


				convertView.setTag(holder); //绑定ViewHolder对象 
			}
			else
			{ 
				holder = (ViewHolder) convertView.getTag(); //取出ViewHolder对象 
			} 
			//设置TextView显示的内容，即我们存放在动态数组中的数据 
			holder.FactId.setText((String) data.get(position).get("FactId")); 
			holder.FactSum.setText((String) data.get(position).get("FactSum"));
			holder.FactScale.setText((String) data.get(position).get("FactScale"));
			holder.ReturnExplain.setText((String) data.get(position).get("ReturnExplain"));
			holder.FactDate.setText((String) data.get(position).get("FactDate"));
			


			// The id column is filled but hidden, and the two amount columns are right-aligned;
			// these settings are applied on every bind, so recycled rows look the same.
			holder.FactId.setVisibility(View.GONE);
			holder.FactSum.setGravity(Gravity.RIGHT);
			holder.FactScale.setGravity(Gravity.RIGHT);
			
			return convertView;
		} 
	} 
	static class ViewHolder
	{ 
		public TextView FactId;
		public TextView FactSum;
		public TextView FactScale;
		public TextView ReturnExplain;
		public TextView FactDate;
	}
	
	public void getPaymentSingleStatDetail() {
		new Thread(){
			public void run(){
				// Prepares a Looper on this worker so Toast.makeText can be called from it; the
				// looper is recorded so onDestroy can quit it.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {  
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);

					// The ConstantUtil flags are checked right after the connector is built and
					// reset to 0 so a later request does not see the old failure. On either flag
					// the dialog closes, a toast shows and the thread blocks in Looper.loop until
					// its looper is quit; message 0 is never sent, so no list is requested.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PaymentSingleStatActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PaymentSingleStatActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// Body is the tag followed by the three values joined with commas; for
					// example, contract 7 with years 2015 and 2016 gives the tag then 7,2015,2016.
					// A missing extra is written as the text null.
					String formMsg = "<#PAYMENTSINGLESTAT_DETAIL#>" + contractId + "," + beginYear2 + "," + endYear2;
					mc.dout.writeUTF(formMsg);

					String contractDetailMsg = mc.din.readUTF();
					// split takes a regular expression, so split_str is read as a pattern.
					// The limit -1 keeps trailing empty fields, so ten fields give ten parts.
					detailParts = contractDetailMsg.split(ConstantUtil.split_str, -1);
				} catch (Exception e) {  
					e.printStackTrace();
				} 
		    	// Sent even when the exchange threw, so the list fetch and the closing of the
		    	// dialog still run, and the handler finds detailParts null or short.
		    	myHandler.sendEmptyMessage(0);
		    }
		}.start();
	}
	
	public void getPaymentReturnStatList() {
		new Thread(){
			public void run(){
				try {  
					// Reuses the connector from the detail fetch and opens a new one only when it
					// has no socket.
					if(mc.socket == null) {
				    	mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
				    }
					
					String formMsg = "<#PAYMENTRETURNSTAT_LIST#>" + contractId + "," + beginYear2 + "," + endYear2;
					mc.dout.writeUTF(formMsg);

					// The reply is a count followed by that many delimited rows; a count of zero
					// gives an empty list, not null.
					int num = mc.din.readInt();
					String fInfo;
					String[] sa;
					data = new ArrayList<Map<String, String>>();
					for (int i = 0; i < num; i++) {
						fInfo = mc.din.readUTF();
						// Each row needs at least five parts (id, sum, scale, explain, date).
						// Without a limit, split drops trailing empty parts, so a row with an
						// empty date has four parts and throws ArrayIndexOutOfBoundsException into
						// the catch.
						sa = fInfo.split(ConstantUtil.split_str);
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
		    	// Always sent, so the dialog closes whether or not the list was read.
		    	myHandler.sendEmptyMessage(1);
		    }
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each recorded looper lets a worker blocked after a failure toast leave
		// Looper.loop and end.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			// Ends the server session through the connector's own method, but only if a connector
			// was ever built.
			mc.sayBye();
		}
		super.onDestroy();
	}
}
