/*
 * Lists balance records for one project. On start, a worker thread fetches the user's projects
 * into a spinner, and each selection in that spinner starts another worker that fetches the
 * records of that project. Workers talk to the server through a MyConnector and hand results to
 * the main-thread handler, which either sets the spinner adapter or swaps in the new record list
 * and refreshes the list view. A tap on a record opens GoodBalanceDetailActivity with that
 * record's BalanceId. The loading dialog is replaced on each selection and closed when a load ends
 * or fails.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoodBalanceInfoListActivity extends ActionBarActivity{
	
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Built on the worker thread and set on the spinner by the handler; it is null if the project
	 * request threw before it was made.
	 */
	private ArrayAdapter<SpItem> adapter_sp;//为选择项目下拉框构建一个适配器
	private List<SpItem> data_sp = null;//为选择项目下拉框构建一个List集合
	/**
	 * Replaced by each request thread with a new connection; onDestroy closes whichever one it
	 * holds then.
	 */
	private MyConnector mc = null;
    /**
     * Rows shown by MyAdapter; assigned only on the main thread from a load's message, and null
     * after a failed load.
     */
    private List<Map<String, String>> data = null;//全局变量，包含所有子项目的集合
	private String userId = null;
	private MyAdapter ba = null; 
	private Spinner spinner;
	private ImageView imageView;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_balance_info_list);
		
		mDialog = LoadingDialog.createLoadingDialog(GoodBalanceInfoListActivity.this, "加载中...");	
		
		getSupportActionBar().hide();
		// User id sent with the project-list request.
		userId = getIntent().getStringExtra("uno");
		spinner = (Spinner) findViewById(R.id.spinner_goodBalanceProject);
		imageView = (ImageView) findViewById(R.id.back_3501);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//设置下拉款宽度：屏幕宽度减去80dp
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Drop-down width is the screen width less 80dp: 1080px at density 3 gives 360dp, less 80
		// is 280dp, back to 840px.
		int dp01 = px2dip(GoodBalanceInfoListActivity.this, width) - 80;  
        int px01 = dip2px(GoodBalanceInfoListActivity.this, dp01);  
        spinner.setDropDownWidth(px01);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long id) {
				// Closes the dialog of any load still running before opening a new one, so dialogs
				// do not pile up; the selected item's id is the project id sent to the server.
				LoadingDialog.closeDialog(mDialog);
				mDialog = LoadingDialog.createLoadingDialog(GoodBalanceInfoListActivity.this, "加载中...");
				getGoodBalanceInfoList(((SpItem)spinner.getSelectedItem()).GetID());
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		listView = (ListView) findViewById(R.id.listView_goodBalanceInfo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {  
                //参数分别是 父级视图 选中的视图 行位置 行id  
                @SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
                public void onItemClick(AdapterView<?> parent, View v, int position,  
                		long id)   
                {  
                	
                	// The row id works as an index into data because MyAdapter.getItemId returns
                	// the position.
                	HashMap<String,String> map=(HashMap<String,String>) data.get((int) id);
					//获得单据的Id
					Intent intent=new Intent(GoodBalanceInfoListActivity.this, GoodBalanceDetailActivity.class);
					String balanceId = map.get("BalanceId");
					
					System.out.println(">>>>GoodBalanceInfoListActivity====click getBalanceId=====>>>>"
							+ balanceId);
					
					intent.putExtra("balanceId", balanceId);
					startActivity(intent);
					
                }  
        });  
		
		getProjectInfoList();
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast: 280dp at density 3 gives
	 * (int)(840 + 0.5) = 840px.
	 */
	public int dip2px(Context context, float dipValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}
	/**
	 * Inverse of dip2px with the same rounding: 1080px at density 3 gives (int)(360 + 0.5) =
	 * 360dp.
	 */
	public int px2dip(Context context, float pxValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
	}
	
	//得到所有到货项目Id，构建下拉框
	public void getProjectInfoList() {
		new Thread() {
			public void run() {
				// Same Looper set-up as the record loads, so a failure toast can be shown from
				// this thread.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodBalanceInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG)
								.show();
					    Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodBalanceInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG)
								.show();
					    Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>" + userId);
					// The reply is a count and then that many UTF rows; the first two fields of
					// each row build an SpItem, and a shorter row throws into the catch.
					int size = mc.din.readInt();
					data_sp = new ArrayList<SpItem>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						SpItem spItem = new SpItem(sa[0], sa[1]);
						data_sp.add(spItem);
					}
					
					// Each drop-down row is inflated fresh from spinner_item_layout, with the
					// selected position tinted weakblue and the others white.
					adapter_sp = new ArrayAdapter<SpItem>(GoodBalanceInfoListActivity.this, R.layout.spinner_checked_text, data_sp){
			            @SuppressLint("InflateParams")
			            public View getDropDownView(int position, View convertView, ViewGroup parent) {
			                
			                View view = View.inflate(getContext(), R.layout.spinner_item_layout, null); 
			                TextView label = (TextView) view.findViewById(R.id.spinner_item_label);  
			                
			                // 设置内容
			                label.setText(data_sp.get(position).toString());
			                
			                //设置选中时的样式
			                if(spinner.getSelectedItemPosition() == position) {  
			                    view.setBackgroundColor(getResources().getColor(R.color.weakblue));//设置指定位置的背景  
			                } else {  
			                    view.setBackgroundColor(getResources().getColor(R.color.white));  
			                }
			                return view;
			            }
			        };
					
					adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after success or an exception, but not after the two early returns.
				myHandler.sendEmptyMessage(0x00);
			}
		}.start();
	}
	
	//得到仓管记录数据
	public void getGoodBalanceInfoList(final String projectId) {
		new Thread() {
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodBalanceInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG)
								.show();
					    Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodBalanceInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG)
								.show();
					    Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// The request is the tag followed by the project id; each reply row's first
					// three fields are stored as BalanceId, BalanceIns and BalanceDate.
					mc.dout.writeUTF("<#GOODBALANCEINFO_LIST#>" + projectId);
					int size = mc.din.readInt();
					rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("BalanceId", sa[0]);
						map.put("BalanceIns", sa[1]);
						map.put("BalanceDate", sa[2]);
						
						rows.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
				}
				// The rows travel in the message object, so this worker never writes data while
				// the adapter may be reading it.
				myHandler.obtainMessage(0x01, rows).sendToTarget();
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
	
	//接受本线程所发送的消息的消息队列在主线程中被创建，所以handleMessage也是在主线程中运行
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x00:
				//将适配器赋值给spinner
				spinner.setAdapter(adapter_sp);
				if (adapter_sp == null) Toast.makeText(GoodBalanceInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
				if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
				break;
			case 0x01:
				// Replaces any earlier list, with null after a failure.
				data = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(GoodBalanceInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				// One adapter serves every load; setting it again makes the list redraw from the
				// new data.
				if (ba == null) {
					ba = new MyAdapter(GoodBalanceInfoListActivity.this);
				}
				listView.setAdapter(ba);
				LoadingDialog.closeDialog(mDialog);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//仓管记录的适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null data, from a failed load or before any load, gives an empty list.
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
				convertView = mInflater.inflate(R.layout.goodbalanceinfo_list, null);
				holder.BalanceId = (TextView) convertView.findViewById(R.id.BalanceId);
				holder.BalanceDate = (TextView) convertView.findViewById(R.id.BalanceDate);
				holder.BalanceIns = (TextView) convertView.findViewById(R.id.BalanceIns);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.BalanceId.setText((String) data.get(position).get("BalanceId"));
			holder.BalanceDate.setText((String) data.get(position).get("BalanceDate"));
			holder.BalanceIns.setText((String) data.get(position).get("BalanceIns"));
			
			// BalanceId is filled but hidden; the click handler reads it back from data, not from
			// the view.
			holder.BalanceId.setVisibility(View.GONE);
			
			//手机距离右边离适应
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
			int dp01 = px2dip(GoodBalanceInfoListActivity.this, width) - 80;  
	        int px01 = dip2px(GoodBalanceInfoListActivity.this, dp01);  
			holder.BalanceIns.setWidth(px01);

			return convertView;
		}
	}

	static class ViewHolder {
		public TextView BalanceId;
		public TextView BalanceDate;
		public TextView BalanceIns;
	}
}
