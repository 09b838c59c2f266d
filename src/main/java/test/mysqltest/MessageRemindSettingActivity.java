/*
 * Loads and saves one user's arrears reminder settings over a socket connection: a day count typed
 * into a text field and a reminder interval picked from a spinner. onCreate starts
 * getRemindIntervalList, whose worker thread fills the interval rows, the selected index and the
 * current day count, then posts message 1 so myHandler binds them on the UI thread and closes the
 * loading dialog. Saving validates the field, starts saveRemindSetting on another thread, and
 * myHandler reports the reply on message 2. getArrearsDaysList follows the same pattern for
 * spinner_1 and, through message 0, chains into the interval load. Worker threads share mc, the
 * list and index fields and saveMsg with the handler.
 */
package test.mysqltest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageRemindSettingActivity extends ActionBarActivity {
	private ImageView imageView;
	private Spinner spinner_1, spinner_2; 
	/**
	 * Rows of the two spinners, built by the worker threads; each load replaces its list with a
	 * new one.
	 */
	private List<SpItem> data_sp_1=null,data_sp_2=null;

	private ArrayAdapter<SpItem> adapter_sp_1,adapter_sp_2; 
	private MyConnector mc = null;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private List<Map<String, String>> data = null;

	private String userId = null;// 接收从上一个页面传过来的userId
	private Button saveButton = null;// 提交按钮
	
	/**
	 * Spinner positions to select once the lists bind; each load overwrites them row by row, so
	 * the last row received decides the selection.
	 */
	private int index1=0,index2=0;
	/**
	 * Day count taken from the last interval row and shown in the field on message 1; it stays
	 * empty if no rows come back.
	 */
	private String curArrearsDays="";
	/**
	 * Written by the save thread and read by the handler on message 2.
	 */
	String  saveMsg = "0";//保存返回消息

	private EditText arrearsDaysText = null;// 欠费天数输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_remind_setting);
		// This dialog stays up until the interval load posts message 1, or until a connection
		// failure closes it from the worker thread.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中..."); // 显示加载中
		getSupportActionBar().hide();

		userId = getIntent().getStringExtra("uno");

		imageView = (ImageView) findViewById(R.id.back_530102);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MessageRemindSettingActivity.this.finish();

			}
		});

		arrearsDaysText = (EditText) findViewById(R.id.ArrearsDaysText);
		arrearsDaysText.setCursorVisible(false);// 设置输入框中的光标不可见
		// The cursor appears only after the field is touched and hides again when the spinner is
		// touched; returning false lets the view still handle the touch, so focus and the keyboard
		// behave as usual.
		arrearsDaysText.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					arrearsDaysText.setCursorVisible(true);// 再次点击显示光标
				}
				return false;
			}
		});
		arrearsDaysText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		spinner_2 = (Spinner) findViewById(R.id.spinner_remindInterval);
		spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		spinner_2.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					arrearsDaysText.setCursorVisible(false);// 点击下拉框时隐藏输入框光标

				}
				return false;
			}
		});
		
		// Only the interval list is loaded at start; its rows also carry the saved day count.
		getRemindIntervalList();

		saveButton = (Button) findViewById(R.id.saveButton);// 提交按钮监听
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String arrearsDays = arrearsDaysText.getEditableText()
						.toString().trim();
				// Example: "30" passes when PatternMatcher accepts it, "12345" fails on length,
				// and an empty field fails on length.
				if(!PatternMatcher.isPositiveInteger(arrearsDays)
						||arrearsDays.length()==0 || arrearsDays.length() > 4) { // 欠费天数须为不超过4位的正整数
					Toast.makeText(MessageRemindSettingActivity.this,
							"请输入不超过4位且不从0开头的正整数", Toast.LENGTH_LONG).show();
				} else if (spinner_2.getSelectedItem() == null) { // the interval list did not load
					Toast.makeText(MessageRemindSettingActivity.this, "保存设置失败，请检查网络", Toast.LENGTH_LONG).show();
				} else {
					
					arrearsDaysText.setCursorVisible(false);
		
					mDialog = LoadingDialog
							.createLoadingDialog(MessageRemindSettingActivity.this,
									"保存中...");
					// spinner_2 has a selected item, so the interval list loaded with at least one
					// row. Handler message 2 closes the dialog created just above.
					saveRemindSetting(arrearsDaysText.getEditableText()
							.toString().trim(),((SpItem) spinner_2
							.getSelectedItem()).GetID());
				}
			}
		});
	}

	/**
	 * Adding 0.5 before the int cast rounds to nearest: at density 2.0, 10.3 dip gives 21.1 and
	 * returns 21.
	 */
	public int dip2px(Context context, float dipValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}

	/**
	 * Reverse of dip2px with the same rounding: 25 px at density 1.5 is 16.67, plus 0.5 gives
	 * 17.17 and returns 17.
	 */
	public int px2dip(Context context, float pxValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
	}

	/**
	 * Same request-and-bind pattern as getRemindIntervalList, but for the arrears-days spinner;
	 * its completion message 0 then starts the interval load, so calling this loads both lists in
	 * order.
	 */
	public void getArrearsDaysList() {

		new Thread() {
			public void run() {
				// A thread needs a prepared Looper before it can call Toast.makeText, which the
				// failure branches below do from this worker thread.
				Looper.prepare();
				loopers.add(Looper.myLooper());

				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,
							ConstantUtil.SERVER_PORT);
					// The connector reports failure through static flags rather than by throwing;
					// each flag is reset to 0 so the next request starts clear. These early
					// returns post no handler message, which is why the dialog is closed right
					// here.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MessageRemindSettingActivity.this,
								ConstantUtil.CONNECT_UNABLE_STR,
								Toast.LENGTH_LONG).show();
						Looper.loop();// 进入loop中的循环，查看消息队列
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MessageRemindSettingActivity.this,
								ConstantUtil.CONNECT_TIMEOUT_STR,
								Toast.LENGTH_LONG).show();
						Looper.loop();// 进入loop中的循环，查看消息队列
						Looper.myLooper().quit();
						return;
					}
					// The request is the command tag followed directly by the user id with no
					// separator; the reply is a row count followed by that many UTF strings.
					mc.dout.writeUTF("<#SPINNERARREARSDAYS_LIST#>"+userId);
					int size = mc.din.readInt();

					data_sp_1 = new ArrayList<SpItem>();// 欠费天数下拉列表信息
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						// Fields 0 and 1 become the item and field 2 the index to select; a row
						// with fewer fields throws, the catch logs it, and the adapter is not
						// rebuilt.
						String[] sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>MessageRemindSettingActivity"
								+ "=========>>>>" + sa[0]);
						SpItem spItem = new SpItem(sa[0], sa[1]);
						data_sp_1.add(spItem);
						index1 = Integer.parseInt(sa[2]);
					}
					System.out.println(">>>>GatheringStatActivity"
							+ "====7777777777777777=====>>>>");
					// getDropDownView inflates a fresh row each time, ignoring convertView, and
					// paints the row at the current selection weakblue and all others white.
					adapter_sp_1 = new ArrayAdapter<SpItem>(
							MessageRemindSettingActivity.this,
							R.layout.spinner_checked_text, data_sp_1) {
						@Override
						public View getDropDownView(int position,
								View convertView, ViewGroup parent) {

							View view = View.inflate(getContext(),
									R.layout.spinner_item_layout, null);

							TextView label = (TextView) view
									.findViewById(R.id.spinner_item_label);
							label.setText(data_sp_1.get(position).toString());

							if (spinner_1.getSelectedItemPosition() == position) {
								view.setBackgroundColor(getResources()
										.getColor(R.color.weakblue));
							} else {
								view.setBackgroundColor(getResources()
										.getColor(R.color.white));
							}
							return view;
						}

					};
					adapter_sp_1
							.setDropDownViewResource(R.layout.spinner_item_layout);
					System.out
							.println(">>>>MessageRemindSettingActivity"
									+ "====000000000011111111=====>>>>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the catch as well, so the UI thread hears back whether or not the
				// read succeeded.
				myHandler.sendEmptyMessage(0);// 执行耗时的方法之后发送消给handler
			}

		}.start();
	}
	
	/**
	 * Socket I/O runs on this worker thread, off the UI thread; the results reach the views only
	 * through myHandler message 1, because views may only be touched on the UI thread.
	 */
	public void getRemindIntervalList() {

		new Thread() {
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,
							ConstantUtil.SERVER_PORT);
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MessageRemindSettingActivity.this,
								ConstantUtil.CONNECT_UNABLE_STR,
								Toast.LENGTH_LONG).show();
						Looper.loop();// 进入loop中的循环，查看消息队列
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MessageRemindSettingActivity.this,
								ConstantUtil.CONNECT_TIMEOUT_STR,
								Toast.LENGTH_LONG).show();
						Looper.loop();// 进入loop中的循环，查看消息队列
						Looper.myLooper().quit();
						return;
					}
					mc.dout.writeUTF("<#SPINNERREMINDINTERVAL_LIST#>"+userId);
					int size = mc.din.readInt();

					data_sp_2 = new ArrayList<SpItem>();// 提醒间隔下拉列表信息
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>MessageRemindSettingActivity"
								+ "=========>>>>" + sa[0]);
						SpItem spItem = new SpItem(sa[0], sa[1]);
						data_sp_2.add(spItem);
						// Each row carries id, label, index to select and current day count;
						// index2 and curArrearsDays are overwritten per row, so with three rows
						// the third row's fields win.
						index2 = Integer.parseInt(sa[2]);
						curArrearsDays = sa[3];
					}
					System.out.println(">>>>MessageRemindSettingActivity"
							+ "====7777777777777777=====>>>>");
					adapter_sp_2 = new ArrayAdapter<SpItem>(
							MessageRemindSettingActivity.this,
							R.layout.spinner_checked_text, data_sp_2) {
						@Override
						public View getDropDownView(int position,
								View convertView, ViewGroup parent) {

							View view = View.inflate(getContext(),
									R.layout.spinner_item_layout, null);

							TextView label = (TextView) view
									.findViewById(R.id.spinner_item_label);
							label.setText(data_sp_2.get(position).toString());

							if (spinner_2.getSelectedItemPosition() == position) {
								view.setBackgroundColor(getResources()
										.getColor(R.color.weakblue));
							} else {
								view.setBackgroundColor(getResources()
										.getColor(R.color.white));
							}
							return view;
						}

					};
					adapter_sp_2
							.setDropDownViewResource(R.layout.spinner_item_layout);
					System.out
							.println(">>>>MessageRemindSettingActivity"
									+ "====000000000011111111=====>>>>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(1);// 执行耗时的方法之后发送消给handler
			}

		}.start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the views that the worker threads must not.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				spinner_1.setAdapter(adapter_sp_1);
				spinner_1.setSelection(index1, true);
				getRemindIntervalList();
				break;
			case 1:
				// The cursor moves to the end of the restored text so typing appends; after "30"
				// is set it sits at position 2.
				arrearsDaysText.setText(curArrearsDays);
				arrearsDaysText.setSelection(arrearsDaysText.getText().length());
				// If the load threw before building the adapter, adapter_sp_2 keeps its old value,
				// null on the first load, and the save button then refuses to save for lack of a
				// selection.
				spinner_2.setAdapter(adapter_sp_2);
				spinner_2.setSelection(index2, true);

				LoadingDialog.closeDialog(mDialog);
				break;
			case 2:
				// A reply of "0" counts as failure. Each save starts saveMsg at "0", so a save that
				// gets no reply also reports failure.
				if (saveMsg.equals("0")) {
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(MessageRemindSettingActivity.this, "保存设置失败，请检查网络", Toast.LENGTH_LONG).show(); // 显示消息
				} else {
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(MessageRemindSettingActivity.this, "保存设置成功", Toast.LENGTH_LONG).show(); // 显示消息
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * ArrearsDaysId receives the typed day count, not an id from a list; user u1 with 30 days and
	 * interval id 2 sends "<#SAVEREMINDSETTING#>u1,30,2".
	 */
	public void saveRemindSetting(final String ArrearsDaysId,final String RemindIntervalId) {

		new Thread() {
			public void run() {
				
				Looper.prepare();
				loopers.add(Looper.myLooper());
				saveMsg = "0"; // a failed save must not leave an earlier save's reply behind
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,
							ConstantUtil.SERVER_PORT);
					if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MessageRemindSettingActivity.this,
								ConstantUtil.CONNECT_UNABLE_STR,
								Toast.LENGTH_LONG).show();
						Looper.loop();// 进入loop中的循环，查看消息队列
						Looper.myLooper().quit();
						return;
					}
					if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MessageRemindSettingActivity.this,
								ConstantUtil.CONNECT_TIMEOUT_STR,
								Toast.LENGTH_LONG).show();
						Looper.loop();// 进入loop中的循环，查看消息队列
						Looper.myLooper().quit();
						return;
					}
					mc.dout.writeUTF("<#SAVEREMINDSETTING#>"+userId+","+ArrearsDaysId+","+RemindIntervalId);
					// Any reply other than "0" is reported as success by the handler.
					saveMsg = mc.din.readUTF();
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(2);// 执行耗时的方法之后发送消给handler
			}

		}.start();
	}

	@Override
	protected void onDestroy() {
		for (Looper looper : loopers) {
			looper.quit();
		}
		// mc holds whichever connector a worker thread assigned last, so sayBye is called on that
		// one.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	

}
