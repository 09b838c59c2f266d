/*
 * Shows one goods get-out detail record, and for goods whose ID begins with "SB" also its list of
 * parts. onCreate reads the two IDs from the Intent and starts a worker thread that sends the
 * detail request through MyConnector, splits the reply into str and posts message 0. myHandler
 * then fills the seven text fields on the main thread and either closes the loading dialog or
 * starts a second thread for the parts. That thread fills data and posts message 1, which shows
 * the parts section and binds MyAdapter. The worker threads hand mc, str and data to the main
 * thread through these fields, and onDestroy quits their Loopers and closes mc.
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

public class GoodGetOutDetailDetailActivity extends ActionBarActivity {
	/**
	 * Shown from onCreate until the detail, and for "SB" goods the parts list, has arrived; a
	 * connection failure closes it from the worker thread.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Opened by the detail thread and reused by the parts thread while its socket is set;
	 * onDestroy ends it with sayBye.
	 */
	private MyConnector mc = null;
	/**
	 * Parts rows written by the parts thread and read by MyAdapter; null means no rows.
	 */
	private List<Map<String, String>> data = null;
	private String goodGetOutDetailId = null;
	private String goodId = null;
	private ListViewForScrollView listView_goodGetOutDetailPart;
	private ImageView imageView;
	private String userId = null;
	/**
	 * Fields of the detail reply, in the order of the seven text fields; stays null when the
	 * request fails.
	 */
	private String[] str = null;
	private EditText GoodNameText = null;
	private EditText SpecText = null;
	private EditText ModelText = null;
	private EditText UnitPriceText = null;
	private EditText UnitText = null;
	private EditText ApplyNumText = null;
	private EditText FactNumText = null;
	private MyAdapter ba = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		goodGetOutDetailId = intent.getStringExtra("goodGetOutDetailId");
		goodId = intent.getStringExtra("goodId");
		System.out.println(">>>>GoodGetOutDetailDetailActivity====onCreate===goodId==>>>>"+goodId);

		setContentView(R.layout.activity_good_get_out_detail_detail);
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		this.getSupportActionBar().hide();
		
		imageView = (ImageView) findViewById(R.id.back_3303);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		GoodNameText = (EditText)findViewById(R.id.GoodNameText);
		SpecText = (EditText)findViewById(R.id.SpecText);
		ModelText = (EditText)findViewById(R.id.ModelText);
		UnitPriceText = (EditText)findViewById(R.id.UnitPriceText);
		UnitText = (EditText)findViewById(R.id.UnitText);
		ApplyNumText = (EditText)findViewById(R.id.ApplyNumText);
		FactNumText = (EditText)findViewById(R.id.FactNumText);
		listView_goodGetOutDetailPart = (ListViewForScrollView) findViewById(R.id.listView_goodGetOutDetailPart);
		listView_goodGetOutDetailPart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
		
		getGoodGetOutDetailDetail();
	}
	
	public void getGoodGetOutDetailDetail(){
		new Thread() {  
		    public void run() { 
		        // Toast.makeText needs a Looper on the calling thread, so one is prepared here and
		        // registered for onDestroy to quit.
		        Looper.prepare();
		        loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					// The ConstantUtil flags are static and shared, so each is reset before it is
					// reported, or a later connection attempt would report it again.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetOutDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();  // 进入loop中的循环，查看消息队列 
	                    // Reached only after loop returns, that is once onDestroy quits this
	                    // Looper; no handler message is sent on this path.
	                    Looper.myLooper().quit();
	                    return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetOutDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();  // 进入loop中的循环，查看消息队列 
	                    Looper.myLooper().quit();
	                    return;
					}
					// The request tag is followed by the detail ID; the reply is a single UTF
					// string whose fields are joined by ConstantUtil.split_str.
					mc.dout.writeUTF("<#GOODGETOUTDETAIL_DETAIL#>"+goodGetOutDetailId);
					String detailMsg = mc.din.readUTF();
					str = detailMsg.split(ConstantUtil.split_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the handler still runs and settles the dialog.
				myHandler.sendEmptyMessage(0);
				// 执行耗时的方法之后发送消给handler 
		    } 
		}.start();  
	}
	
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// A reply with fewer than seven fields leaves every text field empty; a longer one
				// shows only its first seven.
				if(str != null && str.length >= 7){
					GoodNameText.setText(str[0]);
					SpecText.setText(str[1]);
					ModelText.setText(str[2]);
					UnitPriceText.setText(str[3]);
					UnitText.setText(str[4]);
					ApplyNumText.setText(str[5]);
					FactNumText.setText(str[6]);
				}
				// For a goodId such as "SB0012" the first two characters are "SB", so the parts
				// list loads and the dialog stays open until message 1.
				if(goodId.substring(0, 2).equals("SB")){
					getGoodGetOutDetailPartList();
				}else{
					LoadingDialog.closeDialog(mDialog);
				}
				break;
			case 1:
				// The parts section is made visible only on this path.
				LinearLayout ll_3301 = (LinearLayout)findViewById(R.id.ll_3301);
				ll_3301.setVisibility(LinearLayout.VISIBLE);
				ba = new MyAdapter(GoodGetOutDetailDetailActivity.this);
				listView_goodGetOutDetailPart.setAdapter(ba);
				LoadingDialog.closeDialog(mDialog);
				break;
			}
			super.handleMessage(msg);
		}	
	};
	
	public void getGoodGetOutDetailPartList(){
		new Thread() {  
		    public void run() { 
				try {
					// While the detail connection's socket is set it is reused, so both requests
					// normally go over one connection.
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					}
					
					mc.dout.writeUTF("<#GOODGETOUTDETAILPART_LIST#>"+goodGetOutDetailId);
					// The reply is a row count followed by that many UTF rows, each with at least
					// five fields: part-row ID, part ID, name, unit and get-out quantity, in that
					// order.
					int size = mc.din.readInt();
					// If reading stops part way, the catch drops data, and message 1
					// shows no rows.
					data = new ArrayList<Map<String,String>>();
					for(int i=0;i<size;i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String,String> map = new HashMap<String,String>();
						System.out.println(">>>>GoodGetOutDetailDetailActivity====getGoodGetOutDetailPartList=====>>>>"+sa[2]);
						map.put("GoodGetOutDetailPartId",sa[0]);
						map.put("PartsId",sa[1]);
						map.put("PartsName",sa[2]);
						map.put("PartsUnit",sa[3]);
						map.put("PartsGetOutNum",sa[4]);
						data.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				// Sent on failure as well, so the dialog closes even when there are no rows.
				myHandler.sendEmptyMessage(1);
		    } 
		}.start();  
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each Looper lets a worker thread still looping after a failure toast return;
		// the connection is closed after that.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * Binds data rows to goodgetoutdetailpart_list views, reading the activity's data field on
	 * each call.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated only when none is recycled; the holder stored as its tag saves
			// the lookups on later reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goodgetoutdetailpart_list, null);
				holder.GoodGetOutDetailPartId = (TextView) convertView
						.findViewById(R.id.GoodGetOutDetailPartId);
				holder.PartsId = (TextView) convertView.findViewById(R.id.PartsId);
				holder.PartsName = (TextView) convertView
						.findViewById(R.id.PartsName);
				holder.PartsGetOutNum = (TextView) convertView.findViewById(R.id.PartsGetOutNum);
				holder.PartsUnit = (TextView) convertView
						.findViewById(R.id.PartsUnit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.GoodGetOutDetailPartId.setText((String) data.get(position).get("GoodGetOutDetailPartId"));
			holder.PartsId.setText((String) data.get(position).get("PartsId"));
			holder.PartsName.setText((String)data.get(position).get("PartsName"));
			holder.PartsGetOutNum.setText((String)data.get(position).get("PartsGetOutNum"));
			holder.PartsUnit.setText((String)data.get(position).get("PartsUnit"));
			// Both ID columns are filled but hidden, so only name, quantity and unit are seen.
			holder.GoodGetOutDetailPartId.setVisibility(View.GONE);
			holder.PartsId.setVisibility(View.GONE);
			holder.PartsGetOutNum.setGravity(Gravity.RIGHT);
			return convertView;
		}
	}
	
	/**
	 * Caches a row's five TextViews so findViewById runs once for each inflated view.
	 */
	static class ViewHolder {
		public TextView GoodGetOutDetailPartId;
		public TextView PartsId;
		public TextView PartsName;
		public TextView PartsGetOutNum;
		public TextView PartsUnit;
	}
}
