/*
 * Fetches a user's contracts from a socket server on a worker thread and lists them, and opens a
 * contract detail screen when a row is tapped. onCreate reads the user id from the launching
 * intent, shows a loading dialog and starts the worker. The worker opens a MyConnector, writes a
 * tagged request carrying the user id, and reads a count followed by that many delimited records
 * into data01. It then posts message 0 to myHandler, which on the main thread attaches a new
 * MyAdapter01 that reads data01 directly and closes the dialog. onDestroy quits any worker loopers
 * and calls sayBye on the connector.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 客户的欠费最多合同
 * 
 */
public class ArrearsFarthestContractActivity extends ActionBarActivity {
	private ImageView imageView;
	private ListView listView;

	private MyConnector mc = null;
	private ArrayList<String[]> infoList = null;// 全局用到的infoList

	private SimpleAdapter adapter = null;
	private List<Map<String, String>> data = null;
	/**
	 * Rows built by the worker thread, one map per contract with keys ContractId, ArrearsDays,
	 * ContractCode, ContractName, ContractKindId and LeftSum; null before loading and set back to
	 * null after a failed load.
	 */
	private List<Map<String, String>> data01 = null;

	private String userId = null;// 当前用户ID
	private ListView listView_arrearsFarthestContract;

	private Dialog mDialog;// 加载中显示对话框
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

	/** 信息显示 **/
	private MyAdapter01 ba = null;

	/** 显示信息 **/
	Handler myHandler = new Handler() {
		// Runs on the main thread because this Handler is created during the activity's
		// construction there; the adapter is set only after the worker has finished with data01,
		// so the list sees either the complete rows or null.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ba = new MyAdapter01(ArrearsFarthestContractActivity.this);
				listView_arrearsFarthestContract.setAdapter(ba);

				LoadingDialog.closeDialog(mDialog);// 关闭对话框
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dipValue) {
		final float m = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding; e.g. 1080 px at density 3.0 gives 360 + 0.5, cast
	 * to 360 dp.
	 */
	public int px2dip(Context context, float pxValue) {
		final float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取从上一界面传的值
		userId = getIntent().getStringExtra("uno");

		setContentView(R.layout.activity_arrears_farthest_contract);

		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

		getSupportActionBar().hide();// 隐藏顶部标题栏
		imageView = (ImageView) findViewById(R.id.back012);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrearsFarthestContractActivity.this.finish();
			}
		});
		listView_arrearsFarthestContract = (ListView) findViewById(R.id.listView_arrearsFarthestContract);
		listView_arrearsFarthestContract.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id passed here comes from getItemId, which returns the position, so it
				// indexes data01 directly; the cast holds because the worker builds every row as a
				// HashMap.
				HashMap<String, String> map = (HashMap<String, String>) data01
						.get((int) id);
				Intent intent = new Intent(ArrearsFarthestContractActivity.this,
						ContractDetailActivity.class);
				String contractId = map.get("ContractId");
				String contractKindId = map.get("ContractKindId");
				// The detail screen receives the user id under the same "uno" key this screen was
				// started with, plus the tapped row's contract id and kind id.
				intent.putExtra("uno", userId);
				intent.putExtra("contractId", contractId);
				intent.putExtra("contractKindId", contractKindId);
				startActivity(intent);
			}
		});
		getArrearsFarthestContractInfoList();
	}

	/**
	 * 后台获取客户的欠费最多合同信息
	 * 
	 * 
	 */
	public void getArrearsFarthestContractInfoList() {
		new Thread() {
			public void run() {
				// Toast.makeText on a non-UI thread needs a Looper on that thread, so one is
				// prepared and recorded before anything can fail.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					// 创建新的连接信息
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,
							ConstantUtil.SERVER_PORT);

					// Connection failure is read from static flags in ConstantUtil after the
					// constructor returns; each flag is reset to 0 before handling so a later
					// check does not act on it again.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {// 是否链接成功
						ConstantUtil.IF_CONNECT_UNABLE = 0;// 重置为0
						LoadingDialog.closeDialog(mDialog);// 关闭等待信息显示
						Toast.makeText(ArrearsFarthestContractActivity.this,
								ConstantUtil.CONNECT_UNABLE_STR,
								Toast.LENGTH_LONG).show();

						// 线程跳出
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}

					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {// 是否链接超时
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;// 重置为0
						LoadingDialog.closeDialog(mDialog);// 关闭等待信息显示
						Toast.makeText(ArrearsFarthestContractActivity.this,
								ConstantUtil.CONNECT_TIMEOUT_STR,
								Toast.LENGTH_LONG).show();

						// 线程跳出
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}

					System.out
							.println(">>>>ArrearsFarthestContractActivity==11111111=====>>>>");
					mc.dout.writeUTF("<#ARREARSFARTHESTCONTRACT_LIST#>" + userId);
					System.out
							.println(">>>>ArrearsFarthestContractActivity==22222222=====>>>>");

					// The reply is an int count followed by exactly that many UTF strings; a count
					// of zero or less leaves data01 an empty list rather than null.
					int size = mc.din.readInt();
					System.out
							.println(">>>>ArrearsFarthestContractActivity==size=====>>>>"
									+ size);

					data01 = new ArrayList<Map<String, String>>();
					// 信息包好后，一次从服务器发来
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						// 分割字符串
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						// Each record must split into at least six fields in this order; fewer
						// fields throw ArrayIndexOutOfBoundsException, which is caught below and
						// discards the whole list.
						map.put("ContractId", sa[0]);
						map.put("ArrearsDays", sa[1]);
						map.put("ContractCode", sa[2]);
						map.put("ContractName", sa[3]);
						map.put("ContractKindId", sa[4]);
						map.put("LeftSum", sa[5]);
						data01.add(map);
					}
				} catch (Exception e) {
					// The handler message is still sent after any exception. The list then shows
					// no rows, and the loading dialog closes.
					e.printStackTrace();
					data01 = null; // a list cut short by the failure is not shown
				}
				// 发送
				myHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * 当此界面关闭时，关闭与服务器的联系
	 */
	@Override
	protected void onDestroy() {
		// Quitting the loopers first lets a worker blocked in Looper.loop finish; the connector is
		// null if no worker has reached its constructor yet.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}

		super.onDestroy();
	}

	/**
	 * 显示信息
	 * 
	 * 
	 */
	public class MyAdapter01 extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter01(Context context) {
			// 根据context上下文加载布局，这里的是MyAdapter（this）上下文
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			// 在此适配器中所代表的数据集中的条目数
			// 加载失败时数据为空
			if (data01 == null) {
				return 0;
			}
			return data01.size();
		}

		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			// 获取数据集中与指定索引对应的数据项
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the
			// list.
			// 取在列表中与指定索引对应的行id
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get a View that displays the data at the specified position in
			// the data set.
			// 获取一个在数据集中指定索引的视图来显示数据
			ViewHolder holder = null;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				holder = new ViewHolder();
				// 根据自定义的Item布局加载布局
				convertView = mInflater.inflate(
						R.layout.arrearsfarthestcontract_list, null);
				holder.ContractId_1 = (TextView) convertView
						.findViewById(R.id.ContractId_1);
				holder.ContractKindId_1 = (TextView) convertView
						.findViewById(R.id.ContractKindId_1);
				holder.ArrearsDays = (TextView) convertView
						.findViewById(R.id.ArrearsDays);
				holder.LeftSum = (TextView) convertView
						.findViewById(R.id.LeftSum);
				holder.ContractCode_1 = (TextView) convertView
						.findViewById(R.id.ContractCode_1);
				holder.ContractName_1 = (TextView) convertView
						.findViewById(R.id.ContractName_1);

				// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.ContractId_1.setText((String) data01.get(position).get(
					"ContractId"));
			holder.ContractKindId_1
					.setText((String) data01.get(position).get(
							"ContractKindId"));
			holder.ArrearsDays.setText((String) data01.get(position).get(
					"ArrearsDays"));
			holder.LeftSum.setText((String) data01.get(position).get("LeftSum"));
			holder.ContractCode_1.setText((String) data01.get(position).get(
					"ContractCode"));
			holder.ContractName_1.setText((String) data01.get(position).get(
					"ContractName"));

			// The id fields are filled but hidden, so only code, name, arrears days and left sum
			// show in each row.
			holder.ContractId_1.setVisibility(View.GONE);// 隐藏
			holder.ContractKindId_1.setVisibility(View.GONE);// 隐藏

			holder.ArrearsDays.setGravity(Gravity.RIGHT);
			holder.LeftSum.setGravity(Gravity.RIGHT);

			// 根据手机分辨率设置textview的宽度
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// 根据手机分辨率做相应的调整
			int dp01 = px2dip(ArrearsFarthestContractActivity.this, width) - 190;
			int px01 = dip2px(ArrearsFarthestContractActivity.this, dp01);
			holder.ContractName_1.setWidth(px01);

			return convertView;
		}

	}

	/**
	 * 定义一个内部类，用于对控件的实例进行缓存，优化ListView的性能
	 * 
	 */
	static class ViewHolder {
		/**
		 * Holds one row's TextViews so getView can skip findViewById on recycled rows; getView
		 * fills only ArrearsDays, LeftSum and the fields ending in _1.
		 */
		public TextView ContractId;
		public TextView SubscribeDate;
		public TextView ContractKindId;
		public TextView ContractCode;
		public TextView ContractName;
		public TextView ArrearsDays;

		public TextView ContractId_1;
		public TextView ContractKindId_1;
		public TextView LeftSum;
		public TextView ContractCode_1;
		public TextView ContractName_1;
	}
}
