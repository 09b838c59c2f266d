/*
 * Shows a list of contract rows and five total figures, fetched from a server through a
 * MyConnector for a chosen period and sort order, and lets the user change that choice on the main
 * screen or in two full-screen popups. The choice lives in SharedPreferences under two key sets.
 * The plain keys (queryTime1_3, sortType1, the item ids, queryStartDate_3 and the rest) drive the
 * main screen and each fetch. The same names prefixed with temp_ hold edits made inside the filter
 * popup until its confirm button copies them across. getMainStatThreeList reads the rows on a
 * worker thread and posts them to myHandler, which installs them as data for MyAdapter and writes
 * the totals. The main-screen period buttons save and fetch at once, while the popup path saves
 * and fetches only on confirm.
 */
package test.mysqltest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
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
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Activity whose fields hold the loaded rows, the last totals and the current query choice.
 * queryType and querySortType are what the next fetch sends. The view fields are bound either once
 * in onCreate or each time a popup is built.
 */
public class MainStatThreeActivity extends ActionBarActivity {
	/**
	 * Preference store "userInfoDemo", used by every handler here for the selection flags. It is
	 * set in onCreate before any listener can run.
	 */
	private SharedPreferences sp;
	/**
	 * Connector of the most recent fetch. Each call of getMainStatThreeList replaces it, and
	 * onDestroy says bye to whichever one it holds last.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the last load, each a map with the keys ContractId, ContractCode, ContractName,
	 * ContractKindId and FactReturnSum. It is set only on the main thread by myHandler and is null
	 * after a failed load, which MyAdapter shows as an empty list.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null;
	private ImageView imageView;
	/**
	 * Created on the first result and reused afterwards; its methods read the data field directly,
	 * so a new load needs no new adapter.
	 */
	private MyAdapter ba = null;
	private Button statButton = null;
	/**
	 * Fields of the totals line, which is read after the rows. myHandler shows the first five and
	 * blanks all five boxes when fewer arrived or the load failed.
	 */
	private String[] str_total = null;
	private TextView receivableTotalSum = null;
	private TextView receivableSumOfThreeYear = null;
	private TextView receivableSumOfTwoYear = null;
	private TextView receivableSumOfOneYear = null;
	private TextView receivableSumInOneYear = null;
	private String syn_showTimeStr = "";
	/**
	 * Start and end dates in yyyy-MM-dd form, set by the date helpers and by the confirm button of
	 * the filter popup.
	 */
	private String queryStartDate = "";
	private String queryEndDate = "";
	/**
	 * Either "desc" (sortType1 chosen) or "asc". It is sent as the second field of each request.
	 */
	private String querySortType = "";
	/**
	 * Period code "1" to "4", matching the four period buttons and sent as the first request
	 * field. It starts at the today period until the saved flags say otherwise.
	 */
	private String queryType = "1";
	private TextView syn_queryShowTimeStr;
	private TextView syn_queryTime1;				//当天
	private TextView syn_queryTime2;				//一周
	private TextView syn_queryTime3;				//一月
	private TextView syn_queryTime4;				//自定义
	private TextView syn_totalIncomeTextView;
	private TextView syn_totalPaymentTextView;
	private TextView syn_totalProfitTextView;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private ListViewForScrollView listView;
	private TextView ContractName_main03;
	
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private TextView queryShowTimeStr;
	private TextView queryTime1;
	private TextView queryTime2;
	private TextView queryTime3;
	private TextView queryTime4;
	private TextView sortType1;
	private TextView sortType2;
    
	private PopupWindow popupWindow_define;
	private LinearLayout layout_define;
	private EditText defineDaysText;
	private Button defineConfirmButton;
	private Button defineCloseButton;
	private Button chooseResetButton;
	private Button chooseConfirmButton;
	private String showTimeStr = "";
	
	/**
	 * Maps each filter item id ("1" to "7" and "999") to its TextView, so a click handler can
	 * repaint that item's siblings. It is rebuilt each time the filter popup opens.
	 */
	private Map item_map;
	/**
	 * Entries of the form "id:name", split at the colon. The 999 entry is kept last, because the
	 * reset and all-items loops stop one short of the end to skip it.
	 */
	private ArrayList statItemArray;
	private EditText defineStartDateText = null;
	private EditText defineEndDateText = null;
	//记录在时间选择框显示的年、月、日
	private int define_year;
	/**
	 * Month is kept 1-based here and shifted by one to and from the 0-based DatePicker month.
	 */
	private int define_month;
	private int define_day;
	//定义一个StringBuffer对象
	private StringBuffer define_date;
	
	/**
	 * Converts density-independent pixels to pixels, rounding half up. At density 2.0, 10.3 dp
	 * gives 20.6 + 0.5 = 21.1, which truncates to 21.
	 */
	public int dip2px(Context context, float dipValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dipValue * scale + 0.5f); 
	} 
	/**
	 * Inverse of dip2px with the same rounding: 1080 px at density 3.0 gives 360 + 0.5, which
	 * truncates to 360 dp.
	 */
	public int px2dip(Context context, float pxValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	} 
	
	/**
	 * Created as a field on the main thread, so it runs there. That makes it the one place that
	 * swaps data and touches the list and total views after a worker fetch. Message 1 carries the
	 * rows list, or null when the load failed.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
           switch (msg.what) {
           case 1:
				// Assigned before the null check, so a failed load replaces the previous rows with
				// null rather than keeping them.
				data = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(MainStatThreeActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				if(ba==null)
				{	
					ba = new MyAdapter(MainStatThreeActivity.this);
				}
				// Setting the same adapter again makes the list re-read the new data field,
				// including its size, through getCount.
				listView.setAdapter(ba);
				if(str_total != null && str_total.length >= 5)
				{
					receivableTotalSum.setText(str_total[0]);
					receivableSumOfThreeYear.setText(str_total[1]);
					receivableSumOfTwoYear.setText(str_total[2]);
					receivableSumOfOneYear.setText(str_total[3]);
					receivableSumInOneYear.setText(str_total[4]);
				}
				else
				{ // the load failed: no figures of an earlier load stay
					receivableTotalSum.setText("");
					receivableSumOfThreeYear.setText("");
					receivableSumOfTwoYear.setText("");
					receivableSumOfOneYear.setText("");
					receivableSumInOneYear.setText("");
				}
				// Closes the loading dialog that mDialog holds, which is the one created just
				// before this fetch was started.
				LoadingDialog.closeDialog(mDialog);
				break;
           }
           super.handleMessage(msg);
		}
};
	
	
	/**
	 * Binds the views, restores the saved period and sort order from preferences (writing
	 * first-run defaults when none exist), wires the list clicks and then starts the first fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_stat_three);
		// The first fetch at the end of onCreate closes this dialog when its result arrives.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
	    getSupportActionBar().hide();
		Intent intent = getIntent();
		// User number from the starting Intent, sent as the third field of every request. It is
		// null if the extra is missing.
		userId = intent.getStringExtra("uno");
		imageView = (ImageView) findViewById(R.id.back_main03);
		imageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MainStatThreeActivity.this.finish();
			} 
		});
		ContractName_main03 = (TextView) findViewById(R.id.ContractName_main03);
		
		// Width left for the contract name header: screen width in dp minus 232 dp, converted back
		// to pixels. For a 1080 px screen at density 3.0 this is 360 - 232 = 128 dp, or 384 px.
		// MyAdapter gives each row's name the same width, so the column lines up.
		int px01 = dip2px(this, px2dip(this, ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth())-220-10-2);
		ContractName_main03.setWidth(px01);
		
		this.queryType = "1";
		// showMorePopupWindow reassigns this with the same name and mode, so both handles address
		// the same preference file.
		sp = getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);
		syn_queryShowTimeStr = (TextView) findViewById(R.id.syn_queryShowTimeStr);
		syn_queryTime1 = (TextView) findViewById(R.id.syn_queryTime1);
        syn_queryTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main-screen period buttons write only the plain keys, not the temp_ ones.
                // Each then highlights itself, sets queryType and fetches at once with the new
                // period and the current sort order.
                updateMainSharedPreferences("queryTime1");
                syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
                syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
        		syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
        		syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
        		queryType = "1";
        		// A fresh loading dialog for each fetch; myHandler closes it when the result comes
        		// back.
        		mDialog = LoadingDialog.createLoadingDialog(MainStatThreeActivity.this, "加载中...");
        		getMainStatThreeList(queryType, querySortType, userId);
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
        		queryType = "2";
        		mDialog = LoadingDialog.createLoadingDialog(MainStatThreeActivity.this, "加载中...");
        		getMainStatThreeList(queryType, querySortType, userId);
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
        		queryType = "3";
        		mDialog = LoadingDialog.createLoadingDialog(MainStatThreeActivity.this, "加载中...");
        		getMainStatThreeList(queryType, querySortType, userId);
            }
        });
        syn_queryTime4 = (TextView) findViewById(R.id.syn_queryTime4);
        syn_queryTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMainSharedPreferences("queryTime4");
                syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
                syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
                syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
        		syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
        		queryType = "4";
        		mDialog = LoadingDialog.createLoadingDialog(MainStatThreeActivity.this, "加载中...");
        		getMainStatThreeList(queryType, querySortType, userId);
            }
        });
        
        // All four flags empty means no period was ever saved, which is the first-run case handled
        // below.
        String sign_queryTime1 = sp.getString("queryTime1_3", "");
        String sign_queryTime2 = sp.getString("queryTime2_3", "");
        String sign_queryTime3 = sp.getString("queryTime3_3", "");
        String sign_queryTime4 = sp.getString("queryTime4_3", "");
        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
        if(sign_queryTime1.length()==0&&sign_queryTime2.length()==0&&sign_queryTime3.length()==0&&sign_queryTime4.length()==0)
		{
        	//首次默认按照当天查询
			Editor editor = sp.edit();  
			editor.putString("queryTime1_3", "1");
			editor.putString("queryTime2_3", "");
			editor.putString("queryTime3_3", "");
	        editor.putString("queryTime4_3", "");
	        editor.putString("syn_queryTime4_3", "");
	        
			editor.putString("temp_queryTime1_3", "1");
			editor.putString("temp_queryTime2_3", "");
			editor.putString("temp_queryTime3_3", "");
	        editor.putString("temp_queryTime4_3", "");
	        editor.putString("temp_syn_queryTime4_3", "");
			
			editor.commit();
			
			// The flags are read back after the commit, so the checks below see the defaults just
			// written.
			sign_queryTime1 = sp.getString("queryTime1_3", "");
	        sign_queryTime2 = sp.getString("queryTime2_3", "");
	        sign_queryTime3 = sp.getString("queryTime3_3", "");
	        sign_queryTime4 = sp.getString("queryTime4_3", "");
	        sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
	        
		}
        else
        {
        	// Otherwise the staging copies start out equal to the saved choice, so a popup opened
        	// later begins from it.
        	Editor editor = sp.edit();  
			editor.putString("temp_queryTime1_3", sign_queryTime1);
			editor.putString("temp_queryTime2_3", sign_queryTime2);
			editor.putString("temp_queryTime3_3", sign_queryTime3);
	        editor.putString("temp_queryTime4_3", sign_queryTime4);
	        editor.putString("temp_syn_queryTime4_3", sign_syn_queryTime4);
	        editor.commit();
        }
        // If more than one flag held "1", the later checks would overwrite queryType, so the
        // highest-numbered set flag wins.
        if(sign_queryTime1.equals("1"))
        {
        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
        	queryType = "1";
        }
        else
        {
        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
        }
        if(sign_queryTime2.equals("1"))
        {
        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
        	queryType = "2";
        }
        else
        {
        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
        }
        if(sign_queryTime3.equals("1"))
        {
        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
        	queryType = "3";
        }
        else
        {
        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
        }
        if(sign_queryTime4.equals("1"))
        {
        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
        	queryType = "4";
        }
        else
        {
        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
        }
		
        // The sort flags carry no _3 suffix. sortType1 set to "1" means descending, and first run
        // defaults to it.
        String sign_sortType1 = sp.getString("sortType1", "");
        String sign_sortType2 = sp.getString("sortType2", "");
        if(sign_sortType1.length()==0&&sign_sortType2.length()==0)
		{
        	//首次默认按照降序查询
			Editor editor = sp.edit();  
			editor.putString("sortType1", "1");
	        editor.putString("sortType2", "");
	        
	        editor.putString("temp_sortType1", "1");
	        editor.putString("temp_sortType2", "");
	        
			editor.commit();
			sign_sortType1 = sp.getString("sortType1", "");
	        sign_sortType2 = sp.getString("sortType2", "");
		}
        // Any value other than "1" in sortType1, including an empty one, gives ascending.
        if(sign_sortType1.equals("1"))
        {
        	querySortType = "desc";
        }
        else
        {
        	querySortType = "asc";
        }
		receivableTotalSum = (TextView) findViewById(R.id.receivableTotalSum);
		receivableSumOfThreeYear = (TextView) findViewById(R.id.receivableSumOfThreeYear);
		receivableSumOfTwoYear = (TextView) findViewById(R.id.receivableSumOfTwoYear);
		receivableSumOfOneYear = (TextView) findViewById(R.id.receivableSumOfOneYear);
		receivableSumInOneYear = (TextView) findViewById(R.id.receivableSumInOneYear);
		listView= (ListViewForScrollView) findViewById(R.id.listView_mainStatThree);
		listView.setOnItemClickListener(new OnItemClickListener() {					//item的单击touch事件
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The id equals the position because MyAdapter.getItemId returns the position, so this
			// indexes data directly. The cast holds because the worker builds every row as a
			// HashMap.
			HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
			Intent intent=new Intent(MainStatThreeActivity.this,GatheringSingleStatActivity.class);
			String contractId = map.get("ContractId");
			intent.putExtra("contractId", contractId);
			// Opens the single-contract view with a year range from 2000 to the current year.
			intent.putExtra("beginYear2", "2000");
			intent.putExtra("endYear2", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			startActivity(intent);
		}
		});
		// First load, using the period and sort order restored above.
		getMainStatThreeList(queryType, querySortType, userId);
	}
	/**
     * 设置界面当天显示的时间，并且重置临时文件值
     */
	public String getResetTempShowTimeStr(long days) throws ParseException {
		String queryShowTimeStr = SysUtil.getDate();
		Editor editor = sp.edit();  
		editor.putString("temp_queryStartDate_3", queryShowTimeStr);
        editor.putString("temp_queryEndDate_3", queryShowTimeStr);
        
		editor.commit();
		return queryShowTimeStr;
	}
	/**
     * 计算查询开始、结束日期，并保存到本地文件
     */
	public String getFinalQueryShowTimeStr(long days) throws ParseException {
		String queryShowTimeStr = "";
		if(days==0)
		{
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}
		else if(days==-1)
		{
			queryStartDate = sp.getString("queryStartDate_3", "");
	        queryEndDate = sp.getString("queryEndDate_3", "");
	        queryShowTimeStr = queryStartDate+" - "+queryEndDate;
		}
		else
		{
			// Anchoring at 08:00 keeps the result on the intended calendar date even if a day in
			// the span is an hour shorter or longer. Counting back from midnight would land an
			// hour off and could change the date.
			String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr+baseTimeStr;
		
			//时间转时间戳
		    SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    java.util.Date date1 = dd.parse(nowTimeStr);
		    // days is a long, so the product is computed as a long: 30 days gives 2,592,000,000
		    // ms, which is above the int limit. For 7 days the start is 604,800,000 ms before
		    // today at 08:00, which is the date seven days back, and the text reads start - today.
		    long timeInterval = (24*days)*3600*1000;
		    //计算开始日期的时间戳
		    long startTime = date1.getTime()-timeInterval;
		    //时间戳转时间
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		    Date date = new Date(startTime);
		    String endDateStr = sdf.format(date);
		    queryStartDate = endDateStr;
		    queryEndDate = nowDateStr;
		    queryShowTimeStr = endDateStr+" - "+nowDateStr;
		}
		// Only the plain date keys are written here; the staging keys are left as they are.
		Editor editor = sp.edit();  
		editor.putString("queryStartDate_3", queryStartDate);
        editor.putString("queryEndDate_3", queryEndDate);
        
		
		editor.commit();
		return queryShowTimeStr;
	}
	/**
     * 设置界面显示天数，并且设置本地临时文件暂存查询开始日期、结束日期选择天数
     */
	public String getTempQueryShowTimeStr(long days) throws ParseException {
		String queryShowTimeStr = "";
		if(days==0)
		{
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}
		else if(days==-1)
		{
			queryStartDate = sp.getString("queryStartDate_3", "");
	        queryEndDate = sp.getString("queryEndDate_3", "");
	        queryShowTimeStr = queryStartDate+" - "+queryEndDate;
		}
		else
		{
			String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr+baseTimeStr;
		
			//时间转时间戳
		    SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    java.util.Date date1 = dd.parse(nowTimeStr);
		    long timeInterval = (24*days)*3600*1000;
		    //计算开始日期的时间戳
		    long startTime = date1.getTime()-timeInterval;
		    //时间戳转时间
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		    Date date = new Date(startTime);
		    String endDateStr = sdf.format(date);
		    queryStartDate = endDateStr;
		    queryEndDate = nowDateStr;
		    queryShowTimeStr = endDateStr+" - "+nowDateStr;
		}
		Editor editor = sp.edit();  
		editor.putString("temp_queryStartDate_3", queryStartDate);
        editor.putString("temp_queryEndDate_3", queryEndDate);
        
		
		editor.commit();
		return queryShowTimeStr;
	}
	/**
	 * Stages one popup choice in the temp_ keys. A period name clears the other three period flags
	 * and sets its own, and sortType1 and sortType2 exclude each other. Any other name commits an
	 * empty edit.
	 */
	public void updateSharedPreferences(String statItemStr)
	{
		Editor editor = sp.edit();  
        if(statItemStr.equals("queryTime1"))
        {
        	editor.putString("temp_queryTime1_3", "1");
    		editor.putString("temp_queryTime2_3", "");
  		    editor.putString("temp_queryTime3_3", "");
  		    editor.putString("temp_queryTime4_3", "");
  		    editor.putString("temp_syn_queryTime4_3", "");
        }
        else if(statItemStr.equals("queryTime2"))
        {
        	editor.putString("temp_queryTime1_3", "");
    		editor.putString("temp_queryTime2_3", "1");
  		    editor.putString("temp_queryTime3_3", "");
  		    editor.putString("temp_queryTime4_3", "");
  		    editor.putString("temp_syn_queryTime4_3", "");
        }
        else if(statItemStr.equals("queryTime3"))
        {
        	editor.putString("temp_queryTime1_3", "");
    		editor.putString("temp_queryTime2_3", "");
  		    editor.putString("temp_queryTime3_3", "1");
  		    editor.putString("temp_queryTime4_3", "");
  		    editor.putString("temp_syn_queryTime4_3", "");
        }
        else if(statItemStr.equals("queryTime4"))
        {
        	editor.putString("temp_queryTime1_3", "");
    		editor.putString("temp_queryTime2_3", "");
  		    editor.putString("temp_queryTime3_3", "");
  		    editor.putString("temp_queryTime4_3", "1");
  		    // The fourth period also sets the temp_syn flag, which confirm carries to
  		    // syn_queryTime4_3, the key the main screen's fourth button is painted from.
  		    editor.putString("temp_syn_queryTime4_3", "1");
        }
        else if(statItemStr.equals("sortType1"))
        {
        	editor.putString("temp_sortType1", "1");
    		editor.putString("temp_sortType2", "");
        }
        else if(statItemStr.equals("sortType2"))
        {
        	editor.putString("temp_sortType1", "");
    		editor.putString("temp_sortType2", "1");
        }
        editor.commit();
	}
	/**
	 * Saves a period chosen on the main screen straight to the plain keys, with one flag set to
	 * "1" and the rest empty. Unlike updateSharedPreferences it touches neither the temp_ keys nor
	 * syn_queryTime4_3.
	 */
	public void updateMainSharedPreferences(String statItemStr)
	{
		Editor editor = sp.edit();  
        if(statItemStr.equals("queryTime1"))
        {
        	editor.putString("queryTime1_3", "1");
    		editor.putString("queryTime2_3", "");
  		    editor.putString("queryTime3_3", "");
  		    editor.putString("queryTime4_3", "");
        }
        else if(statItemStr.equals("queryTime2"))
        {
        	editor.putString("queryTime1_3", "");
    		editor.putString("queryTime2_3", "1");
  		    editor.putString("queryTime3_3", "");
  		    editor.putString("queryTime4_3", "");
        }
        else if(statItemStr.equals("queryTime3"))
        {
        	editor.putString("queryTime1_3", "");
    		editor.putString("queryTime2_3", "");
  		    editor.putString("queryTime3_3", "1");
  		    editor.putString("queryTime4_3", "");
        }
        else if(statItemStr.equals("queryTime4"))
        {
        	editor.putString("queryTime1_3", "");
    		editor.putString("queryTime2_3", "");
  		    editor.putString("queryTime3_3", "");
  		    editor.putString("queryTime4_3", "1");
        }
        editor.commit();
	}
	/**
	 * Builds and shows the full-screen filter popup: a grid of items, period and sort buttons
	 * painted from the saved choice, and reset and confirm buttons. Choices made inside are staged
	 * under temp_ keys, and confirm copies them to the plain keys and then fetches. The reset
	 * button also writes the plain item keys directly. x and y place the window's top-left corner.
	 */
	public void showMorePopupWindow(int x,int y) throws ParseException{
		sp = getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);
        layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_dialog, null);
        
        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));
        popupWindow.setWidth(this.getWindowManager()
                .getDefaultDisplay().getWidth());
        popupWindow.setHeight(this.getWindowManager()
                .getDefaultDisplay().getHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        
        popupWindow.setContentView(layout);
        popupWindow.showAtLocation(findViewById(R.id.mainStatThreeLL), Gravity.LEFT|Gravity.TOP, x, y);
        // On every dismissal, confirmed or not, the main screen's period buttons are repainted
        // from the plain keys, so staged choices leave them as they were.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				String sign_queryTime1 = sp.getString("queryTime1_3", "");
				String sign_queryTime2 = sp.getString("queryTime2_3", "");
				String sign_queryTime3 = sp.getString("queryTime3_3", "");
		        String sign_queryTime4 = sp.getString("queryTime4_3", "");
		        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
		        if(sign_queryTime1.equals("1"))
				{
		        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
				}
				else
				{
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				}
				if(sign_queryTime2.equals("1"))
				{
					syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
				}
				else
				{
					syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				}
				if(sign_queryTime3.equals("1"))
				{
					syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
				}
				else
				{
					syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				}
				// The fourth button follows syn_queryTime4_3 rather than queryTime4_3; confirm
				// writes both so they match.
				if(sign_syn_queryTime4.equals("1"))
				{
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
				}
				else
				{
					syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				}
			}
           });
        
        // Item list with the id before the colon and the label after. The ids become view ids and
        // preference keys, both plain (for example "3") and staged (for example "temp_3").
        item_map = new HashMap();
		statItemArray = new ArrayList();
		statItemArray.add("1:"+"客房");
		statItemArray.add("2:"+"餐饮");
		statItemArray.add("3:"+"会议");
		statItemArray.add("4:"+"房租");
		statItemArray.add("5:"+"工程");
		statItemArray.add("6:"+"其它");
		statItemArray.add("7:"+"其它1");
		statItemArray.add("999:"+"全部项目");
		LinearLayout ll_statItem = (LinearLayout) layout.findViewById(R.id.ll_statItem);
		LinearLayout ll_h = new LinearLayout(this);
		// Lays the items out four per row. A new row starts when i % 4 == 0 and is attached when
		// (i + 1) % 4 == 0 or at the last item, so the eight items make two full rows and a short
		// last row would still be attached.
		for(int i=0;i<statItemArray.size();i++)
		{
			String item = (String) statItemArray.get(i);
			// Everything before the first colon is the id, so each entry needs a colon or
			// substring throws.
			String itemId = item.substring(0,item.indexOf(":"));
			String itemName = item.substring(item.indexOf(":")+1, item.length());
			if(i%4==0)
			{
				ll_h = new LinearLayout(this);
				ll_h.setOrientation(LinearLayout.HORIZONTAL);
			}
			
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
			LinearLayout ll_h_item = new LinearLayout(this);
			ll_h_item.setLayoutParams(llParams);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        tvParams.setMargins(30, 10, 30, 10); 
			TextView tv_item = new TextView(this);
			
			tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		    tv_item.setGravity(Gravity.CENTER);
			// Integer.parseInt turns the numeric id into the view id, which the click listener
			// reads back with getId to find the item. An id that is not numeric would throw here.
			tv_item.setId(Integer.parseInt(itemId));
			tv_item.setText(itemName);
			tv_item.setLayoutParams(tvParams);
			// A fixed height of 100 px, set after the params so it replaces WRAP_CONTENT.
			tv_item.getLayoutParams().height=100;
			// Selection rules: all items (999) excludes every other item, and among the rest a tap
			// toggles, except that the only selected item stays selected. Trace: with only 3
			// staged, tapping 3 finds no other flag set and sets it again; with 3 and 5 staged,
			// tapping 5 clears it.
			OnClickListener listen1 = new View.OnClickListener(){
			 @Override
			 public void onClick(View v){
				 // All items: highlight it and clear every other item's staged flag. The loop
				 // stops before the last entry, which is 999 itself.
				 if(String.valueOf(v.getId()).equals("999"))
				 {
					 	//更改状态
						v.setBackgroundResource(R.drawable.button_border_style4);
						//查找它的同级，将它余下的所有状态值要置于原始状态
						for(int i=0;i<statItemArray.size()-1;i++)
						{
							String item = (String) statItemArray.get(i);
							String itemId = item.substring(0,item.indexOf(":"));
						    TextView tv = (TextView) item_map.get(itemId);
						    tv.setBackgroundResource(R.drawable.button_border_style5);
						    Editor editor = sp.edit();  
							editor.putString("temp_"+itemId, "");
							editor.commit();
						}
						Editor editor = sp.edit();  
						editor.putString("temp_999", "1");
						editor.commit();
				 }
				 else
				 {
					 String curItemId = String.valueOf(v.getId());
					 //查找它的同级，看是否所有的状态都要置于原始状态
					 boolean if_allLeftItemNoChoose = true;
					 // Checks every other item, 999 included, for a staged "1".
					 for(int i=0;i<statItemArray.size();i++)
					 {
							String item = (String) statItemArray.get(i);
							String itemId = item.substring(0,item.indexOf(":"));
							if(curItemId.equals(itemId))
							{
								System.out.println(">>>>>>>curItemId>>>>>>>>"+curItemId);
							}
							else
							{
								 String temp_sign_statItem = sp.getString("temp_"+itemId, "");
								 if(temp_sign_statItem.equals("1"))
								 {
									 if_allLeftItemNoChoose = false;
								 }
							}
					 }
					 // Nothing else is selected, so this item is selected, which keeps the staged
					 // set from becoming empty.
					 if(if_allLeftItemNoChoose)
					 {
						 //更改状态值
						 Editor editor = sp.edit();  
						 editor.putString("temp_"+curItemId, "1");
						 editor.commit();
				         v.setBackgroundResource(R.drawable.button_border_style4);
					 }
					 else
					 {
						//查找它是不是全部项目选中状态呢
						 String temp_sign_statAllItem = sp.getString("temp_999", "");
						 if(temp_sign_statAllItem.equals("1"))
						 {
							 //更改状态
							 v.setBackgroundResource(R.drawable.button_border_style4);
							//查找它的同级，查找全部项目查询按钮并重置它
							 TextView tv = (TextView) item_map.get("999");
							 tv.setBackgroundResource(R.drawable.button_border_style5);
							//重置全部项目查询按钮
							 Editor editor = sp.edit();  
							 editor.putString("temp_"+curItemId, "1");
							 editor.putString("temp_999", "");
							 editor.commit(); 
						 }
						 else
						 {
							 //查找它是不是选中状态呢
							 String temp_sign_statCurItem = sp.getString("temp_"+curItemId, "");
							 if(temp_sign_statCurItem.equals("1"))
							 {
								 //更改状态值
								 Editor editor = sp.edit();  
								 editor.putString("temp_"+curItemId, "");
								 editor.commit();
								 v.setBackgroundResource(R.drawable.button_border_style5);
							 }
							 else
							 {
								//更改状态值
								 Editor editor = sp.edit();  
								 editor.putString("temp_"+curItemId, "1");
								 editor.commit();
								 v.setBackgroundResource(R.drawable.button_border_style4);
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
			
			//最后一个item也需要放置于一行的后面，因为不一定刚好填满一行，所以就要把它加上去
			if((i+1)%4==0||i==statItemArray.size()-1)
			{
				ll_statItem.addView(ll_h);
			}	
		}
		//初始化状态值
		boolean if_initStatItemSign = true;
		// Restores the highlights from the plain item keys and stages each selected item under
		// temp_. Any item key holding a non-empty value shows that a choice was saved before.
		for(int i=0;i<statItemArray.size();i++)
		{
			String item = (String) statItemArray.get(i);
			String itemId = item.substring(0,item.indexOf(":"));
			
			String sign_statItem = sp.getString(itemId, "");
			if(sign_statItem.length()>0)			
			{
				if_initStatItemSign = false;
			}
			if(sign_statItem.equals("1"))
			{
				//设置状态
				TextView tv = (TextView) item_map.get(itemId);
				tv.setBackgroundResource(R.drawable.button_border_style4);
				Editor editor = sp.edit();  
				editor.putString("temp_"+itemId, "1");
				editor.commit();
			}
		}
		//只有首次进入才默认查询全部项目
		if(if_initStatItemSign)
		{
			//设置状态
			TextView tv = (TextView) item_map.get("999");
			tv.setBackgroundResource(R.drawable.button_border_style4);
			Editor editor = sp.edit();  
			editor.putString("temp_999", "1");
			editor.commit();
		}
        queryShowTimeStr = (TextView) layout.findViewById(R.id.queryShowTimeStr);
        queryTime1 = (TextView) layout.findViewById(R.id.queryTime1);
        queryTime1.setText("当天");
        queryTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup period buttons stage their flag, repaint the four popup buttons and
                // show the new range. getTempQueryShowTimeStr also stages the start and end dates
                // of that range.
                updateSharedPreferences("queryTime1");
                queryTime1.setBackgroundResource(R.drawable.button_border_style4);
                queryTime2.setBackgroundResource(R.drawable.button_border_style5);
                queryTime3.setBackgroundResource(R.drawable.button_border_style5);
                queryTime4.setBackgroundResource(R.drawable.button_border_style5);
                try {
					showTimeStr = getTempQueryShowTimeStr(0);
					} catch (ParseException e) {
						e.printStackTrace();
					}
        		queryShowTimeStr.setText(showTimeStr);
            }
        });
        queryTime2 = (TextView) layout.findViewById(R.id.queryTime2);
        queryTime2.setText("七天");
        queryTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSharedPreferences("queryTime2");
                queryTime1.setBackgroundResource(R.drawable.button_border_style5);
                queryTime2.setBackgroundResource(R.drawable.button_border_style4);
                queryTime3.setBackgroundResource(R.drawable.button_border_style5);
                queryTime4.setBackgroundResource(R.drawable.button_border_style5);
                try {
					showTimeStr = getTempQueryShowTimeStr(7);
					} catch (ParseException e) {
						e.printStackTrace();
					}
        		queryShowTimeStr.setText(showTimeStr);
            }
        });
        queryTime3 = (TextView) layout.findViewById(R.id.queryTime3);
        queryTime3.setText("一个月");
        queryTime3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSharedPreferences("queryTime3");
                queryTime1.setBackgroundResource(R.drawable.button_border_style5);
                queryTime2.setBackgroundResource(R.drawable.button_border_style5);
                queryTime3.setBackgroundResource(R.drawable.button_border_style4);
                queryTime4.setBackgroundResource(R.drawable.button_border_style5);
                try {
					showTimeStr = getTempQueryShowTimeStr(30);
					} catch (ParseException e) {
						e.printStackTrace();
					}
        		queryShowTimeStr.setText(showTimeStr);
            }
        });
        // The custom period button only repaints and opens the date popup. That popup's confirm
        // stages the flags, and its dismiss listener repaints these buttons from the staged flags,
        // so closing it without confirming brings back the previous highlight.
        queryTime4 = (TextView) layout.findViewById(R.id.queryTime4);
        queryTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryTime1.setBackgroundResource(R.drawable.button_border_style5);
                queryTime2.setBackgroundResource(R.drawable.button_border_style5);
                queryTime3.setBackgroundResource(R.drawable.button_border_style5);
                queryTime4.setBackgroundResource(R.drawable.button_border_style4);
                try {
					showDefinePopupWindow(0,0);
					} catch (ParseException e) {
						e.printStackTrace();
					}
            }
        });
		
        // The sort buttons only stage their choice; nothing is fetched until confirm.
        sortType1 = (TextView) layout.findViewById(R.id.sortType1);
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
        // Same first-run defaults and staging copy as onCreate, so the popup opens on the saved
        // choice and the temp_ keys start from it.
        String sign_queryTime1 = sp.getString("queryTime1_3", "");
        String sign_queryTime2 = sp.getString("queryTime2_3", "");
        String sign_queryTime3 = sp.getString("queryTime3_3", "");
        String sign_queryTime4 = sp.getString("queryTime4_3", "");
        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
        if(sign_queryTime1.length()==0&&sign_queryTime2.length()==0&&sign_queryTime3.length()==0&&sign_queryTime4.length()==0)
		{
        	//首次默认按照当天查询
			Editor editor = sp.edit();  
			editor.putString("queryTime1_3", "1");
			editor.putString("queryTime2_3", "");
			editor.putString("queryTime3_3", "");
	        editor.putString("queryTime4_3", "");
	        editor.putString("syn_queryTime4_3", "");
			
	        editor.putString("temp_queryTime1_3", "1");
			editor.putString("temp_queryTime2_3", "");
			editor.putString("temp_queryTime3_3", "");
	        editor.putString("temp_queryTime4_3", "");
	        editor.putString("temp_syn_queryTime4_3", "");
			
			editor.commit();
			
			sign_queryTime1 = sp.getString("queryTime1_3", "");
	        sign_queryTime2 = sp.getString("queryTime2_3", "");
	        sign_queryTime3 = sp.getString("queryTime3_3", "");
	        sign_queryTime4 = sp.getString("queryTime4_3", "");
	        sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
		}
        else
        {
        	Editor editor = sp.edit();  
			editor.putString("temp_queryTime1_3", sign_queryTime1);
			editor.putString("temp_queryTime2_3", sign_queryTime2);
			editor.putString("temp_queryTime3_3", sign_queryTime3);
	        editor.putString("temp_queryTime4_3", sign_queryTime4);
	        editor.putString("temp_syn_queryTime4_3", sign_syn_queryTime4);
	        editor.commit();
        }
        // Maps the saved period flag to a day count for the range text: 0 for today, 7, 30, or -1
        // for the saved custom range. As in onCreate, a later set flag overrides an earlier one.
        long days = 0;
        if(sign_queryTime1.equals("1"))
        {
        	queryTime1.setBackgroundResource(R.drawable.button_border_style4);
        	days = 0;
        }
        else
        {
        	queryTime1.setBackgroundResource(R.drawable.button_border_style5);
        }
        if(sign_queryTime2.equals("1"))
        {
        	queryTime2.setBackgroundResource(R.drawable.button_border_style4);
        	days = 7;
        }
        else
        {
        	queryTime2.setBackgroundResource(R.drawable.button_border_style5);
        }
        if(sign_queryTime3.equals("1"))
        {
        	queryTime3.setBackgroundResource(R.drawable.button_border_style4);
        	days = 30;
        }
        else
        {
        	queryTime3.setBackgroundResource(R.drawable.button_border_style5);
        }
        if(sign_queryTime4.equals("1"))
        {
        	queryTime4.setBackgroundResource(R.drawable.button_border_style4);
        	days = -1;
        }
        else
        {
        	queryTime4.setBackgroundResource(R.drawable.button_border_style5);
        }
        // This call also stages the start and end dates of the shown range, so confirming without
        // touching the period keeps that range.
        showTimeStr = getTempQueryShowTimeStr(days);
        queryShowTimeStr.setText(showTimeStr);
        
        
        // Unlike onCreate, this path also copies existing sort flags to their temp_ keys.
        String sign_sortType1 = sp.getString("sortType1", "");
        String sign_sortType2 = sp.getString("sortType2", "");
        if(sign_sortType1.length()==0&&sign_sortType2.length()==0)
		{
        	//首次默认按照降序查询
			Editor editor = sp.edit();  
			editor.putString("sortType1", "1");
	        editor.putString("sortType2", "");
	        
	        editor.putString("temp_sortType1", "1");
	        editor.putString("temp_sortType2", "");
	        
			editor.commit();
			sign_sortType1 = sp.getString("sortType1", "");
	        sign_sortType2 = sp.getString("sortType2", "");
		}
        else
        {
        	Editor editor = sp.edit();  
	        editor.putString("temp_sortType1", sign_sortType1);
	        editor.putString("temp_sortType2", sign_sortType2);
	        editor.commit();
        }
        if(sign_sortType1.equals("1"))
        {
        	sortType1.setBackgroundResource(R.drawable.button_border_style4);
        }
        else
        {
        	sortType1.setBackgroundResource(R.drawable.button_border_style5);
        }
        if(sign_sortType2.equals("1"))
        {
        	sortType2.setBackgroundResource(R.drawable.button_border_style4);
        }
        else
        {
        	sortType2.setBackgroundResource(R.drawable.button_border_style5);
        }
        // Reset restores all items, today and descending order. For the items it writes both the
        // temp_ and the plain keys, so the item choice is saved at once; period and sort are only
        // staged until confirm.
        chooseResetButton = (Button) layout.findViewById(R.id.chooseResetButton);
        chooseResetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops one short of the end to skip 999, which is set on its own below.
				for(int i=0;i<statItemArray.size()-1;i++)
				{
					String item = (String) statItemArray.get(i);
					String itemId = item.substring(0,item.indexOf(":"));
				    TextView tv = (TextView) item_map.get(itemId);
				    tv.setBackgroundResource(R.drawable.button_border_style5);
				    Editor editor = sp.edit();  
				    editor.putString("temp_"+itemId, "");
				    editor.putString(itemId, "");
					editor.commit();
				}
				TextView tv = (TextView) item_map.get("999");
				tv.setBackgroundResource(R.drawable.button_border_style4);
				Editor editor = sp.edit();  
				editor.putString("temp_999", "1");
				editor.putString("999", "1");
				
				editor.putString("temp_queryTime1_3", "1");
				editor.putString("temp_queryTime2_3", "");
				editor.putString("temp_queryTime3_3", "");
		        editor.putString("temp_queryTime4_3", "");
		        editor.putString("temp_syn_queryTime4_3", "");
		        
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
					// Shows today and stages it as both range dates, matching the today flag
					// staged above.
					queryShowTimeStr.setText(getResetTempShowTimeStr(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
			}
		});
        chooseConfirmButton = (Button) layout.findViewById(R.id.chooseConfirmButton);
        chooseConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm first saves every staged item flag, 999 included, under its plain key.
				for(int i=0;i<statItemArray.size();i++)
				{
					String item = (String) statItemArray.get(i);
					String itemId = item.substring(0,item.indexOf(":"));
					
					String temp_sign_statItem = sp.getString("temp_"+itemId, "");
					Editor editor = sp.edit();  
					editor.putString(itemId, temp_sign_statItem);
					editor.commit();
				}
				
				// Then it copies the staged dates, period flags and sort flags to the plain keys
				// in a single commit.
				String temp_queryStartDate = sp.getString("temp_queryStartDate_3", "");
		        String temp_queryEndDate = sp.getString("temp_queryEndDate_3", "");
		        
				String temp_sign_queryTime1 = sp.getString("temp_queryTime1_3", "");
				String temp_sign_queryTime2 = sp.getString("temp_queryTime2_3", "");
				String temp_sign_queryTime3 = sp.getString("temp_queryTime3_3", "");
		        String temp_sign_queryTime4 = sp.getString("temp_queryTime4_3", "");
		        String temp_sign_syn_queryTime4 = sp.getString("temp_syn_queryTime4_3", "");
		        
				String temp_sign_sortType1 = sp.getString("temp_sortType1", "");
		        String temp_sign_sortType2 = sp.getString("temp_sortType2", "");
		        
		        Editor editor = sp.edit();  
		        editor.putString("queryStartDate_3", temp_queryStartDate);
		        editor.putString("queryEndDate_3", temp_queryEndDate);
		        
				editor.putString("queryTime1_3", temp_sign_queryTime1);
				editor.putString("queryTime2_3", temp_sign_queryTime2);
				editor.putString("queryTime3_3", temp_sign_queryTime3);
		        editor.putString("queryTime4_3", temp_sign_queryTime4);
		        editor.putString("syn_queryTime4_3", temp_sign_syn_queryTime4);
		        
				editor.putString("sortType1", temp_sign_sortType1);
		        editor.putString("sortType2", temp_sign_sortType2);
				editor.commit();
				
				// Repaints the main-screen period buttons and sets queryType and the day count
				// from the confirmed flags; later checks override earlier ones.
				long days = 0;
				
				if(temp_sign_queryTime1.equals("1"))
		        {
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
					days = 0;
					queryType = "1";
		        }
		        else
		        {
		        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
		        }
		        if(temp_sign_queryTime2.equals("1"))
		        {
		        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
		        	days = 7;
		        	queryType = "2";
		        }
		        else
		        {
		        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
		        }
		        if(temp_sign_queryTime3.equals("1"))
		        {
		        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
		        	days = 30;
		        	queryType = "3";
		        }
		        else
		        {
		        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
		        }
		        // A custom range takes its dates straight from staging. Either way,
		        // syn_queryTime4_3 is rewritten to match the fourth flag.
		        if(temp_sign_queryTime4.equals("1"))
		        {
		        	queryStartDate = temp_queryStartDate;
		        	queryEndDate = temp_queryEndDate;
		        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
					Editor editor_ = sp.edit();  
					editor_.putString("syn_queryTime4_3", "1");
					editor_.commit();
					days = -1;
					queryType = "4";
		        }
		        else
		        {
		        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
					Editor editor_ = sp.edit();  
					editor_.putString("syn_queryTime4_3", "");
					editor_.commit();
		        }
		        
		        if(temp_sign_sortType1.equals("1"))
		        {
		        	querySortType = "desc";
		        }
		        else
		        {
		        	querySortType = "asc";
		        }
		        
				// This runs after the commit above because, for -1, it reads the custom range back
				// from queryStartDate_3 and queryEndDate_3. Other periods are recomputed from
				// today and saved.
				try {
					showTimeStr = getFinalQueryShowTimeStr(days);
					} catch (ParseException e) {
						e.printStackTrace();
					}
        		syn_queryShowTimeStr.setText(showTimeStr);
        		
        		System.out.println(">>>>>>>definechooseConfirm>>>queryStartDate>>>>>"+queryStartDate);
        		System.out.println(">>>>>>>definechooseConfirm>>>queryEndDate>>>>>"+queryEndDate);
        		System.out.println(">>>>>>>definechooseConfirm>>>querySortType>>>>>"+querySortType);
        		
        		// The fetch uses the queryType that the confirmed period set above.
        		mDialog = LoadingDialog.createLoadingDialog(MainStatThreeActivity.this, "加载中...");
        		getMainStatThreeList(queryType, querySortType, userId);
        		
        		// Dismissing runs the listener, which repaints the main buttons from the keys just
        		// saved.
        		popupWindow.dismiss();
				popupWindow=null;
			}
		});
	}

	/**
	 * Starts the date pickers at today, with the month made 1-based.
	 */
	private void initDateTime() {
        Calendar calendar = Calendar.getInstance();
        define_year = calendar.get(Calendar.YEAR);
		define_month = calendar.get(Calendar.MONTH)+1;
		define_day = calendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * Shows the full-screen custom-range popup, with start and end fields that are each filled
	 * from a DatePicker dialog, plus confirm and close buttons. Both pickers share the define_
	 * fields and the define_date buffer, so the end picker opens on the last date picked for the
	 * start. A valid confirm stages the range and the fourth period flag under temp_ keys and
	 * updates the filter popup's range text.
	 */
	public void showDefinePopupWindow(int x,int y) throws ParseException{
		layout_define = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_define, null);
        
        popupWindow_define = new PopupWindow(this);
        popupWindow_define.setBackgroundDrawable(new ColorDrawable(Color.RED));
        popupWindow_define.setWidth(this.getWindowManager()
                .getDefaultDisplay().getWidth());
        popupWindow_define.setHeight(this.getWindowManager()
                .getDefaultDisplay().getHeight());
        popupWindow_define.setOutsideTouchable(true);
        popupWindow_define.setFocusable(true);
        popupWindow_define.setContentView(layout_define);
        popupWindow_define.showAtLocation(findViewById(R.id.mainStatThreeLL), Gravity.LEFT|Gravity.TOP, x, y);
        // Dismissal by any route repaints the filter popup's period buttons from the staged flags.
        popupWindow_define.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				String sign_queryTime1 = sp.getString("temp_queryTime1_3", "");
				String sign_queryTime2 = sp.getString("temp_queryTime2_3", "");
				String sign_queryTime3 = sp.getString("temp_queryTime3_3", "");
		        String sign_queryTime4 = sp.getString("temp_queryTime4_3", "");
		        if(sign_queryTime1.equals("1"))
				{
					queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				}
				else
				{
					queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime2.equals("1"))
				{
					queryTime2.setBackgroundResource(R.drawable.button_border_style4);
				}
				else
				{
					queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime3.equals("1"))
				{
					queryTime3.setBackgroundResource(R.drawable.button_border_style4);
				}
				else
				{
					queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				}
				if(sign_queryTime4.equals("1"))
				{
					queryTime4.setBackgroundResource(R.drawable.button_border_style4);
				}
				else
				{
					queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				}
				
			}
           });
        // A single buffer is reused by both pickers, and each Set clears it before building a
        // date.
        define_date = new StringBuffer();

		// Both pickers start from today each time this popup opens.
		this.initDateTime();
        
        defineStartDateText = (EditText) layout_define.findViewById(R.id.defineStartDateText);
        defineStartDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes into the define_ fields as it changes, and Set turns them into
                // text. Cancel leaves the text as it was, but the fields keep the moved date.
                AlertDialog.Builder builder = new AlertDialog.Builder(
    					MainStatThreeActivity.this); // 先得到构造器

    			builder.setPositiveButton("设置",
    					new android.content.DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog,
    								int which) {
    							if (define_date.length() > 0)// 如果里面有数据的话，那么删除所有数据
    							{
    								define_date.delete(0, define_date.length());
    							}
    							// Builds yyyy-MM-dd with month and day padded to two digits, so
    							// month 3 and day 9 give "-03-09". The padding lets confirm
    							// compare the dates as plain strings.
    							defineStartDateText.setText(define_date
    									.append(String.valueOf(define_year))
    									.append("-")
    									.append(String.valueOf(define_month).length() == 1 ? ("0" + String.valueOf(define_month))
    											: String.valueOf(define_month))
    									.append("-")
    									.append(String.valueOf(define_day).length() == 1 ? ("0" + String.valueOf(define_day))
    											: String.valueOf(define_day)));
    							dialog.dismiss();
    						}
    					});

    			builder.setNegativeButton("取消",
    					new android.content.DialogInterface.OnClickListener() {
    						@Override
    						// 当不希望修改日期的时候的操作；
    						public void onClick(DialogInterface dialog,
    								int which) {
    							dialog.dismiss();
    						}
    					});
    			// 创建对话框
    			AlertDialog dialog = builder.create();
    			View dialogView = View.inflate(MainStatThreeActivity.this,
    					R.layout.dialog_date, null);
    			DatePicker datePicker = (DatePicker) dialogView
    					.findViewById(R.id.datePicker);

    			dialog.setTitle("选择开始日期");
    			dialog.setView(dialogView);
    			dialog.show();
    			// 初始化时间
    			datePicker.init(define_year, define_month - 1, define_day,
    					new OnDateChangedListener() {
    						@Override
    						public void onDateChanged(DatePicker view,
    								int year, int monthOfYear, int dayOfMonth) {
    							// 获取新改变后的DatePicker值
    							define_year = year;
    							// DatePicker months are 0-based, so one is added to store them
    							// 1-based for the text.
    							define_month = monthOfYear + 1;
    							define_day = dayOfMonth;
    						}
    					});
            }
        });
        defineEndDateText = (EditText) layout_define.findViewById(R.id.defineEndDateText);
        defineEndDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
    					MainStatThreeActivity.this); // 先得到构造器

    			builder.setPositiveButton("设置",
    					new android.content.DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog,
    								int which) {
    							if (define_date.length() > 0)// 如果里面有数据的话，那么删除所有数据
    							{
    								define_date.delete(0, define_date.length());
    							}
    							defineEndDateText.setText(define_date
    									.append(String.valueOf(define_year))
    									.append("-")
    									.append(String.valueOf(define_month).length() == 1 ? ("0" + String.valueOf(define_month))
    											: String.valueOf(define_month))
    									.append("-")
    									.append(String.valueOf(define_day).length() == 1 ? ("0" + String.valueOf(define_day))
    											: String.valueOf(define_day)));
    							dialog.dismiss();
    						}
    					});

    			builder.setNegativeButton("取消",
    					new android.content.DialogInterface.OnClickListener() {
    						@Override
    						// 当不希望修改日期的时候的操作；
    						public void onClick(DialogInterface dialog,
    								int which) {
    							dialog.dismiss();
    						}
    					});
    			// 创建对话框
    			AlertDialog dialog = builder.create();
    			View dialogView = View.inflate(MainStatThreeActivity.this,
    					R.layout.dialog_date, null);
    			DatePicker datePicker = (DatePicker) dialogView
    					.findViewById(R.id.datePicker);

    			dialog.setTitle("选择结束日期");
    			dialog.setView(dialogView);
    			dialog.show();
    			// 初始化时间
    			datePicker.init(define_year, define_month - 1, define_day,
    					new OnDateChangedListener() {
    						@Override
    						public void onDateChanged(DatePicker view,
    								int year, int monthOfYear, int dayOfMonth) {
    							// 获取新改变后的DatePicker值
    							define_year = year;
    							define_month = monthOfYear + 1;
    							define_day = dayOfMonth;
    						}
    					});
            }
        });
        
        // If a custom range is the saved period, the fields open on the saved start and end dates.
        if(sp.getString("queryTime4_3", "").equals("1"))
        {
        	defineStartDateText.setText(sp.getString("queryStartDate_3", ""));
        	defineEndDateText.setText(sp.getString("queryEndDate_3", ""));	
        }
        defineConfirmButton = (Button) layout_define.findViewById(R.id.defineConfirmButton);
        defineConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a field holding only spaces counts as empty.
                String defineStartDate = defineStartDateText.getEditableText().toString().trim();
                String defineEndDate = defineEndDateText.getEditableText().toString().trim();
                if(defineStartDate.length()==0) {
					Toast.makeText(MainStatThreeActivity.this, "请选择自定义的开始日期",Toast.LENGTH_LONG).show();
				}
				else if(defineEndDate.length()==0) {
					Toast.makeText(MainStatThreeActivity.this, "请选择自定义的结束日期",Toast.LENGTH_LONG).show();
				}
				else if(defineStartDate.compareTo(defineEndDate) > 0) {
					Toast.makeText(MainStatThreeActivity.this, "开始日期不能晚于结束日期",Toast.LENGTH_LONG).show();
				}
				else {
					// Stages the range and marks the fourth period, clearing the other three
					// staged period flags.
					Editor editor = sp.edit();  
			        editor.putString("temp_queryStartDate_3", defineStartDate);
			        editor.putString("temp_queryEndDate_3", defineEndDate);
			        
					editor.putString("temp_queryTime1_3", "");
					editor.putString("temp_queryTime2_3", "");
					editor.putString("temp_queryTime3_3", "");
			        editor.putString("temp_queryTime4_3", "1");
					
					editor.commit();	
				    showTimeStr = defineStartDate+" - "+defineEndDate;
				    queryShowTimeStr.setText(showTimeStr); 
    			    // Dismissing runs the listener that repaints the filter popup's buttons from
    			    // the flags just staged.
    			    popupWindow_define.dismiss();
    			    popupWindow_define=null;
				}
				
            }
        });
        defineCloseButton = (Button) layout_define.findViewById(R.id.defineCloseButton);
        defineCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without staging anything. The dismiss listener then repaints from the
                // existing staged flags, dropping the custom highlight unless it was already
                // staged.
                popupWindow_define.dismiss();
                popupWindow_define=null;
            }
        });
	}
	/**
	 * Fetches rows and totals on a new thread and posts them to myHandler as message 1, or null
	 * after a caught exception. When either connect-failure flag is set, it instead closes the
	 * dialog, shows a toast and posts nothing. The request carries only type, sortType and
	 * user_Id.
	 */
	public void getMainStatThreeList(final String type,final String sortType,final String user_Id) {
		new Thread() {
				public void run() {
				// A Looper is prepared so that Toast.makeText can run on this worker thread.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try{
			        // Replaces the field, so onDestroy reaches only the newest connector.
			        mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					// Each flag is checked right after the connector is made and cleared before
					// returning, so the next fetch checks it afresh.
					if(ConstantUtil.IF_CONNECT_UNABLE==1)
					{
		            	ConstantUtil.IF_CONNECT_UNABLE = 0;
		            	LoadingDialog.closeDialog(mDialog);
		            	Toast.makeText(MainStatThreeActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
		            	// loop() blocks here so the toast can be shown. It returns only after the
		            	// Looper is quit, as onDestroy does, and the thread then ends.
		            	Looper.loop();
		            	Looper.myLooper().quit();
		            	return;
		            }
					if(ConstantUtil.IF_CONNECT_TIMEOUT==1)
					{
		            	ConstantUtil.IF_CONNECT_TIMEOUT = 0;
		            	LoadingDialog.closeDialog(mDialog);
		            	Toast.makeText(MainStatThreeActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
		            	Looper.loop();
		            	Looper.myLooper().quit();
		            	return;
		            }
				    // The request is a marker string followed by type, sort order and user id,
				    // joined by commas.
				    mc.dout.writeUTF("<#MAINSTATTHREE_LIST#>"+type+","+sortType+","+user_Id);
					// The reply is a row count, that many rows as UTF strings, then one totals
					// line. A row with fewer than five fields makes sa[4] throw, and the catch
					// turns that into a failed load.
					int size = mc.din.readInt();
					rows = new ArrayList<Map<String, String>>();
					for(int i=0;i<size;i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						//读取数据
						map.put("ContractId", sa[0]);
						map.put("ContractCode", sa[1]);
						map.put("ContractName", sa[2]);
						map.put("ContractKindId", sa[3]);
						map.put("FactReturnSum", sa[4]);
						rows.add(map);	
					}
					// Read only after every row, so its position in the stream is fixed.
					String fInfo_total = mc.din.readUTF();
					str_total = fInfo_total.split(ConstantUtil.split_str);
				}catch(Exception e){
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
					str_total = null; // and so are the totals of an earlier load
				}
			    // Sent after a success and after a caught exception alike; the two connect-failure
			    // branches return before reaching it.
			    myHandler.obtainMessage(1, rows).sendToTarget();
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Quits any Looper still blocked behind a failure toast, letting those threads finish.
		for (Looper looper : loopers)
		{
			looper.quit();
		}
		// Only the last connector is told bye.
		if (mc != null)
		{
			mc.sayBye();
		}
		super.onDestroy();
	}
	/**
	 * List adapter that reads the activity's data field directly. Each row shows the code, the
	 * kind in red, the name and the returned sum, with the id view hidden.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Zero rows while data is null, so a failed load shows an empty list.
			return data == null ? 0 : data.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself. The click listener relies on getItemId also giving the
			// position, so it can index data.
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
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mainstatthree_list, null);
				holder.ContractId = (TextView) convertView.findViewById(R.id.ContractId);
				holder.ContractKindId = (TextView) convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode = (TextView) convertView.findViewById(R.id.ContractCode);
				holder.ContractName = (TextView) convertView.findViewById(R.id.ContractName);
				holder.FactReturnSum = (TextView) convertView.findViewById(R.id.FactReturnSum);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ContractId.setText((String)data.get(position).get("ContractId"));
			holder.ContractKindId.setText((String)data.get(position).get("ContractKindId"));
			holder.ContractCode.setText((String)data.get(position).get("ContractCode"));
			holder.ContractName.setText((String)data.get(position).get("ContractName"));
			holder.FactReturnSum.setText((String)data.get(position).get("FactReturnSum"));
			// The id is still set on the hidden view, but the click listener reads it from data
			// instead.
			holder.ContractId.setVisibility(View.GONE);
			
			holder.ContractKindId.setTextColor(Color.rgb(255, 0, 0));
		    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            System.out.println(">>>>MainStatOneActivity====holder.ContractCode.getWidth()==px===>>>>"+holder.ContractCode.getWidth());
            System.out.println(">>>>MainStatOneActivity====width==px===>>>>"+width);
            System.out.println(">>>>MainStatOneActivity====height==px===>>>>"+height);
            System.out.println(">>>>MainStatOneActivity====width==dp===>>>>"+px2dip(MainStatThreeActivity.this,width));
            System.out.println(">>>>MainStatOneActivity====height==dp===>>>>"+px2dip(MainStatThreeActivity.this,height));
            // Same name width as the header in onCreate: screen width in dp minus 232 dp,
            // converted back to pixels.
            int dp01 = px2dip(MainStatThreeActivity.this, width)-220-10-2;
            System.out.println(">>>>MainStatOneActivity====dp01==dp===>>>>"+dp01);
            int px01 = dip2px(MainStatThreeActivity.this, dp01);
            System.out.println(">>>>MainStatOneActivity====px01==px===>>>>"+px01);
            holder.ContractName.setWidth(px01);
			return convertView;
		}
	
	}
	/**
	 * Holds one row's views so getView can refill them without looking them up again.
	 */
	static class ViewHolder{
		public TextView ContractId;
		public TextView ContractCode;
		public TextView ContractKindId;
		public TextView ContractName;
		public TextView FactReturnSum;
		
	}
	
}
