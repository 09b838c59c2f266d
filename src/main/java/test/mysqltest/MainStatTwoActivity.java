/*
 * Shows completed sale and purchase contract lists for a date range, plus six summary totals, and
 * lets the user change the range, sort order and items. Each load runs on a new worker thread that
 * sends one command through MyConnector, reads a row count, that many delimited rows and one
 * totals line, then posts the rows to myHandler, which swaps them into data_sale or data_buy and
 * refreshes the list and totals on the main thread. Range, sort and item choices live in the
 * "userInfoDemo" preferences under main keys (queryTime1..4, sortType1/2, queryStartDate/EndDate,
 * item ids) and under temp_ copies. Range and sort choices made in the filter popup go to the
 * temp_ copies until its confirm button copies them to the main keys and reloads. The custom-date
 * popup opened from the filter popup writes only temp_ keys, so it takes effect only through that
 * confirm.
 */
package test.mysqltest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**项目统计画面二**/

public class MainStatTwoActivity extends ActionBarActivity{
	/**
	 * Both contract-name headers get the same width in onCreate: screen width in dp minus 102 dp,
	 * converted back to pixels, which is also the width the adapters give each row's name.
	 */
	private TextView ContractName_main02_1;
	private TextView ContractName_main02_2;
	
	/**
	 * Only one of these two list containers is visible at a time; the tab listeners swap them with
	 * VISIBLE and GONE.
	 */
	LinearLayout ll_saleContractFinishList;
	LinearLayout ll_buyContractFinishList;

	private ImageView imageView;
    
    /**
     * Tab-like buttons: the active one gets button_border_style6 and the other
     * button_border_style7.
     */
    private TextView  mainStatTwo_buyListTextView;
    private TextView  mainStatTwo_saleListTextView;
    
    /**
     * Item clicks read a row map by the click id, which the adapters make equal to the position.
     */
    private ListViewForScrollView listView_sale;
    private ListViewForScrollView listView_buy;

    /**
     * Each load thread assigns a new connector here; onDestroy calls sayBye on whichever one was
     * assigned last.
     */
    private MyConnector mc = null;
	/**
	 * Replaced as a whole by the handler on each finished load, never appended to; null after a
	 * failed load, which the adapters' getCount treats as zero rows.
	 */
	private List<Map<String, String>> data_sale = null;
	private List<Map<String, String>> data_buy = null;
	/**
	 * Read once from the "uno" intent extra and passed on to every server command and to
	 * ContractDetailActivity.
	 */
	private String userId = null;
	/**
	 * Created by the handler on the first result and reused afterwards; the handler sets it on the
	 * list again after each load so the list rebuilds against the new data.
	 */
	private MyAdapter ba_sale = null;
	private MyAdapter01 ba_buy = null;
	private Button statButton = null;
	//统计结果信息sale-buy-total
	private String [] str_total = null;
	/**
	 * Filled from str_total by the handler: indexes 0 to 5 go to these six views in the order they
	 * are declared.
	 */
	private TextView stat_saleContractTotalNum = null;
	private TextView stat_saleContractTotalFinishNum = null;
	private TextView stat_buyContractTotalNum = null;
	private TextView stat_buyContractTotalFinishNum = null;
	private TextView stat_saleContractFinishNum = null;
	private TextView stat_buyContractFinishNum = null;
	
	//顶部显示日期
	private TextView syn_queryTime1;    //30天
	private TextView syn_queryTime2;    //6个月
	private TextView syn_queryTime3;    //1年
	private TextView syn_queryTime4;    //自定义
	//顶部显示查询时间区间
	private TextView syn_queryShowTimeStr;
	/**
	 * Label text built by getFinalQueryShowTimeStr: "start - end", or a single date when days is
	 * 0.
	 */
	private String syn_showTimeStr = "";
	//SharedPreferences
	private SharedPreferences sp; 
	//查询开始日期、查询结束日期
	private String queryStartDate = "";
	private String queryEndDate = "";
	//排序类型
	private String querySortType = "";
	
	/**
	 * "1" marks the sale tab as active; every load call site tests only this flag, so any other
	 * value loads the purchase list.
	 */
	private String saleContractFinishSign = "1";
	private String buyContractFinishSign = "";
	//加载对话框
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so worker results are
	 * applied there. what 0x1 carries sale rows and 0x2 purchase rows in msg.obj; both cases
	 * rewrite all six totals from str_total, which the sending thread assigned before posting.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0x1:
				// The cast is unchecked; the workers send either an ArrayList of HashMap rows or
				// null.
				data_sale = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(MainStatTwoActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				if(ba_sale == null){
					ba_sale = new MyAdapter(MainStatTwoActivity.this);
				}
				listView_sale.setAdapter(ba_sale);
				
				// Null after a failure, or fewer than six fields, blanks every total instead of
				// indexing past the array; a totals line that splits into five fields takes the
				// else branch.
				if(str_total != null && str_total.length >= 6){
					stat_saleContractTotalNum.setText(str_total[0]);
					stat_saleContractTotalFinishNum.setText(str_total[1]);
					stat_buyContractTotalNum.setText(str_total[2]);
					stat_buyContractTotalFinishNum.setText(str_total[3]);
					stat_saleContractFinishNum.setText(str_total[4]);
					stat_buyContractFinishNum.setText(str_total[5]);
				} else { // the load failed: no figures of an earlier load stay
					stat_saleContractTotalNum.setText("");
					stat_saleContractTotalFinishNum.setText("");
					stat_buyContractTotalNum.setText("");
					stat_buyContractTotalFinishNum.setText("");
					stat_saleContractFinishNum.setText("");
					stat_buyContractFinishNum.setText("");
				}
				
				// Closes the dialog created by whichever action started this load; every trigger
				// creates a fresh one into mDialog just before calling a loader.
				LoadingDialog.closeDialog(mDialog);
				break;
			case 0x2:
				data_buy = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(MainStatTwoActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				if(ba_buy == null){
					ba_buy = new MyAdapter01(MainStatTwoActivity.this);
				}
				// Only the purchase list gets its adapter set again here; the sale list keeps its
				// rows, while all six totals are still rewritten below.
				listView_buy.setAdapter(ba_buy);
				
				if(str_total != null && str_total.length >= 6){
					stat_saleContractTotalNum.setText(str_total[0]);
					stat_saleContractTotalFinishNum.setText(str_total[1]);
					stat_buyContractTotalNum.setText(str_total[2]);
					stat_buyContractTotalFinishNum.setText(str_total[3]);
					stat_saleContractFinishNum.setText(str_total[4]);
					stat_buyContractFinishNum.setText(str_total[5]);
				} else { // the load failed: no figures of an earlier load stay
					stat_saleContractTotalNum.setText("");
					stat_saleContractTotalFinishNum.setText("");
					stat_buyContractTotalNum.setText("");
					stat_buyContractTotalFinishNum.setText("");
					stat_saleContractFinishNum.setText("");
					stat_buyContractFinishNum.setText("");
				}
				
				LoadingDialog.closeDialog(mDialog);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.0 gives 10 * 2.0 + 0.5 = 20.5, truncated to
	 * 20.
	 */
	public int dip2px(Context context, float dipValue){  
		float m = context.getResources().getDisplayMetrics().density; 
		return (int)(dipValue * m + 0.5f); 
	}
	
	/**
	 * Inverse of dip2px with the same rounding: 1080 px at density 3.0 gives 360 + 0.5 = 360.5,
	 * truncated to 360 dp.
	 */
	public int px2dip(Context context, float pxValue){  
		float m = context.getResources().getDisplayMetrics().density; 
		return (int)(pxValue / m + 0.5f); 
	}
	
	/**
	 * Wires both tabs, the four range buttons and both lists, restores range and sort from
	 * preferences, writing first-run defaults when none exist, and starts the first load. The
	 * range has to be resolved before that load, because getFinalQueryShowTimeStr is what sets
	 * queryStartDate and queryEndDate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_stat_two);
		//加载中...
		mDialog = LoadingDialog.createLoadingDialog(this,"加载中...");
		//隐藏标题栏
		getSupportActionBar().hide();
		
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("uno");
		
		imageView = (ImageView)findViewById(R.id.back_main02);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainStatTwoActivity.this.finish();
			}
		});
		
		ContractName_main02_1 = (TextView)findViewById(R.id.ContractName_main02_1);
		ContractName_main02_2 = (TextView)findViewById(R.id.ContractName_main02_2);
		//获取屏幕尺寸并计算出项目名称的最大自适应显示宽度
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Screen width in dp minus 90, 10 and 2 dp, back in pixels: 1080 px at density 3.0 is 360
		// dp, less 102 is 258 dp, and 258 * 3.0 + 0.5 truncates to 774 px.
		int px01 = dip2px(MainStatTwoActivity.this,px2dip(MainStatTwoActivity.this,width)-90-10-2);
		ContractName_main02_1.setWidth(px01);
		ContractName_main02_2.setWidth(px01);
		
		//设置好buyContractFinishList\saleContractFinishList的visible属性
		ll_saleContractFinishList = (LinearLayout)findViewById(R.id.ll_saleContractFinishList);
		ll_buyContractFinishList = (LinearLayout)findViewById(R.id.ll_buyContractFinishList);
		// The sale list starts visible to match the sale tab, which the code below always makes
		// active.
		ll_saleContractFinishList.setVisibility(View.VISIBLE);
		ll_buyContractFinishList.setVisibility(View.GONE);
		
		//查询日期（起，止）
		queryStartDate = SysUtil.getDate();
		// Today is only a starting value; getFinalQueryShowTimeStr replaces both dates with the
		// saved range before the first load.
		queryEndDate = SysUtil.getDate();
		//当进入到画面时需要初始化的数据区间按钮
		sp = getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);
		saleContractFinishSign = sp.getString("saleContractFinishSign", "");
		buyContractFinishSign = sp.getString("buyContractFinishSign", "");
		
		// Both branches leave the sale tab active, so a saved purchase-tab choice is not restored;
		// only the first-run branch writes the keys.
		if(saleContractFinishSign.length() == 0 && buyContractFinishSign.length() == 0){
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("saleContractFinishSign", "1");
			editor.putString("buyContractFinishSign", "");
			editor.commit();
			
			saleContractFinishSign = "1";
			buyContractFinishSign = "";
		}else{
			saleContractFinishSign = "1";
			buyContractFinishSign = "";
		}
		
		// Each tab click saves its choice, swaps list visibility and highlight, and reloads with
		// the current range and sort; the if below always takes the branch of the tab just set.
		mainStatTwo_saleListTextView = (TextView)findViewById(R.id.mainStatTwo_saleListTextView);
		mainStatTwo_saleListTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("saleContractFinishSign", "1");
				editor.putString("buyContractFinishSign", "");
				editor.commit();
				
				ll_saleContractFinishList.setVisibility(View.VISIBLE);
				ll_buyContractFinishList.setVisibility(View.GONE);
				
				mainStatTwo_saleListTextView.setBackgroundResource(R.drawable.button_border_style6);
				mainStatTwo_buyListTextView.setBackgroundResource(R.drawable.button_border_style7);
				
				saleContractFinishSign = "1";
				buyContractFinishSign = "";
				
				//加载中...
				mDialog = LoadingDialog.createLoadingDialog(MainStatTwoActivity.this,"加载中...");
				
				if(saleContractFinishSign.equals("1")){
					getMainStatTwoSaleContractList(queryStartDate,queryEndDate,querySortType,userId);
				}else{
					getMainStatTwoBuyContractList(queryStartDate,queryEndDate,querySortType,userId);
				}
				
			}
		});
		
		mainStatTwo_buyListTextView = (TextView)findViewById(R.id.mainStatTwo_buyListTextView);
		mainStatTwo_buyListTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("saleContractFinishSign", "");
				editor.putString("buyContractFinishSign", "1");
				editor.commit();
				
				ll_saleContractFinishList.setVisibility(View.GONE);
				ll_buyContractFinishList.setVisibility(View.VISIBLE);
				
				mainStatTwo_saleListTextView.setBackgroundResource(R.drawable.button_border_style7);
				mainStatTwo_buyListTextView.setBackgroundResource(R.drawable.button_border_style6);
				
				saleContractFinishSign = "";
				buyContractFinishSign = "1";

				//加载中...
				mDialog = LoadingDialog.createLoadingDialog(MainStatTwoActivity.this,"加载中...");
				
				if(saleContractFinishSign.equals("1")){
					getMainStatTwoSaleContractList(queryStartDate,queryEndDate,querySortType,userId);
				}else{
					getMainStatTwoBuyContractList(queryStartDate,queryEndDate,querySortType,userId);
				}
				
			}
		});
		/*
		**查询时间区间
		**动态配置按钮颜色
		*/
		syn_queryShowTimeStr = (TextView)findViewById(R.id.syn_queryShowTimeStr);
		
		// Preset range buttons apply at once, unlike the popup: they write the main preference
		// keys, recompute the range, which also saves queryStartDate and queryEndDate, then reload
		// the active tab. 30, 183 and 365 are the day counts of the three presets.
		syn_queryTime1 = (TextView)findViewById(R.id.syn_queryTime1);
		syn_queryTime1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				updateMainSharedPreferences("queryTime1");
				
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				//更新显示文字
				try {
					syn_showTimeStr = getFinalQueryShowTimeStr(30);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// On a ParseException the label keeps its earlier text and the load below uses the
				// range the fields already held, because the fields are set only after parsing
				// succeeds.
				syn_queryShowTimeStr.setText(syn_showTimeStr);
				
				//加载中...
				mDialog = LoadingDialog.createLoadingDialog(MainStatTwoActivity.this,"加载中...");
				
				if(saleContractFinishSign.equals("1")){
					getMainStatTwoSaleContractList(queryStartDate,queryEndDate,querySortType,userId);
				}else{
					getMainStatTwoBuyContractList(queryStartDate,queryEndDate,querySortType,userId);
				}
				
			}
		});
		
		syn_queryTime2 = (TextView)findViewById(R.id.syn_queryTime2);
		syn_queryTime2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				updateMainSharedPreferences("queryTime2");
				
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				//更新显示文字
				try {
					syn_showTimeStr = getFinalQueryShowTimeStr(183);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);
				
				//加载中...
				mDialog = LoadingDialog.createLoadingDialog(MainStatTwoActivity.this,"加载中...");
				
				if(saleContractFinishSign.equals("1")){
					getMainStatTwoSaleContractList(queryStartDate,queryEndDate,querySortType,userId);
				}else{
					getMainStatTwoBuyContractList(queryStartDate,queryEndDate,querySortType,userId);
				}
				
			}
		});
		
		syn_queryTime3 = (TextView)findViewById(R.id.syn_queryTime3);
		syn_queryTime3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				updateMainSharedPreferences("queryTime3");
				
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				//更新显示文字
				try {
					syn_showTimeStr = getFinalQueryShowTimeStr(365);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);
				
				//加载中...
				mDialog = LoadingDialog.createLoadingDialog(MainStatTwoActivity.this,"加载中...");
				
				if(saleContractFinishSign.equals("1")){
					getMainStatTwoSaleContractList(queryStartDate,queryEndDate,querySortType,userId);
				}else{
					getMainStatTwoBuyContractList(queryStartDate,queryEndDate,querySortType,userId);
				}

			}
		});
		
		syn_queryTime4 = (TextView)findViewById(R.id.syn_queryTime4);
		// The custom button only highlights itself and opens the filter popup; nothing is saved or
		// loaded until that popup is confirmed, and its dismiss listener repaints these buttons
		// from the saved keys if the user leaves.
		syn_queryTime4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
				//调出自定义弹出窗口
				try {
					showMorePopupWindow(0,0);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		//当进入到画面时需要初始化状态
		//查询时间区间初始化
		String sign_queryTime1 = sp.getString("queryTime1", "");
		String sign_queryTime2 = sp.getString("queryTime2", "");
		String sign_queryTime3 = sp.getString("queryTime3", "");
		String sign_queryTime4 = sp.getString("queryTime4", "");
		String sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
		// A first run is detected by all four range flags being empty; it writes the 30-day
		// default to both main and temp_ keys and reads them back.
		if(sign_queryTime1.length() == 0 && sign_queryTime2.length() == 0 && sign_queryTime3.length() == 0 && sign_queryTime4.length() == 0){
			//如果系统第一次运行，默认以30天为查询区间
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("queryTime1", "1");
			editor.putString("queryTime2", "");
			editor.putString("queryTime3", "");
			editor.putString("queryTime4", "");
			editor.putString("syn_queryTime4", "");
			
			editor.putString("temp_queryTime1", "1");
			editor.putString("temp_queryTime2", "");
			editor.putString("temp_queryTime3", "");
			editor.putString("temp_queryTime4", "");
			editor.putString("temp_syn_queryTime4", "");
			
			editor.commit();
			sign_queryTime1 = sp.getString("queryTime1", "");
			sign_queryTime2 = sp.getString("queryTime2", "");
			sign_queryTime3 = sp.getString("queryTime3", "");
			sign_queryTime4 = sp.getString("queryTime4", "");
			sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
		}else{
			//初始化temp_queryTime1、temp_queryTime2、temp_queryTime3、temp_queryTime4
			SharedPreferences.Editor editor = sp.edit();
			// Otherwise the temp_ copies are synced to the applied choice, so the filter popup
			// starts from what is in effect.
			editor.putString("temp_queryTime1", sign_queryTime1);
			editor.putString("temp_queryTime2", sign_queryTime2);
			editor.putString("temp_queryTime3", sign_queryTime3);
			editor.putString("temp_queryTime4", sign_queryTime4);
			editor.putString("temp_syn_queryTime4", sign_syn_queryTime4);
			editor.commit();
		}
		// The last flag equal to "1" decides days; with no flag set days stays 0 and the range is
		// today only, and -1 selects the saved custom range.
		long days = 0;
		if(sign_queryTime1.equals("1")){
			syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
			days = 30;
		}else{
			syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
		}
		if(sign_queryTime2.equals("1")){
			syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
			days = 183;
		}else{
			syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
		}
		if(sign_queryTime3.equals("1")){
			syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
			days = 365;
		}else{
			syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
		}
		if(sign_queryTime4.equals("1")){
			syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
			days = -1;
		}else{
			syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
		}
		
		//更新显示文字
		try {
			syn_showTimeStr = getFinalQueryShowTimeStr(days);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		syn_queryShowTimeStr.setText(syn_showTimeStr);
		
		
		//排序类型初始化
		String sign_sortType1 = sp.getString("sortType1", "");
		String sign_sortType2 = sp.getString("sortType2", "");
		// Sort defaults to descending on a first run; sortType1 equal to "1" maps to desc and
		// anything else to asc.
		if(sign_sortType1.length() == 0 && sign_sortType2.length() == 0){
			//如果系统第一次运行，默认以合同信息降序排列
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sortType1", "1");
			editor.putString("sortType2", "");
			
			editor.putString("temp_sortType1", "1");
			editor.putString("temp_sortType2", "");
			editor.commit();
			sign_sortType1 = sp.getString("sortType1", "");
			sign_sortType2 = sp.getString("sortType2", "");
		}
		
		//根据排序类型设置查询的排序方式
		if(sign_sortType1.equals("1")){
			querySortType = "desc";
		}else{
			querySortType = "asc";
		}
		//统计选项设置及明细显示
		stat_saleContractTotalNum = (TextView)findViewById(R.id.stat_saleContractTotalNum);
		stat_saleContractTotalFinishNum = (TextView)findViewById(R.id.stat_saleContractTotalFinishNum);
		stat_buyContractTotalNum = (TextView)findViewById(R.id.stat_buyContractTotalNum);
		stat_buyContractTotalFinishNum = (TextView)findViewById(R.id.stat_buyContractTotalFinishNum);
		stat_saleContractFinishNum = (TextView)findViewById(R.id.stat_saleContractFinishNum);
		stat_buyContractFinishNum = (TextView)findViewById(R.id.stat_buyContractFinishNum);
		
		//动态显示指定区间的项目合同统计信息
		listView_sale = (ListViewForScrollView)findViewById(R.id.listView_mainStatTwoOfSale);
		// The cast to HashMap holds because the load threads build every row as one; id equals
		// position through the adapter's getItemId.
		listView_sale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				HashMap<String, String> map = (HashMap<String, String>) data_sale.get((int) id);
				
				Intent intent = new Intent(MainStatTwoActivity.this,ContractDetailActivity.class);
				
				String contractId = map.get("ContractId");
				String contractKindId = map.get("ContractKindId");
				
				intent.putExtra("uno", userId);
				intent.putExtra("contractId", contractId);
				intent.putExtra("contractKindId", contractKindId);
				
				MainStatTwoActivity.this.startActivity(intent);
			}
		});
		
		listView_buy = (ListViewForScrollView)findViewById(R.id.listView_mainStatTwoOfBuy);
		listView_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				HashMap<String, String> map = (HashMap<String, String>) data_buy.get((int) id);
				
				Intent intent = new Intent(MainStatTwoActivity.this,ContractDetailActivity.class);
				
				String contractId = map.get("ContractId");
				String contractKindId = map.get("ContractKindId");
				
				intent.putExtra("uno", userId);
				intent.putExtra("contractId", contractId);
				intent.putExtra("contractKindId", contractKindId);
				
				MainStatTwoActivity.this.startActivity(intent);
			}
		});
		
		//根据开始日期、结束日期、排序方式，查询出指定区间的合同信息
		if(saleContractFinishSign.equals("1")){
			//出售合同List
			getMainStatTwoSaleContractList(queryStartDate,queryEndDate,querySortType,userId);
		}else{
			//购买合同List
			getMainStatTwoBuyContractList(queryStartDate,queryEndDate,querySortType,userId);
		}
	}
	
    /**
     * Builds the label for a range ending today and starting days earlier, and leaves the
     * queryStartDate and queryEndDate fields as they are. Today is parsed at 08:00:00 before whole
     * days are subtracted, so an hour's shift cannot move the result to another calendar date; for
     * days = 30 the offset is 24 * 30 * 3600 * 1000 = 2,592,000,000 ms, which fits since days is a
     * long.
     */
    public String getResetTempShowTimeStr(long days) throws ParseException{
    	String queryShowTimeStr = "";
    	String baseTimeStr = " 08:00:00";
		String nowDateStr = SysUtil.getDate();
		String nowTimeStr = nowDateStr + baseTimeStr;
		
		// Parsing needs SysUtil.getDate() text in yyyy-MM-dd form; otherwise the ParseException
		// goes to the caller.
		SimpleDateFormat dd =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Date date1 = dd.parse(nowTimeStr);
        long timeInterval = (24*days)*(3600)*(1000);//设置n天的时间偏移
        long startTime = date1.getTime();
        long endTime = startTime-timeInterval;
        
		//设置日期的显示格式 
		SimpleDateFormat  sdf =  new SimpleDateFormat("yyyy-MM-dd"); 
		Date date = new Date(endTime);
		String endDateStr = sdf.format(date);
		
		queryShowTimeStr = endDateStr+" - "+nowDateStr;
		
		Editor editor = sp.edit();
    	editor.putString("temp_queryStartDate", queryShowTimeStr);
    	editor.putString("temp_queryEndDate", queryShowTimeStr);
    	editor.commit();
		
		return queryShowTimeStr;
    }
    
    /**
     * Sets the queryStartDate and queryEndDate fields that the loads read, saves them as the
     * applied range, and returns the label. days 0 means today to today, -1 reuses the saved
     * custom range, and any other count reaches back that many days from today, so 183 yields a
     * label running from 183 days ago to today.
     */
    public String getFinalQueryShowTimeStr(long days) throws ParseException{
    	String queryShowTimeStr = "";
		
		if(days == 0){
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}else if(days == -1){
			// For -1 the saved keys must already hold the custom dates; the popup's confirm
			// commits them just before calling this.
			queryStartDate = sp.getString("queryStartDate", "");
			queryEndDate = sp.getString("queryEndDate", "");
			queryShowTimeStr = queryStartDate + " - " + queryEndDate;
		}else{
	    	String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr + baseTimeStr;
			
			SimpleDateFormat dd =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	        Date date1 = dd.parse(nowTimeStr);
	        long timeInterval = (24*days)*(3600)*(1000);//设置n天的时间偏移
	        long startTime = date1.getTime();
	        long endTime = startTime-timeInterval;
	        
			//设置日期的显示格式 
			SimpleDateFormat  sdf =  new SimpleDateFormat("yyyy-MM-dd"); 
			Date date = new Date(endTime);
			String endDateStr = sdf.format(date);
			
			queryStartDate = endDateStr;
			queryEndDate = nowDateStr;
			queryShowTimeStr = endDateStr+" - "+nowDateStr;
		}
		
		// Saved in every branch, so the range survives restarts and the popup dismiss listener can
		// restore the fields from these keys.
		Editor editor = sp.edit();
    	editor.putString("queryStartDate", queryStartDate);
    	editor.putString("queryEndDate", queryEndDate);
    	editor.commit();
		
		return queryShowTimeStr;
    }
    
    /**
     * Same computation as getFinalQueryShowTimeStr, but it saves under temp_queryStartDate and
     * temp_queryEndDate, so the range applies only if the popup is confirmed. It still overwrites
     * the queryStartDate and queryEndDate fields, which the popup's dismiss listener sets back.
     */
    public String getTempQueryShowTimeStr(long days) throws ParseException{
    	String queryShowTimeStr = "";
		
		if(days == 0){
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}else if(days == -1){
			// For -1 this starts from the applied custom range, not from a pending one in the
			// temp_ keys.
			queryStartDate = sp.getString("queryStartDate", "");
			queryEndDate = sp.getString("queryEndDate", "");
			queryShowTimeStr = queryStartDate + " - " + queryEndDate;
		}else{
	    	String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr + baseTimeStr;
			
			SimpleDateFormat dd =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	        Date date1 = dd.parse(nowTimeStr);
	        long timeInterval = (24*days)*(3600)*(1000);//设置n天的时间偏移
	        long startTime = date1.getTime();
	        long endTime = startTime-timeInterval;
	        
			//设置日期的显示格式 
			SimpleDateFormat  sdf =  new SimpleDateFormat("yyyy-MM-dd"); 
			Date date = new Date(endTime);
			String endDateStr = sdf.format(date);
			
			queryStartDate = endDateStr;
			queryEndDate = nowDateStr;
			queryShowTimeStr = endDateStr+" - "+nowDateStr;
		}
		
		Editor editor = sp.edit();
    	editor.putString("temp_queryStartDate", queryStartDate);
    	editor.putString("temp_queryEndDate", queryEndDate);
    	editor.commit();
		
		return queryShowTimeStr;
    }
    
    /*
    ** 更新temp_queryTime1～temp_queryTime4、temp_sortType1、temp_sortType2
    */
    public void updateSharedPreferences(String statItemStr){
    	
    	// Range keys are kept one-hot: the chosen temp_queryTimeN is "1" and the rest are empty,
    	// with temp_syn_queryTime4 following temp_queryTime4. Sort names change only the two sort
    	// keys, and an unknown name commits an empty edit.
    	Editor editor = sp.edit();
    	if(statItemStr.equals("queryTime1")){
    		editor.putString("temp_queryTime1", "1");
    		editor.putString("temp_queryTime2", "");
    		editor.putString("temp_queryTime3", "");
    		editor.putString("temp_queryTime4", "");
    		editor.putString("temp_syn_queryTime4", "");
    	}else if(statItemStr.equals("queryTime2")){
    		editor.putString("temp_queryTime1", "");
    		editor.putString("temp_queryTime2", "1");
    		editor.putString("temp_queryTime3", "");
    		editor.putString("temp_queryTime4", "");
    		editor.putString("temp_syn_queryTime4", "");
    	}else if(statItemStr.equals("queryTime3")){
    		editor.putString("temp_queryTime1", "");
    		editor.putString("temp_queryTime2", "");
    		editor.putString("temp_queryTime3", "1");
    		editor.putString("temp_queryTime4", "");
    		editor.putString("temp_syn_queryTime4", "");
    	}else if(statItemStr.equals("queryTime4")){
    		editor.putString("temp_queryTime1", "");
    		editor.putString("temp_queryTime2", "");
    		editor.putString("temp_queryTime3", "");
    		editor.putString("temp_queryTime4", "1");
    		editor.putString("temp_syn_queryTime4", "1");
    	}else if(statItemStr.equals("sortType1")){
    		editor.putString("temp_sortType1", "1");
    		editor.putString("temp_sortType2", "");
    	}else if(statItemStr.equals("sortType2")){
    		editor.putString("temp_sortType1", "");
    		editor.putString("temp_sortType2", "1");
    	}
    	editor.commit();
    }
    
    /*
    ** 同步更新queryTime1、queryTime2、queryTime3、queryTime4
    */
    public void updateMainSharedPreferences(String statItemStr){
    	
    	// Writes a preset straight to the main keys and clears syn_queryTime4 and temp_queryTime4
    	// with it, so the custom range is no longer marked as applied or pending.
    	Editor editor = sp.edit();
    	if(statItemStr.equals("queryTime1")){
    		editor.putString("queryTime1", "1");
    		editor.putString("queryTime2", "");
    		editor.putString("queryTime3", "");
    		editor.putString("queryTime4", "");
    		editor.putString("syn_queryTime4", "");
    		
    		editor.putString("temp_queryTime4", "");
    	}else if(statItemStr.equals("queryTime2")){
    		editor.putString("queryTime1", "");
    		editor.putString("queryTime2", "1");
    		editor.putString("queryTime3", "");
    		editor.putString("queryTime4", "");
    		editor.putString("syn_queryTime4", "");
    		
    		editor.putString("temp_queryTime4", "");
    	}else if(statItemStr.equals("queryTime3")){
    		editor.putString("queryTime1", "");
    		editor.putString("queryTime2", "");
    		editor.putString("queryTime3", "1");
    		editor.putString("queryTime4", "");
    		editor.putString("syn_queryTime4", "");
    		
    		editor.putString("temp_queryTime4", "");
    	}else if(statItemStr.equals("queryTime4")){
    	}
    	editor.commit();
    }
    
    //自定义PopupWindow
    private LinearLayout layout;
	private PopupWindow popupWindow;
	private HashMap<String, Object> item_map;
	private ArrayList statItemArray;
	private TextView queryShowTimeStr;
	private String showTimeStr = "";
	private TextView queryTime1;
	private TextView queryTime2;
	private TextView queryTime3;
	private TextView queryTime4;
	private TextView sortType1;
	private TextView sortType2;
	private Button chooseResetButton;
	private Button chooseConfirmButton;
    
	/**
	 * Builds a fresh filter popup each time: a grid of item buttons, range and sort buttons seeded
	 * from the saved choices, and reset and confirm buttons. Choices mostly go to temp_ keys while
	 * it is open; confirm copies them to the main keys, recomputes the range and reloads. The
	 * dismiss listener runs on every close and repaints the main range buttons and restores the
	 * range fields from the saved keys.
	 */
	public void showMorePopupWindow(int x,int y) throws ParseException{
		sp = getSharedPreferences("userInfoDemo",Context.MODE_PRIVATE);
		
		//自定义窗口样式
		layout = (LinearLayout)LayoutInflater.from(MainStatTwoActivity.this).inflate(R.layout.popupwindow_dialog, null);
		
		popupWindow = new PopupWindow(MainStatTwoActivity.this);
	    popupWindow.setBackgroundDrawable(new ColorDrawable(0xffff0000));
		popupWindow.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
		popupWindow.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
		// Being focusable and outside-touchable, the popup closes on an outside touch or back. The
		// dismiss listener below then repaints this screen's range buttons from the main keys, so
		// leaving without confirming restores the previous highlight and range.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		//居左显示
		popupWindow.showAtLocation(MainStatTwoActivity.this.findViewById(R.id.mainStatTwoLL), Gravity.LEFT|Gravity.TOP, x, y);
		
		//监听窗口，当窗口被关闭时，动态变更按钮颜色
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				String sign_queryTime1 = sp.getString("queryTime1", "");
				String sign_queryTime2 = sp.getString("queryTime2", "");
				String sign_queryTime3 = sp.getString("queryTime3", "");
				sp.getString("queryTime4", "");
				String sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
				//更新查询时间区间颜色
				if(sign_queryTime1.equals("1")){
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
				}else{
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				}
				if(sign_queryTime2.equals("1")){
					syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
				}else{
					syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				}
				if(sign_queryTime3.equals("1")){
					syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
				}else{
					syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				}
				// The main custom button follows syn_queryTime4 rather than queryTime4.
				if(sign_syn_queryTime4.equals("1")){
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
				}else{
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				}
				// The popup's range choices set the fields too; the tabs query the applied range.
				queryStartDate = sp.getString("queryStartDate", "");
				queryEndDate = sp.getString("queryEndDate", "");
			}});
		
		// Keyed by item id text, so the item listeners, the seeding pass and reset can reach each
		// item view.
		item_map = new HashMap<String, Object>();
		//动态显示项目统计的选项内容
		statItemArray = new ArrayList();
		// Each entry is "id:label"; the id becomes both the view id and the preference key. "999"
		// has to stay last, because the select-all and reset loops stop one short of the end to
		// skip it.
		statItemArray.add("1:客房");
		statItemArray.add("2:餐饮");
		statItemArray.add("3:会议");
		statItemArray.add("4:房租");
		statItemArray.add("5:工程");
		statItemArray.add("6:其它");
		statItemArray.add("7:其它1");
		statItemArray.add("999:全部项目");
		
		//动态tv布局
		LinearLayout ll_statItem = (LinearLayout)layout.findViewById(R.id.ll_statItem);
		
		LinearLayout ll_h = new LinearLayout(MainStatTwoActivity.this);
		
		for(int i = 0;i < statItemArray.size();i++){
			String item = (String) statItemArray.get(i);
			String itemId = item.substring(0, item.indexOf(":"));
			String itemName = item.substring(item.indexOf(":")+1, item.length());
			
			// A new row starts at indexes 0 and 4, and a row is attached after indexes 3 and 7,
			// giving two rows of four for eight items; a ninth item would open a third row,
			// attached by the last-index check.
			if((i%4==0)){
				ll_h = new LinearLayout(MainStatTwoActivity.this);
				ll_h.setOrientation(LinearLayout.HORIZONTAL);
			}
			
			// Every cell has fill width and weight 4, so the cells in a row share its width
			// equally.
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
			LinearLayout ll_h_item = new LinearLayout(MainStatTwoActivity.this);
			ll_h_item.setLayoutParams(llParams);
			
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(30, 10, 30, 10);
			TextView tv_item = new TextView(MainStatTwoActivity.this);
			tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tv_item.setGravity(Gravity.CENTER);
			
			// The numeric id lets the listener get the item id back with
			// String.valueOf(v.getId()).
			tv_item.setId(Integer.parseInt(itemId));
			tv_item.setText(itemName);
			tv_item.setLayoutParams(tvParams);
			
			tv_item.getLayoutParams().height = 100;
			// 给tv_item控件添加监听器 
			OnClickListener listen1 =  new OnClickListener() {  
				@Override
				public void onClick(View v) {
					// Choosing 999 turns every other item off, in the view and in its temp_ key,
					// and marks 999.
					if(String.valueOf(v.getId()).equals("999")){
						v.setBackgroundResource(R.drawable.button_border_style4);
						for(int i = 0;i < statItemArray.size()-1;i++){
							String item = (String) statItemArray.get(i);
							String itemId = item.substring(0, item.indexOf(":"));
							
							TextView tv = (TextView)item_map.get(itemId);
							tv.setBackgroundResource(R.drawable.button_border_style5);
							//重新设置temp_xxx
							Editor editor = sp.edit();
							editor.putString("temp_"+itemId, "");
							editor.commit();
						}
						//重新设置temp_xxx
						Editor editor = sp.edit();
						editor.putString("temp_999", "1");
						editor.commit();
					}else{
						String curItemId = String.valueOf(v.getId());
						// If nothing else is selected the tapped item is set, so the last selected
						// item cannot be turned off: with only 2 selected, tapping 2 writes temp_2
						// as "1" again. If 999 is selected the tap selects the item and clears
						// 999; otherwise the item toggles, so with 2 selected, tapping 3 selects 3
						// as well.
						boolean if_allLeftItemNoChoose = true;
						//检测除curItemId以外的item是否已经选中
						for(int i = 0;i < statItemArray.size();i++){
							String item = (String) statItemArray.get(i);
							String itemId = item.substring(0, item.indexOf(":"));
							
							if(curItemId.equals(itemId)){
								System.out.println(">>>>>>>curItemId>>>>>>>>"+curItemId);
							}else{
								String sign_statItem = sp.getString("temp_"+itemId, "");
								if(sign_statItem.equals("1")){
									if_allLeftItemNoChoose = false;
								}
							}
						}
						
						//如果除curItemId以外的item没有一个处于选中状态
						if(if_allLeftItemNoChoose){
							//重新设置temp_xxx
							Editor editor = sp.edit();
							editor.putString("temp_"+curItemId, "1");
							editor.commit();
							v.setBackgroundResource(R.drawable.button_border_style4);
						}else{
							//判断temp_999上否已经被选中
							
							String sign_999 = sp.getString("temp_999", "");
							//如果temp_999已经被选中，则将temp_999置空
							if(sign_999.equals("1")){
								v.setBackgroundResource(R.drawable.button_border_style4);
								//重新设置temp_999
								TextView tv = (TextView)item_map.get("999");
			            		tv.setBackgroundResource(R.drawable.button_border_style5);
			            		//重新设置temp_999
			            		Editor editor = sp.edit();
			            		editor.putString("temp_"+curItemId, "1");
			            		editor.putString("temp_999", "");
			            		editor.commit();
							}else{
								//获得temp_xxx
								String temp_sign_statItem = sp.getString("temp_"+curItemId, "");
				        		if(temp_sign_statItem.equals("1")){
				        			v.setBackgroundResource(R.drawable.button_border_style5);
				        			//重新设置temp_xxx
				            		Editor editor = sp.edit();
				            		editor.putString("temp_"+curItemId, "");
				            		editor.commit();
				        		}else{
				        			v.setBackgroundResource(R.drawable.button_border_style4);
				        			//重新设置temp_xxx
				            		Editor editor = sp.edit();
				            		editor.putString("temp_"+curItemId, "1");
				            		editor.commit();
				        		}
							}
						}
					}
				}
			};			
			tv_item.setOnClickListener(listen1);
			
	        item_map.put(itemId, (Object)tv_item);

			ll_h_item.addView(tv_item);
			ll_h.addView(ll_h_item);
			//当添加到第四个item时，将ll_h添加到ll_statItem
			if((i+1)%4 == 0 || i == statItemArray.size()-1){
				ll_statItem.addView(ll_h);
			}
		}
		
		//初始化statItem
		boolean if_initStatItemSign = true;
		// Highlights items saved as "1" under the main keys and copies them to temp_; any
		// non-empty saved value counts as a prior choice, so 999 is selected by default only when
		// every item key reads as empty.
		for(int i = 0;i < statItemArray.size();i++){
			String item = (String) statItemArray.get(i);
			String itemId = item.substring(0, item.indexOf(":"));
			String sign_statItem = sp.getString(itemId, "");
			if(sign_statItem.length() > 0){
				if_initStatItemSign = false;
			}
			
			if(sign_statItem.equals("1")){
				TextView tv = (TextView)item_map.get(itemId);
				tv.setBackgroundResource(R.drawable.button_border_style4);
				//将temp_xxx置值成"1"
				Editor editor = sp.edit();
				editor.putString("temp_"+itemId, "1");
				editor.commit();
			}
		}
		//当如果以上所有项目均无设置时，默认将"全部项目"选中
		if(if_initStatItemSign){
			TextView tv = (TextView)item_map.get("999");
			tv.setBackgroundResource(R.drawable.button_border_style4);
			//将temp_999置值成"1"
			Editor editor = sp.edit();
			editor.putString("temp_999", "1");
			editor.commit();
		}
		
		//顶部显示日期
		queryShowTimeStr = (TextView)layout.findViewById(R.id.queryShowTimeStr);
		
		queryTime1 = (TextView)layout.findViewById(R.id.queryTime1);
		queryTime1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//更新temp_xxx
				updateSharedPreferences("queryTime1");
				//更新颜色
				queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				//更新顶部日期显示
				//顶部显示日期
				try {
					showTimeStr = getTempQueryShowTimeStr(30);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);
				
			}
			
		});
		
		queryTime2 = (TextView)layout.findViewById(R.id.queryTime2);
		queryTime2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//更新temp_xxx
				updateSharedPreferences("queryTime2");
				//更新颜色
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style4);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				//更新顶部日期显示
				//顶部显示日期
				try {
					showTimeStr = getTempQueryShowTimeStr(183);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);
			}
			
		});
		
		queryTime3 = (TextView)layout.findViewById(R.id.queryTime3);
		queryTime3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//更新temp_xxx
				updateSharedPreferences("queryTime3");
				//更新颜色
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style4);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				//更新顶部日期显示
				//顶部显示日期
				try {
					showTimeStr = getTempQueryShowTimeStr(365);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);
			}
			
		});
		
		queryTime4 = (TextView)layout.findViewById(R.id.queryTime4);
		queryTime4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//更新颜色
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style4);
				
				// The custom range is chosen in a second popup whose confirm writes
				// temp_queryTime4; until then the temp_ flags keep the previous range, and that
				// popup's dismiss listener repaints these buttons from them.
				try {
					showDefinePopupWindow(0,0);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				
			}
		});
		
		//排序类型
		sortType1 = (TextView)layout.findViewById(R.id.sortType1);
		// Sort buttons change only the temp_sort keys; the list order changes after confirm.
		sortType1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				updateSharedPreferences("sortType1");
				//更新颜色
				sortType1.setBackgroundResource(R.drawable.button_border_style4);
				sortType2.setBackgroundResource(R.drawable.button_border_style5);
				
			}
			
		});
		
		sortType2 = (TextView)layout.findViewById(R.id.sortType2);
		sortType2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				updateSharedPreferences("sortType2");
				//更新颜色
				sortType2.setBackgroundResource(R.drawable.button_border_style4);
				sortType1.setBackgroundResource(R.drawable.button_border_style5);
			}
		});
		
		//查询时间区间初始化
				String sign_queryTime1 = sp.getString("queryTime1", "");
				// Same seeding as onCreate, against the popup's own buttons: each opening syncs
				// the temp_ flags to the applied choice and drops any unconfirmed choice left by
				// an earlier popup.
				String sign_queryTime2 = sp.getString("queryTime2", "");
				String sign_queryTime3 = sp.getString("queryTime3", "");
				String sign_queryTime4 = sp.getString("queryTime4", "");
				String sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
				if(sign_queryTime1.length() == 0 && sign_queryTime2.length() == 0 && sign_queryTime3.length() == 0 && sign_queryTime4.length() == 0){
					//如果系统第一次运行，默认以30天为查询区间
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("queryTime1", "1");
					editor.putString("queryTime2", "");
					editor.putString("queryTime3", "");
					editor.putString("queryTime4", "");
					editor.putString("syn_queryTime4", "");
					
					editor.putString("temp_queryTime1", "1");
					editor.putString("temp_queryTime2", "");
					editor.putString("temp_queryTime3", "");
					editor.putString("temp_queryTime4", "");
					editor.putString("temp_syn_queryTime4", "");
					
					editor.commit();
					sign_queryTime1 = sp.getString("queryTime1", "");
					sign_queryTime2 = sp.getString("queryTime2", "");
					sign_queryTime3 = sp.getString("queryTime3", "");
					sign_queryTime4 = sp.getString("queryTime4", "");
					sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
				}else{
					//初始化temp_queryTime1、temp_queryTime2、temp_queryTime3、temp_queryTime4
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("temp_queryTime1", sign_queryTime1);
					editor.putString("temp_queryTime2", sign_queryTime2);
					editor.putString("temp_queryTime3", sign_queryTime3);
					editor.putString("temp_queryTime4", sign_queryTime4);
					editor.putString("temp_syn_queryTime4", sign_syn_queryTime4);
					editor.commit();
				}
				
				// Same last-flag-wins rule as onCreate; with no flag set days stays 0 and the
				// popup label shows today only.
				long days = 0;
				if(sign_queryTime1.equals("1")){
					queryTime1.setBackgroundResource(R.drawable.button_border_style4);
					days = 30;
				}else{
					queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime2.equals("1")){
					queryTime2.setBackgroundResource(R.drawable.button_border_style4);
					days = 183;
				}else{
					queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime3.equals("1")){
					queryTime3.setBackgroundResource(R.drawable.button_border_style4);
					days = 365;
				}else{
					queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime4.equals("1")){
					queryTime4.setBackgroundResource(R.drawable.button_border_style4);
					days = -1;
				}else{
					queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				}
				
				//更新显示文字
				showTimeStr = getTempQueryShowTimeStr(days);
				queryShowTimeStr.setText(showTimeStr);
				
				//排序类型初始化
				String sign_sortType1 = sp.getString("sortType1", "");
				String sign_sortType2 = sp.getString("sortType2", "");
				if(sign_sortType1.length() == 0 && sign_sortType2.length() == 0){
					//如果系统第一次运行，默认以合同信息降序排列
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("sortType1", "1");
					editor.putString("sortType2", "");
					
					editor.putString("temp_sortType1", "1");
					editor.putString("temp_sortType2", "");
					editor.commit();
					sign_sortType1 = sp.getString("sortType1", "");
					sign_sortType2 = sp.getString("sortType2", "");
				}else{
					//初始化temp_sortType1、temp_sortType2
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("temp_sortType1", sign_sortType1);
					editor.putString("temp_sortType2", sign_sortType2);
					editor.commit();
				}
				
				if(sign_sortType1.equals("1")){
					sortType1.setBackgroundResource(R.drawable.button_border_style4);
				}else{
					sortType1.setBackgroundResource(R.drawable.button_border_style5);
				}
				
				if(sign_sortType2.equals("1")){
					sortType2.setBackgroundResource(R.drawable.button_border_style4);
				}else{
					sortType2.setBackgroundResource(R.drawable.button_border_style5);
				}
				
		//重置
		chooseResetButton = (Button)layout.findViewById(R.id.chooseResetButton);
		// Restores defaults: every item off except 999, 30 days and descending. Item keys are
		// written to both temp_ and main keys, so they stay reset even if the popup closes without
		// confirm, while range and sort stay pending in temp_ keys until confirm.
		chooseResetButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//重置掉所有类型的变色设置
				for(int i = 0;i < statItemArray.size()-1;i++){
					String item = (String) statItemArray.get(i);
					String itemId = item.substring(0, item.indexOf(":"));
					
					TextView tv = (TextView)item_map.get(itemId);
					tv.setBackgroundResource(R.drawable.button_border_style5);
					//重新设置temp_xxx
					Editor editor = sp.edit();
					editor.putString("temp_"+itemId, "");
					editor.putString(itemId, "");
					editor.commit();
				}
				//重新设置temp_xxx
				TextView tv = (TextView)item_map.get("999");
        		tv.setBackgroundResource(R.drawable.button_border_style4);
        		
        		//重新设置temp_999、itemId
        		Editor editor = sp.edit();
        		editor.putString("temp_999", "1");
        		editor.putString("999", "1");
        		
				//重置temp_queryTime1、temp_queryTime2、temp_queryTime3、temp_queryTime4、temp_syn_queryTime4
				editor.putString("temp_queryTime1", "1");
				editor.putString("temp_queryTime2", "");
				editor.putString("temp_queryTime3", "");
				editor.putString("temp_queryTime4", "");
				editor.putString("temp_syn_queryTime4", "");
				
				//重置temp_sortType1、temp_sortType2
				editor.putString("temp_sortType1", "1");
				editor.putString("temp_sortType2", "");
				
				editor.commit();
				
				//同时更新查询时间区间为30天
				queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				//同时更新排序期间为降序
				sortType1.setBackgroundResource(R.drawable.button_border_style4);
				sortType2.setBackgroundResource(R.drawable.button_border_style5);
				//更新顶部日期显示
				//顶部显示日期
				try {
					// Unlike getTempQueryShowTimeStr, this leaves the queryStartDate and
					// queryEndDate fields unchanged.
					queryShowTimeStr.setText(getResetTempShowTimeStr(30));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		//确定
		chooseConfirmButton = (Button)layout.findViewById(R.id.chooseConfirmButton);
		// Applies the pending choices: items, range, sort and custom dates are copied from temp_
		// to main keys, the main range buttons and sort are rebuilt the way onCreate does, the
		// range fields are recomputed and the active tab reloads. Closing the popup then runs its
		// dismiss listener, which reads back the range just saved.
		chooseConfirmButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				for(int i = 0;i < statItemArray.size();i++){
					String item = (String) statItemArray.get(i);
					String itemId = item.substring(0, item.indexOf(":"));
					
					String temp_sign_statItem = sp.getString("temp_"+itemId, "");
					//重置签名
					Editor editor = sp.edit();
					editor.putString(itemId, temp_sign_statItem);
					editor.commit();
				}

				//将temp_queryStartDate、temp_queryEndDate、temp_queryTime1～4、temp_sortType1、temp_sortType2写回正式设置
				String temp_queryStartDate = sp.getString("temp_queryStartDate", "");
				String temp_queryEndDate = sp.getString("temp_queryEndDate", "");
				
				String temp_sign_queryTime1 = sp.getString("temp_queryTime1", "");
				String temp_sign_queryTime2 = sp.getString("temp_queryTime2", "");
				String temp_sign_queryTime3 = sp.getString("temp_queryTime3", "");
				String temp_sign_queryTime4 = sp.getString("temp_queryTime4", "");
				
				String temp_sign_syn_queryTime4 = sp.getString("temp_syn_queryTime4", "");
				String temp_sign_sortType1 = sp.getString("temp_sortType1", "");
				String temp_sign_sortType2 = sp.getString("temp_sortType2", "");
				Editor editor = sp.edit();
				// For presets these values are overwritten again by getFinalQueryShowTimeStr
				// below; only with days -1 are they kept as the applied custom range.
				editor.putString("queryStartDate", temp_queryStartDate);
				editor.putString("queryEndDate", temp_queryEndDate);
				
				editor.putString("queryTime1", temp_sign_queryTime1);
				editor.putString("queryTime2", temp_sign_queryTime2);
				editor.putString("queryTime3", temp_sign_queryTime3);
				editor.putString("queryTime4", temp_sign_queryTime4);
				
				editor.putString("syn_queryTime4", temp_sign_syn_queryTime4);
				editor.putString("sortType1", temp_sign_sortType1);
				editor.putString("sortType2", temp_sign_sortType2);
				editor.commit();
				
				long days = 0;
				if(temp_sign_queryTime1.equals("1")){
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
					days = 30;
				}else{
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				}
				if(temp_sign_queryTime2.equals("1")){
					syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
					days = 183;
				}else{
					syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				}
				if(temp_sign_queryTime3.equals("1")){
					syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
					days = 365;
				}else{
					syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				}
				// Custom range: the fields take the pending dates directly, and syn_queryTime4 is
				// marked so the main custom button stays highlighted when the dismiss listener
				// repaints.
				if(temp_sign_queryTime4.equals("1")){
					queryStartDate = temp_queryStartDate;
					queryEndDate = temp_queryEndDate;
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
					Editor editor1 = sp.edit();
					editor1.putString("syn_queryTime4", "1");
					editor1.commit();
					days = -1;
				}else{
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
					Editor editor1 = sp.edit();
					editor1.putString("syn_queryTime4", "");
					editor1.commit();
				}
				
				// Sort comes straight from the pending flag: descending unless temp_sortType1 is
				// something other than "1".
				if(temp_sign_sortType1.equals("1")){
					querySortType = "desc";
				}else{
					querySortType = "asc";
				}
				
				//更新顶部查询时间区间显示
				try {
					// Has to follow the commit above: with days -1 it reads queryStartDate and
					// queryEndDate back from the keys just written.
					showTimeStr = getFinalQueryShowTimeStr(days);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(showTimeStr);
				
				System.out.println(">>>>>>>definechooseConfirm>>>queryStartDate>>>>>"+queryStartDate);
				System.out.println(">>>>>>>definechooseConfirm>>>queryEndDate>>>>>"+queryEndDate);
				System.out.println(">>>>>>>definechooseConfirm>>>querySortType>>>>>"+querySortType);
				//加载中...
				mDialog = LoadingDialog.createLoadingDialog(MainStatTwoActivity.this,"加载中...");

				if(saleContractFinishSign.equals("1")){
					getMainStatTwoSaleContractList(queryStartDate,queryEndDate,querySortType,userId);
				}else{
					getMainStatTwoBuyContractList(queryStartDate,queryEndDate,querySortType,userId);
				}
				
				popupWindow.dismiss();
				// The next custom-button press builds a new popup anyway, since
				// showMorePopupWindow always creates one.
				popupWindow = null;
			}
		});
	}
	
	//自定义查询时间区间PopupWindow
    private LinearLayout layout_define;
	private PopupWindow popupWindow_define;
	private EditText defineStartDateText;
	private EditText defineEndDateText;
	private Button defineConfirmButton;
	private Button defineCloseButton;
    
	/**
	 * Year, 1-based month and day shared by both date pickers and their Set buttons; a change in
	 * either picker carries over, so the end picker opens on the last date touched in the start
	 * picker.
	 */
	private int define_year;
	private int define_month;
	private int define_day;
	private StringBuffer define_date;
	
    /**
     * Seeds the picker state with today; Calendar months are 0-based, hence the +1, which the
     * pickers undo with -1.
     */
    private void initDateTime() {
		Calendar calendar = Calendar.getInstance();
		define_year = calendar.get(Calendar.YEAR);
		define_month = (calendar.get(Calendar.MONTH) + 1);
		define_day = calendar.get(Calendar.DAY_OF_MONTH);
	}
		
	/**
	 * Opens the custom-range popup over the filter popup. Its Set buttons fill the two fields with
	 * zero-padded yyyy-MM-dd text; confirm checks them, stores them as pending temp_ values
	 * marking the custom range as the pending choice, and shows them in the filter popup's label.
	 */
	public void showDefinePopupWindow(int x,int y) throws ParseException{
		
		
		//自定义查询时间区间
		layout_define = (LinearLayout)LayoutInflater.from(MainStatTwoActivity.this).inflate(R.layout.popupwindow_define, null);
		
		popupWindow_define = new PopupWindow(MainStatTwoActivity.this);
		popupWindow_define.setBackgroundDrawable(new ColorDrawable(0xffff0000));
		popupWindow_define.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
		popupWindow_define.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
		popupWindow_define.setOutsideTouchable(true);
		popupWindow_define.setFocusable(true);
		popupWindow_define.setContentView(layout_define);
		//居左显示
		popupWindow_define.showAtLocation(MainStatTwoActivity.this.findViewById(R.id.mainStatTwoLL), Gravity.LEFT|Gravity.TOP, x, y);
		
		//监听窗口，当窗口被关闭时，动态变更按钮颜色
		popupWindow_define.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// Repaints the filter popup's range buttons from the pending temp_ flags, so
				// closing without confirm leaves the custom button unhighlighted unless the custom
				// range was already pending.
				String sign_queryTime1 = sp.getString("temp_queryTime1", "");
				String sign_queryTime2 = sp.getString("temp_queryTime2", "");
				String sign_queryTime3 = sp.getString("temp_queryTime3", "");
				String sign_queryTime4 = sp.getString("temp_queryTime4", "");
				//更新查询时间区间颜色
				if(sign_queryTime1.equals("1")){
					queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				}else{
					queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime2.equals("1")){
					queryTime2.setBackgroundResource(R.drawable.button_border_style4);
				}else{
					queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime3.equals("1")){
					queryTime3.setBackgroundResource(R.drawable.button_border_style4);
				}else{
					queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				}
				//增加对自定义按钮的初始化
				if(sign_queryTime4.equals("1")){
					queryTime4.setBackgroundResource(R.drawable.button_border_style4);
				}else{
					queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				}
			}
			});
		
		//日期
		define_date = new StringBuffer();

	    // Each opening starts the pickers at today, not at a date entered earlier.
	    initDateTime();

	    defineStartDateText = (EditText)layout_define.findViewById(R.id.defineStartDateText);
	    defineStartDateText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A new dialog per tap; the DatePicker is initialised after show from the shared
				// fields, so it opens on the last date picked or touched.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainStatTwoActivity.this);
				builder.setPositiveButton("设置",

								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									    // The shared buffer is emptied before each build, or a
									    // second Set would append another date to the first. Month
									    // 3 becomes "03" and day 12 stays "12".
									    if (define_date.length() > 0) {
									    	define_date.delete(0, define_date.length());
										
											}
											defineStartDateText.setText(define_date
													.append(String.valueOf(define_year))
													.append("-")
													.append(String.valueOf(define_month).length() == 1 ? "0" + String.valueOf(define_month)
															 : String.valueOf(define_month))
													.append("-")
													.append(String.valueOf(define_day).length() == 1? "0" + String.valueOf(define_day)
															: String.valueOf(define_day)));
									    dialog.dismiss();
								}

						});

				// Cancel leaves the text field as it was, but any date the picker was moved to
				// stays in the shared fields for the next picker.
				builder.setNegativeButton("取消",

						new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
														int which) {
									dialog.dismiss();
								}
							});

										AlertDialog dialog = builder.create();
										View dialogView = View.inflate(MainStatTwoActivity.this, R.layout.dialog_date,null);
										DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
										dialog.setTitle("选择开始日期");
										dialog.setView(dialogView);
										dialog.show();
										// The listener only updates the shared fields; the text
										// field changes when Set is pressed.
										datePicker.init(define_year, define_month - 1,define_day,new OnDateChangedListener() {
														@Override
														public void onDateChanged(DatePicker view,int year, int monthOfYear,int dayOfMonth) {
															define_year = year;
															define_month = monthOfYear + 1;
															define_day = dayOfMonth;
														}
									});

							}}
						);
	    
	    defineEndDateText = (EditText)layout_define.findViewById(R.id.defineEndDateText);
	    defineEndDateText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainStatTwoActivity.this);
				builder.setPositiveButton("设置",

								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									    if (define_date.length() > 0) {
									    	define_date.delete(0,define_date.length());
										}
										defineEndDateText.setText(define_date
												.append(String.valueOf(define_year))
												.append("-")
												.append(String.valueOf(define_month).length() == 1 ? "0" + String.valueOf(define_month)
														 : String.valueOf(define_month))
												.append("-")
												.append(String.valueOf(define_day).length() == 1? "0" + String.valueOf(define_day)
														: String.valueOf(define_day)));
									    dialog.dismiss();
								}

						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});

										AlertDialog dialog = builder.create();
										View dialogView = View.inflate(MainStatTwoActivity.this,R.layout.dialog_date, null);
										DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
										dialog.setTitle("选择结束日期");
										dialog.setView(dialogView);
										dialog.show();
										datePicker.init(define_year, define_month - 1,define_day,new OnDateChangedListener() {
														@Override
														public void onDateChanged(DatePicker view,int year, int monthOfYear,int dayOfMonth) {
															define_year = year;
															define_month = monthOfYear + 1;
															define_day = dayOfMonth;
														}
									});

								}}
						);
	    
		// When the custom range is the applied one, both fields start with it, so confirming
		// unchanged keeps it.
		String sign_queryTime4 = sp.getString("queryTime4", "");
		if(sign_queryTime4.equals("1")){
			defineStartDateText.setText(sp.getString("queryStartDate", ""));
			defineEndDateText.setText(sp.getString("queryEndDate", ""));
		}
	    
		//确定
		defineConfirmButton = (Button)layout_define.findViewById(R.id.defineConfirmButton);
		defineConfirmButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				String defineStartDate = defineStartDateText.getEditableText().toString().trim();
				String defineEndDate = defineEndDateText.getEditableText().toString().trim();
				
				if(defineStartDate.length() == 0){
					Toast.makeText(MainStatTwoActivity.this, "请选择自定义的开始日期", Toast.LENGTH_LONG).show();
				}else if(defineEndDate.length() == 0){
					Toast.makeText(MainStatTwoActivity.this, "请选择自定义的结束日期", Toast.LENGTH_LONG).show();
				}else if((defineStartDate.compareTo(defineEndDate)) > 0){
					Toast.makeText(MainStatTwoActivity.this, "开始日期不能晚于结束日期", Toast.LENGTH_LONG).show();
				}else{
					
					//将自定义时间区域存储到temp_queryStartDate、temp_queryEndDate中去
					Editor editor = sp.edit();
					// Only temp_ keys change, and temp_syn_queryTime4 is left as it was; the
					// filter popup's confirm applies this range and marks the main custom button.
					editor.putString("temp_queryStartDate", defineStartDate);
					editor.putString("temp_queryEndDate", defineEndDate);
					
					editor.putString("temp_queryTime1", "");
					editor.putString("temp_queryTime2", "");
					editor.putString("temp_queryTime3", "");
					editor.putString("temp_queryTime4", "1");
					editor.commit();
					
					//更新顶部显示文字
					showTimeStr = defineStartDate+" - "+defineEndDate;
					queryShowTimeStr.setText(showTimeStr);
					
					// Dismissing runs the listener above, which highlights the custom button from
					// the temp_queryTime4 just set.
					popupWindow_define.dismiss();
					popupWindow_define = null;
				}
				
			}
		});
		
		defineCloseButton = (Button)layout_define.findViewById(R.id.defineCloseButton);
		// Close discards the entry: no temp_ key changes, and the dismiss listener repaints from
		// the existing ones.
		defineCloseButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow_define.dismiss();
				popupWindow_define = null;
			}
		});
	}

	/**
	 * Loads completed sale contracts for the range on a new thread and posts message 0x1 with the
	 * rows. The request is "<#MAINSTATTWO_SALELIST#>" followed by start, end, sort and user id
	 * joined by commas; the reply is a count, that many rows of at least five split_str fields
	 * (id, code, name, kind id, invoice sum), then one totals row. Any exception, a short row
	 * included, posts null rows and clears str_total.
	 */
	public void getMainStatTwoSaleContractList(final String startDate,final String endDate,final String sortType,final String user_Id){
		new Thread(){
			@Override
			public void run(){
				// Prepared so the failure paths below can show a Toast from this thread.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String,String>> rows = null; // set as data_sale on the main thread, where the adapter reads it
				try{
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					
					//是否连不上服务器
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						//关闭加载对话框
						LoadingDialog.closeDialog(mDialog);
						
						Toast.makeText(MainStatTwoActivity.this, ConstantUtil.CONNECT_UNABLE_STR,Toast.LENGTH_LONG).show();
						// Blocks here, keeping the thread alive while the Toast shows, until the
						// looper is quit, as onDestroy does.
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					//连接超时
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						//关闭加载对话框
						LoadingDialog.closeDialog(mDialog);
						
						Toast.makeText(MainStatTwoActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					
					mc.dout.writeUTF(
							"<#MAINSTATTWO_SALELIST#>"+
							startDate+","+endDate+","+sortType+","+user_Id
					);
					
					int size = mc.din.readInt();
					//清空
					rows = new ArrayList<Map<String,String>>();
					
					// rows is a fresh list, so a read that fails partway never touches data_sale,
					// which only the handler replaces.
					for(int i=0;i<size;i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String,String> map = new HashMap<String,String>();
						map.put("ContractId", sa[0]);
						map.put("ContractCode", sa[1]);
						map.put("ContractName", sa[2]);
						map.put("ContractKindId", sa[3]);
						map.put("InvoiceSum", sa[4]);
						rows.add(map);
					}
					
					String fInfo_total = mc.din.readUTF();
					// Assigned on this thread before the message is posted, so the handler reads
					// the new totals; the purchase load writes the same field.
					str_total = fInfo_total.split(ConstantUtil.split_str);
					
				} 
				catch (Exception e) {
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
					str_total = null; // and so are the totals of an earlier load
				} 
				
				// Sent after the try block, so it is posted on failure too, and the handler then
				// shows data_sale and str_total, both null after a failure.
				myHandler.obtainMessage(0x1, rows).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * Same protocol and failure handling as the sale load, with "<#MAINSTATTWO_BUYLIST#>" as the
	 * command, message 0x2, and data_buy as the list the handler fills.
	 */
	public void getMainStatTwoBuyContractList(final String startDate,final String endDate,final String sortType,final String user_Id){
		new Thread(){
			@Override
			public void run(){
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String,String>> rows = null; // set as data_buy on the main thread, where the adapter reads it
				try{
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					
					//是否连不上服务器
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						//关闭加载对话框
						LoadingDialog.closeDialog(mDialog);
						
						Toast.makeText(MainStatTwoActivity.this, ConstantUtil.CONNECT_UNABLE_STR,Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					//连接超时
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						//关闭加载对话框
						LoadingDialog.closeDialog(mDialog);
						
						Toast.makeText(MainStatTwoActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					mc.dout.writeUTF(
							"<#MAINSTATTWO_BUYLIST#>"+
							startDate+","+endDate+","+sortType+","+user_Id
					);
					
					int size = mc.din.readInt();
					//清空
					rows = new ArrayList<Map<String,String>>();
					
					for(int i=0;i<size;i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String,String> map = new HashMap<String,String>();
						map.put("ContractId", sa[0]);
						map.put("ContractCode", sa[1]);
						map.put("ContractName", sa[2]);
						map.put("ContractKindId", sa[3]);
						map.put("InvoiceSum", sa[4]);
						rows.add(map);
					}
					
					String fInfo_total = mc.din.readUTF();
					str_total = fInfo_total.split(ConstantUtil.split_str);
					
				} 
				catch (Exception e) {
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
					str_total = null; // and so are the totals of an earlier load
				} 
				
				// Posted on failure too, with null rows, as in the sale load.
				myHandler.obtainMessage(0x2, rows).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * Looper cleanup runs before super; sayBye reaches only the connector left in mc, which each
	 * load replaces.
	 */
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
	
	/**
	 * Adapter over data_sale that reads the field on every call, so replacing the list and setting
	 * the adapter again is enough to refresh it. Positions double as item ids, which the click
	 * listener relies on. Id and code views are hidden, and the name width is recomputed for every
	 * row with the same formula as the headers.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount(){
			// Null after a failed load, shown as an empty list.
			return data_sale == null ? 0 : data_sale.size();
		}

		@Override
		public Object getItem(int position){
			return position;
		}
		
		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder=null;
			
			// Recycled rows reuse the holder kept in their tag; only new rows inflate the layout
			// and look up their views.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.mainstattwo_salelist, null);
				
				holder.ContractId = (TextView) convertView.findViewById(R.id.ContractId);
				holder.ContractKindId = (TextView) convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode = (TextView) convertView.findViewById(R.id.ContractCode);
				holder.ContractName = (TextView) convertView.findViewById(R.id.ContractName);
				holder.InvoiceSum = (TextView) convertView.findViewById(R.id.InvoiceSum);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			holder.ContractId.setText((String) data_sale.get(position).get("ContractId"));
			holder.ContractKindId.setText((String) data_sale.get(position).get("ContractKindId"));
			holder.ContractCode.setText((String) data_sale.get(position).get("ContractCode"));
			holder.ContractName.setText((String) data_sale.get(position).get("ContractName"));
			holder.InvoiceSum.setText((String) data_sale.get(position).get("InvoiceSum"));
			
			holder.ContractId.setVisibility(View.GONE);
			holder.ContractCode.setVisibility(View.GONE);
			
			//获取屏幕尺寸并计算出项目名称的最大自适应显示宽度
			WindowManager wm = (WindowManager)MainStatTwoActivity.this.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int dp01 = px2dip(MainStatTwoActivity.this,width)-90-10-2;
			int px01 = dip2px(MainStatTwoActivity.this,dp01);
			//设置显示宽度
			holder.ContractName.setWidth(px01);
			
			return convertView;
		}
	}
	
	/**
	 * Shared by both adapters: the sale adapter fills the unsuffixed fields and the purchase
	 * adapter those ending in 1, because the two row layouts use different view ids.
	 */
	static class ViewHolder{
		public TextView ContractId;
		public TextView ContractKindId;
		public TextView ContractCode;
		public TextView ContractName;
		public TextView InvoiceSum;
		public TextView ContractId1;
		public TextView ContractKindId1;
		public TextView ContractCode1;
		public TextView ContractName1;
		public TextView InvoiceSum1;
	}
	
	/**
	 * Same as MyAdapter, but over data_buy with the mainstattwo_buylist layout and the suffixed
	 * holder fields.
	 */
	public class MyAdapter01 extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private MyAdapter01(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount(){
			return data_buy == null ? 0 : data_buy.size();
		}

		@Override
		public Object getItem(int position){
			return position;
		}
		
		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder=null;
			
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.mainstattwo_buylist, null);
				
				holder.ContractId1 = (TextView) convertView.findViewById(R.id.ContractId1);
				holder.ContractKindId1 = (TextView) convertView.findViewById(R.id.ContractKindId1);
				holder.ContractCode1 = (TextView) convertView.findViewById(R.id.ContractCode1);
				holder.ContractName1 = (TextView) convertView.findViewById(R.id.ContractName1);
				holder.InvoiceSum1 = (TextView) convertView.findViewById(R.id.InvoiceSum1);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.ContractId1.setText((String) data_buy.get(position).get("ContractId"));
			holder.ContractKindId1.setText((String) data_buy.get(position).get("ContractKindId"));
			holder.ContractCode1.setText((String) data_buy.get(position).get("ContractCode"));
			holder.ContractName1.setText((String) data_buy.get(position).get("ContractName"));
			holder.InvoiceSum1.setText((String) data_buy.get(position).get("InvoiceSum"));
			
			holder.ContractId1.setVisibility(View.GONE);
			holder.ContractCode1.setVisibility(View.GONE);
			
			//获取屏幕尺寸并计算出项目名称的最大自适应显示宽度
			WindowManager wm = (WindowManager)MainStatTwoActivity.this.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int dp01 = px2dip(MainStatTwoActivity.this,width)-90-10-2;
			int px01 = dip2px(MainStatTwoActivity.this,dp01);
			//设置显示宽度
			holder.ContractName1.setWidth(px01);
			
			return convertView;
		}
	}

}
