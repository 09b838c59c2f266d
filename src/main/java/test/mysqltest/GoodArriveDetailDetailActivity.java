/*
 * Shows one arrived-goods detail record fetched from a server over a socket connection. onCreate
 * reads goodDetailId and goodId from the launching Intent and starts a worker thread that sends a
 * tagged request and splits the reply into seven header fields. Each worker ends by posting a
 * numbered message to myHandler, which updates the views on the main thread. Message 0 fills the
 * fields and, for a goodId starting with "SB", chains a second request for the part list, which
 * message 1 binds to its list. The connector mc is shared by the workers and reused while its
 * socket is set.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoodArriveDetailDetailActivity extends ActionBarActivity {
	
	private ImageView imageView;
	private ListViewForScrollView listView_goodArriveDetailPart;
	private ListViewForScrollView listView_goodArriveDetailCheckAccept;
	private ListViewForScrollView listView_goodArriveDetailCheckOut;
	
	/**
	 * Created by getGoodArriveDetailDetail and reused by the list loaders, which read mc.socket
	 * first, so it must be set before any of them runs.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the part list, one map per server record keyed by column name; set to null on a
	 * failed read so MyAdapter shows no rows.
	 */
	private List<Map<String, String>> data = null;
	/**
	 * Rows for the two data lists, each map keyed GoodArriveDataId, DataName and DataNum.
	 */
	private List<Map<String, String>> data01 = null;
	private List<Map<String, String>> data02 = null;
	
	private String goodDetailId = null;
	private String goodId = null;
	private String userId = null;
	/**
	 * The detail reply split on ConstantUtil.split_str; indices 0 to 6 feed the seven EditTexts in
	 * the order they are found in onCreate.
	 */
	private String[] str = null;
	private EditText GoodNameText = null;
	private EditText SpecText = null;
	private EditText ModelText = null;
	private EditText UnitPriceText = null;
	private EditText UnitText = null;
	private EditText ContractNumText = null;
	private EditText ArriveNumText = null;
	private MyAdapter ba = null;//外协
	private MyAdapter01 ba01 = null;//检验
	private MyAdapter02 ba02 = null;//出库
	
	private Dialog mDialog = null;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// goodDetailId is appended to every request command; goodId only decides in message 0
		// whether the part list is loaded.
		goodDetailId = intent.getStringExtra("goodDetailId");
		goodId = intent.getStringExtra("goodId");
		System.out.println(">>>>GoodArriveDetailDetailActivity====onCreate===goodId==>>>>"+goodId);
		setContentView(R.layout.activity_good_arrive_detail_detail);
		
		// Closed either by a failure branch in the worker or by the handler once the last step of
		// the load chain is done.
		mDialog = LoadingDialog.createLoadingDialog(GoodArriveDetailDetailActivity.this, "加载中...");
		
		getSupportActionBar().hide();
		
		imageView = (ImageView) this.findViewById(R.id.back_3103);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GoodArriveDetailDetailActivity.this.finish();
				
			}
		});
		
		GoodNameText = (EditText) findViewById(R.id.GoodNameText);
		SpecText = (EditText) findViewById(R.id.SpecText);
		ModelText = (EditText) findViewById(R.id.ModelText);
		UnitPriceText = (EditText) findViewById(R.id.UnitPriceText);
		UnitText = (EditText) findViewById(R.id.UnitText);
		ContractNumText = (EditText) findViewById(R.id.ContractNumText);
		ArriveNumText = (EditText) findViewById(R.id.ArriveNumText);
		
		listView_goodArriveDetailPart = (ListViewForScrollView) findViewById(R.id.listView_goodArriveDetailPart);
		// Row clicks are accepted but trigger no action.
		listView_goodArriveDetailPart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				

			}
		});
		
		// Starts the load chain; everything after this happens on worker threads and in myHandler.
		getGoodArriveDetailDetail();
		
	}
	
	//自定义处理函数——>处理从服务器返回的消息
		Handler myHandler = new Handler() {
			// Runs on the main thread because the Handler is created in a field initializer of the
			// activity and so binds to the main Looper; workers pass results only through the
			// shared fields and the message code.
			public void handleMessage(Message msg) {
				System.out.println(">>>>GoodArriveDetailDetailActivity====msg.what=====>>>>"+msg.what);
				
				switch (msg.what) {
				case 0:
					
					// A reply with fewer than seven parts, or a failed request that left str null,
					// leaves the fields unchanged; for example, a reply split into five parts
					// skips all seven setText calls.
					if(str != null && str.length >= 7){
						GoodNameText.setText(str[0]);
						SpecText.setText(str[1]);
						ModelText.setText(str[2]);
						UnitPriceText.setText(str[3]);
						UnitText.setText(str[4]);
						ContractNumText.setText(str[5]);
						ArriveNumText.setText(str[6]);
					}
					System.out.println(">>>>GoodArriveDetailDetailActivity====goodId=====>>>>"+goodId);
					System.out.println(">>>>GoodArriveDetailDetailActivity====goodId.substring(0,2)=====>>>>"+goodId.substring(0,2));
					// With goodId "SB01" the prefix is "SB", so the part list is requested and the
					// dialog stays up until message 1; with "AB01" the dialog is closed here.
					if (goodId.substring(0,2).equals("SB")) {
						System.out.println(">>>>GoodArriveDetailDetailActivity====SB=====>>>>");
						getGoodArriveDetailPartList();//加载外协
					}else{
						LoadingDialog.closeDialog(mDialog);
					}
										
					break;
				case 1://读取外协
					
					// The part section is made visible once the loader reports back, even after a
					// failure, in which case data is null and the list is empty.
					LinearLayout ll_3301 = (LinearLayout) findViewById(R.id.ll_3301);
					ll_3301.setVisibility(View.VISIBLE);
					
					ba = new MyAdapter(GoodArriveDetailDetailActivity.this);
					listView_goodArriveDetailPart.setAdapter(ba);
					
					LoadingDialog.closeDialog(mDialog);
					
					break;
				case 2:
					
					// Messages 2 and 3 bind the lists filled by getGoodArriveCheckAcceptList and
					// getGoodArriveCheckOutList; neither closes the dialog.
					ba01 = new MyAdapter01(GoodArriveDetailDetailActivity.this);
					listView_goodArriveDetailCheckAccept.setAdapter(ba01);
					
					break;
				case 3:
					
					ba02 = new MyAdapter02(GoodArriveDetailDetailActivity.this);
					listView_goodArriveDetailCheckOut.setAdapter(ba02);
					
					break;
				}
				
				super.handleMessage(msg);
			}
		};
			
	//获取货物详情
	public void getGoodArriveDetailDetail(){
		new Thread() {
			@Override
			public void run() {
				// A Looper is needed because the failure branches show a Toast from this worker
				// thread.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// Each failure flag is reset to 0 before reporting, so the next request does
					// not see a stale failure.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						//服务器连接不能
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodArriveDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR,Toast.LENGTH_LONG).show();
						// Looper.loop keeps this thread alive to serve the Toast until onDestroy
						// quits the looper; the return then skips message 0.
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						//连接超时
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodArriveDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					// Request and reply use writeUTF and readUTF, so each travels as a
					// length-prefixed modified UTF-8 string.
					mc.dout.writeUTF("<#GOODARRIVEDETAIL_DETAIL#>"+goodDetailId);
					String detailMsg = mc.din.readUTF();
					str = detailMsg.split(ConstantUtil.split_str);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the handler always runs; str then keeps its
				// earlier value, null on the first load.
				myHandler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	//获取外协
	public void getGoodArriveDetailPartList(){
		new Thread(){
			@Override
			public void run() {
				try {
					// Opens a new connection only when the shared connector has no socket;
					// otherwise the request goes over the one opened for the detail.
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					}
					mc.dout.writeUTF("<#GOODARRIVEDETAILPART_LIST#>"+goodDetailId);
					// The reply is a count followed by that many records, each split into
					// detail-part id, parts id, name, unit and arrive number in that order; a
					// count of 0 yields an empty list.
					int size = mc.din.readInt();
					data = new ArrayList<Map<String, String>>();
					for(int i=0; i<size; i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						
						Map<String, String> map = new HashMap<String, String>();
						System.out.println(">>>>ContractDetailActivity====getGoodArriveDetailPartList=====>>>>"+sa[2]);
						map.put("GoodDetailPartId", sa[0]);
						map.put("PartsId", sa[1]);
						map.put("PartsName", sa[2]);
						map.put("PartsUnit", sa[3]);
						map.put("PartsArriveNum", sa[4]);
						
						data.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				// Sent on success and failure alike, so message 1 always closes the dialog.
				myHandler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	//读取检验
	public void getGoodArriveCheckAcceptList(){
		new Thread(){
			@Override
			public void run() {
				try {
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					}
					mc.dout.writeUTF("<#GOODARRIVECHECKACCEPT_LIST#>"+goodDetailId);
					// Same count-then-records reply as the part list, with three fields per
					// record: data id, name and number.
					int size = mc.din.readInt();
					data01 = new ArrayList<Map<String, String>>();
					for(int i=0; i<size; i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("GoodArriveDataId", sa[0]);
						map.put("DataName", sa[1]);
						map.put("DataNum", sa[2]);
						
						data01.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(2);
			};
		}.start();
	}
	
	//读取出库
	public void getGoodArriveCheckOutList(){
		new Thread(){
			@Override
			public void run() {
				try {
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					}
					// Differs from the acceptance loader only in the command tag, the target list
					// data02 and message code 3.
					mc.dout.writeUTF("<#GOODARRIVECHECKOUT_LIST#>"+goodDetailId);
					int size = mc.din.readInt();
					data02 = new ArrayList<Map<String, String>>();
					for(int i=0; i<size; i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("GoodArriveDataId", sa[0]);
						map.put("DataName", sa[1]);
						map.put("DataNum", sa[2]);
						
						data02.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(3);
			};
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting releases any worker still blocked in Looper.loop after a failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// mc is still null if no worker has reached the connector constructor.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * One holder type serves all three adapters: the part adapter fills the first five views and
	 * the data adapters the last three, leaving the rest null.
	 */
	static class ViewHolder {
		public TextView GoodDetailPartId;
		public TextView PartsId;
		public TextView PartsName;
		public TextView PartsArriveNum;
		public TextView PartsUnit;
		
		public TextView GoodArriveDataId;
		public TextView DataName;
		public TextView DataNum;
	}
	
/**
 * Binds data to the part list; each row view is inflated once and its holder kept in the view tag
 * for reuse.
 */
public class MyAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list, as left by a failed read, counts as zero rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.goodarrivedetailpart_list, null);
				holder.GoodDetailPartId = (TextView) convertView.findViewById(R.id.GoodDetailPartId);
				holder.PartsId = (TextView) convertView.findViewById(R.id.PartsId);
				holder.PartsName = (TextView) convertView.findViewById(R.id.PartsName);
				holder.PartsArriveNum = (TextView) convertView.findViewById(R.id.PartsArriveNum);
				holder.PartsUnit = (TextView) convertView.findViewById(R.id.PartsUnit);
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.GoodDetailPartId.setText(data.get(position).get("GoodDetailPartId"));
			holder.PartsId.setText(data.get(position).get("PartsId"));
			holder.PartsName.setText(data.get(position).get("PartsName"));
			holder.PartsArriveNum.setText(data.get(position).get("PartsArriveNum"));
			holder.PartsUnit.setText(data.get(position).get("PartsUnit"));
			
			// The two id columns are bound but hidden and the arrive number is right-aligned, set
			// on every bind because reused views also pass through here.
			holder.GoodDetailPartId.setVisibility(View.GONE);
			holder.PartsId.setVisibility(View.GONE);
			holder.PartsArriveNum.setGravity(Gravity.RIGHT);
			
			return convertView;
		}
		
	}

/**
 * Binds data01 with the same view-reuse scheme as MyAdapter and shares one row layout with
 * MyAdapter02.
 */
public class MyAdapter01 extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private MyAdapter01(Context context){
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Unlike MyAdapter there is no null check here, so data01 must be set before this adapter
		// is attached.
		return data01.size();
	}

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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.goodarrivedataenter_list, null);
			holder.GoodArriveDataId = (TextView) convertView.findViewById(R.id.GoodArriveDataId);
			holder.DataName = (TextView) convertView.findViewById(R.id.DataName);
			holder.DataNum = (TextView) convertView.findViewById(R.id.DataNum);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.GoodArriveDataId.setText(data01.get(position).get("GoodArriveDataId"));
		holder.DataName.setText(data01.get(position).get("DataName"));
		holder.DataNum.setText(data01.get(position).get("DataNum"));
		
		// The id column is hidden and the number right-aligned on every bind.
		holder.GoodArriveDataId.setVisibility(View.GONE);
		holder.DataNum.setGravity(Gravity.RIGHT);
		
		return convertView;
	}
	
}

/**
 * Same as MyAdapter01 but reads data02, the list filled by getGoodArriveCheckOutList.
 */
public class MyAdapter02 extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private MyAdapter02(Context context){
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// As in MyAdapter01, data02 must be set before this adapter is attached.
		return data02.size();
	}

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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.goodarrivedataenter_list, null);
			holder.GoodArriveDataId = (TextView) convertView.findViewById(R.id.GoodArriveDataId);
			holder.DataName = (TextView) convertView.findViewById(R.id.DataName);
			holder.DataNum = (TextView) convertView.findViewById(R.id.DataNum);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.GoodArriveDataId.setText(data02.get(position).get("GoodArriveDataId"));
		holder.DataName.setText(data02.get(position).get("DataName"));
		holder.DataNum.setText(data02.get(position).get("DataNum"));
		
		holder.GoodArriveDataId.setVisibility(View.GONE);
		holder.DataNum.setGravity(Gravity.RIGHT);
		
		return convertView;
	}
	
}

}
