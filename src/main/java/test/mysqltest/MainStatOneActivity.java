/*
 * Shows one user's contract statistics: a list of contracts and three totals, fetched over a
 * socket connection for a date range and sort order. The range, the order and the item choices
 * live in the "userInfoDemo" SharedPreferences in two sets: committed keys (queryTime1..4,
 * syn_queryTime4, sortType1/2, queryStartDate/queryEndDate, item ids) and temp_-prefixed drafts.
 * The quick buttons on the main bar write committed keys at once. The filter popup edits only the
 * drafts until its confirm button copies them over and reloads. Each load runs getMainStatOneList
 * on a new thread, which posts the parsed rows to myHandler; the handler stores them in data,
 * where MyAdapter reads them on the main thread.
 */
package test.mysqltest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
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

public class MainStatOneActivity extends ActionBarActivity {
	
	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest pixel by adding 0.5
	 * before truncating; at density 2.0, 45.3 dip gives 90.6 + 0.5 = 91.1, so 91 px.
	 */
	public int dip2px(Context context, float dipValue) {   
		float m = context.getResources().getDisplayMetrics().density;   
		return (int) (dipValue * m + 0.5f);   
	}

	/**
	 * Inverse of dip2px with the same rounding; at density 3.0 a 1080 px width gives 360 + 0.5, so
	 * 360 dp.
	 */
	public int px2dip(Context context, float pxValue) {   
		float m = context.getResources().getDisplayMetrics().density;   
		return (int) (pxValue / m + 0.5f);   
	}
	
    private ListViewForScrollView listView;
    private ImageView imageView;
	private ArrayAdapter<SpItem> adapter_sp_1;
	private ArrayAdapter<SpItem> adapter_sp_2;
	private ArrayAdapter<SpItem> adapter_sp_3;
	private ArrayAdapter<SpItem> adapter_sp_4;
	private ArrayAdapter<SpItem> adapter_sp_5;
	/**
	 * data_sp_1 is filled by getContractTypeInfoList; data_sp_2..5 are filled by getYearList, and
	 * those four lists share the same SpItem objects.
	 */
	private List<SpItem> data_sp_1 = null;
	private List<SpItem> data_sp_2 = null;
	private List<SpItem> data_sp_3 = null;
	private List<SpItem> data_sp_4 = null;
	private List<SpItem> data_sp_5 = null;
	/**
	 * Connector of the most recent load; each worker thread replaces it, so onDestroy says bye
	 * only to the last one.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the last load, one map per contract keyed ContractId, ContractCode, ContractName,
	 * ContractKindId, ContractSum, FactReturnSum, ReceivableSum and InvoiceSum. Only myHandler
	 * assigns it, so MyAdapter and the row click read it on the main thread; it is null before the
	 * first load finishes and after a failed one.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null;
	private MyAdapter ba = null;
	private Button statButton = null;
	/**
	 * Totals line of the last load, split on ConstantUtil.split_str; its first three entries fill
	 * the three total views. The worker thread writes it before posting message 1, and the catch
	 * sets it back to null.
	 */
	private String[] str_total = null;
	private TextView ContractName_main01;
	private TextView stat_projectTotalNum = null;
	private TextView stat_projectTotalFinishNum = null;
	private TextView stat_projectFinishNum = null;
	/**
	 * Loading dialog of the most recent load; every load start replaces it, and myHandler or a
	 * failing worker closes whatever it holds at that moment.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	LinearLayout ll_saleByTypeStatList;
	LinearLayout ll_saleDailyStatList;
	
    /**
     * Date last chosen in either custom-date picker, with the month stored 1-based (1..12), unlike
     * DatePicker's 0-based months.
     */
    private int define_year;  
    private int define_month;  
    private int define_day;  
    
    /**
     * One buffer reused by both date dialogs to build the yyyy-MM-dd text; each dialog clears it
     * before appending.
     */
    private StringBuffer define_date; 
    /**
     * Widgets of the filter popup; they are reassigned each time showMorePopupWindow inflates a
     * new popup (button_border_style4 marks the chosen button, style5 the others).
     */
    private TextView queryShowTimeStr;
    private TextView queryTime1;
    private TextView queryTime2;
    private TextView queryTime3;
    private TextView queryTime4;
    private TextView sortType1;
    private TextView sortType2;
    
    /**
     * Widgets of the quick filter bar on the main layout; syn_queryTime1..4 show the committed
     * period, with style6 for the chosen button and style7 for the others.
     */
    private TextView syn_totalIncomeTextView;
    private TextView syn_totalPaymentTextView;
    private TextView syn_totalProfitTextView;
    private TextView syn_queryShowTimeStr;
    private TextView syn_queryTime1;
    private TextView syn_queryTime2;
    private TextView syn_queryTime3;
    private TextView syn_queryTime4;

    /**
     * Both popups are built anew on every show and set to null after their confirm or close button
     * dismisses them.
     */
    private PopupWindow popupWindow;
    private PopupWindow popupWindow_define;

    private LinearLayout layout;
	private LinearLayout layout_define;

    /**
     * Preferences that hold both the committed filter keys and their temp_ drafts; "1" marks a
     * chosen option and "" an unchosen one.
     */
    private SharedPreferences sp;
    /**
     * Maps each item id string ("1".."7", "999") to its TextView in the current filter popup; it
     * is rebuilt each time showMorePopupWindow runs.
     */
    private Map item_map;
    /**
     * Entries of the form "id:name" for the item grid. The all-items entry 999 must stay last,
     * because the loops that clear the other items stop at size()-1 to skip it.
     */
    private ArrayList statItemArray;
    
    private TextView statItem1;
    private TextView statItem2;
    private TextView statItem3;
    private TextView statItem4;
    private TextView statItem5;
    private TextView statItem6;
    private TextView statItem7;
    
	private Spinner spinner_1;
	private Spinner spinner_2;
	private Spinner spinner_3;
	private Spinner spinner_4;
	private Spinner spinner_5;
	
	private Button chooseResetButton;
	private Button chooseConfirmButton;
	private Button defineConfirmButton;
	private Button defineCloseButton;
	private String syn_showTimeStr = "";
	/**
	 * Range and order sent with the next load: start and end as yyyy-MM-dd text, sort as "desc" or
	 * "asc". Several helpers overwrite them as a side effect, so read them only right before a
	 * load.
	 */
	private String queryStartDate = "";
	private String queryEndDate = "";
	private String querySortType = "";
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and handleMessage runs there; worker threads post results here instead of touching views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 comes from getContractTypeInfoList and needs no view update.
			case 0:

				break;
			case 1:
				// msg.obj is the row list built by getMainStatOneList, or null when that load
				// failed.
				data = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(MainStatOneActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				// The adapter is made once and reads the data field on every call, so setting it
				// on the list again makes the list rebind to the new rows.
				if (ba == null) {
					ba = new MyAdapter(MainStatOneActivity.this);
				}
				listView.setAdapter(ba);
				// At least three entries are needed; a totals line with more fields still shows
				// only the first three.
				if(str_total != null && str_total.length >= 3){
					stat_projectTotalNum.setText(str_total[0]);
					stat_projectTotalFinishNum.setText(str_total[1]);
					stat_projectFinishNum.setText(str_total[2]);
				} else { // the load failed: no figures of an earlier load stay
					stat_projectTotalNum.setText("");
					stat_projectTotalFinishNum.setText("");
					stat_projectFinishNum.setText("");
				}
				// The dialog is closed on success and on a parse or read failure alike, since both
				// post message 1.
				LoadingDialog.closeDialog(mDialog);
				break;
			}
			super.handleMessage(msg);
		}
	};
	private String showTimeStr = "";


    /**
     * Sets up the screen. It reads the user id from the "uno" extra, restores the committed period
     * and sort from preferences (seeding 30 days and descending on first use), wires the quick
     * period buttons and row clicks, then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stat_one);
		// myHandler or a failing worker closes this dialog when the first load ends.
		mDialog = LoadingDialog.createLoadingDialog(MainStatOneActivity.this, "加载中...");
		getSupportActionBar().hide();

		Intent intent = getIntent();
		userId = intent.getStringExtra("uno");
		
        imageView = (ImageView) findViewById(R.id.back_main01);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
		ContractName_main01 = (TextView) findViewById(R.id.ContractName_main01);
		// Name header width is the screen width in dp minus 102 dp, converted back to px; at
		// density 3.0 and 1080 px: 360 − 102 = 258 dp, then 774 px.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int dp01 = px2dip(this, (float) width) - 90 - 10 - 2;
		int px01 = dip2px(this, (float) dp01);
		ContractName_main01.setWidth(px01);

		// Both ends start as today; getFinalQueryShowTimeStr further down replaces them with the
		// restored period.
		queryStartDate = SysUtil.getDate(); 
		queryEndDate = SysUtil.getDate();
		sp = getSharedPreferences("userInfoDemo", Context.MODE_WORLD_READABLE);

		/*****同步筛选部分-开始*******/
	    syn_queryShowTimeStr  = (TextView) findViewById(R.id.syn_queryShowTimeStr);
		syn_queryTime1 = (TextView) findViewById(R.id.syn_queryTime1);
		// Commits the 30-day period at once, highlights only this button, recomputes the start and
		// end fields and their saved copies, then reloads under a fresh loading dialog without
		// opening the popup.
		syn_queryTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateMainSharedPreferences("queryTime1");
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);	
				try {
					syn_showTimeStr = getFinalQueryShowTimeStr(30);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);	
				mDialog = LoadingDialog.createLoadingDialog(MainStatOneActivity.this, "加载中...");
				getMainStatOneList(queryStartDate, queryEndDate, querySortType, userId);
			}
		});

		syn_queryTime2 = (TextView) findViewById(R.id.syn_queryTime2);
		syn_queryTime2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateMainSharedPreferences("queryTime2");
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				try {
					syn_showTimeStr = getFinalQueryShowTimeStr(183);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);	
				mDialog = LoadingDialog.createLoadingDialog(MainStatOneActivity.this, "加载中...");
				getMainStatOneList(queryStartDate, queryEndDate, querySortType, userId);
			}
		});
		
		syn_queryTime3 = (TextView) findViewById(R.id.syn_queryTime3);
		syn_queryTime3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateMainSharedPreferences("queryTime3");
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				try {
					syn_showTimeStr = getFinalQueryShowTimeStr(365);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);	
				mDialog = LoadingDialog.createLoadingDialog(MainStatOneActivity.this, "加载中...");	
				getMainStatOneList(queryStartDate, queryEndDate, querySortType, userId);
			}
		});
		//queryTime4时用弹框选择日期：自定义
		syn_queryTime4 = (TextView) findViewById(R.id.syn_queryTime4);	
		// The custom button commits nothing here. It only highlights itself and opens the filter
		// popup, whose dismiss listener repaints the bar from the committed flags if the user
		// backs out.
		syn_queryTime4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);	
				try {
					showMorePopupWindow(0, 0);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		// These committed flags decide the bar's initial highlight and the period of the first
		// load.
		String sign_queryTime1 = sp.getString("queryTime1", "");
		String sign_queryTime2 = sp.getString("queryTime2", "");
		String sign_queryTime3 = sp.getString("queryTime3", "");
		String sign_queryTime4 = sp.getString("queryTime4", "");
		String sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
		
		// First run, with no period stored: seed 30 days as both the committed and the draft
		// choice, then read the values back.
		if(sign_queryTime1.length()==0 && sign_queryTime2.length()==0 && sign_queryTime3.length()==0 && sign_queryTime4.length()==0){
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
			// Otherwise the drafts start as a copy of the committed choice, so the popup opens on
			// what is in force.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("temp_queryTime1", sign_queryTime1);
			editor.putString("temp_queryTime2", sign_queryTime2);
			editor.putString("temp_queryTime3", sign_queryTime3);
			editor.putString("temp_queryTime4", sign_queryTime4);
			editor.putString("temp_syn_queryTime4", sign_syn_queryTime4);
			editor.commit();
		}
		// days stays 0 (today only) if no flag is "1". When several are "1", the later check wins:
		// queryTime1 and queryTime3 both set give 365. -1 means the saved custom range.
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
		try {
			// Sets queryStartDate and queryEndDate from days and saves them, so the load at the
			// end of onCreate uses the restored period.
			syn_showTimeStr = getFinalQueryShowTimeStr(days);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		syn_queryShowTimeStr.setText(syn_showTimeStr);	
		//默认时间排序为倒序
		String sign_sortType1 = sp.getString("sortType1", "");
		String sign_sortType2 = sp.getString("sortType2", "");
		// This only seeds the sort keys; unlike the period, the sort drafts are not copied here,
		// and showMorePopupWindow does that when it opens.
		if(sign_sortType1.length()==0 && sign_sortType2.length()==0){
			SharedPreferences.Editor editor = sp.edit(); 
			editor.putString("sortType1", "1");
			editor.putString("sortType2", "");
			editor.putString("temp_sortType1", "1");
			editor.putString("temp_sortType2", "");
            editor.commit();
            sign_sortType1 = sp.getString("sortType1", "");
            sign_sortType2 = sp.getString("sortType2", "");
		}
		// Only an explicit "1" on sortType1 gives descending; any other value sends "asc".
		if(sign_sortType1.equals("1")){
			querySortType = "desc";
		}else{
			querySortType = "asc";
		}
		/*****同步筛选部分-结束*******/

		stat_projectTotalNum = (TextView) findViewById(R.id.stat_projectTotalNum);
		stat_projectTotalFinishNum = (TextView) findViewById(R.id.stat_projectTotalFinishNum);
		stat_projectFinishNum = (TextView) findViewById(R.id.stat_projectFinishNum);

        listView = (ListViewForScrollView) findViewById(R.id.listView_mainStatOne);
        // id equals the position because MyAdapter.getItemId returns the position, and the map is
        // a HashMap as getMainStatOneList builds it; the detail screen receives the row's
        // ContractId and the user id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
                Intent intent = new Intent(MainStatOneActivity.this, ProjectDetailActivity.class);
                String projectId = map.get("ContractId");
                intent.putExtra("uno", userId);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            }
        });
		
		//页面数据信息显示
		getMainStatOneList(queryStartDate, queryEndDate, querySortType, userId);
		
    }
    
	/**
	 * Returns the range text for days back from today, using the same 08:00 anchor as
	 * getFinalQueryShowTimeStr, and saves that text under both temp date keys. Unlike the other
	 * two helpers it leaves the queryStartDate and queryEndDate fields alone.
	 */
	public String getResetTempShowTimeStr(long days) throws ParseException{	
		String baseTimeStr = " 08:00:00";
		String nowDateStr = SysUtil.getDate();
		String nowTimeStr = nowDateStr + baseTimeStr;
		//将字符串转换为时间日期
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = dd.parse(nowTimeStr);
		// 24*days is computed as long because days is long, so it cannot overflow int: 365 days
		// gives 31,536,000,000 ms.
		long timeInterval = 24*days*3600*1000;		
		long startTime = date1.getTime();
		long endTime = startTime - timeInterval;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(endTime);
		String endDateStr = sdf.format(date);
		String queryShowTimeStr = endDateStr + " - " + nowDateStr;
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putString("temp_queryStartDate", queryShowTimeStr);
		editor.putString("temp_queryEndDate", queryShowTimeStr);
        editor.commit();
		return queryShowTimeStr;
	}
	
	/**
	 * Sets the live query range from a period code and commits it. 0 gives today for both ends, -1
	 * reuses the saved queryStartDate/queryEndDate, and any other value counts that many days back
	 * from today. It returns "start - end" for the bar, or a single date for 0, and throws
	 * ParseException if SysUtil.getDate does not return yyyy-MM-dd.
	 */
	public String getFinalQueryShowTimeStr(long days) throws ParseException{
		String queryShowTimeStr = "";
		String baseTimeStr = "";
		String nowDateStr = "";
		String nowTimeStr = "";
		String endDateStr = "";
		if(days==0){
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}else{
			if(days==-1){
				// For -1 the custom range must already be in the committed keys, as confirm writes
				// them just before calling this; if they are missing, both ends are empty strings.
				queryStartDate = sp.getString("queryStartDate", "");
				queryEndDate = sp.getString("queryEndDate", "");
				queryShowTimeStr = queryStartDate + " - " + queryEndDate;
			}else{
				// Anchored at 08:00 of today, subtracting whole 24-hour blocks still lands on the
				// intended day when a one-hour clock change falls inside the span; for 30 days,
				// 2,592,000,000 ms back gives the date 30 days before today.
				baseTimeStr = " 08:00:00";
				nowDateStr = SysUtil.getDate();
				nowTimeStr = nowDateStr + baseTimeStr;
				//将字符串转换为时间日期
				SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = dd.parse(nowTimeStr);
				long timeInterval = 24*days*3600*1000;		
				long startTime = date1.getTime();
				long endTime = startTime - timeInterval;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(endTime);
				endDateStr = sdf.format(date);
				queryStartDate = endDateStr;
				queryEndDate = nowDateStr;
				queryShowTimeStr = endDateStr + " - " + nowDateStr;
			}		
		}
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putString("queryStartDate", queryStartDate);
		editor.putString("queryEndDate", queryEndDate);
        editor.commit();
		return queryShowTimeStr;
	}
	
	/**
	 * Same computation as getFinalQueryShowTimeStr, but the result is saved under the temp_ date
	 * keys so popup choices stay drafts; it still overwrites the queryStartDate and queryEndDate
	 * fields.
	 */
	public String getTempQueryShowTimeStr(long days) throws ParseException{	
		String queryShowTimeStr = "";
		String baseTimeStr = "";
		String nowDateStr = "";
		String nowTimeStr = "";
		String endDateStr = "";
		if(days==0){
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}else{
			if(days==-1){
				// -1 reads the committed range, not the drafts, so the popup shows the range in
				// force until the custom dialog confirms a new one.
				queryStartDate = sp.getString("queryStartDate", "");
				queryEndDate = sp.getString("queryEndDate", "");
				queryShowTimeStr = queryStartDate + " - " + queryEndDate;
			}else{
				baseTimeStr = " 08:00:00";
				nowDateStr = SysUtil.getDate();
				nowTimeStr = nowDateStr + baseTimeStr;
				//将字符串转换为时间日期
				SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = dd.parse(nowTimeStr);
				long timeInterval = 24*days*3600*1000;		
				long startTime = date1.getTime();
				long endTime = startTime - timeInterval;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(endTime);
				endDateStr = sdf.format(date);
				queryStartDate = endDateStr;
				queryEndDate = nowDateStr;
				queryShowTimeStr = endDateStr + " - " + nowDateStr;
			}		
		}
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putString("temp_queryStartDate", queryStartDate);
		editor.putString("temp_queryEndDate", queryEndDate);
        editor.commit();
		return queryShowTimeStr;
	}
	
	//更新弹框中的临时选择状态
	public void updateSharedPreferences(String statItemStr) {
		// Each period choice clears the other three period drafts, and the custom one also sets
		// temp_syn_queryTime4; sort choices touch only the two sort drafts, and an unknown name
		// commits nothing new.
		SharedPreferences.Editor editor = sp.edit();  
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
	
	/**
	 * Commits a quick-bar period at once, clearing the other periods and the custom markers,
	 * including the draft temp_queryTime4. "queryTime4" writes nothing, so a custom range reaches
	 * the committed keys only through the popup's confirm.
	 */
	public void updateMainSharedPreferences(String statItemStr) {
		SharedPreferences.Editor editor = sp.edit();  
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
	
	/**
	 * 弹出popupWindow
	 */
	public void showMorePopupWindow(int x, int y) throws ParseException {
		// Builds the filter popup from scratch on every call: the item grid, period and sort
		// buttons, reset and confirm. All choices inside are drafts in temp_ keys. Only confirm
		// copies them to the committed keys and reloads; dismissing any other way leaves the
		// committed filter as it was.
		sp = getSharedPreferences("userInfoDemo", Context.MODE_WORLD_READABLE);
        layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_dialog,null);
        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffff0000));
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());  
        popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());  
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAtLocation(findViewById(R.id.mainStatOneLL), Gravity.TOP | Gravity.LEFT, x, y);//显示窗口
        // On any dismissal the bar is repainted from the committed flags, using syn_queryTime4 for
        // the fourth button; if nothing was confirmed, this undoes the highlight the bar's custom
        // button set before opening the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
        	@Override
        	public void onDismiss() {
        		String sign_queryTime1 = sp.getString("queryTime1", "");
        		String sign_queryTime2 = sp.getString("queryTime2", "");
        		String sign_queryTime3 = sp.getString("queryTime3", "");
        		String sign_queryTime4 = sp.getString("queryTime4", "");
        		String sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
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
        		if(sign_syn_queryTime4.equals("1")){
        			syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);	
        		}else{
        			syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);	
        		}
        	}  	
        });
        // A new map each time, because the grid below is rebuilt with new TextViews on every call.
        item_map=new HashMap();
        statItemArray = new ArrayList();
        statItemArray.add("1:客房");
        statItemArray.add("2:餐饮");
        statItemArray.add("3:会议");
        statItemArray.add("4:房租");
        statItemArray.add("5:工程");
        statItemArray.add("6:其它");
        statItemArray.add("7:其它1");
        statItemArray.add("999:全部项目");
		
        LinearLayout ll_statItem = (LinearLayout)layout.findViewById(R.id.ll_statItem);
        
		LinearLayout ll_h = new LinearLayout(this);
		// Items are laid out in rows of four: a new row starts when i % 4 == 0 and is added once
		// it fills or at the last item, so 8 entries give 2 rows of 4 and 6 entries would give
		// rows of 4 and 2.
		for(int i=0;i<statItemArray.size();i++){
			String item = (String)statItemArray.get(i);
			// Text before the first ':' is the id, text after it the label.
			String itemId = item.substring(0, item.indexOf(":"));
			String itemName = item.substring(item.indexOf(":") + 1, item.length());
            if (i % 4 == 0) {
                ll_h = new LinearLayout(this);
    		    ll_h.setOrientation(LinearLayout.HORIZONTAL);
            }
            
    		// Each cell gets weight 4f.
    		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4f);
    		LinearLayout ll_h_item = new LinearLayout(this);
    		ll_h_item.setLayoutParams(llParams);
    		
    		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		tvParams.setMargins(30,10,30,10);
    		
    		TextView tv_item = new TextView(this);
    		tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			tv_item.setGravity(Gravity.CENTER);
			// The numeric item id becomes the view id, which the click listener reads back to know
			// which item was tapped.
			tv_item.setId(Integer.parseInt(itemId));
			tv_item.setText(itemName);
			tv_item.setLayoutParams(tvParams);
			tv_item.getLayoutParams().height = 100;
			View.OnClickListener listen1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// All-items (999) becomes chosen and every other item's draft flag is cleared;
					// the loop ends at size()-1 to skip 999, which is last.
					if(String.valueOf(v.getId()).equals("999")){
						v.setBackgroundResource(R.drawable.button_border_style4);
						for(int i=0;i<statItemArray.size()-1;i++){
							String item = (String)statItemArray.get(i);
							String itemId = item.substring(0, item.indexOf(":"));
							TextView tv = (TextView) item_map.get(itemId);
							tv.setBackgroundResource(R.drawable.button_border_style5);
				            SharedPreferences.Editor editor = sp.edit();  
				            editor.putString("temp_"+itemId, "");
				            editor.commit();
						}
						SharedPreferences.Editor editor = sp.edit();  
						editor.putString("temp_"+999, "1");
						editor.commit();
					}else {
						//判断其他选项是否被选中
						String curItemId = String.valueOf(v.getId());
						boolean if_allLeftItemNoChoose = true;
						for(int i=0;i<statItemArray.size();i++){
							String item = (String)statItemArray.get(i);
							String itemId = item.substring(0, item.indexOf(":"));
							if(curItemId.equals(itemId)){
								System.out.println(">>>>>>>curItemId>>>>>>>>"+curItemId);	
							}else {
								String sign_statItem = sp.getString("temp_"+itemId, "");
								if(sign_statItem.equals("1")){
									if_allLeftItemNoChoose = false;
								}
							}
						}
						// No other choice exists, so this item becomes chosen even if it already
						// was; tapping the only chosen item therefore never leaves the grid empty.
						if(if_allLeftItemNoChoose){
							SharedPreferences.Editor editor = sp.edit();  
				            editor.putString("temp_"+curItemId, "1");
				            editor.commit();
					        v.setBackgroundResource(R.drawable.button_border_style4);	
						}else {
							//如果已选择全部项目，则将去除全部项目选择
							if(sp.getString("temp_"+999, "").equals("1")){
						        v.setBackgroundResource(R.drawable.button_border_style4);
					            TextView tv = (TextView) item_map.get("999");
								tv.setBackgroundResource(R.drawable.button_border_style5);
					            SharedPreferences.Editor editor = sp.edit();  
					            editor.putString("temp_"+curItemId, "1");
					            editor.putString("temp_999", "");
					            editor.commit();
							}else{
								//如果已经被选中了则去除选择
								if(sp.getString("temp_"+curItemId, "").equals("1")){
									v.setBackgroundResource(R.drawable.button_border_style5);
						            SharedPreferences.Editor editor = sp.edit();  
						            editor.putString("temp_"+curItemId, "");
						            editor.commit();
								}else {
									v.setBackgroundResource(R.drawable.button_border_style4);
						            SharedPreferences.Editor editor = sp.edit();  
						            editor.putString("temp_"+curItemId, "1");
						            editor.commit();
								}
							}
						}
					}
				}
			};
			tv_item.setOnClickListener(listen1);
			item_map.put(itemId, tv_item);
			ll_h_item.addView(tv_item);
			ll_h.addView(ll_h_item);
            if ((i + 1) % 4 == 0 || i == statItemArray.size()-1) {
                ll_statItem.addView(ll_h);
            }
		}
		// Restores the grid from the committed item keys: each key holding "1" is highlighted and
		// copied to its draft. If every key is empty, all-items (999) is drafted as chosen by
		// default.
		boolean if_initStatItemSign = true;
		for(int i=0;i<statItemArray.size();i++){
			String item = (String)statItemArray.get(i);
			String itemId = item.substring(0, item.indexOf(":"));
			String sign_statItem = sp.getString(itemId, "");  
            if(sign_statItem.length()>0){
            	if_initStatItemSign=false;
            }
            if(sign_statItem.equals("1")){
            	TextView tv = (TextView) item_map.get(itemId);
				tv.setBackgroundResource(R.drawable.button_border_style4);
	            SharedPreferences.Editor editor = sp.edit();  
	            editor.putString("temp_"+itemId, "1");
	            editor.commit();
            }
		}
		//页面初始化时默认设置为全部
		if(if_initStatItemSign){
			TextView tv = (TextView) item_map.get("999");
			tv.setBackgroundResource(R.drawable.button_border_style4);
            SharedPreferences.Editor editor = sp.edit();  
            editor.putString("temp_999", "1");
            editor.commit();
		}
		
	    queryShowTimeStr  = (TextView) layout.findViewById(R.id.queryShowTimeStr);
		queryTime1 = (TextView) layout.findViewById(R.id.queryTime1);
		// Period choices change only the drafts and the popup's range text; the main bar keeps the
		// committed period until confirm.
		queryTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//此处保存的是临时的数据，如果点击确认则更新为当前对应的选中数据
				updateSharedPreferences("queryTime1");
				queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);	
				try {
					showTimeStr = getTempQueryShowTimeStr(30);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);	
			}
		});
		queryTime2 = (TextView) layout.findViewById(R.id.queryTime2);
		queryTime2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSharedPreferences("queryTime2");
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style4);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				try {
					showTimeStr = getTempQueryShowTimeStr(183);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);	
			}
		});
		queryTime3 = (TextView) layout.findViewById(R.id.queryTime3);
		queryTime3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSharedPreferences("queryTime3");
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style4);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				try {
					showTimeStr = getTempQueryShowTimeStr(365);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);	
			}
		});
		queryTime4 = (TextView) layout.findViewById(R.id.queryTime4);
		// Opens the custom-date popup; its dismiss listener re-highlights the buttons from the
		// draft flags, so backing out restores the previous period button.
		queryTime4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style4);
				try {
					showDefinePopupWindow(0, 0);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		sortType1 = (TextView) layout.findViewById(R.id.sortType1);
		// Sort buttons only toggle the two sort drafts and their highlight.
		sortType1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSharedPreferences("sortType1");
				sortType1.setBackgroundResource(R.drawable.button_border_style4);
				sortType2.setBackgroundResource(R.drawable.button_border_style5);
			}
		});
		sortType2 = (TextView) layout.findViewById(R.id.sortType2);
		sortType2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSharedPreferences("sortType2");
				sortType2.setBackgroundResource(R.drawable.button_border_style4);
				sortType1.setBackgroundResource(R.drawable.button_border_style5);
			}
		});
		// Same seeding and draft copy as in onCreate, applied to the popup's own buttons.
		String sign_queryTime1 = sp.getString("queryTime1", "");
		String sign_queryTime2 = sp.getString("queryTime2", "");
		String sign_queryTime3 = sp.getString("queryTime3", "");
		String sign_queryTime4 = sp.getString("queryTime4", "");
		String sign_syn_queryTime4 = sp.getString("syn_queryTime4", "");
		
		if(sign_queryTime1.length()==0 && sign_queryTime2.length()==0 && sign_queryTime3.length()==0 && sign_queryTime4.length()==0){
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
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("temp_queryTime1", sign_queryTime1);
			editor.putString("temp_queryTime2", sign_queryTime2);
			editor.putString("temp_queryTime3", sign_queryTime3);
			editor.putString("temp_queryTime4", sign_queryTime4);
			editor.putString("temp_syn_queryTime4", sign_syn_queryTime4);
			editor.commit();
		}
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
		// Unlike the click handlers, this call lets ParseException propagate to the caller, which
		// is the bar's custom button handler that catches it.
		showTimeStr = getTempQueryShowTimeStr(days);
		queryShowTimeStr.setText(showTimeStr);	
		//默认时间排序为倒序
		String sign_sortType1 = sp.getString("sortType1", "");
		String sign_sortType2 = sp.getString("sortType2", "");
		// Here the sort drafts are copied from the committed sort, so every popup session starts
		// from the sort in force.
		if(sign_sortType1.length()==0 && sign_sortType2.length()==0){
			SharedPreferences.Editor editor = sp.edit(); 
			editor.putString("sortType1", "1");
			editor.putString("sortType2", "");
			editor.putString("temp_sortType1", "1");
			editor.putString("temp_sortType2", "");
            editor.commit();
            sign_sortType1 = sp.getString("sortType1", "");
            sign_sortType2 = sp.getString("sortType2", "");
		}else{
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
		
		chooseResetButton = (Button) layout.findViewById(R.id.chooseResetButton);
		// Resets the drafts to defaults: all items, 30 days, descending. The item keys are also
		// written to the committed set (each cleared, 999 set to "1"), so the item reset takes
		// effect even without confirm, while period and sort stay drafts.
		chooseResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//自动设置为默认初始化状态
				for(int i=0;i<statItemArray.size()-1;i++){
					String item = (String)statItemArray.get(i);
					String itemId = item.substring(0, item.indexOf(":"));
					
	                TextView tv = (TextView) item_map.get(itemId);
					tv.setBackgroundResource(R.drawable.button_border_style5);
		            SharedPreferences.Editor editor = sp.edit();  
		            editor.putString("temp_"+itemId, "");
		            editor.putString(itemId, "");
		            editor.commit();
				}
				
                TextView tv = (TextView) item_map.get("999");
				tv.setBackgroundResource(R.drawable.button_border_style4);
	            SharedPreferences.Editor editor = sp.edit();  
	            editor.putString("temp_"+999, "1");
	            editor.putString(""+999, "1");
	            
	            editor.putString("temp_queryTime1", "1");
	            editor.putString("temp_queryTime2", "");
	            editor.putString("temp_queryTime3", "");
	            editor.putString("temp_queryTime4", "");
	            editor.putString("temp_syn_queryTime4", "");
	            editor.putString("temp_sortType1", "1");
	            editor.putString("temp_sortType2", "");
	            
	            editor.commit();
	            
	            queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
	    		sortType1.setBackgroundResource(R.drawable.button_border_style4);
	    		sortType2.setBackgroundResource(R.drawable.button_border_style5);
	    		try {
					queryShowTimeStr.setText(getResetTempShowTimeStr(30));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		chooseConfirmButton = (Button) layout.findViewById(R.id.chooseConfirmButton);
		// Commits every draft, repaints the bar, computes the live range, reloads and closes the
		// popup. The order matters: the temp dates are copied to queryStartDate/queryEndDate
		// before getFinalQueryShowTimeStr(-1) reads them back.
		chooseConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//确定按钮时候是对于所有的数据
				for(int i=0;i<statItemArray.size();i++){
					String item = (String)statItemArray.get(i);
					String itemId = item.substring(0, item.indexOf(":"));
					String temp_sign_statItem = sp.getString("temp_"+itemId, "");  
					SharedPreferences.Editor editor = sp.edit();  
			        editor.putString(itemId, temp_sign_statItem);
			        editor.commit();
				}
				String temp_queryStartDate = sp.getString("temp_queryStartDate", "");
				String temp_queryEndDate = sp.getString("temp_queryEndDate", "");
				String temp_sign_queryTime1 = sp.getString("temp_queryTime1", "");
				String temp_sign_queryTime2 = sp.getString("temp_queryTime2", "");
				String temp_sign_queryTime3 = sp.getString("temp_queryTime3", "");
				String temp_sign_queryTime4 = sp.getString("temp_queryTime4", "");
				String temp_sign_syn_queryTime4 = sp.getString("temp_syn_queryTime4", "");
				String temp_sign_sortType1 = sp.getString("temp_sortType1", "");
				String temp_sign_sortType2 = sp.getString("temp_sortType2", "");
				SharedPreferences.Editor editor = sp.edit(); 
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
	            // days follows the same last-wins rule as in onCreate.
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
				// syn_queryTime4 follows the committed custom flag, so the bar's dismiss listener
				// highlights the right button.
				if(temp_sign_queryTime4.equals("1")){
					queryStartDate = temp_queryStartDate;
					queryEndDate = temp_queryEndDate;
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
					editor = sp.edit();  
			        editor.putString("syn_queryTime4", "1");
			        editor.commit();
			        days = -1;
				}else{
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
					editor = sp.edit();  
			        editor.putString("syn_queryTime4", "");
			        editor.commit();
				}
				if(temp_sign_sortType1.equals("1")){
					querySortType = "desc";
				}else{
					querySortType = "asc";
				}
	            try {
					// For a fixed period this recomputes both dates from today, replacing the temp
					// dates copied above.
					showTimeStr = getFinalQueryShowTimeStr(days);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(showTimeStr);	
				System.out.println(">>>>>>>definechooseConfirm>>>queryStartDate>>>>>"+queryStartDate);
				System.out.println(">>>>>>>definechooseConfirm>>>queryEndDate>>>>>"+queryEndDate);
				System.out.println(">>>>>>>definechooseConfirm>>>querySortType>>>>>"+querySortType);
				mDialog = LoadingDialog.createLoadingDialog(MainStatOneActivity.this, "加载中...");
				getMainStatOneList(queryStartDate, queryEndDate, querySortType, userId);
				// Dismissing runs the bar's dismiss listener, which now reads the flags just
				// committed.
				popupWindow.dismiss();
	            popupWindow = null;
			}
		});	
    }
    
    /** 
     * 获取年月日 
     */  
    private void initDateTime() {  
            // Seeds the picker state with today; Calendar.MONTH is 0-based, so adding 1 stores
            // months as 1..12.
            Calendar calendar = Calendar.getInstance();  
            define_year = calendar.get(Calendar.YEAR);  
            define_month = calendar.get(Calendar.MONTH) + 1;  
            define_day = calendar.get(Calendar.DAY_OF_MONTH);  
    }
    
    private EditText defineStartDateText = null;
    private EditText defineEndDateText = null;
	/**
	 * 弹出popupWindow
	 */
	public void showDefinePopupWindow(int x, int y) throws ParseException {
        // Opens a second full-screen popup over the filter popup for a custom start and end date.
        // Its confirm writes them and the custom flag only as drafts and updates the filter
        // popup's range text; the filter popup's confirm is still needed to commit and load.
        layout_define = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_define,null);
        popupWindow_define = new PopupWindow(this);
        popupWindow_define.setBackgroundDrawable(new ColorDrawable(0xffff0000));
        popupWindow_define.setWidth(getWindowManager().getDefaultDisplay().getWidth());  
        popupWindow_define.setHeight(getWindowManager().getDefaultDisplay().getHeight());  
        popupWindow_define.setOutsideTouchable(true);
        popupWindow_define.setFocusable(true);
        popupWindow_define.setContentView(layout_define);
        popupWindow_define.showAtLocation(findViewById(R.id.mainStatOneLL), Gravity.TOP | Gravity.LEFT, x, y);//显示窗口
        // On dismissal the filter popup's period buttons are repainted from the draft flags, not
        // the committed ones.
        popupWindow_define.setOnDismissListener(new PopupWindow.OnDismissListener(){
        	@Override
        	public void onDismiss() {
        		String sign_queryTime1 = sp.getString("temp_queryTime1", "");
        		String sign_queryTime2 = sp.getString("temp_queryTime2", "");
        		String sign_queryTime3 = sp.getString("temp_queryTime3", "");
        		String sign_queryTime4 = sp.getString("temp_queryTime4", "");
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
        		if(sign_queryTime4.equals("1")){
        			queryTime4.setBackgroundResource(R.drawable.button_border_style4);
        		}else{
        			queryTime4.setBackgroundResource(R.drawable.button_border_style5);
        		}
        	}  	
        });
        
        // define_date and define_* are shared by both fields, so the picker for either field opens
        // on the last date picked in either, starting from today.
        define_date = new StringBuffer();  
        initDateTime();  
        defineStartDateText = (EditText)layout_define.findViewById(R.id.defineStartDateText);
        defineStartDateText.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainStatOneActivity.this);  
                    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {  
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {  
                                // Clear the shared buffer, then build yyyy-MM-dd with single
                                // digits zero-padded: month 3 and day 7 become "03" and "07".
                                if (define_date.length() > 0) {  
                                    define_date.delete(0, define_date.length());  
                                }  
                                defineStartDateText.setText(define_date.append(String.valueOf(define_year)).append("-")  
                                                .append(String.valueOf(define_month).length()==1?"0"+String.valueOf(define_month):String.valueOf(define_month)).append("-")
                                                .append(String.valueOf(define_day).length()==1?"0"+String.valueOf(define_day):String.valueOf(define_day)));
                                dialog.dismiss();
                            }  
                    });  
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                                dialog.dismiss();  
                        }  
                    });  
                    AlertDialog dialog = builder.create();  
                    View dialog_Whole = View.inflate(MainStatOneActivity.this, R.layout.dialog_date, null);  
                    DatePicker datePicker = (DatePicker) dialog_Whole.findViewById(R.id.datePicker);  
                    dialog.setTitle("选择开始日期");  
                    dialog.setView(dialog_Whole);  
                    dialog.show();  
                    //初始化时，显示系统时间  
                    datePicker.init(define_year, define_month - 1, define_day, new DatePicker.OnDateChangedListener() {  
                    	
                        // Picker months are 0-based and are stored 1-based; the values change as
                        // the user scrolls, so they stay changed even if the dialog is then
                        // cancelled.
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
                            define_year = year;  
                            define_month = monthOfYear + 1;  
                            define_day = dayOfMonth;  
                        }
                    });  
                }
        }); 
        defineEndDateText  = (EditText)layout_define.findViewById(R.id.defineEndDateText);
        defineEndDateText.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainStatOneActivity.this);  
                    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                                if (define_date.length() > 0) {  
                                        define_date.delete(0, define_date.length());  
                                }
                                defineEndDateText.setText(define_date.append(String.valueOf(define_year)).append("-")  
                                .append(String.valueOf(define_month).length()==1?"0"+String.valueOf(define_month):String.valueOf(define_month)).append("-")
                                .append(String.valueOf(define_day).length()==1?"0"+String.valueOf(define_day):String.valueOf(define_day)));
                                dialog.dismiss();  
                        }
                    });  
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                                dialog.dismiss();  
                        }  
                    });  
                    AlertDialog dialog = builder.create();  
                    View dialog_Whole = View.inflate(MainStatOneActivity.this, R.layout.dialog_date, null);  
                    DatePicker datePicker = (DatePicker) dialog_Whole.findViewById(R.id.datePicker);  
                    dialog.setTitle("选择结束日期");  
                    dialog.setView(dialog_Whole);  
                    dialog.show();  
                    //初始化时，显示系统时间  
                    datePicker.init(define_year, define_month - 1, define_day, new DatePicker.OnDateChangedListener() {  
                            @Override  
                            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
                                    define_year = year;  
                                    define_month = monthOfYear + 1;  
                                    define_day = dayOfMonth;  
                            } 
                    });  
                }
        });  
        
		// Fields are prefilled only when a custom range is committed; otherwise both start empty.
		if(sp.getString("queryTime4", "").equals("1")){
			defineStartDateText.setText(sp.getString("queryStartDate", ""));  
			defineEndDateText.setText(sp.getString("queryEndDate", "")); 
		}
		
		defineConfirmButton = (Button) layout_define.findViewById(R.id.defineConfirmButton);
		defineConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both dates are required, checked in order: start first, then end.
				String defineStartDate = defineStartDateText.getEditableText().toString().trim();
				String defineEndDate = defineEndDateText.getEditableText().toString().trim();

				if(defineStartDate.length()==0)
				{
					Toast.makeText(MainStatOneActivity.this, "请选择自定义的开始日期",Toast.LENGTH_LONG).show();
				}
				else
				{
					if(defineEndDate.length()==0)
					{
						Toast.makeText(MainStatOneActivity.this, "请选择自定义的结束日期",Toast.LENGTH_LONG).show();
					}
					else
					{
						// Plain string comparison orders the zero-padded yyyy-MM-dd text the
						// dialogs write; equal dates pass and give a one-day range.
						if(defineStartDate.compareTo(defineEndDate)>0){
							Toast.makeText(MainStatOneActivity.this, "开始日期不能晚于结束日期", Toast.LENGTH_LONG).show();
						}
						else
						{
							// Only drafts are written here, and temp_syn_queryTime4 is not among
							// them; the filter popup's confirm derives syn_queryTime4 from
							// temp_queryTime4.
							SharedPreferences.Editor editor = sp.edit(); 
							editor.putString("temp_queryStartDate", defineStartDate);
							editor.putString("temp_queryEndDate", defineEndDate);
							editor.putString("temp_queryTime1", "");
							editor.putString("temp_queryTime2", "");
							editor.putString("temp_queryTime3", "");
							editor.putString("temp_queryTime4", "1");
				            editor.commit();
							
							showTimeStr = defineStartDate+" - "+defineEndDate;
							queryShowTimeStr.setText(showTimeStr);
							
							// Dismissing runs the listener above, which now sees temp_queryTime4
							// as "1" and keeps the custom button lit.
							popupWindow_define.dismiss();
							popupWindow_define = null;
						}
					}
				}
			}
		});	
		
		defineCloseButton = (Button) layout_define.findViewById(R.id.defineCloseButton);
		defineCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Closing leaves the drafts untouched, and the dismiss listener restores the
				// highlight of the previous draft period.
				popupWindow_define.dismiss();
				popupWindow_define = null;
			}
		});
	}
	
	/**
	 * 查询所有的合同信息 加载数据的地方
	 */
	public void getContractTypeInfoList() {
		// Loads contract types on a worker thread. It sends the type-list command with the user
		// id, reads a count and that many lines of id and name, and builds adapter_sp_1. It ends
		// by posting message 0, which myHandler ignores, so no spinner gets the adapter here.
		new Thread() {
			public void run() {
				// A Looper is prepared so Toast can be shown from this thread; on a connect
				// failure Looper.loop processes the toast and blocks until the looper is quit, as
				// onDestroy does.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// Shared static flag, checked right after the connector is built and reset to
					// 0 so the next load starts clear.
					if(ConstantUtil.IF_CONNECT_UNABLE==1){
						ConstantUtil.IF_CONNECT_UNABLE=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MainStatOneActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
						ConstantUtil.IF_CONNECT_TIMEOUT=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MainStatOneActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					mc.dout.writeUTF("<#SPINNERCONTRACTTYPE_LIST#>"+userId);	
					int size = mc.din.readInt();
					data_sp_1 = new ArrayList<SpItem>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						// Each line must split into at least two fields; a shorter one throws, the
						// catch swallows it, and the list built so far stays without an adapter.
						String[] sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>MainStatOneActivity=========>>>>"+sa[0]);
						SpItem spItem = new SpItem(sa[0],sa[1]);
						data_sp_1.add(spItem);
					} 
					System.out.println(">>>>MainStatOneActivity====7777777777777777=====>>>>");
					adapter_sp_1 = new ArrayAdapter<SpItem>(MainStatOneActivity.this, R.layout.spinner_checked_text, data_sp_1){
					    public View getDropDownView(int position, View convertView, ViewGroup parent){
							View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
					        TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
					        label.setText(data_sp_1.get(position).toString());			        
					        // The selected entry is drawn weakblue in the drop-down, the rest
					        // white.
					        if(spinner_1.getSelectedItemPosition() == position)
					        {
					            view.setBackgroundColor(getResources().getColor(R.color.weakblue));
					        }
					        else 
					        	view.setBackgroundColor(getResources().getColor(R.color.white));
					        return view;
					    }
					};
					adapter_sp_1.setDropDownViewResource(R.layout.spinner_item_layout);
					System.out.println(">>>>MainStatOneActivity====000000000011111111=====>>>>");
				}catch(Exception e) {
					e.printStackTrace();
				}
				// Message 0 is posted even after an exception, because the catch falls through to
				// here.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * 日期筛选部分
	 * */
	public void getYearList() {
		// Fills the four year spinners with every year from ConstantUtil.start_year to the current
		// year inclusive, so a start two years back gives 3 entries; if start_year is later than
		// the current year, the lists are empty.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy");
		Date date = new Date();        
		int curYear = Integer.parseInt(sdf.format(date));
		data_sp_2 = new ArrayList<SpItem>();
		data_sp_3 = new ArrayList<SpItem>();
		data_sp_4 = new ArrayList<SpItem>();
		data_sp_5 = new ArrayList<SpItem>();
		for(int i=ConstantUtil.start_year;i<=curYear;i++) {
			SpItem spItem = new SpItem(String.valueOf(i), String.valueOf(i));
			data_sp_2.add(spItem);
			data_sp_3.add(spItem);
			data_sp_4.add(spItem);
			data_sp_5.add(spItem);
		}
		adapter_sp_2 = new ArrayAdapter<SpItem>(this, android.R.layout.simple_spinner_item, data_sp_2);
		adapter_sp_3 = new ArrayAdapter<SpItem>(this, android.R.layout.simple_spinner_item, data_sp_3);
		adapter_sp_4 = new ArrayAdapter<SpItem>(this, android.R.layout.simple_spinner_item, data_sp_4);
		adapter_sp_5 = new ArrayAdapter<SpItem>(this, android.R.layout.simple_spinner_item, data_sp_5);
		spinner_2.setAdapter(adapter_sp_2);
		spinner_3.setAdapter(adapter_sp_3);
		spinner_4.setAdapter(adapter_sp_4);
		spinner_5.setAdapter(adapter_sp_5);
	}
	
	/**
	 * 查询统计列表信息 加载数据的地方
	 */
	public void getMainStatOneList(String startDate, String endDate, String sortType, String user_Id) {
		// Runs one load on a new thread. It sends "<#MAINSTATONE_LIST#>" with start, end, sort and
		// user joined by commas, reads a row count, that many rows, then one totals line, and
		// posts the rows to myHandler as message 1. Calls may overlap; each posts its own result,
		// and the last to arrive is what is shown.
		new Thread() {
			public void run() {
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// On a connect failure the dialog is closed here and the thread waits in
					// Looper.loop, so myHandler gets no message from this load and the list keeps
					// its previous rows and totals.
					if(ConstantUtil.IF_CONNECT_UNABLE==1){
						ConstantUtil.IF_CONNECT_UNABLE=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MainStatOneActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
						ConstantUtil.IF_CONNECT_TIMEOUT=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MainStatOneActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					mc.dout.writeUTF("<#MAINSTATONE_LIST#>"+startDate+","+endDate+","+sortType+","+user_Id);
					
					int size = mc.din.readInt();
					rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < size; i++) {
						String fInfo = mc.din.readUTF();
						// Each row needs eight fields in this order; fewer makes sa[7] throw, and
						// the catch then drops the whole list.
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ContractId", sa[0]);//ID
						map.put("ContractCode", sa[1]);//合同编码
						map.put("ContractName", sa[2]);
						map.put("ContractKindId", sa[3]);//合同类别
						map.put("ContractSum", sa[4]);//合同金额
						map.put("FactReturnSum", sa[5]);
						map.put("ReceivableSum", sa[6]);
						map.put("InvoiceSum", sa[7]);
						rows.add(map);
					} 
					
					// The totals line follows the rows on the same stream, so it can only be read
					// after all size rows.
					String fInfo_total = mc.din.readUTF();
					str_total = fInfo_total.split(ConstantUtil.split_str);
				}catch(Exception e) {
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
					str_total = null; // and so are the totals of an earlier load
				}
				// obtainMessage carries the list to the main thread, where a null obj tells the
				// handler the load failed.
				myHandler.obtainMessage(1, rows).sendToTarget();
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting each looper lets threads blocked in Looper.loop after a failure toast return.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// Only the connector of the latest load is closed this way.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * Adapter over the activity's data field; it keeps no copy, so every call sees the latest list
	 * that myHandler set.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		
		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// data is null before the first load and after a failed one, which shows an empty
			// list.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row; the row click reads data directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row layout is inflated only for a new view; recycled views bring their cached
			// TextViews in the ViewHolder tag.
			if(convertView==null) {
				holder=new ViewHolder();  
				convertView = mInflater.inflate(R.layout.mainstatone_list, null);
				holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);
				holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
				holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);
				holder.ContractSum = (TextView)convertView.findViewById(R.id.ContractSum);
				holder.FactReturnSum= (TextView)convertView.findViewById(R.id.FactReturnSum);
				holder.ReceivableSum= (TextView)convertView.findViewById(R.id.ReceivableSum);
				holder.InvoiceSum= (TextView)convertView.findViewById(R.id.InvoiceSum);			
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ContractId.setText(data.get(position).get("ContractId"));
			holder.ContractKindId.setText(data.get(position).get("ContractKindId"));
			holder.ContractCode.setText(data.get(position).get("ContractCode"));	
			holder.ContractName.setText(data.get(position).get("ContractName"));
			holder.ContractSum.setText(data.get(position).get("ContractSum"));	
			holder.FactReturnSum.setText(data.get(position).get("FactReturnSum"));
			holder.ReceivableSum.setText(data.get(position).get("ReceivableSum"));
			holder.InvoiceSum.setText(data.get(position).get("InvoiceSum"));
			// Only the kind and name columns stay visible; the others are filled but hidden.
			holder.ContractId.setVisibility(View.GONE);
			holder.ContractCode.setVisibility(View.GONE);
			holder.ContractSum.setVisibility(View.GONE);
			holder.FactReturnSum.setVisibility(View.GONE);
			holder.ReceivableSum.setVisibility(View.GONE);
			holder.InvoiceSum.setVisibility(View.GONE);
			
			// Same width rule as the header in onCreate: screen width in dp minus 102, converted
			// back to px.
			WindowManager wm = (WindowManager) MainStatOneActivity.this.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int dp01 = px2dip(MainStatOneActivity.this, (float) width) - 90 - 10 - 2;
			int px01 = dip2px(MainStatOneActivity.this, (float) dp01);
			holder.ContractName.setWidth(px01);
			return convertView;
		}
	}
	
	/**
	 * View references of one list row, stored as the row's tag so getView skips findViewById when
	 * it reuses a view.
	 */
	static class ViewHolder {
		public TextView ContractId;
		public TextView ContractKindId;
		public TextView ContractCode;
		public TextView ContractName;
		public TextView ContractSum;
		public TextView FactReturnSum;
		public TextView ReceivableSum;
		public TextView InvoiceSum;
	}
}
