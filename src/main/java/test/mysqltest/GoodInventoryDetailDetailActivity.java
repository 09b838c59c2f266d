/*
 * Shows one counted good: seven detail fields fetched with the inventoryDetailId extra and, only
 * when goodId starts with SB, a list of parts fetched in a second request. The detail thread
 * reports through message 0 of myHandler, which fills the fields and then either starts the parts
 * thread or closes the loading dialog. Message 1 reveals the parts section, sets MyAdapter over
 * data and closes the dialog. Both threads share mc, and the parts request always follows the
 * detail reply. onDestroy quits any still-looping worker thread and calls sayBye on mc.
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

/**
 * 盘点明细详情页面
 *
 */
public class GoodInventoryDetailDetailActivity extends ActionBarActivity 
{
	
	private ImageView imageView;

	private ListViewForScrollView listView_goodInventoryDetailPart;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	// 创建一个MyConnector对象
	private MyConnector mc = null;
	/**
	 * Parts rows, written by the parts thread and read by MyAdapter on the UI thread; null until
	 * loaded, and null after a failed load.
	 */
	private List<Map<String, String>> data = null;
	private String inventoryDetailId = null;
	/**
	 * Both ids come from the extras put by the row click in GoodInventoryDetailActivity.
	 */
	private String goodId = null;
	private String userId = null;
	/**
	 * Seven detail values, indexes 0 to 6 going in order to GoodNameText, SpecText, ModelText,
	 * UnitPriceText, UnitText, AccountNumText and StoreNumText.
	 */
	private String[] detailFields = null;
	
	// 物资名称
	private EditText GoodNameText = null;
	// 规格
	private EditText SpecText = null;
	// 型号
	private EditText ModelText = null;
	// 价格
	private EditText UnitPriceText = null;
	// 单位
	private EditText UnitText = null;
	// 账面数量
	private EditText AccountNumText = null;
	// 实际库存量
	private EditText StoreNumText = null;
	
	private MyAdapter  ba=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// 获取传递数据
		Intent intent = getIntent();
		inventoryDetailId = intent.getStringExtra("inventoryDetailId");
		goodId = intent.getStringExtra("goodId");
		System.out.println(">>>>GoodInventoryDetailDetailActivity====onCreate===goodId==>>>>"+goodId);
		
		setContentView(R.layout.activity_good_inventory_detail_detail);  
		
		// 加载中Dialog对象
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        	
		// 去掉TITLE
		getSupportActionBar().hide();
        //退出
        imageView = (ImageView) findViewById(R.id.back_3403);
        imageView.setOnClickListener(new View.OnClickListener(){
        
        	public void onClick(View v){
        		GoodInventoryDetailDetailActivity.this.finish();
        		}	
        	});
        // 物资名称
        GoodNameText = (EditText)findViewById(R.id.GoodNameText);
        // 规格
        SpecText = (EditText)findViewById(R.id.SpecText);
     // 型号
        ModelText = (EditText) findViewById(R.id.ModelText);		
        // 价格
        UnitPriceText = (EditText)findViewById(R.id.UnitPriceText);
        // 单位
        UnitText = (EditText) findViewById(R.id.UnitText);
     // 账面数量
        AccountNumText = (EditText)findViewById(R.id.AccountNumText);
        // 实际库存量
        StoreNumText = (EditText) findViewById(R.id.StoreNumText);
		
		listView_goodInventoryDetailPart = (ListViewForScrollView) findViewById(R.id.listView_goodInventoryDetailPart);
		// Row clicks are accepted but do nothing.
		listView_goodInventoryDetailPart.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				
			}
		});	
		getGoodInventoryDetailDetail();		
	}
	
	/**
	 * Bound to the main Looper because it is created during construction on the UI thread, so its
	 * cases may touch views.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					
					// Needs all seven fields; a shorter reply or a failed request leaves every
					// field blank, yet the goodId check below still runs.
					if(detailFields != null && detailFields.length >= 7)
					{
						// 物资名称
						GoodNameText.setText(detailFields[0]);
						// 规格
						SpecText.setText(detailFields[1]);
						// 型号
						ModelText.setText(detailFields[2]);
						// 价格
						UnitPriceText.setText(detailFields[3]);
						// 单位
						UnitText.setText(detailFields[4]);
						// 账面数量
						AccountNumText.setText(detailFields[5]);
						// 实际库存量
						StoreNumText.setText(detailFields[6]);
					}
					
					// 以SB开头的物资才加载配件列表
					if(goodId.substring(0, 2).equals("SB"))
					{
						// Taken only when the first two characters of goodId are SB, so goodId
						// must have at least two characters. Other goods stop at the else branch
						// with the dialog closed, and message 1 never arrives.
						getGoodInventoryDetailPartList();
					}
					else
					{
						// 关闭对话框
						LoadingDialog.closeDialog(mDialog);
					}
					
					break;
				case 1:
					
					LinearLayout ll_3401 = (LinearLayout)findViewById(R.id.ll_3401);
					// The parts section is shown only on this path, even when the parts request
					// failed and the list is empty.
					ll_3401.setVisibility(View.VISIBLE);
					
					ba = new MyAdapter(GoodInventoryDetailDetailActivity.this);
					listView_goodInventoryDetailPart.setAdapter(ba);
										
					// 关闭对话框
					LoadingDialog.closeDialog(mDialog);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void getGoodInventoryDetailDetail()
	{
		new Thread()
		{
			public void run()
			{
				// 子线程中显示Toast需要使用
				Looper.prepare();
				// Recorded so onDestroy can quit it if this thread is still blocked in Looper.loop
				// below.
				loopers.add(Looper.myLooper());
				try
				{
					// 初始化一个MyConnector对象
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					
					// Static flags read right after mc is built; each is reset to 0 so the next
					// connection starts clear.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1) // 端口号无法连接的时候处理
					{
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						// 关闭对话框
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						// Blocks while the toast shows until onDestroy quits this Looper; no
						// message follows, so the fields stay blank and the dialog is already
						// closed.
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) // 连接超时处理
					{
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						// 关闭对话框
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// Detail request keyed by inventoryDetailId; the single UTF reply holds the
					// fields joined by ConstantUtil.split_str.
					mc.dout.writeUTF("<#GOODINVENTORYDETAIL_DETAIL#>"+inventoryDetailId);
					
					String detailMsg = mc.din.readUTF();
					
					detailFields = detailMsg.split(ConstantUtil.split_str);				 	
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Reached after a reply or a caught exception, but not after the two failure
				// returns above.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	public void getGoodInventoryDetailPartList()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// Reuses the detail connection when its socket is set, so the parts request
					// follows the detail reply on the same stream.
					if(mc.socket == null)
					{
						// 初始化一个MyConnector对象
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					}
					mc.dout.writeUTF("<#GOODINVENTORYDETAILPART_LIST#>"+inventoryDetailId);
					
					// Row count, then that many UTF strings of six fields: part row id, part id,
					// name, unit, book quantity and stock quantity.
					int size = mc.din.readInt();
					
					data = new ArrayList<Map<String, String>>();
					
					// 从流中读取size次数据
					for(int i=0;i<size;i++)
					{
						String fInfo = mc.din.readUTF();
						String sa[] = fInfo.split(ConstantUtil.split_str);
						// 初始化一个map对象
						Map<String,String> map = new HashMap<String, String>();
						
						// sa[2] is read before any put, so a row with fewer than three fields
						// throws here and a row with three to five throws at the puts; either way
						// the catch below drops the whole list.
						System.out.println(">>>>GoodInventoryDetailDetailActivity====getGoodInventoryDetailPartList=====>>>>"+sa[2]);
						map.put("GoodInventoryDetailPartId", sa[0]);				
						map.put("PartsId", sa[1]);					
						map.put("PartsName", sa[2]);
						map.put("PartsUnit", sa[3]);				
						map.put("PartsAccountNum", sa[4]);
						map.put("PartsStoreNum", sa[5]);
						data.add(map);		
					}						
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				// 发送空消息，通知UI组件初始化列表项
			    myHandler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy()
	{
		// Quits each worker Looper so that a thread blocked after a failure toast can return.
		for (Looper looper : loopers)
		{
			looper.quit();
		}
		if (mc != null)
		{
			// Called for the one connection shared by the detail and parts threads.
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * Row views are found once at inflate and kept in the tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView GoodInventoryDetailPartId;
		public TextView PartsId;
		public TextView PartsName;
		public TextView PartsAccountNum;
		public TextView PartsStoreNum;
        public TextView PartsUnit;
	}
	
	// 列表项
	public class MyAdapter extends BaseAdapter 
	{
		
		private LayoutInflater mInflater=null;
		private MyAdapter(Context context)
		{
			
			mInflater=LayoutInflater.from(context);
		}
		
		public int getCount()
		{				
			// Returns 0 when the parts thread set data to null after a failure.
			return data == null ? 0 : data.size();
		}
		
		/**
		 * Returns the position rather than the row map; nothing in this activity reads items
		 * through the adapter.
		 */
		public Object getItem(int position) {
			
			return position;
		}
		public long getItemId(int position) {			
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				
				convertView = mInflater.inflate(
						R.layout.goodinventorydetailpart_list, null);
               
                holder.GoodInventoryDetailPartId = (TextView) convertView.findViewById(R.id.GoodInventoryDetailPartId);
                holder.PartsId = (TextView) convertView.findViewById(R.id.PartsId);
				holder.PartsName = (TextView) convertView.findViewById(R.id.PartsName);
				holder.PartsAccountNum = (TextView) convertView.findViewById(R.id.PartsAccountNum);
				holder.PartsStoreNum = (TextView) convertView.findViewById(R.id.PartsStoreNum);
				holder.PartsUnit = (TextView) convertView.findViewById(R.id.PartsUnit);
				
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			 // Each call rewrites all six texts, since a recycled row still holds the previous
			 // row's values.
			 holder.GoodInventoryDetailPartId.setText((String)(data.get(position).get("GoodInventoryDetailPartId")));			
			 holder.PartsId.setText((String) (data.get(position).get("PartsId")));			
		     holder.PartsName.setText((String) (data.get(position).get("PartsName")));		
		     holder.PartsAccountNum.setText((String) (data.get(position).get("PartsAccountNum")));
		     holder.PartsStoreNum.setText((String) (data.get(position).get("PartsStoreNum")));
		     holder.PartsUnit.setText((String) (data.get(position).get("PartsUnit")));
		     
			 // Both id columns are filled but hidden, kept in the row only as data.
			 holder.GoodInventoryDetailPartId.setVisibility(View.GONE);
			 holder.PartsId.setVisibility(View.GONE);
			 holder.PartsAccountNum.setGravity(Gravity.RIGHT);
			 holder.PartsStoreNum.setGravity(Gravity.RIGHT);
			
								
			return convertView;
		}		
	}
	
}
