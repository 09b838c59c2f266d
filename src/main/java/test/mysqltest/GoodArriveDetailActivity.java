/*
 * Shows one goods-arrival record: a five-field header, a list of arrived goods and a list of data
 * entries, each fetched in turn from a socket server. Loading runs as a chain. A worker thread
 * fetches the header into str and posts message 0 to myHandler, which fills the text fields and
 * starts the goods-list thread. That thread's message 1 installs MyAdapter and starts the
 * data-entry thread, whose message 2 installs MyAdapter01. All three threads share the mc
 * connection, and the adapters read the data and data01 lists those threads fill.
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

public class GoodArriveDetailActivity extends ActionBarActivity {
	private ImageView imageView;
	private ListViewForScrollView listView_goodArriveDetail;
	private ListViewForScrollView listView_goodArriveDataEnter;
	/**
	 * Shared by all three fetch threads. The header fetch creates it, the list fetches reuse it
	 * unless its socket is null, and onDestroy tells it to say bye.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the goods list, one map per server row keyed GoodDetailId, GoodId, GoodName, Unit
	 * and ArriveNum. It is null before the fetch or after a failed one, which the adapter shows as
	 * zero rows.
	 */
	private List<Map<String, String>> data = null;
	/**
	 * Rows of the data-entry list keyed GoodArriveDataId, DataName and DataNum, with the same null
	 * rule as data.
	 */
	private List<Map<String, String>> data01 = null;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private String goodArriveId = null;
	private String userId = null;
	/**
	 * Header fields split from the server reply, used only when there are at least five parts:
	 * goods name, contract, corp id, accept-duty man, arrive date.
	 */
	private String[] str = null;
	private EditText GoodNameText = null;
	private EditText ContractNameText = null;
	private EditText CorpIdText = null;
	private EditText ArriveDateText = null;
	private EditText CheckAcceptDutyManText =null;
	private MyAdapter ba = null;
	private MyAdapter01 ba01 = null;
	
	/**
	 * Rounds to the nearest pixel, for example 170 dip at density 3.0 gives 170*3+0.5 = 510.5,
	 * cast to 510.
	 */
	public int dip2px(Context context, float dipValue)  
	{  
	    float m=context.getResources().getDisplayMetrics().density;
	    return (int)(dipValue*m+0.5f);  	    
	}  
	
	/**
	 * Inverse of dip2px, also rounding: a 1080-pixel width at density 3.0 gives 360.5, cast to
	 * 360.
	 */
	public int px2dip(Context context, float pxValue)  
	{  
	    float m=context.getResources().getDisplayMetrics().density;
	    return (int)(pxValue/m+0.5f);  
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_arrive_detail);
		
		mDialog = LoadingDialog.createLoadingDialog(GoodArriveDetailActivity.this, "加载中...");
		
        Intent intent = getIntent();
        // Every request to the server appends this id to its command tag.
        goodArriveId = intent.getStringExtra("goodArriveId");
        getSupportActionBar().hide();
        
        // 得到imageView控件实例
        imageView = (ImageView) this.findViewById(R.id.back_3102);
        // imageView设置监听
        imageView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View arg0) {
         
         GoodArriveDetailActivity.this.finish();
          }
        });
		
        
    	GoodNameText = (EditText)findViewById(R.id.GoodNameText);
    	ContractNameText = (EditText)findViewById(R.id.ContractNameText);
    	CorpIdText = (EditText)findViewById(R.id.CorpIdText);
    	ArriveDateText = (EditText)findViewById(R.id.ArriveDateText);
    	CheckAcceptDutyManText = (EditText)findViewById(R.id.CheckAcceptDutyManText);

        listView_goodArriveDetail = (ListViewForScrollView)findViewById(R.id.listView_goodArriveDetail);   
        System.out.println(">>>>ProjectDetailActivity====111111111=====>>>>");
        listView_goodArriveDetail.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id){
			// Because getItemId returns the position, id indexes data directly; the cast holds
			// because every row map is built as a HashMap.
			HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
			Intent intent = new Intent(GoodArriveDetailActivity.this,GoodArriveDetailDetailActivity.class);
			String goodDetailId=map.get("GoodDetailId");
			String goodId=map.get("GoodId");
			System.out.println(">>>>GoodArriveDetailActivity====click getGoodDetailId=====>>>>"+goodDetailId);
			System.out.println(">>>>GoodArriveDetailActivity====click getGoodId=====>>>>"+goodId);
			intent.putExtra("goodDetailId", goodDetailId);
			intent.putExtra("goodId", goodId);
			startActivity(intent);
			}
		});  

        listView_goodArriveDataEnter = (ListViewForScrollView)findViewById(R.id.listView_goodArriveDataEnter);   
        
        getGoodArriveDetail();
           
	}
      
	public void getGoodArriveDetail(){
		   new Thread(){
			public void run() {
				// The Looper lets the failure toasts be made on this worker thread, and it is
				// registered so onDestroy can quit it.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					 mc = new MyConnector(
							ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);      
				    // The connector reports failure through global flags, so each flag is reset
				    // here before the toast, so a later connection does not find it still set.
				    if(ConstantUtil.IF_CONNECT_UNABLE==1){//连接服务器错误提示
				    	ConstantUtil.IF_CONNECT_UNABLE=0;
				    	LoadingDialog.closeDialog(mDialog);
		              	Toast.makeText(GoodArriveDetailActivity.this,ConstantUtil.CONNECT_UNABLE_STR,Toast.LENGTH_LONG).show();  
		              	// loop() runs this thread's queue, which the toast needs, and blocks until
		              	// the looper is quit, for example by onDestroy; returning skips message 0,
		              	// so no list is fetched after a failed connect.
		              	Looper.loop();
		                Looper.myLooper().quit();
		                return;
		              }
				    if(ConstantUtil.IF_CONNECT_TIMEOUT==1){//连接服务器超时提示
				    	ConstantUtil.IF_CONNECT_TIMEOUT=0;
				    	LoadingDialog.closeDialog(mDialog);
		              	Toast.makeText(GoodArriveDetailActivity.this,ConstantUtil.CONNECT_TIMEOUT_STR ,Toast.LENGTH_LONG).show();  
		              	Looper.loop();	
		                Looper.myLooper().quit();
		                return;
		              }
				    // The request is the tag followed by the record id; the reply is one UTF
				    // string whose fields are separated by ConstantUtil.split_str.
				    mc.dout.writeUTF("<#GOODARRIVE_DETAIL#>"+goodArriveId);
					String detailMsg = mc.din.readUTF();
					str = detailMsg.split(ConstantUtil.split_str);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				// Sent even after an exception. Then str stays null, the fields stay empty and the
				// chain still moves on to the goods list.
				myHandler.sendEmptyMessage(0);
			}
		  }.start();		
	}
	
	
	//获得到货明细partList
	public void getGoodArriveDetailList(){	   
		   new Thread(){
			public void run() {
				try {
					// Reuses the header's connection; a new connector is made only when its socket
					// is null.
					if(mc.socket==null){
						mc = new MyConnector(
								ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);    
					}
					//向服务器发送请求
					mc.dout.writeUTF("<#GOODARRIVEDETAIL_LIST#>"+goodArriveId);
       
					// The reply is a row count followed by that many UTF rows; a count of zero
					// gives an empty, non-null list.
					int size=mc.din.readInt();
					data = new ArrayList<Map<String, String>>();  
					for (int i = 0; i <size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa=fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						// Field order in each row is fixed. A row with fewer than five parts
						// throws and drops the whole list.
						map.put("GoodDetailId", sa[0]);
						map.put("GoodId", sa[1]);
						map.put("GoodName", sa[2]);
						map.put("Unit", sa[3]);
						map.put("ArriveNum", sa[4]);
						data.add(map);
					}  
				} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}	
				// Posted whether or not the fetch failed, so the dialog still closes and the
				// data-entry fetch still starts.
				myHandler.sendEmptyMessage(1);
			}
		  }.start();	   
	   }
	
	
	public void getGoodArriveDataEnterList(){	   
		   new Thread(){
			public void run() {
				try {
					if(mc.socket==null){
						mc = new MyConnector(
								ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);    
					}
					//向服务器发送请求
					mc.dout.writeUTF("<#GOODARRIVEDATA_LIST#>"+goodArriveId);
       
					// Same count-then-rows reply as the goods list, each row holding data id, name
					// and number.
					int size=mc.din.readInt();
					data01 = new ArrayList<Map<String, String>>();  
					for (int i = 0; i <size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa=fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("GoodArriveDataId", sa[0]);
						map.put("DataName", sa[1]);
						map.put("DataNum", sa[2]);
						data01.add(map);
					}  
				} catch (Exception e) {
					e.printStackTrace();
					data01 = null; // a list cut short by the failure is not shown
				}	
				myHandler.sendEmptyMessage(2);
			}
		  }.start();	   
	   }
	
	@Override
	protected void onDestroy() {
		// Quitting each registered looper ends a worker still blocked in Looper.loop after a
		// failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// mc is null if the activity is destroyed before the header thread built a connector.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Adapter over data for the goods list, created only on message 1, after data has been
	 * replaced.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context) {
		//根据context上下文加载布局
		mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
		//How many items are in the data set represented by this Adapter.
		//在此适配器中所代表的数据集中的条目数
		return data == null ? 0 : data.size();
	}
	/**
	 * Returns the position, not the row map; callers take the row from data themselves, as the
	 * click listener does.
	 */
	@Override
	public Object getItem(int position) {
		// Get the data item associated with the specified position in the data set.
		//获取数据集中与指定索引对应的数据项
		return position;
	}
	@Override
	public long getItemId(int position) {
		//Get the row id associated with the specified position in the list.
		//获取在列表中与指定索引对应的行id
		return position;
	}
	//Get a View that displays the data at the specified position in the data set
	//获取一个在数据集中指定索引的视图来显示数据
	@Override
	 
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//如果缓存convertView为空，则需要创建View
		if(convertView == null) {
		holder = new ViewHolder();
		//根据自定义的Item布局加载布局
		convertView = mInflater.inflate(R.layout.goodarrivedetail_list, null);
		holder.GoodDetailId = (TextView)convertView.findViewById(R.id.GoodDetailId);
		holder.GoodId = (TextView)convertView.findViewById(R.id.GoodId);
		holder.GoodName = (TextView)convertView.findViewById(R.id.GoodName);
		holder.ArriveNum = (TextView)convertView.findViewById(R.id.ArriveNum);
		holder.Unit = (TextView)convertView.findViewById(R.id.Unit);
		//将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
		convertView.setTag(holder);
		}
		else {
		holder = (ViewHolder)convertView.getTag();
		}
		holder.GoodDetailId.setText((String)data.get(position).get("GoodDetailId"));
		holder.GoodId.setText((String)data.get(position).get("GoodId"));
		holder.GoodName.setText((String)data.get(position).get("GoodName"));
		holder.ArriveNum.setText((String)data.get(position).get("ArriveNum"));
		holder.Unit.setText((String)data.get(position).get("Unit"));
		//处理宽度及文本显示的个数
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Unit is sized from the screen width. The width in dp minus 190 is converted back to
		// pixels: a 1080-pixel screen at density 3.0 gives 360 - 190 = 170 dp, or 510 pixels.
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		int dp=px2dip(GoodArriveDetailActivity.this,width); 
		int dp01=dp-190;

		int px01=dip2px(GoodArriveDetailActivity.this,dp01); 
		holder.Unit.setWidth(px01);
		// The two ids are set but hidden; the click listener reads ids from data, not from these
		// views.
		holder.GoodDetailId.setVisibility(View.GONE);
		holder.GoodId.setVisibility(View.GONE);
		holder.ArriveNum.setGravity(Gravity.RIGHT);
		return convertView;
	  }
	}
	
	/**
	 * Shared by both adapters; each fills only its own fields and leaves the rest null.
	 */
	static class ViewHolder {
		public TextView GoodDetailId;
		public TextView GoodId;
		public TextView GoodName;
		public TextView Unit;
		public TextView ArriveNum;
		public TextView GoodArriveDataId;
		public TextView DataNum;
		public TextView DataName;

	}
	/**
	 * Built with no Looper, so it runs on the thread that creates the activity, the UI thread.
	 * Every view change and each next fetch starts here, which keeps the three fetches in order on
	 * the one connection.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println(">>>>GoodArriveDetailActivity====msg.what=====>>>>"+msg.what);
			switch(msg.what){
			case 0:
				// The length check keeps a short or failed reply from throwing; the list fetch
				// starts either way.
				if(str != null && str.length >= 5){
					GoodNameText.setText(str[0]);
					ContractNameText.setText(str[1]);
					CorpIdText.setText(str[2]);
					CheckAcceptDutyManText.setText(str[3]);
					ArriveDateText.setText(str[4]);
				}
				getGoodArriveDetailList();
				break;
			case 1:
				ba = new MyAdapter(GoodArriveDetailActivity.this);
				listView_goodArriveDetail.setAdapter(ba);
				// The loading dialog closes once the goods list is in, before the data-entry list
				// arrives.
				LoadingDialog.closeDialog(mDialog);	
				// The data-enter list follows on the same connection, as the list followed the header.
				getGoodArriveDataEnterList();
				break;
			case 2:
				ba01 = new MyAdapter01(GoodArriveDetailActivity.this);
				listView_goodArriveDataEnter.setAdapter(ba01);
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Adapter over data01 for the data-entry list, created only on message 2.
	 */
	public class MyAdapter01 extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private MyAdapter01(Context context) {
		//根据context上下文加载布局
		mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
		//How many items are in the data set represented by this Adapter.
		//在此适配器中所代表的数据集中的条目数
		return data01 == null ? 0 : data01.size();
	}
	@Override
	public Object getItem(int position) {
		// Get the data item associated with the specified position in the data set.
		//获取数据集中与指定索引对应的数据项
		return position;
	}
	@Override
	public long getItemId(int position) {
		//Get the row id associated with the specified position in the list.
		//获取在列表中与指定索引对应的行id
		return position;
	}
	//Get a View that displays the data at the specified position in the data set
	//获取一个在数据集中指定索引的视图来显示数据
	@Override
	 
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//如果缓存convertView为空，则需要创建View
		if(convertView == null) {
		holder = new ViewHolder();
		//根据自定义的Item布局加载布局
		convertView = mInflater.inflate(R.layout.goodarrivedataenter_list, null);
		holder.GoodArriveDataId = (TextView)convertView.findViewById(R.id.GoodArriveDataId);
		holder.DataName = (TextView)convertView.findViewById(R.id.DataName);
		holder.DataNum = (TextView)convertView.findViewById(R.id.DataNum);
	
		//将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
		convertView.setTag(holder);
		}
		else {
		holder = (ViewHolder)convertView.getTag();
		}
		holder.GoodArriveDataId.setText((String)data01.get(position).get("GoodArriveDataId"));
		holder.DataName.setText((String)data01.get(position).get("DataName"));
		holder.DataNum.setText((String)data01.get(position).get("DataNum"));

		// The data id is set but hidden; only the name and the right-aligned number show.
		holder.GoodArriveDataId.setVisibility(View.GONE);
		holder.DataNum.setGravity(Gravity.RIGHT);
		return convertView;
	  }
	}
}
