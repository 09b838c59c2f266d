/*
 * Shows a user's arrears messages fetched from a socket server in a list, opens the contract list
 * for a tapped message, and offers a long-press multi-select mode for deleting messages on the
 * server. Each row is a HashMap of string fields plus two UI keys: "flag" marks a row as checked
 * and "visiable" shows its checkbox. The click listeners, MyAdapter and the handler all read and
 * write these keys on the main thread. Network work runs on short-lived threads that send a
 * command through MyConnector and report to myHandler with what 0 (list loaded) or 1 (delete
 * reply). The list is loaded once from onCreate, and checked rows are removed locally only after a
 * successful delete reply.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArrearsMessageActivity extends ActionBarActivity{
	private RelativeLayout layout;// 隐藏
	private Button bt_selectall, bt_cancel, bt_deselectall, bt_confirmdelete;// 4个按钮
	private TextView tv_show;// 显示多选
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Stays in step with the number of rows whose flag is "true": each path that clears a flag
	 * decrements it, and the delete success path resets it to 0.
	 */
	private int checkNum;// 已选数目
	private ImageView imageView;
	private ListView listView;
	/**
	 * Holds the connector most recently opened by either worker thread; onDestroy closes only this
	 * one.
	 */
	private MyConnector mc = null;
	private ArrayList<String[]> infoList = null;
	private SimpleAdapter adapter = null;
	private List<Map<String, String>> data = null;
	private String userId = null;
	private MyAdapter ba = null;
	/**
	 * Built by the load thread and null until the server reply is read, so MyAdapter.getCount
	 * reports 0 before then.
	 */
	private ArrayList<HashMap<String, String>> list;
	private MyAdapter mAdapter;
	private LinearLayout lineTitle;
	private String receiveDate = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_arrears_message);
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		userId = this.getIntent().getStringExtra("uno");
		getSupportActionBar().hide();
		// 返回
		imageView = (ImageView) this.findViewById(R.id.back01);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ArrearsMessageActivity.this.finish();
			}
		});
		lineTitle = (LinearLayout) this.findViewById(R.id.lineTitle);
		layout = (RelativeLayout) this.findViewById(R.id.relative);
		bt_selectall = (Button) this.findViewById(R.id.bt_selectall);
		bt_cancel = (Button) this.findViewById(R.id.bt_cancelselectall);
		bt_deselectall = (Button) this.findViewById(R.id.bt_deselectall);
		bt_confirmdelete = (Button) this.findViewById(R.id.bt_confirmdelete);
		tv_show = (TextView) this.findViewById(R.id.tv_show);

		listView = (ListView) this.findViewById(R.id.listView);
		
		System.out.println(">>>>ArrearsMessageActivity====111111111=====>>>>");
		
		// 全选
		bt_selectall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sets the count straight to the list size rather than incrementing, so rows that
				// were already checked are not counted twice.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("flag", "true");
				}
				checkNum = list.size();
				dataChanged();
			}
		});
		// 取消
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves multi-select mode: it unchecks each checked row, decrementing the counter
				// back to 0, and hides every checkbox.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("flag").equals("true")) {
						list.get(i).put("flag", "false");
						checkNum--;
					}
					list.get(i).put("visiable", "false");
				}
				layout.setVisibility(View.GONE);
				lineTitle.setVisibility(View.VISIBLE);
				isMulChoice = false;
				dataChanged();
			}
		});
		// 全部取消选中
		bt_deselectall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("flag").equals("true")) {
						list.get(i).put("flag", "false");
						checkNum--;
					} 
				}
				dataChanged();
			}
		});
		bt_confirmdelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				primaryStr="";
				// Builds a comma-terminated id list from the checked rows; for example, ids 5 and
				// 9 give "5,9,".
				Iterator<HashMap<String,String>> iterator=list.iterator();
				while(iterator.hasNext()){
					HashMap<String, String> temp= iterator.next();
					if(temp.get("flag").equals("true")){
						primaryStr += temp.get("MessageId").toString()+",";
					}
				}
				System.out.println(">>>>删除前获得的主键====primaryStr=====>>>>" + primaryStr);
				if(primaryStr.length()>0){
					AlertDialog dlg = new AlertDialog.Builder(ArrearsMessageActivity.this).setTitle("系统提示").setMessage("确定要删除选中的消息吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener (){
						public void onClick(DialogInterface dialog, int which){
							}
				            })
					.setPositiveButton("确定", new DialogInterface.OnClickListener (){
						public void onClick(DialogInterface dialog, int which){
						// mDialog is replaced so that the handler's close call targets the dialog
						// for this delete.
						mDialog = LoadingDialog.createLoadingDialog(ArrearsMessageActivity.this, "删除中...");
						// Cuts the trailing comma, so "5,9," becomes "5,9" before it is sent.
						primaryStr=primaryStr.substring(0, primaryStr.length() - 1);
						deleteMessage(primaryStr.toString());
						}
				            }).create();
							dlg.show();
				    }else{
						Toast.makeText(ArrearsMessageActivity.this, "删除请至少选择一项", Toast.LENGTH_LONG).show();
				    }
			}
		});
		// 短点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					int arg2, long arg3) {
				System.out.println(">>>>setOnItemClickListener====isMulChoice=====>>>>" + isMulChoice);

				// In multi-select a tap toggles the row's checkbox through the ViewHolder tag set
				// in getView, then mirrors the result into the row's flag and the counter.
				if (isMulChoice) {
					ViewHolder holder = (ViewHolder) arg1.getTag();
					holder.cb.toggle();
					if (holder.cb.isChecked()) {
						list.get(arg2).put("flag", "true");
						checkNum++;
					} else {
						list.get(arg2).put("flag", "false");
						checkNum--;
					}
					tv_show.setText("已选中" + checkNum + "项");
				} else {
					// 转到欠费合同列表界面
					HashMap<String, String> map = list
							.get((int) arg3);
					Intent intent = new Intent(ArrearsMessageActivity.this,
							ArrearsContractListActivity.class);
					String ContractId = map.get("ContractId");
					receiveDate=map.get("GetDate");
					intent.putExtra("uno", userId);
					// The end year is the current year, formatted as four digits and parsed; the
					// begin year comes from ConstantUtil.start_year, and both are passed as
					// strings.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
					Date date=new Date();
					int curYear=Integer.parseInt(sdf.format(date));
					intent.putExtra("beginYear2", String.valueOf(ConstantUtil.start_year));
					intent.putExtra("endYear2", String.valueOf(curYear));
					intent.putExtra("contractId", ContractId );
					intent.putExtra("receiveDate", receiveDate );
					startActivity(intent);
				}
			}
		});
		// 长按进入多选模式
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning true below keeps the long press from also firing the short-click
				// listener.
				isMulChoice = true;
				System.out.println(">>>>setOnItemLongClickListener====isMulChoice=====>>>>" + isMulChoice);
				lineTitle.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("visiable", "true");
				}
				dataChanged();
				return true;// 不在触发短按事件
			}
		});
		getProjectInfoList();
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast; for example, 420 dip at
	 * density 2.0 gives (int) 840.5 = 840 px.
	 */
	public int dip2px(Context context, float dipValue){ 
        float m = context.getResources().getDisplayMetrics().density; 
        return (int)(dipValue * m + 0.5f); 
   }
	/**
	 * Inverse of dip2px with the same rounding; for example, 1080 px at density 2.0 gives 540 dip.
	 */
	public int px2dip(Context context, float pxValue) {
		final float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
    }

	/**
	 * Changes to flag, visiable or the list go through here so rows redraw and the label agrees
	 * with checkNum.
	 */
	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
		tv_show.setText("已选中" + checkNum + "项");
	}
	/**
	 * Created on the main thread with the default constructor, so messages from the worker threads
	 * are handled on the UI thread, where list and the views may be touched.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Also reached after a failed load, so an adapter is attached showing whatever list
			// holds.
			case 0:
				mAdapter = new MyAdapter(ArrearsMessageActivity.this);
				listView.setAdapter(mAdapter);
				LoadingDialog.closeDialog(mDialog);
				break;
			case 1:
				// A one-character reply counts as success. Any other reply, including the empty
				// string left by a failed request, is shown as a toast and the selection stays.
				if(ifDelete.length()==1){
					LoadingDialog.closeDialog(mDialog);
				//遍历数据集合，处理flag为true的项
				Iterator<HashMap<String,String>> iterator=list.iterator();
				while(iterator.hasNext()){
					HashMap<String, String> temp= iterator.next();
					if(temp.get("flag").equals("true")){
						iterator.remove();
					}
				}
				checkNum=0;
				lineTitle.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				isMulChoice=false;
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("visiable", "false");
				}
				dataChanged();
				}else{
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(ArrearsMessageActivity.this, ifDelete,Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	// 和ListView项组件对应的类
	static class ViewHolder {
		public TextView MessageId ;
		public TextView MessageContent ;
		public TextView UserId ;
		public TextView ContractId ;
		public TextView GetDate ;
		public TextView IfRead;
		public CheckBox cb;
	}

	// ListView的适配器类
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater = null;
		// 构造方法
		private MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and their views looked up once; recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.arrearsmessage_list, null);
			holder.MessageId = (TextView) convertView
			.findViewById(R.id.MessageId);
			holder.MessageContent= (TextView) convertView
			.findViewById(R.id.MessageContent);
			holder.UserId= (TextView) convertView
			.findViewById(R.id.UserId);
			holder.ContractId= (TextView) convertView
			.findViewById(R.id.ContractId);
			holder.GetDate= (TextView) convertView
			.findViewById(R.id.GetDate);
			holder.IfRead= (TextView) convertView
			.findViewById(R.id.IfRead);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.MessageId.setText((String)list.get(position).get("MessageId"));
			holder.MessageContent.setText((String)list.get(position).get("MessageContent"));
			holder.UserId.setText((String)list.get(position).get("UserId"));
			holder.ContractId.setText((String)list.get(position).get("ContractId"));
			holder.GetDate.setText((String)list.get(position).get("GetDate"));
			holder.IfRead.setText((String)list.get(position).get("IfRead"));
			// Only the content and date stay visible; the other fields are bound but hidden.
			holder.MessageId.setVisibility(View.GONE);
			holder.UserId.setVisibility(View.GONE);
			holder.ContractId.setVisibility(View.GONE);
			holder.IfRead.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) ArrearsMessageActivity.this.getSystemService(Context.WINDOW_SERVICE); 
			int width2 = wm.getDefaultDisplay().getWidth(); 
			wm.getDefaultDisplay().getHeight();
			// The content width is the screen width less 120 dip: at 1080 px and density 2.0, 540
			// dip minus 120 is 420 dip, converted back to 840 px.
			int dp01 = px2dip(ArrearsMessageActivity.this, width2)-120; 
			int px01 = dip2px(ArrearsMessageActivity.this, dp01);
			holder.MessageContent.setWidth(px01);
			// Check state and checkbox visibility are set on every bind, because a recycled view
			// still shows the previous row's state.
			holder.cb.setChecked(list.get(position).get("flag").equals("true"));
			holder.cb.setVisibility(list.get(position).get("visiable").equals("true")?View.VISIBLE:View.GONE);
			return convertView;
		}
	}
	private boolean isMulChoice = false;// 是否多选状态

	/**
	 * Looper.prepare lets this worker thread show a Toast; its looper is recorded so onDestroy can
	 * quit it.
	 */
	public void getProjectInfoList() {
		Thread td = new Thread() {
			@Override
			public void run() {

				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					System.out.println(">>>>ArrearsMessageActivity====222222222=====>>>>");
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					// On connection failure the flag is reset, the dialog closed and a toast
					// shown. Looper.loop then blocks the thread until onDestroy quits its looper,
					// and no message reaches the handler.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(ArrearsMessageActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop(); 
						Looper.myLooper().quit(); 
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(ArrearsMessageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop(); 
						Looper.myLooper().quit(); 
						return;
					}
					// Sends the command plus the user id, then reads an int row count followed by
					// that many UTF strings. Each string is split by ConstantUtil.split_str into
					// fields stored in the order below.
					mc.dout.writeUTF("<#ARREARSMESSAGE_LIST#>"+userId);

					int size = mc.din.readInt();

					// The list is assigned before rows are read, so after an exception mid-read
					// the handler shows the rows read so far.
					list = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("MessageId", sa[0]);
						map.put("MessageContent", sa[1]);
						map.put("UserId", sa[2]);
						map.put("ContractId", sa[3]);
						map.put("GetDate", sa[4]);
						map.put("IfRead", sa[5]);
						map.put("flag", "false");// 没有被选中的状态
						map.put("visiable", "false");// 为true显示
						list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after success and after exceptions alike, so the loading dialog is closed
				// in both cases.
				myHandler.sendEmptyMessage(0);// 通知界面显示列表
			}
		};
		td.start();
	}
	String ifDelete = "";
	String primaryStr = "";
	// 删除
	public void deleteMessage(final String primaryStr) {
		Thread td = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				ifDelete = ""; // a failed request must not leave an earlier delete's reply behind
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(ArrearsMessageActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop(); 
						Looper.myLooper().quit(); 
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(ArrearsMessageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop(); 
						Looper.myLooper().quit(); 
						return;
					}
					mc.dout.writeUTF("<#DELETEMESSAGE#>"+ primaryStr);

					// The whole delete result is one UTF string, which the handler judges by its
					// length.
					ifDelete = mc.din.readUTF();
					System.out.println(">>>>ArrearsMessageActivity==deleteMessage==ifDelete=====>>>>" + ifDelete);
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(1);// 通知界面处理删除结果
			}
		};
		td.start();
	}
	/**
	 * In multi-select, back exits that mode just as the cancel button does instead of closing the
	 * activity.
	 */
	public void onBackPressed() {
			if (isMulChoice) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("flag").equals("true")) {
						list.get(i).put("flag", "false");
						checkNum--;
					}
					list.get(i).put("visiable", "false");
				}
				layout.setVisibility(View.GONE);
				lineTitle.setVisibility(View.VISIBLE);
				isMulChoice = false;
				dataChanged();
			} else {
				super.onBackPressed();
			}
	}
	@Override
	protected void onDestroy() {
		// Quitting each recorded looper lets any worker blocked in Looper.loop after a failure
		// toast return and end.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
}
