/*
 * Lists goods get-out records by project for one user and opens the detail screen for a tapped
 * record. onCreate sizes the project spinner and calls getProjectInfoList, whose worker thread
 * reads the user's projects into data_sp, builds adapter_sp and posts message 0. The handler
 * attaches that adapter. Each spinner selection then reopens the loading dialog and calls
 * getGoodGetOutInfoList, whose thread reads that project's rows and sends them in message 1. The
 * handler stores them in data and binds MyAdapter. A row tap passes its GoodGetOutId to
 * GoodGetOutDetailActivity. Worker threads replace mc and register their Loopers, and onDestroy
 * quits the Loopers and closes the latest connection.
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

public class GoodGetOutInfoListActivity extends ActionBarActivity {
	private Spinner spinner;
	/**
	 * Projects for the spinner, filled by the project thread.
	 */
	private List<SpItem> data_sp = null;
	private ArrayAdapter<SpItem> adapter_sp;
	/**
	 * Recreated on every spinner selection; message 1, a connection failure, or an empty project
	 * list closes it.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Each load thread replaces this with a new connection, so onDestroy says bye only to the
	 * latest one.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the selected project, set in message 1 from the message object.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null;
	private ListView listView;
	private ImageView imageView;
	private MyAdapter ba = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_get_out_info_list);
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		this.getSupportActionBar().hide();
		Intent intent = getIntent();
		userId = intent.getStringExtra("uno");
		spinner = (Spinner) findViewById(R.id.spinner_goodGetOutProject);
		imageView = (ImageView) findViewById(R.id.back_3301);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Screen width in dp less 80dp, converted back to pixels: a 1080px screen at density 3
		// gives 360dp, then 280dp, then 840px for the drop-down.
		int dp01 = px2dip(this, Float.valueOf(String.valueOf(width)))-80;
		int px01 = dip2px(this, Float.valueOf(String.valueOf(dp01)));
		spinner.setDropDownWidth(px01);

		// Setting a non-empty adapter makes the spinner select its first item, so this listener
		// also starts the first row load.
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The previous dialog is closed first so that one from an earlier load is not left
				// open.
				LoadingDialog.closeDialog(mDialog);
				mDialog = LoadingDialog.createLoadingDialog(GoodGetOutInfoListActivity.this, "加载中...");
				SpItem si = (SpItem) spinner.getSelectedItem();
				String projectId = si.GetID();
				getGoodGetOutInfoList(projectId);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		listView = (ListView) findViewById(R.id.listView_goodGetOutInfo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// id equals the position because getItemId returns it, and the cast holds because
				// every row is built as a HashMap.
				HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
				Intent intent = new Intent(GoodGetOutInfoListActivity.this, GoodGetOutDetailActivity.class);
				String goodGetOutId = map.get("GoodGetOutId");
				System.out.println(">>>>GoodGetOutInfoListActivity====click getGoodGetOutId=====>>>>"+goodGetOutId);
				intent.putExtra("goodGetOutId", goodGetOutId);
				startActivity(intent);
			}
		});
		getProjectInfoList();
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive results: 10dp at density 1.5 gives 15.5,
	 * then 15px.
	 */
	public int dip2px(Context context, float dipValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}

	/**
	 * Same rounding the other way: 1080px at density 3 gives 360.5, then 360dp.
	 */
	public int px2dip(Context context, float pxValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
	}
	
	public void getProjectInfoList() {
		new Thread() {
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetOutInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetOutInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					// The reply is a project count followed by that many UTF rows; the first two
					// fields of each go to an SpItem, and the first of them is read back by GetID.
					mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>" + userId);
					int size = mc.din.readInt();
					data_sp = new ArrayList<SpItem>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						SpItem spItem = new SpItem(sa[0], sa[1]);
						data_sp.add(spItem);
					}
					// Built on this thread but attached to the spinner only in message 0, on the
					// main thread.
					adapter_sp = new ArrayAdapter<SpItem>(GoodGetOutInfoListActivity.this,
							R.layout.spinner_checked_text, data_sp) {
						@Override
						public View getDropDownView(int position, View convertView, ViewGroup parent) {
							// A fresh view is inflated for every drop-down row; the selected row
							// is shaded weakblue and the rest white.
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
							TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
							label.setText(data_sp.get(position).toString());
							if (spinner.getSelectedItemPosition() == position)
								view.setBackgroundColor(getResources().getColor(R.color.weakblue));
							else
								view.setBackgroundColor(getResources().getColor(R.color.white));
							return view;
						}
					};
					// An exception before this point leaves adapter_sp null, and message 0 then
					// shows the failure toast.
					adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void getGoodGetOutInfoList(final String projectId) {
		new Thread() {
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try {
					// Each selection opens its own connection and replaces mc.
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetOutInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(GoodGetOutInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					// The reply is a row count followed by that many UTF rows of at least four
					// fields: get-out ID, corp, ins and date, in that order.
					mc.dout.writeUTF("<#GOODGETOUTINFO_LIST#>" + projectId);
					int size = mc.din.readInt();
					// data is replaced on every selection. If reading fails part way, the list
					// shows no rows and the handler says that the load failed.
					rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("GoodGetOutId", sa[0]);
						map.put("GoodGetOutCorp", sa[1]);
						map.put("GoodGetOutIns", sa[2]);
						map.put("GoodGetOutDate", sa[3]);
						rows.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
				}
				// rows travels as the message object and is null after a failure, so data changes
				// only on the main thread.
				myHandler.obtainMessage(1, rows).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Quitting each Looper lets a worker thread still looping after a failure toast return
		// before the connection is closed.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With a non-empty adapter this leads to the first selection and so to the first
				// row load.
				spinner.setAdapter(adapter_sp);
				if (adapter_sp == null) Toast.makeText(GoodGetOutInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
				if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
				break;
			case 1:
				data = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(GoodGetOutInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				// The adapter is made once; calling setAdapter again makes the list redraw from
				// the new data.
				if(ba == null){
					ba = new MyAdapter(GoodGetOutInfoListActivity.this);
				}
				listView.setAdapter(ba);
				LoadingDialog.closeDialog(mDialog);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Binds data rows to goodgetoutinfo_list views, reading the activity's data field on each
	 * call, so a new load shows once the adapter is set again.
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
			if (convertView == null) {
				// A view is inflated only when none is recycled; the holder kept as its tag saves
				// the lookups on later reuse.
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goodgetoutinfo_list, null);
				holder.GoodGetOutId = (TextView) convertView
						.findViewById(R.id.GoodGetOutId);
				holder.GoodGetOutCorp = (TextView) convertView.findViewById(R.id.GoodGetOutCorp);
				holder.GoodGetOutDate = (TextView) convertView
						.findViewById(R.id.GoodGetOutDate);
				holder.GoodGetOutIns = (TextView) convertView.findViewById(R.id.GoodGetOutIns);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.GoodGetOutId.setText((String) data.get(position).get("GoodGetOutId"));
			holder.GoodGetOutCorp.setText((String) data.get(position).get("GoodGetOutCorp"));
			holder.GoodGetOutDate.setText((String)data.get(position).get("GoodGetOutDate"));
			holder.GoodGetOutIns.setText((String)data.get(position).get("GoodGetOutIns"));
			// The ID is filled but hidden; the row tap reads it from data instead.
			holder.GoodGetOutId.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) GoodGetOutInfoListActivity.this.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
			// The ins column gets the screen width less 200dp: a 1080px screen at density 3 gives
			// 360dp, then 160dp, then 480px.
			int dp01 = px2dip(GoodGetOutInfoListActivity.this, Float.valueOf(String.valueOf(width)))-200;
			int px01 = dip2px(GoodGetOutInfoListActivity.this, Float.valueOf(String.valueOf(dp01)));
			holder.GoodGetOutIns.setWidth(px01);
			return convertView;
		}
	}
	
	/**
	 * Caches a row's four TextViews so findViewById runs once for each inflated view.
	 */
	static class ViewHolder {
		public TextView GoodGetOutId;
		public TextView GoodGetOutCorp;
		public TextView GoodGetOutDate;
		public TextView GoodGetOutIns;
	}
}
