/*
 * Shows one arrival line item fetched over a socket and, when its goods id starts with "SB", its
 * parts. A worker thread sends goodGetInDetailId from the launching intent, splits the one-line
 * reply into eight header fields and posts message 0 to myHandler. On the main thread the handler
 * fills the fields and then either closes the loading dialog or starts a second worker. That
 * worker reuses the connector to read a counted parts list into data, and its message 1 reveals
 * the parts container and attaches the adapter. onDestroy quits any looping worker and calls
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoodGetInDetailDetailActivity extends ActionBarActivity {

	
	private ImageView imageView;//返回
	
	/** 以下是网络连接的变量 **/
	private MyConnector mc = null;//客户端连接实例
	private List<Map<String,String>> data = null;//适配器数据

	private String goodGetInDetailId = null;//到货单详情ID
	private String goodId = null;//货物ID
	private String userId = null;//用户名
	
	private String[] detailFields = null;//详情内容
	
	/** 以下是UI控件的变量 **/
	private EditText GoodNameText = null;//货物名称
	private EditText SpecText = null;//规格
	private EditText ModelText = null;//型号
	private EditText UnitPriceText = null;//单价
	private EditText UnitText = null;//单位
	private EditText StorePlaceText = null;//存放地点
	private EditText GoodGetInNumText = null;//货物到货数量
	private EditText GoodGetInTypeText = null;//到货类型

	private ListViewForScrollView listView_goodGetInDetailPart = null;//配件列表

	private MyAdapter listAdapter = null;//配件适配器

	private Dialog mDialog;//弹出的等待框
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Runs on the main thread: what 0 follows the header request, what 1 follows the parts
	 * request.
	 */
	Handler myHandler = new Handler(){//处理网络线程返回的消息
		public void handleMessage(Message msg){
			System.out.println(">>>>GoodArriveDetailDetailActivity====msg.what=====>>>>" + msg.what);
			switch(msg.what){//根据消息类型更新界面
				case 0:
					// Fields are filled only from a reply with at least eight parts; index 6 is
					// the arrival type and 7 the quantity, the reverse of the order the widgets
					// are declared in.
					if(detailFields != null && detailFields.length >= 8){
						GoodNameText.setText(detailFields[0]);//货物名称
						SpecText.setText(detailFields[1]);//规格
						ModelText.setText(detailFields[2]);//型号
						UnitPriceText.setText(detailFields[3]);//单价
						UnitText.setText(detailFields[4]);//单位
						StorePlaceText.setText(detailFields[5]);//存放地点
						GoodGetInTypeText.setText(detailFields[6]);//到货类型
						GoodGetInNumText.setText(detailFields[7]);//货物到货数量
					}
					//判断是否为设备，是加载配件
					if(goodId.substring(0, 2).equals("SB")){
						getGoodGetInDetailPartList();
					}else{
						LoadingDialog.closeDialog(mDialog);
					}
					break;
				case 1://设置列表内容
					// The parts container is made visible only once the parts request has
					// finished, so items that fail the prefix check never show it.
					LinearLayout ll_3201 = (LinearLayout)findViewById(R.id.ll_3201);
					ll_3201.setVisibility(View.VISIBLE);
					
					listAdapter = new MyAdapter(GoodGetInDetailDetailActivity.this);
					listView_goodGetInDetailPart.setAdapter(listAdapter);
					LoadingDialog.closeDialog(mDialog);
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent1 = getIntent();
		goodGetInDetailId = intent1.getStringExtra("goodGetInDetailId");
		// Both extras come from the list screen's row click; goodId is read later by the handler's
		// prefix check.
		goodId = intent1.getStringExtra("goodId");
		
		System.out.println(">>>>GoodGetInDetailDetailActivity====onCreate===goodId==>>>>" + goodId);
		
		
		setContentView(R.layout.activity_good_get_in_detail_detail);
		//弹出等待框
		mDialog = LoadingDialog.createLoadingDialog(GoodGetInDetailDetailActivity.this, "加载中...");
		
		getSupportActionBar().hide();
		
		
		//返回
		imageView = (ImageView) findViewById(R.id.back_3203);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoodGetInDetailDetailActivity.this.finish();
			}

		});
		
		//以下是UI控件获取
		
		GoodNameText = (EditText) findViewById(R.id.GoodNameText);
		SpecText = (EditText) findViewById(R.id.SpecText);
		ModelText = (EditText) findViewById(R.id.ModelText);
		UnitPriceText = (EditText) findViewById(R.id.UnitPriceText);
		
		UnitText = (EditText) findViewById(R.id.UnitText);
		StorePlaceText = (EditText) findViewById(R.id.StorePlaceText);
		GoodGetInNumText = (EditText) findViewById(R.id.GoodGetInNumText);
		GoodGetInTypeText = (EditText) findViewById(R.id.GoodGetInTypeText);
		
		listView_goodGetInDetailPart = (ListViewForScrollView) findViewById(R.id.listView_goodGetInDetailPart);//配件列表
		// Tapping a part has no effect.
		listView_goodGetInDetailPart.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			}
        });
		
		getGoodGetInDetailDetail();//获取货物到货单详情
		
	}
	
	/**
	 * 获取货物到货单详情
	 */
	public void getGoodGetInDetailDetail(){
		new Thread(){			
			public void run(){
				//建立网络连接
				Looper.prepare();
				// Prepares and records a Looper so a failure Toast can be shown from this thread
				// and onDestroy can later quit it.
				loopers.add(Looper.myLooper());
				try{
					mc = new MyConnector(
							ConstantUtil.SERVER_ADDRESS, 
							ConstantUtil.SERVER_PORT);
					
					// Failure flags are global and reset to 0 once read; on either failure the
					// dialog closes, the thread blocks in Looper.loop until onDestroy quits it,
					// and message 0 is never sent.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0; 
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetInDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop(); 
						Looper.myLooper().quit();
						return;
					}
					
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetInDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop(); 
						Looper.myLooper().quit();
						return;
					}
					
					//传递信息，请求加载货物详细信息
					mc.dout.writeUTF("<#GOODGETINDETAIL_DETAIL#>" + goodGetInDetailId);
					//读取货物详细信息
					String detailMsg = mc.din.readUTF();
					// If the request throws, detailFields stays null and message 0 is still sent,
					// so the handler skips filling but still runs the prefix check.
					detailFields = detailMsg.split(ConstantUtil.split_str);
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(0);	
			}
				
		}.start();
	}
	
	/**
	 * 获取货物到货单配件
	 */
	public void getGoodGetInDetailPartList(){
		new Thread(){
			public void run(){
				try {
					// Reuses the header request's connector when its socket is non-null, otherwise
					// opens a new one.
					if(mc.socket == null){
						mc = new MyConnector(
								ConstantUtil.SERVER_ADDRESS, 
								ConstantUtil.SERVER_PORT);
					}
					
					//传递信息，请求加载配件
					mc.dout.writeUTF("<#GOODGETINDETAILPART_LIST#>" + goodGetInDetailId);//请求加载配件列表
					
					// Framing: an int count then that many UTF rows; a count of 0 gives an empty
					// list and no visible rows.
					int size = mc.din.readInt();//获取配件条数
					data = new ArrayList<Map<String, String>>();
					
					for(int i = 0; i < size; i++){//逐条读取配件信息，并加入到列表中
						
						String fInfo = mc.din.readUTF();
						
						// Each row must split into at least five parts: row id, part id, name,
						// unit, quantity; a shorter row throws into the catch, which drops the
						// whole list.
						String[] sa = fInfo.split(ConstantUtil.split_str);
						
						Map<String,String> map = new HashMap<String,String>();
						
						System.out.println(">>>>GoodGetInDetailDetailActivity====getGoodGetInDetailPartList=====>>>>" + sa[2]);
						
						map.put("GoodGetInDetailPartId", sa[0]);
						map.put("PartsId", sa[1]);
						map.put("PartsName", sa[2]);
						map.put("PartsUnit", sa[3]);
						map.put("PartsGetInNum", sa[4]);

						data.add(map);
					}


					
				} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				// Sent outside the try so the container appears and the dialog closes even after a
				// failure, with getCount then returning 0.
				myHandler.sendEmptyMessage(1);	
			}
				
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Ends workers still blocked in Looper.loop after a failure toast, then calls sayBye on
		// the current connector.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * 配件列表适配器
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
			// Returns the position boxed, not the row map.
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

			// A holder is built and tagged only when a new row view is inflated; recycled views
			// reuse it, so every visible field is set again below.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goodgetindetailpart_list, null);
				holder.GoodGetInDetailPartId = (TextView)convertView.findViewById(R.id.GoodGetInDetailPartId);//到货单详情配件ID
				holder.PartsId = (TextView)convertView.findViewById(R.id.PartsId);//配件ID
				holder.PartsName = (TextView)convertView.findViewById(R.id.PartsName);//配件名称
				holder.PartsGetInNum = (TextView)convertView.findViewById(R.id.PartsGetInNum);//配件到货数量
				holder.PartsUnit = (TextView)convertView.findViewById(R.id.PartsUnit);//单位
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.GoodGetInDetailPartId.setText((String)data.get(position).get("GoodGetInDetailPartId"));//到货单详情配件ID
			holder.PartsId.setText((String)data.get(position).get("PartsId"));//配件ID
			holder.PartsName.setText((String)data.get(position).get("PartsName"));//配件名称
			holder.PartsGetInNum.setText((String)data.get(position).get("PartsGetInNum"));//配件到货数量
			holder.PartsUnit.setText((String)data.get(position).get("PartsUnit"));//单位

			//列表中隐藏配件ID
			holder.GoodGetInDetailPartId.setVisibility(View.GONE);
			holder.PartsId.setVisibility(View.GONE);
			holder.PartsGetInNum.setGravity(Gravity.RIGHT);//居右
			
			return convertView;
		}

	}
	
	//列表项控件缓存
	static class ViewHolder {
		public TextView GoodGetInDetailPartId;
		public TextView PartsId;
		public TextView PartsName;
		public TextView PartsGetInNum;
		public TextView PartsUnit;
	}
	
}
