/*
 * Shows one inventory count: a three-field header and a list of counted goods, both fetched over a
 * MyConnector socket keyed by the inventoryId extra. onCreate starts a worker thread for the
 * header. Its message 0 to myHandler fills the header and only then starts a second thread for the
 * list, so the two requests never run on the shared mc stream at once. Message 1 builds MyAdapter
 * over the shared data list and closes the loading dialog. Tapping a row opens
 * GoodInventoryDetailDetailActivity with that row's detail and good ids, and onDestroy quits any
 * still-looping worker thread and calls sayBye on mc.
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

/**
 * 盘点明细页面
 *
 */
public class GoodInventoryDetailActivity extends ActionBarActivity 
{
	
	private ImageView imageView;

	private ListViewForScrollView listView_goodInventoryDetail;
	/**
	 * Closed by message 1 or by either connection-failure branch of the header thread.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	// 创建一个MyConnector对象
	private MyConnector mc = null;
	/**
	 * Rows of the goods list, written by the list thread and read on the UI thread by MyAdapter
	 * and the click listener; null until the list loads, and null again after a failed load.
	 */
	private List<Map<String, String>> data = null;
	private String inventoryId = null;
	private String userId = null;
	/**
	 * Header values split from the reply: index 0 goes to InventoryManText, 1 to InventoryInsText,
	 * 2 to InventoryDateText.
	 */
	private String[] detailFields = null;
	
	// 盘点日期
	private EditText InventoryDateText = null;
	// 盘点人
	private EditText InventoryManText = null;
	// 仓库
	private EditText InventoryInsText = null;
	private MyAdapter  ba=null;
	
	//dip和px转换
	public int dip2px(Context context, float dipValue)
	{  
	    float scale = context.getResources().getDisplayMetrics().density;		
	    return (int) (dipValue * scale + 0.5f);  
	}  

	/**
	 * Inverse of dip2px with the same rounding: 1080 px at density 3.0 gives 360.5, so 360.
	 */
	public int px2dip(Context context, float pxValue) 
	{  
	    float scale = context.getResources().getDisplayMetrics().density;	   
	    return (int) (pxValue / scale + 0.5f);  
	}  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Appended to both request commands as the key for the header and the list.
		inventoryId = intent.getStringExtra("inventoryId");
		
		setContentView(R.layout.activity_good_inventory_detail);  
		
		// 加载中Dialog对象
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        	
		// 去掉TITLE
		getSupportActionBar().hide();
        //退出
        imageView = (ImageView) findViewById(R.id.back_3402);
        imageView.setOnClickListener(new View.OnClickListener(){
        
        	public void onClick(View v){
        		GoodInventoryDetailActivity.this.finish();
        		}	
        	});
        // 盘点日期
        InventoryDateText = (EditText)findViewById(R.id.InventoryDateText);
        // 盘点人
        InventoryManText = (EditText)findViewById(R.id.InventoryManText);
     // 仓库
        InventoryInsText = (EditText) findViewById(R.id.InventoryInsText);
		
		
		
		
		listView_goodInventoryDetail = (ListViewForScrollView) findViewById(R.id.listView_goodInventoryDetail);
		
		listView_goodInventoryDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// 跳转到明细详情页面
				HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
				Intent intent = new Intent(GoodInventoryDetailActivity.this, GoodInventoryDetailDetailActivity.class);
				
				String getInventoryDetailId = map.get("InventoryDetailId");
				String getGoodId = map.get("GoodId");
				System.out.println(">>>>GoodInventoryDetailActivity====click getInventoryDetailId=====>>>>" + getInventoryDetailId);
				System.out.println(">>>>GoodInventoryDetailActivity====click getGoodId=====>>>>" + getGoodId);
				
				intent.putExtra("inventoryDetailId", getInventoryDetailId);
				intent.putExtra("goodId", getGoodId);
				GoodInventoryDetailActivity.this.startActivity(intent);
			}
		});	
		// Starts the header-then-list chain; the list is requested only later, from the handler,
		// once the header thread has finished.
		getGoodInventoryDetail();		
	}
	
	/**
	 * Created on the UI thread during construction, so it is bound to the main Looper and both
	 * cases may touch views.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			System.out.println(">>>>GoodArriveDetailActivity====msg.what=====>>>>"+msg.what);
			switch(msg.what)
			{
				case 0:
					
					// A reply with fewer than three fields, or a failed request that leaves
					// detailFields null, leaves the header blank, but the list is still requested.
					if(detailFields != null && detailFields.length >= 3)
					{
						// 盘点人
						InventoryManText.setText(detailFields[0]);
						// 仓库
						InventoryInsText .setText(detailFields[1]);
						// 盘点日期
						InventoryDateText.setText(detailFields[2]);
					}
					
					// Starting the list only here keeps its request behind the header reply on the
					// same connection.
					getGoodInventoryDetailList();
					break;
				case 1:
					// getCount returns 0 when the list thread set data to null, so a failed load
					// shows an empty list.
					ba = new MyAdapter(GoodInventoryDetailActivity.this);
					listView_goodInventoryDetail.setAdapter(ba);
										
					// 关闭对话框
					LoadingDialog.closeDialog(mDialog);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void getGoodInventoryDetail()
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
					
					// Both flags are static in ConstantUtil and are read right after mc is built;
					// each is reset to 0 here so the next connection starts clear.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1) // 端口号无法连接的时候处理
					{
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						// 关闭对话框
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						// loop blocks and keeps the thread alive while the toast shows; it returns
						// only once the Looper is quit, as onDestroy does. No message is sent on
						// this path, so the list is never requested.
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) // 连接超时处理
					{
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						// 关闭对话框
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// Header request: command tag followed by inventoryId, answered by one UTF
					// string whose fields are joined by ConstantUtil.split_str.
					mc.dout.writeUTF("<#GOODINVENTORY_DETAIL#>"+inventoryId);
					
					String detailMsg = mc.din.readUTF();
					
					detailFields = detailMsg.split(ConstantUtil.split_str);				 	
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Reached after a reply or after a caught exception, but not after the two failure
				// returns above.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	public void getGoodInventoryDetailList()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// Reuses the header connection when its socket is set; if mc is still null
					// here, the exception is caught like any other failure.
					if(mc.socket == null)
					{
						// 初始化一个MyConnector对象
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					}
					mc.dout.writeUTF("<#GOODINVENTORYDETAIL_LIST#>"+inventoryId);
					
					// Row count, followed by that many UTF strings; a count of 0 gives an empty
					// list rather than null.
					int size = mc.din.readInt();
					
					data = new ArrayList<Map<String, String>>();
					
					// 从流中读取size次数据
					for(int i=0;i<size;i++)
					{
						String fInfo = mc.din.readUTF();
						// Each row needs at least six fields in this order: detail id, good id,
						// name, unit, book quantity, stock quantity. A shorter row throws, which
						// ends the loop, and the catch drops the list.
						String sa[] = fInfo.split(ConstantUtil.split_str);
						// 初始化一个map对象
						Map<String,String> map = new HashMap<String, String>();
						map.put("InventoryDetailId", sa[0]);				
						map.put("GoodId", sa[1]);						
						map.put("GoodName", sa[2]);
						map.put("Unit", sa[3]);						
						map.put("AccountNum", sa[4]);
						map.put("StoreNum", sa[5]);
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
		// Quits each worker Looper so that a thread blocked in Looper.loop after a failure toast
		// can return.
		for (Looper looper : loopers)
		{
			looper.quit();
		}
		if (mc != null)
		{
			// Called for the single connection that both request threads used.
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * Row views are looked up once at inflate and kept in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView InventoryDetailId;
		public TextView GoodId;
		public TextView GoodName;
		public TextView AccountNum;
		public TextView StoreNum;
        public TextView Unit;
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
			return data == null ? 0 : data.size();
		}
		
		/**
		 * Returns the position, not the row map; the click listener reads data directly instead.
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
						R.layout.goodinventorydetail_list, null);
               
                holder.InventoryDetailId = (TextView) convertView.findViewById(R.id.InventoryDetailId);
                holder.GoodId = (TextView) convertView.findViewById(R.id.GoodId);
				holder.GoodName = (TextView) convertView.findViewById(R.id.GoodName);
				holder.AccountNum = (TextView) convertView.findViewById(R.id.AccountNum);
				holder.StoreNum = (TextView) convertView.findViewById(R.id.StoreNum);
				holder.Unit = (TextView) convertView.findViewById(R.id.Unit);
				
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			 // Every call rewrites all six texts, because a recycled view still holds the previous
			 // row's values.
			 holder.InventoryDetailId.setText((String)(data.get(position).get("InventoryDetailId")));			
			 holder.GoodId.setText((String)(data.get(position).get("GoodId")));			
		     holder.GoodName.setText((String) (data.get(position).get("GoodName")));		
		     holder.AccountNum.setText((String) (data.get(position).get("AccountNum")));
		     holder.StoreNum.setText((String) (data.get(position).get("StoreNum")));
		     holder.Unit.setText((String) (data.get(position).get("Unit")));
		    // 获取页面宽度    
		     WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);          
		     int width = wm.getDefaultDisplay().getWidth();  
		     wm.getDefaultDisplay().getHeight(); 
		      
		     // Screen width in dp minus 100 and 160 dp, converted back to px for the Unit column:
		     // 1080 px at density 3.0 gives 360 dp, leaves 100 dp, and becomes 300 px.
		     int dp01 = px2dip(GoodInventoryDetailActivity.this,width)-100-160;
		     
		     
		     int px01 = dip2px(GoodInventoryDetailActivity.this,dp01);
		     
		    holder.Unit.setWidth(px01);
		    
			 // Both id columns are filled but hidden, so they stay in the row only as data.
			 holder.InventoryDetailId.setVisibility(View.GONE);
			 holder.GoodId.setVisibility(View.GONE);
			 
			 holder.AccountNum.setGravity(Gravity.RIGHT);
			 holder.StoreNum.setGravity(Gravity.RIGHT);
							
			return convertView;
		}		
	}
	
}
