/*
 * Shows a user's projects in a spinner and the inventory records of the selected project in a
 * list, both fetched over a socket connection. onCreate starts a worker thread that requests the
 * project list, and handler message 0 attaches the spinner adapter on the main thread. The
 * selection that follows starts a second worker, which requests that project's inventory and hands
 * the rows back as message 1. Each worker prepares its own Looper so it can show failure toasts,
 * and onDestroy quits those loopers and says goodbye on the latest connector. Tapping a row opens
 * the detail screen with that row's inventory id.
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

public class GoodInventoryInfoListActivity extends ActionBarActivity {

	private ImageView imageView;
	private Spinner spinner;
	private ArrayAdapter<SpItem>adapter_sp;
    private List<SpItem>data_sp = null;
	private ListView listView;

	/**
	 * Replaced by each load, so onDestroy only reaches the connector of the most recent one.
	 */
	private MyConnector mc = null;
	/**
	 * Rows shown by MyAdapter, each with the keys InventoryId, InventoryIns and InventoryDate;
	 * assigned only on the main thread by message 1.
	 */
	private List<Map<String, String>>data = null;
	private String userId = null;

	private MyAdapter ba = null;

	 private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

	/**
	 * 负责更新ui的Handler
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数

		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 0:
					// Setting a non-empty adapter selects the first project, which fires the
					// spinner listener and starts the first inventory load.
					spinner.setAdapter(adapter_sp);
					if (adapter_sp == null) Toast.makeText(GoodInventoryInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
					if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
					break;

				case 1:
					data = (List<Map<String, String>>) msg.obj;
					if (msg.obj == null) Toast.makeText(GoodInventoryInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
					// Created once and reused; later loads only swap data and reattach it, so
					// getCount reads the new list.
					if (ba == null) {
						ba = new MyAdapter(GoodInventoryInfoListActivity.this);
					}

					listView.setAdapter(ba);

					// The inventory load closes the loading dialog; a project load that selects a
					// project leaves it open until the first inventory list arrives.
					LoadingDialog.closeDialog(mDialog);
					break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_inventory_info_list);
		// Created before any load so the failure paths and the handler have a dialog to close.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		getSupportActionBar().hide();

		Intent intent = this.getIntent();
		userId = intent.getStringExtra("uno");

		spinner = (Spinner)findViewById(R.id.spinner_goodInventoryProject);

		imageView = (ImageView)findViewById(R.id.back_3401);
		imageView.setOnClickListener(new View.OnClickListener() {

						// 点击返回按钮关闭当前页面
						@Override
						public void onClick(View arg0) {
							GoodInventoryInfoListActivity.this.finish();
						}
					});

		//设置spinner的下拉列表宽度
		WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// Same width rule as the list's description text: a 1080 px screen at density 3.0 gives
		// 1080/3 + 0.5 = 360 dp, minus 80 is 280 dp, back to 840 px.
		int dp01 = px2dip(this, width) - 80;
		int px01 = dip2px(this, dp01);
		spinner.setDropDownWidth(px01);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				// Closes any dialog still open from the project load or an earlier selection
				// before showing a new one, so mDialog tracks only one.
				LoadingDialog.closeDialog(mDialog);
				mDialog = LoadingDialog.createLoadingDialog(GoodInventoryInfoListActivity.this, "加载中...");
				getGoodInventoryInfoList(((SpItem) spinner.getSelectedItem()).GetID());
			}
			public void onNothingSelected(AdapterView<?> arg0){

			}

		});


		listView = (ListView)findViewById(R.id.listView_goodInventoryInfo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// id comes from MyAdapter.getItemId, which returns the position, so it indexes
				// data directly; the cast holds because every row is built as a HashMap.
				HashMap<String, String> map = (HashMap<String, String>) data
						.get((int) id);
				Intent intent = new Intent(GoodInventoryInfoListActivity.this,
						GoodInventoryDetailActivity.class);
				String inventoryId = map.get("InventoryId");
				System.out.println(">>>>GoodInventoryInfoListActivity====click getInventoryId=====>>>>" + inventoryId);
				intent.putExtra("inventoryId", inventoryId);
				GoodInventoryInfoListActivity.this.startActivity(intent);
			}
		});

		// Started last, after the spinner listener is set, so the selection made when the adapter
		// arrives reaches that listener.
		getProjectInfoList();
	}

	public int dip2px(Context context, float dipValue)
	{
		float m = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 100 dp at
		// density 2.0 gives 200.
		return (int) (dipValue * m + 0.5f);
	}

	public int px2dip(Context context, float pxValue)
	{
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
	}
	public void getProjectInfoList(){
		new Thread(){
			// 匿名异步线程
			public void run(){
				// Gives this worker a Looper so the failure toasts below can be made off the main
				// thread; Looper.loop then blocks until onDestroy quits it.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try{


					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);

					// The flag is cleared before reporting so the next attempt starts fresh; this
					// path returns without sending message 0, so the spinner gets no adapter.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}

					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}

					//请求项目列表
					 mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>" + userId);

					//获取项目数量
					int size = mc.din.readInt();

					//组装项目List数据
                     data_sp = new ArrayList<SpItem>();
					for(int i = 0; i<size; i++){
						String fInfo = mc.din.readUTF();
						String sa[] = fInfo.split(ConstantUtil.split_str);

						SpItem spItem = new SpItem(sa[0], sa[1]);


						//添加到项目列表
						data_sp.add(spItem);
					}

					//组装项目列表adapter
					adapter_sp =new ArrayAdapter<SpItem>(GoodInventoryInfoListActivity.this, R.layout.spinner_checked_text, data_sp) {
						@Override
						public View getDropDownView(int position, View convertView, ViewGroup parent) {
							// Inflates a fresh row on every call and gives the currently selected
							// project the weakblue background, every other row white.
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
                            label.setText(data_sp.get(position).toString());

							//修改背景颜色
							if(spinner.getSelectedItemPosition() == position)
							{
								view.setBackgroundColor(getResources().getColor(R.color.weakblue));
							}else{
								view.setBackgroundColor(getResources().getColor(R.color.white));
							}

							return view;
						}
					};
                    adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout);
			}catch(Exception e){
				e.printStackTrace();
			}
				// Sent after success and after a caught exception alike; the handler tells them
				// apart by whether adapter_sp is null.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void getGoodInventoryInfoList(final String projectId){
		new Thread(){
			// 匿名异步线程
			public void run(){
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try{

					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);

					// These failure paths return without sending message 1, so the previous list
					// stays on screen.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}

					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodInventoryInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}

					//请求库存列表
					mc.dout.writeUTF("<#GOODINVENTORYINFO_LIST#>" + projectId);

					// 获取库存列表信息
					//获取库存数量
					int size = mc.din.readInt();

					//组装库存List数据
					rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();

						String sa[] = fInfo.split(ConstantUtil.split_str);

						Map<String, String> map = new HashMap<String, String>();
						map.put("InventoryId", sa[0]);
						map.put("InventoryIns", sa[1]);
						map.put("InventoryDate", sa[2]);
						//添加到库存列表
						rows.add(map);
					}

				}catch(Exception e){
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
				}
				// rows travels as the message obj; null reaches the handler as a failed load that
				// empties the list.
				myHandler.obtainMessage(1, rows).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Quitting each looper lets a worker blocked in Looper.loop after a failure toast return
		// and end.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	/**
	 * Reads the activity's data on every call, so a new list appears once the handler reattaches
	 * the adapter.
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
			// The ListView hands back recycled rows; the ViewHolder kept as the tag spares the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goodinventoryinfo_list, null);
				holder.InventoryId = (TextView) convertView.findViewById(R.id.InventoryId);
				holder.InventoryDate = (TextView) convertView.findViewById(R.id.InventoryDate);
				holder.InventoryIns = (TextView) convertView.findViewById(R.id.InventoryIns);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.InventoryId.setText((String)data.get(position).get("InventoryId"));
			holder.InventoryDate.setText((String)data.get(position).get("InventoryDate"));
			holder.InventoryIns.setText((String)data.get(position).get("InventoryIns"));

			// The id is set but hidden; the click handler reads the id from data, not from this
			// view.
			holder.InventoryId.setVisibility(View.GONE);

			//设置说明文本的宽度
			WindowManager wm = (WindowManager)GoodInventoryInfoListActivity.this.getSystemService(GoodInventoryInfoListActivity.this.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// The description width is the screen width less 80 dp, recomputed for each row the
			// same way as the spinner drop-down width.
			int dp01 = px2dip(GoodInventoryInfoListActivity.this, width) - 80;
			int px01 = dip2px(GoodInventoryInfoListActivity.this, dp01);
			holder.InventoryIns.setWidth(px01);

			return convertView;

		}
	}

	/**
	 * Holds a row's three text views so a recycled row skips the lookups.
	 */
	static class ViewHolder {
		public TextView InventoryId;
		public TextView InventoryDate;
		public TextView InventoryIns;
	}
}
