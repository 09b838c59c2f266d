/*
 * Shows a per-contract list of returned sums and five payable totals for one user. The data comes
 * from a connector that writes one request string and reads back a row count, that many rows and a
 * totals line. Four top tabs pick the time range as query type 1 to 4 and reload at once. A
 * full-screen filter panel and a nested custom-date panel stage their choices under "temp_" keys
 * in the "userInfoDemo" preferences and copy them to the committed keys only on confirm. Each load
 * runs on a new thread that posts message 1 to myHandler, which swaps in the rows, binds the
 * adapter, fills the totals and closes the loading dialog.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
 * All view references, preference flags and loaded rows are plain fields. The anonymous listeners,
 * the inner adapter, the worker thread and the handler all read and write them directly, so these
 * fields are the state shared between the two popups and the list.
 */
public class MainStatFourActivity extends ActionBarActivity {
	private ImageView imageView;
	private TextView ContractName_main04;
	private LinearLayout layout;
	private LinearLayout layout_define;
	private PopupWindow popupWindow;
	private PopupWindow popupWindow_define;
	/**
	 * Opened in onCreate and opened again by showMorePopupWindow. Keys ending in _3 and the bare
	 * item ids hold committed choices. The same names prefixed with temp_ hold the filter panel's
	 * pending choices.
	 */
	private SharedPreferences sp;
	private EditText defineDaysText;
	private EditText defineStartDateText = null;
	private EditText defineEndDateText = null;
	private Button defineConfirmButton;
	private Button defineCloseButton;
	private Button chooseResetButton;
	private Button chooseConfirmButton;
	/**
	 * Reused buffer for formatting a picked date. Both date dialogs clear it before appending, so
	 * it only ever holds the latest pick.
	 */
	private StringBuffer define_date;
	/**
	 * Replaced by a new loading dialog before every request. The handler and the worker's failure
	 * paths close whatever this field holds at that moment.
	 */
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Rebuilt by each request's worker thread. onDestroy says goodbye only to the connector stored
	 * last.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the current list, each a map keyed ContractId, ContractCode, ContractName,
	 * ContractKindId and FactReturnSum. Set only by myHandler on the main thread; after a failed
	 * load it is null, which the adapter counts as zero rows.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null; 
	private MyAdapter ba = null;
	private ListViewForScrollView listView;
	private Button statButton = null;
	/**
	 * Split totals line from the server, written by the worker thread before it posts message 1.
	 * The handler shows entries 0 to 4 and blanks the totals when this is null or has fewer than
	 * five entries.
	 */
	private String str_total[] = null;
	private TextView payableTotalSum = null;
	private TextView payableSumOfThreeYear = null; 
	private TextView payableSumOfTwoYear = null; 
	private TextView payableSumOfOneYear = null; 
	private TextView payableSumInOneYear = null;
	private TextView syn_queryTime1;
	private TextView syn_queryTime2;
	private TextView syn_queryTime3;
	private TextView syn_queryTime4;
	private TextView syn_queryShowTimeStr;
	private String syn_showTimeStr = "";
	
	/**
	 * Range bounds in yyyy-MM-dd form. They are set as a side effect by the three range-string
	 * methods and by the filter confirm.
	 */
	private String queryStartDate = "";
	private String queryEndDate = "";
	/**
	 * Either desc or asc. It is decided from sortType1 in onCreate and from temp_sortType1 on
	 * filter confirm, and it is sent as the second request field.
	 */
	private String querySortType = "";
	/**
	 * Chosen time range as a string from 1 to 4, matching the four top tabs. It is sent as the
	 * first request field.
	 */
	private String queryType = "1";
	private TextView syn_totalPaymentTextView;
	private TextView syn_totalIncomeTextView;
	private TextView syn_totalProfitTextView;
	
	/**
	 * Maps each stat item id string (1 to 7 and 999) to its cell in the filter panel. The click
	 * and reset handlers use it to restyle cells other than the one tapped.
	 */
	private Map<String, TextView> item_map;
	/**
	 * Entries have the form id:name. The 999 entry must stay last, because the loops that skip the
	 * all-items entry stop at size minus 1.
	 */
	private ArrayList<String> statItemArray;
	private TextView statItem1;
	private TextView statItem2;
	private TextView statItem3;
	private TextView statItem4;
	private TextView statItem5;
	private TextView statItem6;
	private TextView statItem7;
	private TextView queryShowTimeStr;
	private TextView queryTime1;
	private TextView queryTime2;
	private TextView queryTime3;
	private TextView queryTime4;
	private TextView sortType1;
	private TextView sortType2;
	/**
	 * Last range text built for the filter panel or the top label: a single date for today,
	 * otherwise start - end.
	 */
	private String showTimeStr = "";
	
	//dip或dp转换成px
	public int dip2px(Context context, float dipValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	//px转换成dip或dp
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so its messages run there;
	 * this is where the worker's results reach the views. Only what 1 is handled, and other codes
	 * just reach the superclass.
	 */
	Handler myHandler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {   	        
	              
	              case 1:
	            	  // msg.obj is the worker's list or null and replaces data in either case.
	            	  data = (List<Map<String, String>>) msg.obj;
	            	  if (msg.obj == null) Toast.makeText(MainStatFourActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
	            	  // The adapter is built once and then reused. setAdapter is still called on
	            	  // every load, which makes the list view ask getCount again for the new data.
	            	  if(ba == null){
	            		  ba = new MyAdapter(MainStatFourActivity.this);
	            	  }
	            	  listView.setAdapter(ba);
	            	  
	            	  // The five totals come in a fixed order: total, then the four age bands
	            	  // shown below.
	            	  if(str_total != null && str_total.length >= 5){
	            		  payableTotalSum.setText(str_total[0]);
	            		  payableSumOfThreeYear.setText(str_total[1]); 
	            		  payableSumOfTwoYear.setText(str_total[2]);
	            		  payableSumOfOneYear.setText(str_total[3]);
	            		  payableSumInOneYear.setText(str_total[4]);
	            	  } else { // the load failed: no figures of an earlier load stay
	            		  payableTotalSum.setText("");
	            		  payableSumOfThreeYear.setText("");
	            		  payableSumOfTwoYear.setText("");
	            		  payableSumOfOneYear.setText("");
	            		  payableSumInOneYear.setText("");
	            	  }
	            	   
		   	          // Closes whichever loading dialog mDialog holds when this message is
		   	          // handled.
		   	          LoadingDialog.closeDialog(mDialog);
	            	  
	            	  break;
	            	  
		      }  
	          super.handleMessage(msg);  
	    }     
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed before the first request at the end of this method, because the handler closes
		// mDialog when that load returns.
		setContentView(R.layout.activity_main_stat_four);
		mDialog = LoadingDialog.createLoadingDialog(MainStatFourActivity.this, "加载中...");
		
		getSupportActionBar().hide();

	    //接收传递过来的用户编号
		Intent intent=getIntent();
		// The user number passed by the caller under uno. It is sent as the third field of every
		// request and is null if the extra is missing.
		userId = intent.getStringExtra("uno");
		
		imageView = (ImageView) findViewById(R.id.back_main04);
	    imageView.setOnClickListener(new View.OnClickListener(){
    	    @Override
    	    public void onClick(View arg0){
    	    	 MainStatFourActivity.this.finish();
    	    }
        }); 
	    
	    ContractName_main04 = (TextView) this.findViewById(R.id.ContractName_main04);
	    
	    //获取手机分辨率，适应不同的屏幕
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    int width = wm.getDefaultDisplay().getWidth();
	    
	    // Fits the title to the screen: the width in dp minus 232 dp (220, 10 and 2), converted
	    // back to px. A 1080 px screen at density 3.0 gives 360 dp, then 128 dp, then 384 px. A
	    // screen narrower than 232 dp gives a negative value.
	    int dp01 = px2dip(MainStatFourActivity.this, width)-220-10-2;
	    int px01 = dip2px(MainStatFourActivity.this, dp01);
	    ContractName_main04.setWidth(px01);
	    
	    // Default tab; the saved flags read below may replace it.
	    queryType = "1";
	    
		// Same preference file the filter panel uses; every choice on this screen is kept in it.
		sp = getSharedPreferences("userInfoDemo", MODE_PRIVATE);	
        syn_queryShowTimeStr = (TextView) findViewById(R.id.syn_queryShowTimeStr);
        syn_queryTime1 = (TextView) findViewById(R.id.syn_queryTime1);
        // All four tabs follow one pattern. Each commits its own flag, highlights itself with
        // style6 and the others with style7, sets queryType and reloads. The tabs bypass the
        // filter panel, so they change neither the sort order nor the stored dates.
        syn_queryTime1.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  // Writes only the committed queryTime keys; the temp_ keys and
		    		  // syn_queryTime4_3 are left untouched.
		    		  updateMainSharedPreferences("queryTime1");
		    		  syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
		    		  
		    		  syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
		    		  syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
		    		  syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
		    		  
		    		  queryType = "1";
		    		  // A fresh dialog replaces mDialog before each request so the handler has one
		    		  // to close.
		    		  mDialog = LoadingDialog.createLoadingDialog(MainStatFourActivity.this, "加载中...");
	        		  // Uses the sort order already in querySortType, which only onCreate and the
	        		  // filter confirm change.
	        		  getMainStatFourList(queryType, querySortType, userId);

		    	  }
	    });
        
        syn_queryTime2 = (TextView) findViewById(R.id.syn_queryTime2);
        syn_queryTime2.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  updateMainSharedPreferences("queryTime2");
		    		  
		    		  syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
		    		  syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
		    		  
		    		  syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
		    		  syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
		    		  
		    		  queryType = "2";
		    		  mDialog = LoadingDialog.createLoadingDialog(MainStatFourActivity.this, "加载中...");
	        		  getMainStatFourList(queryType, querySortType, userId);

		    	  }
	    });
        
        syn_queryTime3 = (TextView) findViewById(R.id.syn_queryTime3);
        syn_queryTime3.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  updateMainSharedPreferences("queryTime3");
		    		  
		    		  syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
		    		  syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
		    		  
		    		  syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
		    		  syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
		    		  
		    		  queryType = "3";
		    		  mDialog = LoadingDialog.createLoadingDialog(MainStatFourActivity.this, "加载中...");
	        		  getMainStatFourList(queryType, querySortType, userId);
	        		  
		    	  }
	    });
        
        syn_queryTime4 = (TextView) findViewById(R.id.syn_queryTime4);
        syn_queryTime4.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  updateMainSharedPreferences("queryTime4");
		    		  
		    		  syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
		    		  syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
		    		  
		    		  syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
		    		  syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
		    		  
		    		  // Only type, sort order and user id go into the request, so the custom dates
		    		  // saved in preferences do not change what this tab sends.
		    		  queryType = "4";
		    		  mDialog = LoadingDialog.createLoadingDialog(MainStatFourActivity.this, "加载中...");
	        		  getMainStatFourList(queryType, querySortType, userId);
	        		  
		    	  }
	    });
	        //获取保存的写为"1"的统计日期，默认为当日
	        String sign_queryTime1 = sp.getString("queryTime1_3", "");
	        String sign_queryTime2 = sp.getString("queryTime2_3", "");
	        String sign_queryTime3 = sp.getString("queryTime3_3", "");
	        String sign_queryTime4 = sp.getString("queryTime4_3", "");
	        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
	        // On first run none of the four committed time flags is set. Today (option 1) is then
	        // seeded in both the committed and temp keys and read back. Otherwise the committed
	        // flags are copied to the temp keys, so the filter panel starts from the choice in
	        // effect.
	        if(sign_queryTime1.length() == 0 && sign_queryTime2.length() == 0 && sign_queryTime3.length() == 0 && sign_queryTime4.length() == 0)
		    {
		    	Editor editor = sp.edit();
		    	
		    	//初始化统计日期为"1"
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
	        
	        // The flags are checked in order 1 to 4 and each match overwrites queryType, so if
	        // more than one were 1 the highest would win. The writers in this class set exactly
	        // one of them to 1.
	        if ( sign_queryTime1.equals("1") )
	        {
	        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
	        	queryType = "1";
	        }
	        else
	        {
	        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
	        }
	        if ( sign_queryTime2.equals("1") )
	        {
	        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
	        	queryType = "2";
	        }
	        else
	        {
	        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
	        }
	        if ( sign_queryTime3.equals("1") )
	        {
	        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
	        	queryType = "3";
	        }
	        else
	        {
	        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
	        }
	        if ( sign_queryTime4.equals("1") )
	        {
	        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
	        	queryType = "4";
	        }
	        else
	        {
	        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
	        }
	        
	        //获取保存的写为"1"的排序选项，默认为降序排序
	        String sign_sortType1 = sp.getString("sortType1", "");
	        String sign_sortType2 = sp.getString("sortType2", "");
	        // Same seeding for the sort order: with neither flag saved, descending (sortType1)
	        // becomes the default in both the committed and temp keys.
	        if(sign_sortType1.length() == 0 && sign_sortType2.length() == 0)
	        {
	        	Editor editor = sp.edit();
		    	
		    	//初始化排序选项为"1"
		    	editor.putString("sortType1", "1");
		    	editor.putString("sortType2", "");
		    	
		    	editor.putString("temp_sortType1", "1");
		    	editor.putString("temp_sortType2", "");
		    	
		    	editor.commit();
	        	
	        	sign_sortType1 = sp.getString("sortType1", "");
	        	sign_sortType2 = sp.getString("sortType2", "");
	        }
	        // Any value other than sortType1 set to 1 means ascending, including sortType2 set to
	        // 1.
	        if ( sign_sortType1.equals("1") )
	        {
	        	querySortType = "desc";
	        }
	        else
	        {
	        	querySortType = "asc";
	        }
	        
	        payableTotalSum = (TextView) this.findViewById(R.id.payableTotalSum);
	        payableSumOfThreeYear = (TextView)this.findViewById(R.id.payableSumOfThreeYear); 
	        payableSumOfTwoYear = (TextView)this.findViewById(R.id.payableSumOfTwoYear);
	        payableSumOfOneYear = (TextView)this.findViewById(R.id.payableSumOfOneYear);
	        payableSumInOneYear = (TextView)this.findViewById(R.id.payableSumInOneYear);
	    

	        listView = (ListViewForScrollView)this.findViewById(R.id.listView_mainStatFour);
		    // Opens the per-contract screen for the tapped row. The id passed in comes from the
		    // adapter's getItemId, which returns the position, so it indexes data directly.
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    	@Override
		    	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
		    		
		    		// The worker builds each row as a HashMap, which makes this cast hold. data is
		    		// whatever the handler last stored, so a tap reads from the list currently
		    		// shown.
		    		HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
		    		
		    		Intent intent = new Intent();
		    		intent.setClass(MainStatFourActivity.this, PaymentSingleStatActivity.class);
		    		
		    		String contractId1 = map.get("ContractId");
		    		
		    		intent.putExtra("contractId", contractId1);
		    		
		    		// The detail screen receives a year range from 2000 to the current calendar
		    		// year, read from the device clock at tap time.
		    		intent.putExtra("beginYear2", "2000");
		    		intent.putExtra("endYear2", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		    		
		    		startActivity(intent);

		    	}
		    });
        
	        // First load, using the tab and sort order restored above. The dialog created at the
	        // top of onCreate is the one closed when it returns.
	        getMainStatFourList(queryType, querySortType, userId);

              
	}

	//重置自定义的起止日期
	public String getResetTempShowTimeStr( long days ) throws ParseException {
		
		String queryShowTimeStr = SysUtil.getDate();
		
		Editor editor = sp.edit();
		editor.putString("temp_queryStartDate_3", queryShowTimeStr);
		editor.putString("temp_queryEndDate_3", queryShowTimeStr);

		editor.commit();
		
		return queryShowTimeStr;
		
	}	
	
	//最终保存确定的起止日期和选项
	public String getFinalQueryShowTimeStr( long days ) throws ParseException {
		
		String queryShowTimeStr = "";
		if(days == 0)
    	{
			queryShowTimeStr = SysUtil.getDate();
			
			queryStartDate = queryShowTimeStr;
    		queryEndDate = queryShowTimeStr;
    	}
		else if(days == -1)
		{
			queryStartDate = sp.getString("queryStartDate_3", "");
			queryEndDate = sp.getString("queryEndDate_3", "");
			
			queryShowTimeStr = queryStartDate+" - "+queryEndDate;
		}
		else
		{
			// Today is anchored at 08:00 rather than midnight. Subtracting whole 24-hour days
			// across a one-hour daylight-saving change then still lands on the intended calendar
			// date.
			String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr + baseTimeStr;
			
			// The pattern expects SysUtil.getDate to return yyyy-MM-dd. Any other shape makes
			// parse throw ParseException, which this method passes on to its caller.
			SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date1 = dd.parse(nowTimeStr);
	        // days is a long, so the whole product is computed in long arithmetic. For example, 30
	        // days gives 2,592,000,000 ms, which is above the int maximum of 2,147,483,647.
	        long timeInterval = days*24* 3600  * 1000;//毫秒
	        
	        long startTime = date1.getTime() ; // 得到毫秒
	        // The subtraction gives the earlier bound. For days 7 it is 604,800,000 ms before
	        // today at 08:00, which formats as the date seven days ago and becomes queryStartDate
	        // below.
	        long endTime = startTime - timeInterval; // 相减得到毫秒
	        
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
	        Date date = new Date(endTime);
	        String endDateStr = sdf.format(date);

	        queryStartDate = endDateStr;
			queryEndDate = nowDateStr;
			queryShowTimeStr = endDateStr+" - "+nowDateStr;
			
		}
		
		Editor editor = sp.edit();
		editor.putString("queryStartDate_3", queryStartDate);
		editor.putString("queryEndDate_3", queryEndDate);

		editor.commit();
		
		return queryShowTimeStr;
		
	}	
	
	//根据设定的日期范围确定show的时间段字符串
	public String getTempQueryShowTimeStr( long days ) throws ParseException {
		
		String queryShowTimeStr = "";
		if(days == 0)
    	{
			queryShowTimeStr = SysUtil.getDate();
			
			queryStartDate = queryShowTimeStr;
    		queryEndDate = queryShowTimeStr;
    	}
		else if(days == -1)
		{
			queryStartDate = sp.getString("queryStartDate_3", "");
			queryEndDate = sp.getString("queryEndDate_3", "");
			
			queryShowTimeStr = queryStartDate+" - "+queryEndDate;
		}
		else
		{
			String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr + baseTimeStr;
			
			SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date1 = dd.parse(nowTimeStr);
	        long timeInterval = days*24* 3600  * 1000;//毫秒
	        
	        long startTime = date1.getTime() ; // 得到毫秒
	        long endTime = startTime - timeInterval; // 相减得到毫秒
	        
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
	        Date date = new Date(endTime);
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

//更新当前显示操作的维度对象
public void updateSharedPreferences(String statItemStr) {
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

//更新当前显示日期对应的维度对象
public void updateMainSharedPreferences(String statItemStr) {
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


//下拉菜单	
public void showMorePopupWindow(int x, int y) throws ParseException {	
	
		sp = getSharedPreferences("userInfoDemo", MODE_PRIVATE);
		
		layout = (LinearLayout)LayoutInflater.from(MainStatFourActivity.this).inflate(R.layout.popupwindow_dialog, null);
		
        popupWindow = new PopupWindow(MainStatFourActivity.this);  
        // PopupWindow needs a background drawable for an outside touch to dismiss it; dismissal
        // then runs the listener below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));  
        popupWindow.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
        popupWindow.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAtLocation(findViewById(R.id.mainStatFourLL), Gravity.LEFT | Gravity.TOP, x, y);
        
        // Restores the top tab highlights from the committed keys, so time choices staged but not
        // confirmed leave no mark on the tabs. Tab 4 follows syn_queryTime4_3, which only the
        // seeding and the confirm handler write, and not queryTime4_3.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){  
            @Override  
            public void onDismiss() {   
 
    	    	String sign_queryTime1 = sp.getString("queryTime1_3", "");
    	        String sign_queryTime2 = sp.getString("queryTime2_3", "");
    	        String sign_queryTime3 = sp.getString("queryTime3_3", "");
    	        String sign_queryTime4 = sp.getString("queryTime4_3", "");
    	        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
    	        
    	       
    			if ( sign_queryTime1.equals("1") )
    	        {
    	        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
    	        }
    	        else
    	        {
    	        	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
    	        }
    	        if ( sign_queryTime2.equals("1") )
    	        {
    	        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
    	        }
    	        else
    	        {
    	        	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
    	        }
    	        if ( sign_queryTime3.equals("1") )
    	        {
    	        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
    	        }
    	        else
    	        {
    	        	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
    	        }
    	        if ( sign_syn_queryTime4.equals("1") )
    	        {
    	        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
    	        }
    	        else
    	        {
    	        	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
    	        }
         
            }  
         });
        
        item_map = new HashMap<String, TextView>();
		
		statItemArray = new ArrayList<String>();
	
		// Item ids become view ids and also the bare preference keys of each item's committed
		// flag. 999 is the all-items choice and must be added last.
		statItemArray.add("1:客房");
		statItemArray.add("2:餐饮");
		statItemArray.add("3:会议");
		statItemArray.add("4:房租");
		statItemArray.add("5:工程");
		statItemArray.add("6:其它");
		statItemArray.add("7:其它1");
					
		statItemArray.add("999:全部项目");
		
		LinearLayout ll_statItem = (LinearLayout)layout.findViewById(R.id.ll_statItem);

		LinearLayout ll_h = new LinearLayout(MainStatFourActivity.this);
		
        // Lays the items out four to a row. A new row starts at i 0 and 4 and is attached after i
        // 3 and at the last index, so eight items make two full rows. A count not divisible by
        // four leaves a shorter last row.
        for (int i = 0; i < statItemArray.size(); i++) {

            String item = statItemArray.get(i).toString();
            // Everything before the first colon is the id and the rest is the label. An entry
            // without a colon makes indexOf return -1, and substring then throws.
            String itemId = item.substring(0, item.indexOf(":"));
            String itemName = item.substring(item.indexOf(":") +1, item.length());
            
            //每行显示四个项目
            if((i%4) == 0)
            {
            	ll_h = new LinearLayout(MainStatFourActivity.this);
            	ll_h.setOrientation(LinearLayout.HORIZONTAL);
            }
            
            // Every cell in a row gets the same weight of 4, so the cells share the row width
            // equally.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 4);
        
            LinearLayout ll_h_item = new LinearLayout(MainStatFourActivity.this);
			ll_h_item.setLayoutParams(llParams);
			
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(30,10,30,10);
			
        	TextView tv_item = new TextView(MainStatFourActivity.this);
        	tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        	
        	tv_item.setGravity(Gravity.CENTER);
			// The numeric id lets the shared click listener tell which item was tapped through
			// v.getId(). A non-numeric id would throw NumberFormatException here.
			tv_item.setId(Integer.parseInt(itemId));
			tv_item.setText(itemName);
			
			tv_item.setLayoutParams(tvParams);
			// Sets 100 raw pixels, not dp, so the cell is physically smaller on denser screens.
			tv_item.getLayoutParams().height = 100;//设置高度：100px
			
        
        
			// Keeps at least one item selected in the temp_ keys; style4 marks selected cells and
			// style5 the others. Tapping all (999) selects it and clears items 1 to 7. Tapping
			// another item when nothing else is selected selects it, so the last selected item
			// cannot be cleared. When all is selected, the tapped item replaces it; otherwise the
			// item toggles.
			View.OnClickListener listen1 = new View.OnClickListener() {
		        public void onClick(View v) {
		            
		        	if(String.valueOf(v.getId()).equals("999"))
		        	{
		        		
		        		v.setBackgroundResource(R.drawable.button_border_style4);
		        		
		        		// Stops before the last entry, which is 999 itself.
		        		for (int i = 0; i < statItemArray.size()-1; i++) {
		                    String item = statItemArray.get(i).toString();
		                    String itemId = item.substring(0, item.indexOf(":"));
		                    
		                    TextView tv = item_map.get(itemId);
		                    tv.setBackgroundResource(R.drawable.button_border_style5);
		                   
		                  	Editor editor = sp.edit();
		                	editor.putString("temp_" + itemId, "");
		                	editor.commit();
		                    
		        		}
		        		
		        		Editor editor = sp.edit();
	                	editor.putString("temp_" + "999", "1");
	                	editor.commit();
		        		
		        	}
		        	else
		        	{
		        		String curItemId = String.valueOf(v.getId());
		        		
		        		// Set to false if any item other than the tapped one, 999 included, is
		        		// pending as selected.
		        		Boolean if_allLeftItemNoChoose = true;
		            	
		        		for (int i = 0; i < statItemArray.size(); i++) {
		                  
		        			String item = statItemArray.get(i).toString();
			                String itemId = item.substring(0, item.indexOf(":"));
			                
			                if(curItemId.equals(itemId))
			                {
			                	System.out.println(">>>>>>>curItemId>>>>>>>>"+curItemId);
			                }
			                else
			                {
			                	String temp_sign_statItem = sp.getString("temp_" + itemId, "");
				                if(temp_sign_statItem.equals("1"))
				                {
				                	if_allLeftItemNoChoose = false;
				                }	                    
			                }
	                        
	                    }
		        		
		        		// No other item is selected, so the tapped one is kept or made selected.
		        		// For example, with only item 3 selected, tapping 3 leaves it selected.
		        		if(if_allLeftItemNoChoose){
		        			
		        			Editor editor = sp.edit();
		                	editor.putString("temp_" + curItemId, "1");
		                	editor.commit();
		    		        		   
			        		v.setBackgroundResource(R.drawable.button_border_style4);
			        	}
			        	else
			        	{
			        		
			        		// All was selected, so the choice switches from all to just the tapped
			        		// item.
			        		String temp_sign_statItem_allDate = sp.getString("temp_" + "999", "");
			                if(temp_sign_statItem_allDate.equals("1"))
			                {			        		
			        		
			                	v.setBackgroundResource(R.drawable.button_border_style4);
			        		 
			        			TextView tv = item_map.get("999");
			                    tv.setBackgroundResource(R.drawable.button_border_style5);
			                    
			                    Editor editor = sp.edit();
			                	editor.putString("temp_" + curItemId, "1");
			                	editor.putString("temp_" + "999", "");
			                	editor.commit();
			                }
			                else
			                {
			                	// Other specific items are selected, so the tapped one toggles.
			                	// For example, with 2 and 5 selected, tapping 5 clears it and
			                	// leaves 2.
			                	String temp_sign_statItem = sp.getString("temp_" + curItemId, "");
				                if(temp_sign_statItem.equals("1"))
				                {
				                	v.setBackgroundResource(R.drawable.button_border_style5);
					                
			                		Editor editor = sp.edit();
		                			editor.putString("temp_" + curItemId, "");
		                			editor.commit();
				                }
				                else
				                {
				                	v.setBackgroundResource(R.drawable.button_border_style4);
			        		        		
		                			Editor editor = sp.edit();
		                			editor.putString("temp_" + curItemId, "1");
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
        	
        	if(((i+1)%4) == 0 || i == (statItemArray.size()-1))
        	{
        		ll_statItem.addView(ll_h);
        	}
        	
        }
        
 
        
        // Highlights items from their committed flags (the bare id keys) and mirrors the selected
        // ones into temp_. If no committed item key holds any value yet, all (999) is chosen by
        // default. The temp_ keys of items not committed as selected keep whatever they held
        // before.
        Boolean if_initStatItemSign = true;
        
        for (int i = 0; i < statItemArray.size(); i++) {

            String item = statItemArray.get(i).toString();
            String itemId = item.substring(0, item.indexOf(":"));
            String sign_statItem = sp.getString(itemId, "");
            if(sign_statItem.length() > 0)
            {
            	if_initStatItemSign = false;
            }
                  
            if(sign_statItem.equals("1"))
            {
            	TextView tv = item_map.get(itemId);
            	tv.setBackgroundResource(R.drawable.button_border_style4);
                
        		Editor editor = sp.edit();
        		editor.putString("temp_" + itemId, "1");
        		editor.commit();
            }
            
        }
        
        //没有保存过任何项目时默认选中"全部项目"
        if(if_initStatItemSign)
        {
            TextView tv = item_map.get("999");
        	tv.setBackgroundResource(R.drawable.button_border_style4);
            
    		Editor editor = sp.edit();
    		editor.putString("temp_" + "999", "1");
    		editor.commit();
        }
        
        
        queryShowTimeStr = (TextView)layout.findViewById(R.id.queryShowTimeStr);
        queryTime1 = (TextView)layout.findViewById(R.id.queryTime1);
        queryTime1.setText("当天");
        // Each preset option stages its flag, restyles the four options and shows the resulting
        // range, which getTempQueryShowTimeStr also stores as the pending dates. Presets 1 to 3
        // pass 0, 7 and 30 days. A ParseException only prints a stack trace, and the label then
        // shows the previous showTimeStr.
        queryTime1.setOnClickListener(new View.OnClickListener(){
		    	  public void onClick(View arg0) {
		    		  
		    		 updateSharedPreferences("queryTime1");
		    		
		    		 queryTime1.setBackgroundResource(R.drawable.button_border_style4);
		    		 queryTime2.setBackgroundResource(R.drawable.button_border_style5);
		    		 queryTime3.setBackgroundResource(R.drawable.button_border_style5);
		    		 queryTime4.setBackgroundResource(R.drawable.button_border_style5);
		    		 
		    		 try {
						showTimeStr =  getTempQueryShowTimeStr(0);
					 } catch (ParseException e) {
						e.printStackTrace();
					 }	    			
		    		 queryShowTimeStr.setText(showTimeStr);
		    		
		    		  
		    	  }
	    });
        
        queryTime2 = (TextView)layout.findViewById(R.id.queryTime2);
        queryTime2.setText("七天");
        queryTime2.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  updateSharedPreferences("queryTime2");
		    			 		    		
		    		  queryTime1.setBackgroundResource(R.drawable.button_border_style5);
		    		  queryTime2.setBackgroundResource(R.drawable.button_border_style4);
		    		  queryTime3.setBackgroundResource(R.drawable.button_border_style5);
		    		  queryTime4.setBackgroundResource(R.drawable.button_border_style5);
		    		  
		    		  try {
						showTimeStr =  getTempQueryShowTimeStr(7);
					 } catch (ParseException e) {
						e.printStackTrace();
					 }	    			
		    		  queryShowTimeStr.setText(showTimeStr);
		    		 

		    	  }
	    });
        
        queryTime3 = (TextView)layout.findViewById(R.id.queryTime3);
        queryTime3.setText("一个月");
        queryTime3.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  updateSharedPreferences("queryTime3");
		    		  
		    		  queryTime1.setBackgroundResource(R.drawable.button_border_style5);
		    		  queryTime2.setBackgroundResource(R.drawable.button_border_style5);
		    		  queryTime3.setBackgroundResource(R.drawable.button_border_style4);
		    		  queryTime4.setBackgroundResource(R.drawable.button_border_style5);
		    		  
		    		  try {
						showTimeStr =  getTempQueryShowTimeStr(30);
					 } catch (ParseException e) {
						e.printStackTrace();
					 }	    			
		    		  queryShowTimeStr.setText(showTimeStr);
		    		 

		    	  }
	    });
        
        queryTime4 = (TextView)layout.findViewById(R.id.queryTime4);
        
        // Only restyles the options and opens the custom-date panel. The temp_ flags change only
        // when that panel confirms a valid range; otherwise its dismiss listener restores these
        // highlights from temp_.
        queryTime4.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  
		    		  queryTime1.setBackgroundResource(R.drawable.button_border_style5);
		    		  queryTime2.setBackgroundResource(R.drawable.button_border_style5);
		    		  queryTime3.setBackgroundResource(R.drawable.button_border_style5);
		    		  queryTime4.setBackgroundResource(R.drawable.button_border_style4);
		    		  
		    		  try {
						// (0, 0) places the custom panel at the top left.
						showDefinePopupWindow(0,0);
					 } catch (ParseException e) {
						e.printStackTrace();
					 }
		    		 
		    	  }
	    });
        
        sortType1 = (TextView)layout.findViewById(R.id.sortType1);
        // Stages descending; the sort order takes effect only on confirm.
        sortType1.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  updateSharedPreferences("sortType1");
		    		  
		    		  sortType1.setBackgroundResource(R.drawable.button_border_style4);
		    		  sortType2.setBackgroundResource(R.drawable.button_border_style5);
		    		  
		    	  }
	    });
        
        sortType2 = (TextView)layout.findViewById(R.id.sortType2);
        // Stages ascending; the sort order takes effect only on confirm.
        sortType2.setOnClickListener(new View.OnClickListener(){
        	
		    	  public void onClick(View arg0) {
		    		 
		    		  updateSharedPreferences("sortType2");
		    		  
		    		  sortType2.setBackgroundResource(R.drawable.button_border_style4);
		    		  sortType1.setBackgroundResource(R.drawable.button_border_style5);
		    		  
		    	  }
	    });
             
        /************************显示初始统计日期对应的切换状态*****************************/
	        String sign_queryTime1 = sp.getString("queryTime1_3", "");
	        String sign_queryTime2 = sp.getString("queryTime2_3", "");
	        String sign_queryTime3 = sp.getString("queryTime3_3", "");
	        String sign_queryTime4 = sp.getString("queryTime4_3", "");
	        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_3", "");
	        // Same seeding and copying as in onCreate, repeated on every opening. The panel
	        // therefore starts from the committed choices and drops time choices staged but not
	        // confirmed in an earlier opening.
	        if(sign_queryTime1.length() == 0 && sign_queryTime2.length() == 0 && sign_queryTime3.length() == 0 && sign_queryTime4.length() == 0)
		    {
		    	Editor editor = sp.edit();
		    	
		    	//初始化统计日期为"1"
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
	        
	        /*******************根据日期标志刷新选中状态和显示的时间段************************/
	        
		        long days = 0;
		        if ( sign_queryTime1.equals("1") )
		        {
		        	queryTime1.setBackgroundResource(R.drawable.button_border_style4);
		        	days = 0;
		        }
		        else
		        {
		        	queryTime1.setBackgroundResource(R.drawable.button_border_style5);
		        }
		     
		        if ( sign_queryTime2.equals("1") )
		        {
		        	queryTime2.setBackgroundResource(R.drawable.button_border_style4);
		        	days = 7;
		        }
		        else
		        {
		        	queryTime2.setBackgroundResource(R.drawable.button_border_style5);
		        }
		      
		        if ( sign_queryTime3.equals("1") )
		        {
		        	queryTime3.setBackgroundResource(R.drawable.button_border_style4);
		        	days = 30;
		        }
		        else
		        {
		        	queryTime3.setBackgroundResource(R.drawable.button_border_style5);
		        }
		     
		        if ( sign_queryTime4.equals("1") )
		        {
		        	queryTime4.setBackgroundResource(R.drawable.button_border_style4);
		        	days = -1;
		        }
		        else
		        {
		        	queryTime4.setBackgroundResource(R.drawable.button_border_style5);
		        }
		        
		        // Also writes the temp_ dates and the queryStartDate and queryEndDate fields. For
		        // -1 it shows the committed custom dates.
		        showTimeStr =  getTempQueryShowTimeStr(days);
	    		queryShowTimeStr.setText(showTimeStr);
	        
	    /************************显示初始排序选项对应的切换状态*****************************/
	        String sign_sortType1 = sp.getString("sortType1", "");
	        String sign_sortType2 = sp.getString("sortType2", "");
	        // Same seeding and copying for the sort flags, so unconfirmed sort choices are dropped
	        // on reopening.
	        if(sign_sortType1.length() == 0 && sign_sortType2.length() == 0)
		    {
		    	Editor editor = sp.edit();
		    	
		    	//初始化排序方式选项为"1"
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
	        
	        if ( sign_sortType1.equals("1") )
	        {
	        	sortType1.setBackgroundResource(R.drawable.button_border_style4);
	        }
	        else
	        {
	        	sortType1.setBackgroundResource(R.drawable.button_border_style5);
	        }
	        if ( sign_sortType2.equals("1") )
	        {
	        	sortType2.setBackgroundResource(R.drawable.button_border_style4);
	        }
	        else
	        {
	        	sortType2.setBackgroundResource(R.drawable.button_border_style5);
	        }
        
        chooseResetButton = (Button) layout.findViewById(R.id.chooseResetButton);
        // Returns the panel to its defaults: all items, today and descending. Unlike the other
        // controls, it also writes the committed item keys, setting 999 to 1 and items 1 to 7 to
        // empty. The item choice is therefore reset even if the panel is then closed without
        // confirm, while time and sort stay pending until confirm.
        chooseResetButton.setOnClickListener(new View.OnClickListener(){
    	    @Override
    	    public void onClick(View arg0){
    	    	
	    	    // Skips the last entry, 999, which is set after the loop.
	    	    for (int i = 0; i < statItemArray.size()-1; i++) {
		            
	    	    	String item = statItemArray.get(i).toString();
		            String itemId = item.substring(0, item.indexOf(":"));
		            
		          	TextView tv = item_map.get(itemId);
		            tv.setBackgroundResource(R.drawable.button_border_style5);
		            
		          	Editor editor = sp.edit();
		        	editor.putString("temp_" + itemId, "");
		        	editor.putString(itemId, "");
		        	editor.commit();
		                    
	            }
	    		
	    		TextView tv = item_map.get("999");
	            tv.setBackgroundResource(R.drawable.button_border_style4);
	            
	    		Editor editor = sp.edit();
	    		editor.putString("temp_" + "999", "1");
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
					// Stores today as both pending dates, matching the today option highlighted
					// above.
					queryShowTimeStr.setText(getResetTempShowTimeStr(0));
		    	 } catch (ParseException e) {
					e.printStackTrace();
		    	 }
	   		    	
    	    }
        }); 
        
        chooseConfirmButton = (Button) layout.findViewById(R.id.chooseConfirmButton);
        // Makes every staged choice current and reloads. Order matters here: temp_ values are
        // copied to the committed keys first, because getFinalQueryShowTimeStr(-1) below reads the
        // committed custom dates.
        chooseConfirmButton.setOnClickListener(new View.OnClickListener(){
    	    @Override
    	    public void onClick(View arg0){
    	    	
                //将临时选择的项目保存为正式选项
                for (int i = 0; i < statItemArray.size(); i++) {
        	          
                	// Copies all eight item flags, 999 included.
                	String item = statItemArray.get(i).toString();
        	        String itemId = item.substring(0, item.indexOf(":"));
	                
	                String temp_sign_statItem = sp.getString("temp_" + itemId, "");
	                
	                Editor editor = sp.edit();
	                editor.putString(itemId, temp_sign_statItem);
	                editor.commit();
                }
                
                //本次统计的开始日期
                String temp_queryStartDate = sp.getString("temp_queryStartDate_3", "");
                //本次统计的结束日期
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
		    	
                // Later matches overwrite earlier ones, as in onCreate. With no flag set, days
                // stays 0 and queryType keeps its current value.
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
                // Option 4 takes the staged custom dates. syn_queryTime4_3 is written again here
                // from temp_queryTime4_3, overriding the temp_syn value copied above, which the
                // custom-date panel does not update.
                if(temp_sign_queryTime4.equals("1"))
                {
                	queryStartDate = temp_queryStartDate;
                	queryEndDate = temp_queryEndDate;
                	
                	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
                	
                	Editor editorIf = sp.edit();
	    			editorIf.putString("syn_queryTime4_3", "1");
	    			editorIf.commit();
                	
                	days = -1;
                	queryType = "4";
                }
                else
                {
                	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
                	
                	Editor editorIf = sp.edit();
	    			editorIf.putString("syn_queryTime4_3", "");
	    			editorIf.commit();
                }
         
                // sortType1 means descending; anything else, including no flag at all, means
                // ascending.
                if(temp_sign_sortType1.equals("1"))
                {
                	querySortType = "desc";
                }
                else
                {
                	querySortType = "asc";
                }
          
    	        try {
    	        	// Saves the final dates under the committed keys and updates the fields. For
    	        	// options 1 to 3 the range is recomputed from today rather than taken from the
    	        	// staged dates.
    	        	showTimeStr = getFinalQueryShowTimeStr(days);
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
    			
    			// The top label on the main screen now shows the confirmed range.
    			syn_queryShowTimeStr.setText(showTimeStr);
    			
    			System.out.println(">>>>>>>definechooseConfirm>>>queryStartDate>>>>>"+queryStartDate);	       
                System.out.println(">>>>>>>definechooseConfirm>>>queryEndDate>>>>>"+queryEndDate);	
                System.out.println(">>>>>>>definechooseConfirm>>>querySortType>>>>>"+querySortType);	
                
                mDialog = LoadingDialog.createLoadingDialog(MainStatFourActivity.this, "加载中...");
         	    // Sends only type, sort order and user id; the item flags and dates saved above
         	    // are not part of the request string.
         	    getMainStatFourList(queryType, querySortType, userId);
         	    
    			// Dismissing runs the listener set at opening, which reapplies the same tab
    			// highlights from the keys just committed. The field is then cleared, so a later
    			// opening builds a new window.
    			popupWindow.dismiss();
          	    popupWindow = null;

    	    }
        });  
		
}

/**
 * Sets the picker start values to today. Calendar.MONTH counts from 0, so 1 is added to keep
 * define_month in the range 1 to 12; the pickers subtract it again.
 */
private void initDateTime() {
	Calendar calendar = Calendar.getInstance();
	define_year = calendar.get(Calendar.YEAR);
	define_month = calendar.get(Calendar.MONTH) + 1;
	define_day = calendar.get(Calendar.DAY_OF_MONTH);
}

/**
 * Shared by both date dialogs. Picking a start date moves the end dialog's initial date there too,
 * and a dialog confirmed without moving its picker uses whatever these fields hold.
 */
private int define_year;
private int define_month;
private int define_day;

//自定义日期弹出框
public void showDefinePopupWindow(int x, int y) throws ParseException {	
		
		layout_define = (LinearLayout)LayoutInflater.from(MainStatFourActivity.this).inflate(R.layout.popupwindow_define, null);
		
        popupWindow_define = new PopupWindow(MainStatFourActivity.this);  
        popupWindow_define.setBackgroundDrawable(new ColorDrawable(Color.RED));  
        popupWindow_define.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
        popupWindow_define.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
        popupWindow_define.setOutsideTouchable(true);
        popupWindow_define.setFocusable(true);
        popupWindow_define.setContentView(layout_define);
        popupWindow_define.showAtLocation(findViewById(R.id.mainStatFourLL), Gravity.LEFT | Gravity.TOP, x, y);
        
        // Reapplies the filter panel's time-option highlights from the temp_ keys. This undoes the
        // option-4 highlight set when this panel opened if no custom range was confirmed.
        popupWindow_define.setOnDismissListener(new PopupWindow.OnDismissListener(){  
            @Override  
            public void onDismiss() {   

    	    	String sign_queryTime1 = sp.getString("temp_queryTime1_3", "");
    	        String sign_queryTime2 = sp.getString("temp_queryTime2_3", "");
    	        String sign_queryTime3 = sp.getString("temp_queryTime3_3", "");
    	        String sign_queryTime4 = sp.getString("temp_queryTime4_3", "");
    	     
    	        if ( sign_queryTime1.equals("1") )
    	        {
    	        	queryTime1.setBackgroundResource(R.drawable.button_border_style4);
    	        }
    	        else
    	        {
    	        	queryTime1.setBackgroundResource(R.drawable.button_border_style5);
    	        }
    	     
    	        if ( sign_queryTime2.equals("1") )
    	        {
    	        	queryTime2.setBackgroundResource(R.drawable.button_border_style4);
    	        }
    	        else
    	        {
    	        	queryTime2.setBackgroundResource(R.drawable.button_border_style5);
    	        }
    	      
    	        if ( sign_queryTime3.equals("1") )
    	        {
    	        	queryTime3.setBackgroundResource(R.drawable.button_border_style4);
    	        }
    	        else
    	        {
    	        	queryTime3.setBackgroundResource(R.drawable.button_border_style5);
    	        }
    	     
    	        if ( sign_queryTime4.equals("1") )
    	        {
    	        	queryTime4.setBackgroundResource(R.drawable.button_border_style4);
    	        }
    	        else
    	        {
    	        	queryTime4.setBackgroundResource(R.drawable.button_border_style5);
    	        }
            }  
         });
        
        define_date = new StringBuffer();
        // Resets the picker values to today on every opening, so the first dialog starts on the
        // current date.
        initDateTime();
        
        defineStartDateText = (EditText)layout_define.findViewById(R.id.defineStartDateText);
        defineStartDateText.setOnClickListener(new View.OnClickListener(){
    		    @Override
    		    public void onClick(View arg0) {
    		        
    		    	// No picker value is read when the dialog closes: the chosen date arrives only
    		    	// through onDateChanged. The set button formats whatever define_year,
    		    	// define_month and define_day hold at that moment.
    		    	final AlertDialog.Builder builder = new AlertDialog.Builder(MainStatFourActivity.this);
    		    	builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
				            if (define_date.length() > 0) // 清除
				            	define_date.delete(0, define_date.length());
				            
				            // Zero-pads month and day to two digits, so month 3 and day 7 become
				            // -03-07. The padding keeps the text in yyyy-MM-dd form, which the
				            // confirm check compares as plain strings.
				            defineStartDateText.setText(define_date.append(String.valueOf(define_year)).append("-").
				            		append((String.valueOf(define_month).length() == 1)?"0"+String.valueOf(define_month):String.valueOf(define_month)).append("-").
				            		append((String.valueOf(define_day).length() == 1)?"0"+String.valueOf(define_day):String.valueOf(define_day)));
				            
				            dialog.dismiss();
				            
						}
					});
    		    	
    		    	// Cancel leaves the field unchanged. The define_ values, however, already hold
    		    	// any date scrolled to, and the other dialog will start from it.
    		    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
    		    	
    		    	final AlertDialog dialog = builder.create();
    		    	final View dialogView = View.inflate(MainStatFourActivity.this, R.layout.dialog_date, null);
    		    	final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
    		    	// 日期选择
    		    	dialog.setTitle("选择开始日期");
    		    	dialog.setView(dialogView);
    		    	dialog.show();
    		    	
    		    	// The picker takes a 0-based month, hence the minus 1; onDateChanged adds it
    		    	// back.
    		    	datePicker.init(define_year, define_month-1, define_day, new DatePicker.OnDateChangedListener() {
						
						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							define_year = year;
		    		        define_month =monthOfYear +1;
		    		        define_day = dayOfMonth;
							
						}
					});
    		        
    		    }
        });
        
        // Same dialog as for the start date, but it writes to the end field. It shares the define_
        // values and the buffer with the start dialog.
        defineEndDateText = (EditText)layout_define.findViewById(R.id.defineEndDateText);
        defineEndDateText.setOnClickListener(new View.OnClickListener(){
    		    @Override
    		    public void onClick(View arg0) {
    		        
    		    	final AlertDialog.Builder builder = new AlertDialog.Builder(MainStatFourActivity.this);
    		    	builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
				            if (define_date.length() > 0) // 清除
				            	define_date.delete(0, define_date.length());
				            
				            defineEndDateText.setText(define_date.append(String.valueOf(define_year)).append("-").
				            		                  append((String.valueOf(define_month).length() == 1)?"0"+String.valueOf(define_month):String.valueOf(define_month)).append("-").
				            		                  append((String.valueOf(define_day).length() == 1)?"0"+String.valueOf(define_day):String.valueOf(define_day)));
				            
				            dialog.dismiss();
				            
						}
					});
    		    	
    		    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
    		    	
    		    	final AlertDialog dialog = builder.create();
    		    	final View dialogView = View.inflate(MainStatFourActivity.this, R.layout.dialog_date, null);
    		    	final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
    		    	// 日期选择
    		    	dialog.setTitle("选择结束日期");
    		    	dialog.setView(dialogView);
    		    	dialog.show();
    		    	
    		    	datePicker.init(define_year, define_month-1, define_day, new DatePicker.OnDateChangedListener() {
						
						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							define_year = year;
		    		        define_month =monthOfYear +1;
		    		        define_day = dayOfMonth;
							
						}
					});
    		        
    		    }
        });
        
        // Prefills both fields only when custom is the committed option, and uses the committed
        // dates rather than the pending ones.
        String sign_queryTime4 = sp.getString("queryTime4_3", "");
        if ( sign_queryTime4.equals("1") )
        {
        	defineStartDateText.setText(sp.getString("queryStartDate_3", ""));
        	defineEndDateText.setText(sp.getString("queryEndDate_3", ""));
        }
	    
	    defineConfirmButton = (Button) layout_define.findViewById(R.id.defineConfirmButton);
	    defineConfirmButton.setOnClickListener(new View.OnClickListener(){
    	    @Override
    	    public void onClick(View arg0){ 
    	    	
    	    	//自己设定的开始和结束时间
    	    	String defineStartDate = defineStartDateText.getEditableText().toString().trim();
    	    	String defineEndDate = defineEndDateText.getEditableText().toString().trim();
    	    	
    	    	// Both fields are required; an empty one only shows a toast and keeps the panel
    	    	// open.
    	    	if(defineStartDate.length() == 0){
    	    		
    	    		Toast.makeText(MainStatFourActivity.this, "请选择自定义的开始日期", Toast.LENGTH_LONG).show();  
    	    		
    	    	}
    	    	else if(defineEndDate.length() == 0){
    	    		
    	    		Toast.makeText(MainStatFourActivity.this, "请选择自定义的结束日期", Toast.LENGTH_LONG).show();  
    	    		
    	    	}
    	    	else if(defineStartDate.compareTo(defineEndDate) > 0){
    	    		
    	    		Toast.makeText(MainStatFourActivity.this, "开始日期不能晚于结束日期", Toast.LENGTH_LONG).show();  
    	    			    	    		
    	    	}
    	    	else{
    	    		
    	    		//保存自定义的临时起止日期，并将日期选项标记为"自定义"
    	    		Editor editor = sp.edit();
    		    	
    		    	// Only stages the range; nothing is committed or reloaded until the filter
    		    	// panel's confirm. temp_syn_queryTime4_3 is not written here.
    		    	editor.putString("temp_queryStartDate_3", defineStartDate);
    			    editor.putString("temp_queryEndDate_3", defineEndDate);
    		    	    		
    			    editor.putString("temp_queryTime1_3", "");
    		    	editor.putString("temp_queryTime2_3", "");
    		    	editor.putString("temp_queryTime3_3", "");
    		    	editor.putString("temp_queryTime4_3", "1");
    		    	
    		    	editor.commit();
    		    	  
    		    	showTimeStr = defineStartDate+" - "+defineEndDate;
    		    	queryShowTimeStr.setText(showTimeStr);
    	    		
    		    	// Dismissal runs the listener above, which now highlights option 4 from the
    		    	// flag just staged. The field is cleared so a new window is built next time.
    		    	popupWindow_define.dismiss();
              	    popupWindow_define = null;
    	    	}
    	    	    
    	    }
        }); 
	    
        defineCloseButton = (Button) layout_define.findViewById(R.id.defineCloseButton);
        defineCloseButton.setOnClickListener(new View.OnClickListener(){
    	    @Override
    	    public void onClick(View arg0){
    	    	
    	    	// Closes without staging anything; the dismiss listener restores the previous
    	    	// pending highlight.
    	    	popupWindow_define.dismiss();
          	    popupWindow_define = null;

    	    }
        }); 
		
	}
	
    /**
     * Runs the load on a new thread and hands the outcome to myHandler as message 1, both on
     * success and on any exception. The two connection-flag paths instead close the dialog, toast
     * and hold the thread in a message loop. The reply is read as an int row count, that many
     * five-field rows, then one totals line. The caller must have set mDialog first.
     */
    public void getMainStatFourList(String type, String sortType, String user_Id) {
		
		new Thread(){
			public void run(){
				// Prepares a Looper so a Toast can be shown from this thread, and registers it so
				// onDestroy can end the loop that the failure paths enter.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try {
					// Each request opens a new connector and stores it in mc, replacing the
					// previous reference.
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// A static flag read and cleared right after the connector is built; clearing
					// it means the next request starts without it.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1)
				    {
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						// Closes the loading dialog from this worker thread, because no message 1
						// will follow on this path.
						LoadingDialog.closeDialog(mDialog);
				        
				    	Toast.makeText(MainStatFourActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
				    	
				    	// loop() blocks here until this looper is quit, which the shown code does
				    	// only in onDestroy. Until then the thread stays alive, no message 1 is
				    	// sent, and the list and totals keep their earlier contents.
				    	Looper.loop();//运行消息循环以显示Toast
						
						Looper.myLooper().quit();
						return;
				    }
					
					// Same handling as above, but for the timeout flag and with the timeout
					// message.
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1)
				    {
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
				        
				    	Toast.makeText(MainStatFourActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
				    	
				    	Looper.loop();//运行消息循环以显示Toast
						
						Looper.myLooper().quit();
						return;
				    }
					
					//发送查询类型、排序方式和用户编号到服务器端
					//并接收服务器端发送回来的列表
				    mc.dout.writeUTF("<#MAINSTATFOUR_LIST#>"+type+","+sortType+","+user_Id);
                    
                	// The row count comes first; a count of zero or below skips the loop and goes
                	// straight to the totals line.
                	int size = mc.din.readInt();
                	
                	// A new list is filled here and message 1 makes it data. If reading fails
                	// midway, the list shows no rows and the handler says that the load failed.
                	rows = new ArrayList<Map<String, String>>();
                	
                	for(int i=0;i<size;i++){
                		
                		String fInfo = mc.din.readUTF();
                		
                		// split treats ConstantUtil.split_str as a regular expression and drops
                		// trailing empty fields. A row with fewer than five fields, or whose last
                		// fields are empty, makes the index access throw, and the catch below
                		// turns the whole load into a failure.
                		String[] sa = fInfo.split(ConstantUtil.split_str);
                		
                		Map<String, String> map = new HashMap<String, String>();
                		
                		// Field order in each row is id, code, name, kind id and returned sum; the
                		// adapter binds all five and hides the id.
                		map.put("ContractId", sa[0]);  
                		map.put("ContractCode", sa[1]); 
                        
                		map.put("ContractName", sa[2]); 
                		map.put("ContractKindId", sa[3]); 
                		map.put("FactReturnSum", sa[4]);
                			
                		rows.add(map);
                		
                	}
                	
                	// Read after all rows; a reply that ends before it throws and fails the whole
                	// load.
                	String fInfo_total = mc.din.readUTF();
                	
                	// Written from this thread before the message is sent; the handler needs at
                	// least five entries.
                	str_total = fInfo_total.split(ConstantUtil.split_str);

				} catch (Exception e) {
					
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
					str_total = null; // and so are the totals of an earlier load
					
				} 
			
				// Reached on success and after any exception. rows is null after a failure, which
				// the handler reports with a toast.
				myHandler.obtainMessage(1, rows).sendToTarget();  
			}
		}.start();
		
	}
	
	@Override
	protected void onDestroy() {
		// Ends the loops of worker threads held after a failure toast, so those threads can
		// finish.
		for (Looper looper : loopers) {
			looper.quit();
		}
		// Only the connector of the latest request is told goodbye; mc is null if no request
		// thread has got that far.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Adapter over the outer data field. getCount counts a missing data list as empty. The adapter
	 * is only created in the handler after a request has finished.
	 */
	public class MyAdapter extends BaseAdapter { 
		
		private LayoutInflater mInflater = null; 
	         
	    private MyAdapter(Context context) { 
	    	mInflater = LayoutInflater.from(context); 
	    } 
	      	 
	    @Override 
	    public int getCount() { 
	        // A null data list counts as empty, which is how a failed load shows as an empty list.
	        return data == null ? 0 : data.size(); 
	     } 
	       
	     @Override 
	     public Object getItem(int position) { 
	    	 // Returns the position, not the row; code that needs a row reads data directly, as
	    	 // the item click does.
	    	 return position; 
	     } 
	      
	     @Override 
	     public long getItemId(int position) { 
	    	 // The id equals the position, which the item click listener relies on to index data.
	    	 return position; 
	     } 

	     @Override 
	     public View getView(final int position, View convertView, ViewGroup parent) { 
	            // Holder pattern: views are looked up once per inflated row and reused through the
	            // tag when the list recycles convertView.
	            ViewHolder holder = null;
	            if (convertView == null) { 
	                holder = new ViewHolder(); 
	                convertView = mInflater.inflate(R.layout.mainstatfour_list, null);
	                
	                holder.ContractId = (TextView) convertView.findViewById(R.id.ContractId);
	                holder.ContractKindId = (TextView) convertView.findViewById(R.id.ContractKindId);
	                
	                holder.ContractCode = (TextView) convertView.findViewById(R.id.ContractCode);
	                holder.ContractName = (TextView) convertView.findViewById(R.id.ContractName);
	                holder.FactReturnSum = (TextView) convertView.findViewById(R.id.FactReturnSum);
	                
	                
	                convertView.setTag(holder); 
	            }else { 
	                holder = (ViewHolder) convertView.getTag(); 
	            } 

	            // Binding reads the current data list. The handler replaces data and calls
	            // setAdapter in the same step, so the count and the rows agree.
	            holder.ContractId.setText((String)data.get(position).get("ContractId"));
	            holder.ContractKindId.setText((String)data.get(position).get("ContractKindId"));
	            
	    		holder.ContractCode.setText((String)data.get(position).get("ContractCode"));
	    		holder.ContractName.setText((String)data.get(position).get("ContractName"));
	    		holder.FactReturnSum.setText((String)data.get(position).get("FactReturnSum"));  
	    		
	    		// The id is bound but hidden, so it stays in the row only as invisible text.
	    		holder.ContractId.setVisibility(View.GONE);
	    		holder.ContractKindId.setTextColor(Color.rgb(255, 0, 0));
	    		
	    		//获取手机分辨率，适应不同的屏幕
	            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	            int width = wm.getDefaultDisplay().getWidth();
	            int height = wm.getDefaultDisplay().getHeight();
	            
	            // Same width rule as the title in onCreate, recomputed on every bind: 232 dp less
	            // than the screen width, in px.
	            int dp01 = px2dip(MainStatFourActivity.this, width)-220-10-2;//减去边距
	            int px01 = dip2px(MainStatFourActivity.this, dp01);
	            holder.ContractName.setWidth(px01);

	            return convertView; 
	        }
	}

/**
 * Caches the five TextViews of one list row; getView stores it as the row view's tag.
 */
static class ViewHolder {
	
	public TextView ContractId;
	public TextView ContractKindId;
	
	public TextView ContractCode;
	public TextView ContractName;
	public TextView FactReturnSum;
}
	
}
