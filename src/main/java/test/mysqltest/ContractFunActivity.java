/*
 * Lists the contract functions the server returns for a user and contract kind, and opens the
 * contract list for one of them when the user holds its permission. onCreate reads the user id and
 * type from the intent, retitles the screen for sales and starts a worker that sends the request,
 * reads a count and that many rows into contractFunList, then signals myHandler with 0. On the UI
 * thread the handler builds one clickable row and one divider per entry, storing the mapped
 * function code, abbreviation and name in the row's tag, which the click listener parses back.
 * onDestroy quits the worker's looper and closes the connector.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 选择查看合同类型
 * ContractFunActivity extends ActionBarActivity
 */
public class ContractFunActivity extends ActionBarActivity {
	private MyConnector mc = null;//socket
	private Dialog mDialog;//正在加载dialog
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private ImageView imageView;//返回上一层按钮
	private String userId = null;
	/**
	 * Sent in the request after the user id; only the value "sale" changes the title.
	 */
	private String type = null;//用来判断进这个页面的哪个功能
	private String contractFunMsg = null;
	/**
	 * Filled by the worker and read by the handler after message 0; each map holds Fun_ID,
	 * Curr_Lan and Fun_Name.
	 */
	private ArrayList<Map<String, String>> contractFunList = null;//功能权限列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_fun);
		mDialog = LoadingDialog.createLoadingDialog(ContractFunActivity.this, "加载中...");//正在加载dialog
		
		getSupportActionBar().hide();//隐藏ActionBar
		
		imageView = (ImageView) this.findViewById(R.id.back0201);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContractFunActivity.this.finish();
				return;
			}
		});
		
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("uno");
		type = intent.getStringExtra("type");
		// Any other type keeps the title set in the layout.
		if(type.equals("sale")) {
			((TextView)(this.findViewById(R.id.textview0201))).setText("销售合同管理");
		}
		
		getContractFunList();//获取功能栏
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contract_fun, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 获取功能栏
	 * 函数名： getContractFunList
	 */
	public void getContractFunList() {
		new Thread() {
			public void run() {
				// Prepared so the failure Toasts can be made on this worker; onDestroy quits it if
				// a failure left it looping.
				Looper.prepare();//Toast
				loopers.add(Looper.myLooper());
				try {
					System.out.println(">>>>ContractFunActivity====222222222=====>>>>");
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// The global flags are reset to 0 before reporting, so the next check on any
					// screen starts clean.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1) {//不能连接服务器
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						// Looper.loop blocks here until onDestroy quits the looper, and no message
						// is sent on this path, so no rows are built.
						Toast.makeText(ContractFunActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();Looper.loop();Looper.myLooper().quit();return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1) {//连接超时
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(ContractFunActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();Looper.loop();Looper.myLooper().quit();return;
					}
					
					System.out.println(">>>>ContractFunActivity====33333333=====>>>>");
					// The list is created before the request, so a failure partway keeps the rows
					// already read.
					contractFunList = new ArrayList<Map<String, String>>();
					//合同功能列表
					mc.dout.writeUTF("<#CONTRACT_FUN#>" + userId + ":" + type);
					int size = mc.din.readInt();//获取列表数据总个数，以便循环解析数据
					System.out.println(">>>>ContractFunActivity====66666666666666=====>>>>");
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();// 获取服务器端发送过来的字符串列表
						// Each row needs at least three fields: function id, the abbreviation used
						// for the permission check, and the display name.
						String sa[] = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ProjectDetailActivity=========>>>>" + sa[0]);//Fun_ID
						Map<String, String> map = new HashMap<String, String>();
						map.put("Fun_ID", sa[0]);// Fun_ID功能编号
						map.put("Curr_Lan", sa[1]);// Curr_Lan功能名称缩写
						map.put("Fun_Name", sa[2]);// Fun_Name功能名称
						contractFunList.add(map);
					}
					System.out.println(">>>>ProjectDetailActivity====7777777777777777=====>>>>");
				} catch (Exception e) {
					e.printStackTrace();
				}
        		
        		// Sent unless a connection failure returned early above.
        		myHandler.sendEmptyMessage(0);//功能列表处理
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each recorded looper lets a worker blocked in Looper.loop after a failure Toast
		// finish its run.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	

	/**
	 * 消息处理
	 * @类名：   myHandler extends Handler
	 * @父类：    Handler
	 */
	Handler myHandler = new Handler(){
		// Created during field initialisation on the main thread, so the rows are built on the UI
		// thread.
		@Override
		public void handleMessage(Message msg) {
			System.out.println(">>>>ContractFunActivity====msg.what=====>>>>" + msg.what);
			switch(msg.what){
			case 0://功能类型
				LinearLayout ll = (LinearLayout)findViewById(R.id.layout_contractFun01);
				
				//为RelativeLayout布局设定相关参数
				LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// wrapWrap is one object shared by every row, so its 60-pixel right margin applies
				// to all of them.
				wrapWrap.setMargins(0, 0, 60, 0);
				//为索要增加的View设定LayoutParams，注意，个人认为一定要跟在它将要加入的layout保持一致，
				//否则无法达到预期的效果，宽、高可以通过几个常数来指定来指定，也可以写一个固定值。
				LinearLayout.LayoutParams fillWrapLl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// fillWrapLl is shared by every divider; the 40-pixel side margins indent the
				// lines, and its height is set to 1 below.
				fillWrapLl.setMargins(40, 0, 40, 0);
				
				// Puts the icon at the right edge, centred vertically; -1 is the value of
				// RelativeLayout.TRUE.
				RelativeLayout.LayoutParams fillWrapRl01 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				fillWrapRl01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				fillWrapRl01.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				
				RelativeLayout.LayoutParams fillWrapRl02 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Leaves 60 pixels on the left of the name text.
				fillWrapRl02.setMargins(60, 0, 0, 0);
				
				RelativeLayout.LayoutParams fillWrapRl03 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				fillWrapRl03.setMargins(0, 0, 0, 60);
				
				for (int i=0; i<contractFunList.size(); i++) {
					Map<String, String> map =contractFunList.get(i);
					String funId = map.get("Fun_ID");// 功能id
					String Curr_Lan = map.get("Curr_Lan");//功能名称缩写
					String funName = map.get("Fun_Name");//功能名称汉语
					// 把服务器端的功能编号换成合同类型编号
					if(funId.equals("DB")) {
						funId = "P1";
					} else if(funId.equals("PBB")) {
						funId = "R1";
					} else if(funId.equals("PBC")) {
						funId = "T1";
					} else if(funId.equals("PBD")) {
						funId = "T2";
					} else if(funId.equals("PBE")) {
						funId = "T3";
					} else if(funId.equals("PBF")) {
						funId = "O1";
					} else if(funId.equals("EB")) {
						funId = "M1";
					} else if(funId.equals("FB")) {
						funId = "M2";
					} else if(funId.equals("GB")) {
						funId = "M3";
					}
					// With funId "P1", Curr_Lan "AB" and funName "Name" the tag is "P1:AB|Name".
					final String funStr = funId + ":" + Curr_Lan + "|" + funName;//功能编号+":"+功能名称缩写+"|"+功能名称
					
					RelativeLayout rl01 = new RelativeLayout(ContractFunActivity.this);// 创建一个RelativeLayout
					// The tag carries everything the click needs, so the listener reads it from
					// the clicked view.
					rl01.setTag(funStr);
					rl01.setLayoutParams(wrapWrap);
					if (i==0 || i!=contractFunList.size()-1)	;
					rl01.setClickable(true);
					rl01.setGravity(Gravity.CENTER_VERTICAL);//android:gravity垂直居中
					
					TextView tvName01 = new TextView(ContractFunActivity.this);//功能名称
					tvName01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					tvName01.setTextColor(Color.rgb(0, 0, 0));
					tvName01.setGravity(Gravity.CENTER_VERTICAL);
					tvName01.setText(funName);
					tvName01.setLayoutParams(fillWrapRl02);
					// The height is set on the shared fillWrapRl02 object, which fixes every name
					// text at 150 pixels.
					tvName01.getLayoutParams().height = 150;
					
					ImageView ivName01 = new ImageView(ContractFunActivity.this);//图标
					ivName01.setImageResource(R.drawable.mm_submenu);
					ivName01.setScaleType(ImageView.ScaleType.MATRIX);
					ivName01.setClickable(true);
					ivName01.setLayoutParams(fillWrapRl01);
					
					rl01.addView(tvName01);
					rl01.addView(ivName01);
					
					View.OnClickListener listen1 = new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 String full_Str = v.getTag().toString();//功能编号+":"+功能名称缩写+"|"+功能名称
							 // Splitting at the first '|' and then the first ':' recovers the
							 // parts only while the code has no ':' and the abbreviation has no
							 // '|'; "P1:AB|Name" gives P1, AB and Name.
							 String str1 = full_Str.substring(0, full_Str.indexOf("|"));// 功能编号+":"+功能名称缩写
							 String fun_Str = str1.substring(0, str1.indexOf(":"));// 取出的功能编号
							 String curr_Str = str1.substring(str1.indexOf(":") + 1, str1.length());// 取出的功能名称缩写
							 String funName_Str = full_Str.substring(full_Str.indexOf("|") +1, full_Str.length());// 取出的功能名称
							 // The abbreviation passes if it appears anywhere in the user's
							 // permission string.
							 if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf(curr_Str)!=-1) {//表示有这个功能权限
								 Intent intent;
								 intent = new Intent(ContractFunActivity.this, ContractInfoListActivity.class);
								 intent.putExtra("uno", userId);
								 // The next screen gets the mapped contract-type code, not the
								 // server's function id.
								 intent.putExtra("contractType", fun_Str);
								 intent.putExtra("funNameTitle", funName_Str);
								 startActivity(intent);
							 } else {
								 Toast.makeText(ContractFunActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
							 }
						 }
					};
					rl01.setOnClickListener(listen1);
					ll.addView(rl01);
					
					//增加一条分隔线
					View hLineView = new View(ContractFunActivity.this);
					hLineView.setBackgroundColor(Color.rgb(0, 0, 0));
					// Because the same params object serves every divider, each one is 1 pixel
					// high.
					fillWrapLl.height = 1;
					hLineView.setLayoutParams(fillWrapLl);
					ll.addView(hLineView);
				}
				// Closed once every row and divider has been added.
				LoadingDialog.closeDialog(mDialog);//关闭正在加载提示
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
