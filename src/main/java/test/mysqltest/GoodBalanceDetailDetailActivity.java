/*
 * Shows one balance-detail record. A worker thread asks the server for the record by
 * balanceDetailId, and the main-thread handler fills five text fields from the reply. When goodId
 * begins with "SB", a second worker then fetches the linked parts into data for the list adapter.
 * The two loads run in sequence: the parts request starts only from the handler after the first
 * reply, and it reuses the connection mc opened by the first thread. The loading dialog opened in
 * onCreate is closed on a connection failure, after the record when no parts are fetched, or after
 * the parts list is shown.
 */
package test.mysqltest;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoodBalanceDetailDetailActivity extends ActionBarActivity {
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Connection shared by both loading threads and closed in onDestroy; it is set on worker
	 * threads.
	 */
	private MyConnector mc = null;
    private List<Map<String, String>> data = null;//全局变量，包含所有有关联部件的集合
	private ImageView imageView;
	private ListViewForScrollView listView_goodBalanceDetailPart;
	private String balanceDetailId = null;
	private String goodId = null;
	private String userId = null;
	/**
	 * Fields of the record reply, split on ConstantUtil.split_str; it stays null if the request
	 * throws, which leaves the five text fields empty.
	 */
	private String[] str = null;
	private EditText GoodNameText = null;
	private EditText SpecText = null;
	private EditText ModelText = null;
	private EditText UnitText = null;
	private EditText StoreNumText = null;
	private MyAdapter ba = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both extras are read before any request starts: balanceDetailId keys both server
		// requests, and goodId decides whether parts are fetched.
		balanceDetailId = intent.getStringExtra("balanceDetailId");
		goodId = intent.getStringExtra("goodId");
		System.out.println(">>>>GoodBalanceDetailDetailActivity====onCreate===goodId==>>>>"
				+ goodId);
		
		setContentView(R.layout.activity_good_balance_detail_detail);
		
		mDialog = LoadingDialog.createLoadingDialog(GoodBalanceDetailDetailActivity.this, "加载中...");	
		
		getSupportActionBar().hide();
		imageView = (ImageView) findViewById(R.id.back_3503);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		//得到用户输入控件
		GoodNameText = (EditText) findViewById(R.id.GoodNameText);
		SpecText = (EditText) findViewById(R.id.SpecText);
		ModelText = (EditText) findViewById(R.id.ModelText);
		UnitText = (EditText) findViewById(R.id.UnitText);
		StoreNumText = (EditText) findViewById(R.id.StoreNumText);

		listView_goodBalanceDetailPart = (ListViewForScrollView) findViewById(R.id.listView_goodBalanceDetailPart);
		listView_goodBalanceDetailPart.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {  
				@Override
            public void onItemClick(AdapterView<?> parent, View v, int position,  
                    long id)   
            {  
            }  
        });  

		// Starts the chain: the record request, whose handler message may in turn start the parts
		// request.
		getGoodBalanceDetailDetail();
	}
	
	//根据balanceDetailId来查找出具体内容
	public void getGoodBalanceDetailDetail() {
		new Thread() {
			public void run() {
				// A Looper is prepared so a Toast can be shown from this non-UI thread; after a
				// toast, Looper.loop() blocks this thread until its Looper is quit in onDestroy.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// The connection flags are global and are reset to 0 here so the next check
					// starts clear.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodBalanceDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG)
						.show();
					    Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodBalanceDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG)
								.show();
					    Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// One request per call: the tag followed by the id, answered by a single UTF
					// string holding all the record's fields.
					mc.dout.writeUTF("<#GOODBALANCEDETAIL_DETAIL#>" + balanceDetailId);
					
					String detailMsg = mc.din.readUTF();
					str = detailMsg.split(ConstantUtil.split_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try whether it succeeded or threw, but not after the two early
				// returns, which only show a toast.
				myHandler.sendEmptyMessage(0x00);
			}
		}.start();
	}
	
	//根据balanceDetailId来查找出相应的部件记录
	public void getGoodBalanceDetailPartList() {
		new Thread() {
			public void run() {
				try {
					// Reuses the first thread's connection when its socket exists, otherwise opens
					// a new one; this thread prepares no Looper and shows no toast.
					if (mc.socket == null) {
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					}
					mc.dout.writeUTF("<#GOODBALANCEDETAILPART_LIST#>" + balanceDetailId);
					// The reply is a count followed by that many UTF rows; a row that splits into
					// fewer than five fields throws here, and the catch discards the whole list.
					int size = mc.din.readInt();
					data = new ArrayList<Map<String, String>>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						
						System.out.println(">>>>GoodBalanceDetailDetailActivity====getGoodBalanceDetailPartList=====>>>>"
								+ sa[2]);
						
						map.put("BalanceDetailPartId", sa[0]);
						map.put("PartsId", sa[1]);
						map.put("PartsName", sa[2]);
						map.put("PartsUnit", sa[3]);
						map.put("PartsStoreNum", sa[4]);
						
						data.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				myHandler.sendEmptyMessage(0x01);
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
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x00:
				// A failed request or fewer than five fields leaves the text fields as they were.
				if (str != null && str.length >= 5) {
					GoodNameText.setText(str[0]);
					SpecText.setText(str[1]);
					ModelText.setText(str[2]);
					UnitText.setText(str[3]);
					StoreNumText.setText(str[4]);
				}
				
				//以"SB"开头的记录才有相关联部件
				if (goodId.substring(0, 2).equals("SB")) {
					getGoodBalanceDetailPartList();
				} else {
					LoadingDialog.closeDialog(mDialog);
				}
				
				break;
			case 0x01:
	            LinearLayout ll_3501 = (LinearLayout) findViewById(R.id.ll_3501);
	            ll_3501.setVisibility(View.VISIBLE);
	            // A new adapter is made for each load and reads the data field, so a null list
	            // from a failed load shows no rows although the section is made visible.
	            ba = new MyAdapter(GoodBalanceDetailDetailActivity.this); 
	            listView_goodBalanceDetailPart.setAdapter(ba);
	            LoadingDialog.closeDialog(mDialog);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//部件的适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null data, from a failed or unfinished load, gives an empty list.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a view and holder are inflated only when the list offers no view,
			// and a reused view carries its holder as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goodbalancedetailpart_list, null);
				
				holder.BalanceDetailPartId = (TextView) convertView.findViewById(R.id.BalanceDetailPartId);
				holder.PartsId = (TextView) convertView.findViewById(R.id.PartsId);
				holder.PartsName = (TextView) convertView.findViewById(R.id.PartsName);
				holder.PartsStoreNum = (TextView) convertView.findViewById(R.id.PartsStoreNum);
				holder.PartsUnit = (TextView) convertView.findViewById(R.id.PartsUnit);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.BalanceDetailPartId.setText((String) data.get(position).get("BalanceDetailPartId"));
			holder.PartsId.setText((String) data.get(position).get("PartsId"));
			holder.PartsName.setText((String) data.get(position).get("PartsName"));
			holder.PartsStoreNum.setText((String) data.get(position).get("PartsStoreNum"));
			holder.PartsUnit.setText((String) data.get(position).get("PartsUnit"));
			
			// The two id columns are filled but hidden, so a row shows only name, stock number and
			// unit.
			holder.BalanceDetailPartId.setVisibility(View.GONE);
			holder.PartsId.setVisibility(View.GONE);
			
			holder.PartsStoreNum.setGravity(Gravity.RIGHT);

			return convertView;
		}
	}

	static class ViewHolder {
		public TextView BalanceDetailPartId;
		public TextView PartsId;
		public TextView PartsName;
		public TextView PartsStoreNum;
		public TextView PartsUnit;
	}
	
}
