/*
 * Shows one archive borrow record and its item lines. A worker thread sends the borrow id from the
 * intent to the server, reads a delimited header and posts message 0 to the main-thread handler.
 * The handler fills five fields and starts a second worker that reads a counted list of item rows
 * into the shared data list on the same connector and posts message 1. Message 1 binds a new
 * adapter and closes the loading dialog, and tapping a row opens that item's own screen with its
 * id. The header fetch must come first, because the list fetch reuses the connector it opens.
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

public class PigeonholeBorrowDetailActivity extends ActionBarActivity {

	/**
	 * Opened by the header fetch, reused by the list fetch and closed in onDestroy.
	 */
	private MyConnector mc = null;
	private List<Map<String, String>> data = null;//查询出的有用数据 
	private String borrowId = null;
	private String userId = null;
	/**
	 * Header parts from the server, set on the worker before message 0; null if that exchange
	 * threw.
	 */
	private String[] detailParts = null;

	private EditText BorrowNameText = null;
	private EditText BorrowCorpText = null;
	private EditText BorrowDateText = null;
	private EditText BorrowManText = null;
	private EditText BorrowInsText = null;

	private MyAdapter ba = null;
	private ImageView imageView = null;
	private ListViewForScrollView listView_pigeonholeBorrowDetail = null;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Multiplies dp by the screen density and adds 0.5 so that the int cast rounds to nearest for
	 * positive values; for example, 320 at density 2 gives 640.5, which becomes 640.
	 */
	public int dip2px(Context context, float dipValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dipValue * scale + 0.5f); 
	}  
	
	/**
	 * Inverse of dip2px: divides by the density and rounds the same way, so 1080 px at density 2
	 * gives 540.
	 */
	public int px2dip(Context context, float pxValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	} 
	
	/**
	 * Built on the main thread as a field, so worker messages are handled on the UI thread.
	 */
	Handler myHandler = new Handler() {  
		public void handleMessage(Message msg) {   
        	
        	System.out.println(">>>>GoodBorrowDetailActivity====msg.what=====>>>>" + msg.what);
             switch (msg.what) {
             case 0:
                  // Parts map by position to name, corp, man, ins and date, so part 2 goes to the
                  // man field and part 4 to the date field. Since the header is split without a
                  // limit, trailing empty parts are dropped, and a header with an empty date has
                  // four parts and leaves every field unset; the list is requested either way.
                  if(detailParts != null && detailParts.length >= 5){
                      BorrowNameText.setText(detailParts[0]);
                      BorrowCorpText.setText(detailParts[1]);
                      BorrowManText.setText(detailParts[2]);
                      BorrowInsText.setText(detailParts[3]);
                      BorrowDateText.setText(detailParts[4]);
                  }
                  
                  // Chained here so that the list request follows the header reply on the shared
                  // connector.
                  getBorrowDetailList();
                  break;
             case 1:
            	  // A new adapter is built on each message 1; it reads data directly, so it shows
            	  // the rows the list worker just stored.
            	  ba = new MyAdapter(PigeonholeBorrowDetailActivity.this);
                  listView_pigeonholeBorrowDetail.setAdapter(ba);
                  
                  LoadingDialog.closeDialog(mDialog);
            	  break;
             }
             super.handleMessage(msg);   
        }   
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before the worker starts; it forms the whole body of both requests after their
		// tags.
		borrowId = getIntent().getStringExtra("borrowId");
		setContentView(R.layout.activity_pigeonhole_borrow_detail);
		mDialog = LoadingDialog.createLoadingDialog(PigeonholeBorrowDetailActivity.this, "加载中...");
		this.getSupportActionBar().hide();
		imageView = (ImageView) findViewById(R.id.back_4202);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		this.BorrowNameText = (EditText) findViewById(R.id.BorrowNameText);
		this.BorrowCorpText = (EditText) findViewById(R.id.BorrowCorpText);
		this.BorrowDateText = (EditText) findViewById(R.id.BorrowDateText);
		this.BorrowManText = (EditText) findViewById(R.id.BorrowManText);
		this.BorrowInsText = (EditText) findViewById(R.id.BorrowInsText);
		this.listView_pigeonholeBorrowDetail = (ListViewForScrollView) this.findViewById(R.id.listView_pigeonholeBorrowDetail);
		
		listView_pigeonholeBorrowDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row id equals its position (see getItemId), so it indexes data, and the cast
				// holds because each entry is built as a HashMap. The hidden BorrowDetailId of the
				// tapped row is passed on as the extra borrowDetailId.
				HashMap<String, String> te = (HashMap<String, String>) data.get((int) arg3);
				Intent intent = new Intent(PigeonholeBorrowDetailActivity.this, PigeonholeBorrowDetailDetailActivity.class);
				String borrowDetailId = te.get("BorrowDetailId");
				System.out.println(">>>>PigeonholeBorrowDetailActivity====click getBorrowDetailId=====>>>>" + borrowDetailId);
				intent.putExtra("borrowDetailId", borrowDetailId);
				startActivity(intent);
			}
			
		});
		
		getPigeonholeBorrowDetail();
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
		 * Returns 0 while data is null, so nothing shows before the fetch ends or after it fails.
		 */
		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter. 
			return data == null ? 0 : data.size();
			//在这儿可以确定list中一共要显示几行 
		} 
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
			// Recycled rows keep their four views in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null)
			{ 
				holder = new ViewHolder(); 
				//每一行要显示的效果就是pigeonholeborrowdetail_list布局中的样子。 
				convertView = mInflater.inflate(R.layout.pigeonholeborrowdetail_list, null); 
				holder.BorrowDetailId = (TextView) convertView.findViewById(R.id.BorrowDetailId);
				holder.ArchivesName = (TextView) convertView.findViewById(R.id.ArchivesName);
				holder.BorrowNum = (TextView) convertView.findViewById(R.id.BorrowNum);
				holder.Unit = (TextView) convertView.findViewById(R.id.Unit);

				convertView.setTag(holder); //绑定ViewHolder对象 
			}
			else
			{ 
				holder = (ViewHolder) convertView.getTag(); //取出ViewHolder对象 
			} 
			holder.BorrowDetailId.setText((String) data.get(position).get("BorrowDetailId")); 
			holder.ArchivesName.setText((String) data.get(position).get("ArchivesName")); 
			holder.BorrowNum.setText((String) data.get(position).get("BorrowNum")); 
			holder.Unit.setText((String) data.get(position).get("Unit")); 
			
			// Unit列宽度 = 屏幕宽度减去220dp
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		    int width = wm.getDefaultDisplay().getWidth();  
	        wm.getDefaultDisplay().getHeight();
	        
        	// Screen width in px is turned into dp, reduced by 220 and turned back into px; at
        	// density 2, a 1080 px screen gives 540 dp, then 320 dp, then 640 px.
        	int dp01 = px2dip(PigeonholeBorrowDetailActivity.this, width) - 220;
		    int px01 = dip2px(PigeonholeBorrowDetailActivity.this, dp01);
		    holder.Unit.setWidth(px01);
		    
			// The id column only carries the value used by clicks and stays hidden, and the count
			// column is right-aligned; both are reapplied on each bind.
			holder.BorrowDetailId.setVisibility(View.GONE);
			holder.BorrowNum.setGravity(Gravity.RIGHT);
			return convertView;
		} 
	} 
	static class ViewHolder
	{ 
		public TextView BorrowDetailId;
		public TextView ArchivesName;
		public TextView BorrowNum;
		public TextView Unit;
	}
	

	public void getPigeonholeBorrowDetail() {
		new Thread(){
			public void run(){
				// Gives this thread a Looper so the failure branches can show a toast; it is
				// recorded for onDestroy to quit.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {  
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					
					// Flags are reset to 0 once read so that a later request starts clean. On
					// either flag the dialog closes, a toast shows and the thread stays in
					// Looper.loop until its looper is quit, without sending message 0.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PigeonholeBorrowDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PigeonholeBorrowDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// Body is the tag followed directly by the borrow id; a missing extra is
					// written as the text null.
					String formMsg = "<#PIGEONHOLEBORROW_DETAIL#>" + borrowId;
					mc.dout.writeUTF(formMsg);

					String detailMsg = mc.din.readUTF();
					detailParts = detailMsg.split(ConstantUtil.split_str);
				} catch (Exception e) {  
					e.printStackTrace();
				} 


		    	// Sent after a thrown exchange too, so the list fetch and the closing of the
		    	// dialog still happen.
		    	myHandler.sendEmptyMessage(0);  
		    }
		}.start();
	}
	
	public void getBorrowDetailList() {
		new Thread(){
			public void run(){
				try {  
					// Reuses the header connection and opens a new connector only when its socket
					// is null.
					if(mc.socket == null) {
				    	mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
				    }
					
					String formMsg = "<#PIGEONHOLEBORROWDETAIL_LIST#>" + borrowId;
					mc.dout.writeUTF(formMsg);

					// Count first, then that many rows; zero rows leave an empty list rather than
					// null.
					int num = mc.din.readInt();
					String fInfo;
					String[] sa;
					data = new ArrayList<Map<String, String>>();
					for (int i = 0; i < num; i++) {
						fInfo = mc.din.readUTF();
						// Each row needs four parts in the order id, archive name, unit and
						// number; a shorter row throws into the catch.
						sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("BorrowDetailId", sa[0]);
						map.put("ArchivesName", sa[1]);
						map.put("Unit", sa[2]);
						map.put("BorrowNum", sa[3]);
						data.add(map);
					}

				} catch (Exception e) { 
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				} 
				// Always sent, so the dialog closes even when the list failed.
				myHandler.sendEmptyMessage(1);  
		    }
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each recorded looper releases any worker still waiting in Looper.loop after a
		// failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			// Ends the server session, but only if a connector was ever made.
			mc.sayBye();
		}
		super.onDestroy();
	}
}
