/*
 * Shows one goods arrival record fetched over a socket. A worker thread sends the record id from
 * the launching intent, splits the one-line reply into five header fields and posts message 0 to
 * myHandler. On the main thread the handler fills the fields and only then starts a second worker,
 * which reuses the same connector to read a counted list of item rows into data. That worker posts
 * message 1, so the adapter is attached and the loading dialog closed. Tapping a row opens
 * GoodGetInDetailDetailActivity for that item, and onDestroy quits any looping worker and calls
 * sayBye on the connector.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoodGetInDetailActivity extends ActionBarActivity {

	
	private ImageView imageView;//返回
	
	/** 以下是网络连接的变量 **/
	private MyConnector mc = null;//客户端连接实例
	private List<Map<String,String>> data = null;//适配器数据

	private String goodGetInId = null;//到货单ID
	private String userId = null;//用户名
	
	private String[] detailFields = null;//详情内容
	
	/** 以下是UI控件的变量 **/
	private EditText GoodNameText = null;//货物名称
	private EditText ContractNameText = null;//合同名称
	private EditText GoodGetInDateText = null;//到货日期
	private EditText GoodHandleManText = null;//经办人
	private EditText GoodGetInInsText = null;//送货单
	
	private ListViewForScrollView listView_goodGetInDetail = null;//设备列表
	
	private MyAdapter listAdapter = null;//设备适配器

	private Dialog mDialog;//弹出的等待框
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Created on the main thread, so messages sent from the worker threads are handled there: what
	 * 0 follows the header request, whether it worked or not, and what 1 follows the list request.
	 */
	Handler myHandler = new Handler(){//处理网络线程返回的消息
		public void handleMessage(Message msg){
			System.out.println(">>>>GoodArriveDetailActivity====msg.what=====>>>>" + msg.what);
			switch(msg.what){//根据消息类型更新界面
				case 0:
					// The length check skips filling when the request failed and detailFields is
					// still null, or when the reply split into fewer than five parts; the list is
					// requested either way, and starting it from here keeps the two requests in
					// order on one connector.
					if(detailFields != null && detailFields.length >= 5){
						GoodNameText.setText(detailFields[0]);//货物名称
						ContractNameText.setText(detailFields[1]);//合同名称
						GoodHandleManText.setText(detailFields[2]);//经办人
						GoodGetInInsText.setText(detailFields[3]);//送货单
						GoodGetInDateText.setText(detailFields[4]);//到货日期
					}
					//获取货物到货单设备
					getGoodGetInDetailList();
					break;
				case 1://设置列表内容
					// The adapter is created only here, after the list thread has run. getCount
					// reads data each time and counts a missing list as empty.
					listAdapter = new MyAdapter(GoodGetInDetailActivity.this);
					listView_goodGetInDetail.setAdapter(listAdapter);
					// Closing here also covers a failed list read, since the worker sends message
					// 1 from outside its try block.
					LoadingDialog.closeDialog(mDialog);
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 根据手机的分辨率dp(dip)的值 转成为px(像素)
	 */
	public int dip2px(Context mContext, float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: at density 1.5,
		// 7dp gives 10.5 + 0.5 = 11.0, so 11px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率px的值(像素) 转成为dp(dip)
	 */
	public int px2dip(Context mContext, float pxValue){
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 1080px at density 3.0 gives 360.0 + 0.5, truncated
		// to 360dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent1 = getIntent();
		// Key of the arrival record; both worker requests append it to their command string, so it
		// must be set before getGoodGetInDetail runs.
		goodGetInId = intent1.getStringExtra("goodGetInId");
		
		
		setContentView(R.layout.activity_good_get_in_detail);
		//弹出等待框
		mDialog = LoadingDialog.createLoadingDialog(GoodGetInDetailActivity.this, "加载中...");
		
		getSupportActionBar().hide();
		
		
		//返回
		imageView = (ImageView) findViewById(R.id.back_3202);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoodGetInDetailActivity.this.finish();
			}

		});
		
		//以下是UI控件获取
		
		GoodNameText = (EditText) findViewById(R.id.GoodNameText);
		ContractNameText = (EditText) findViewById(R.id.ContractNameText);
		GoodGetInDateText = (EditText) findViewById(R.id.GoodGetInDateText);
		GoodHandleManText = (EditText) findViewById(R.id.GoodHandleManText);
		
		GoodGetInInsText = (EditText) findViewById(R.id.GoodGetInInsText);
		
		listView_goodGetInDetail = (ListViewForScrollView) findViewById(R.id.listView_goodGetInDetail);//货物列表
		listView_goodGetInDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// The cast holds because the list thread stores HashMap rows, and id equals
				// position because getItemId returns the position, so this indexes data directly.
				HashMap<String,String> map = (HashMap<String,String>)data.get((int) id);
				
				Intent intent = new Intent(GoodGetInDetailActivity.this, GoodGetInDetailDetailActivity.class);
				
				String goodGetInDetailId = map.get("GoodGetInDetailId");
				String goodId = map.get("GoodId");
				
				System.out.println(">>>>GoodGetInDetailActivity====click getGoodGetInDetailId=====>>>>" + goodGetInDetailId);
				System.out.println(">>>>GoodGetInDetailActivity====click getGoodId=====>>>>" + goodId);
				
				// The next screen reads these two extras under the same keys, and its goodId
				// decides there whether a parts list is loaded.
				intent.putExtra("goodGetInDetailId", goodGetInDetailId);
				intent.putExtra("goodId", goodId);
			
				GoodGetInDetailActivity.this.startActivity(intent);
				
			}
        });
		
		// Starts the chain: header thread, then message 0, then list thread, then message 1.
		getGoodGetInDetail();//获取货物到货单信息
		
	}
	
	/**
	 * 获取货物到货单信息
	 */
	public void getGoodGetInDetail(){
		new Thread(){			
			public void run(){
				//建立网络连接
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try{
					mc = new MyConnector(
							ConstantUtil.SERVER_ADDRESS, 
							ConstantUtil.SERVER_PORT);
					
					// The connection flags are static in ConstantUtil and checked right after the
					// connector is built; each is reset to 0 so a later check does not see this
					// failure again.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0; 
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetInDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						// loop blocks this thread to keep the Toast running and returns only once
						// the Looper is quit, which onDestroy does; the return then skips message
						// 0, so the list is never requested.
						Looper.loop(); 
						Looper.myLooper().quit();
						return;
					}
					
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetInDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop(); 
						Looper.myLooper().quit();
						return;
					}
					
					//传递信息，请求加载货物详细信息
					mc.dout.writeUTF("<#GOODGETIN_DETAIL#>" + goodGetInId);
					//读取货物详细信息
					String detailMsg = mc.din.readUTF();
					// If anything above throws, detailFields keeps its earlier value and message 0
					// is still sent below.
					detailFields = detailMsg.split(ConstantUtil.split_str);
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(0);	
			}
				
		}.start();
	}
	
	/**
	 * 获取货物到货单设备
	 */
	public void getGoodGetInDetailList(){
		new Thread(){
			public void run(){
				try {
					// Reuses the connector from the header request when it still has a socket, so
					// both requests normally share one connection.
					if(mc.socket == null){
						mc = new MyConnector(
								ConstantUtil.SERVER_ADDRESS, 
								ConstantUtil.SERVER_PORT);
					}
					
					//传递信息，请求加载货物
					mc.dout.writeUTF("<#GOODGETINDETAIL_LIST#>" + goodGetInId);//请求加载到货单货物列表
					
					// Reply framing: an int count followed by that many UTF strings; a count of 0
					// leaves data as an empty list and the adapter shows no rows.
					int size = mc.din.readInt();//获取货物条数
					data = new ArrayList<Map<String, String>>();
					
					for(int i = 0; i < size; i++){//逐条读取货物信息，并加入到列表中
						
						String fInfo = mc.din.readUTF();
						
						// Each row must split into at least five parts, in the order id, goods id,
						// name, unit, arrived quantity; a shorter row throws
						// ArrayIndexOutOfBoundsException into the catch below.
						String[] sa = fInfo.split(ConstantUtil.split_str);
						
						Map<String,String> map = new HashMap<String,String>();
						
						map.put("GoodGetInDetailId", sa[0]);
						map.put("GoodId", sa[1]);
						map.put("GoodName", sa[2]);
						map.put("Unit", sa[3]);
						map.put("GoodGetInNum", sa[4]);

						data.add(map);
					}

					
				} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				// Sent after the try block so the dialog closes whether or not the read succeeded.
				myHandler.sendEmptyMessage(1);	
			}
				
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each recorded Looper releases a worker still blocked in Looper.loop after a
		// failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * 货物列表适配器
	 * MyAdapter
	 *
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}


		//得到item的总数  
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		//得到Item代表的对象  
		@Override
		public Object getItem(int position) {
			// Returns the position as a boxed Integer, not the row map; the click listener reads
			// data itself.
			return position;
		}

		//得到Item的id  
		@Override
		public long getItemId(int position) {
			return position;
		}

		//得到Item的View视图 
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			// Rows are recycled: a view is inflated and its TextViews cached in a ViewHolder tag
			// only when convertView is null, otherwise the cached holder is reused and every field
			// is set again below.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goodgetindetail_list, null);
				holder.GoodGetInDetailId = (TextView)convertView.findViewById(R.id.GoodGetInDetailId);
				holder.GoodId = (TextView)convertView.findViewById(R.id.GoodId);
				holder.GoodName = (TextView)convertView.findViewById(R.id.GoodName);
				holder.GoodGetInNum = (TextView)convertView.findViewById(R.id.GoodGetInNum);
				holder.Unit = (TextView)convertView.findViewById(R.id.Unit);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.GoodGetInDetailId.setText((String)data.get(position).get("GoodGetInDetailId"));
			holder.GoodId.setText((String)data.get(position).get("GoodId"));
			holder.GoodName.setText((String)data.get(position).get("GoodName"));
			holder.GoodGetInNum.setText((String)data.get(position).get("GoodGetInNum"));
			holder.Unit.setText((String)data.get(position).get("Unit"));
			
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
			
			int width = wm.getDefaultDisplay().getWidth();//手机屏幕像素宽，int型  
			wm.getDefaultDisplay().getHeight();
			//获取手机像素宽，设置单位列的宽度
			int dp01 = px2dip(GoodGetInDetailActivity.this,width)-190;
			int px01 = dip2px(GoodGetInDetailActivity.this,dp01);
			holder.Unit.setWidth(px01);//设置单位列的宽度
			
			//列表中隐藏货物到货单详情ID和货物ID  
			holder.GoodGetInDetailId.setVisibility(View.GONE);
			holder.GoodId.setVisibility(View.GONE);
			holder.GoodGetInNum.setGravity(Gravity.RIGHT);//居右
			
			return convertView;
		}

	}
	
	//列表项控件缓存
	static class ViewHolder {
		public TextView GoodGetInDetailId;
		public TextView GoodId;
		public TextView GoodName;
		public TextView GoodGetInNum;
		public TextView Unit;
	}
	
}
