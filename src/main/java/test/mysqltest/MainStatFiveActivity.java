/*
 * Shows a list of contracts with three summary figures for a chosen date range and sort order. The
 * data is loaded from a server through a MyConnector on a worker thread and handed to the main
 * thread through myHandler, which fills the MyAdapter list and the totals. Four top buttons pick
 * today, seven days, thirty days or a custom range: the first three reload at once, and the fourth
 * opens a full-screen filter popup. That popup and its nested custom-date popup edit "temp_" keys
 * in the "userInfoDemo" SharedPreferences, and only the popup's confirm button copies them to the
 * saved keys and reloads. onCreate restores the saved keys, so the choices carry over between
 * runs.
 */
package test.mysqltest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
 * Screen state lives in fields shared by onCreate, the click listeners, both popups, the worker
 * thread and the handler. All view work runs on the main thread, apart from the Toasts the worker
 * shows through its own Looper.
 */
public class MainStatFiveActivity extends ActionBarActivity
{
	/**
	 * Connector of the most recent load. Each getMainStatFiveList run replaces it, so onDestroy
	 * reaches only the last one.
	 */
	private MyConnector mc = null;
	/**
	 * Rows of the last load, each a map with ContractId, ContractCode, ContractName,
	 * ContractKindId, FactReturnSum and InvoiceSum. It is set only by myHandler on the main thread
	 * and is null until a load arrives or after a caught failure.
	 */
	private List<Map<String, String>> data = null;
	private String userId = null;
	/**
	 * Created by the first handled load and reattached on every later one.
	 */
	private MyAdapter ba = null;
	private Button statButton = null;
	/**
	 * Fields of the totals line from the last load. The worker thread writes it and myHandler
	 * reads it; the handler needs at least three entries for the three summary views.
	 */
	private String [] str_total = null;
	private TextView buyContractSumOfCurrentYear = null;
	private TextView buyContractIncomeOfCurrentYear = null;
	private TextView buyContractIncomeOfQuery = null;
	private TextView ContractName_main05;
	private TextView syn_totalProfitTextView;
	private TextView syn_totalPaymentTextView;
	private TextView syn_totalIncomeTextView;
	private TextView syn_queryTime1;
	private TextView syn_queryTime2;
	private TextView syn_queryTime3;
	private TextView syn_queryTime4;
	/**
	 * Range text shown under the four top buttons. showTimeStr holds the popup's range text.
	 */
	private String syn_showTimeStr = "";
	private TextView syn_queryShowTimeStr;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private ImageView imageView; 
	/**
	 * Range and sort sent by the next load. Dates are yyyy-MM-dd text and querySortType is desc or
	 * asc. getFinalQueryShowTimeStr, getTempQueryShowTimeStr and the popup's confirm handler all
	 * set these fields.
	 */
	private String queryStartDate = "";
	private String queryEndDate = "";
	private String querySortType = "";
	private String showTimeStr = "";

	/**
	 * Filter entries as "id:name" strings, rebuilt each time the filter popup opens.
	 */
	private ArrayList statItemArray;
	/**
	 * Maps each entry id to its TextView in the current popup, so a click on one entry can repaint
	 * the others.
	 */
	private Map item_map;
	private LinearLayout layout;
	private TextView statItem1;
	private TextView statItem2;
	private TextView statItem3;
	private TextView statItem4;
	private TextView statItem5;
	private TextView statItem6;
	private TextView statItem7;
	private TextView queryTime1;
	private TextView queryTime2;
	private TextView queryTime3;
	private TextView queryTime4;
	private TextView sortType1;
	private TextView sortType2;
	private PopupWindow popupWindow;
	/**
	 * The "userInfoDemo" preferences. Keys without a prefix hold the saved choices, and "temp_"
	 * keys hold the popup's working copy.
	 */
	private SharedPreferences sp;
	private Button chooseResetButton;
	private Button chooseConfirmButton;
	private TextView queryShowTimeStr;
	private ListViewForScrollView listView;
	
	/**
	 * Converts dp to px by the screen density, adding 0.5 so the int cast rounds to nearest. For
	 * example, 100dp at density 2.0 gives 200.5, which is cast to 200.
	 */
	public int dip2px(Context context, float dipValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Inverse of dip2px with the same rounding. For example, 1080px at density 3.0 gives 360.5, so
	 * 360dp.
	 */
	public int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Created on the main thread while the activity is constructed, so it binds to the main Looper
	 * and handleMessage runs there. The worker thread posts what = 1 with the loaded rows, or
	 * null, as obj.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				// data is replaced before the adapter is set, so the list reads the new rows. A
				// null obj leaves getCount at zero.
				data = (List<Map<String, String>>) msg.obj;
				if (msg.obj == null) Toast.makeText(MainStatFiveActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
				if (ba==null)
				{
					ba = new MyAdapter(MainStatFiveActivity.this);
				}
				// Setting the adapter again, even the same instance, makes the list rebuild its
				// rows from the new data.
				listView.setAdapter(ba);
				if(str_total != null && str_total.length >= 3)
				{
					buyContractSumOfCurrentYear.setText(str_total[0]);
					buyContractIncomeOfCurrentYear.setText(str_total[1]);
					buyContractIncomeOfQuery.setText(str_total[2]);
				}
				else
				{ // the load failed: no figures of an earlier load stay
					buyContractSumOfCurrentYear.setText("");
					buyContractIncomeOfCurrentYear.setText("");
					buyContractIncomeOfQuery.setText("");
				}
				// Passes whichever dialog mDialog now holds. Every path that starts a load first
				// stores a new dialog from LoadingDialog.createLoadingDialog in mDialog.
				LoadingDialog.closeDialog(mDialog);
			break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_stat_five);
		// Dialog for the first load, which starts at the end of onCreate.
		mDialog = LoadingDialog.createLoadingDialog(MainStatFiveActivity.this, "\u52a0\u8f7d\u4e2d...");
		
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.hide();
		
		Intent intent = getIntent();
		// uno is the user id passed to every load and to the detail screen.
		userId = intent.getStringExtra("uno");
		
		imageView = (ImageView) findViewById(R.id.back_main05);
		imageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				MainStatFiveActivity.this.finish();
			}
		});

		ContractName_main05 = (TextView) findViewById(R.id.ContractName_main05);
		//取屏幕尺寸
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    int width = wm.getDefaultDisplay().getWidth();
	    // Screen width in dp
	    int dp01 = px2dip(MainStatFiveActivity.this,width);
	    // Leave 200dp, then a further 10dp and 2dp, beside the title
	    int dp02 = dp01-200;
	    // Example for a 1080px screen at density 3.0: 360dp, minus 200 is 160, minus 12 is 148dp.
	    // dip2px turns that back into 444px for the title width.
	    int dp03 = dp02-10-2;	    
	    int px01 = dip2px(MainStatFiveActivity.this,dp03);
	    ContractName_main05.setWidth(px01);
		
		// Today is the default range until the saved choice below replaces it.
		queryStartDate = SysUtil.getDate();
		queryEndDate = SysUtil.getDate();
		sp = getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);
		
		syn_queryShowTimeStr = (TextView) findViewById(R.id.syn_queryShowTimeStr);
		syn_queryTime1 = (TextView)findViewById(R.id.syn_queryTime1);
		// Quick choice: saves the flag and highlights only this button (style6 on, style7 off). It
		// then recomputes the range, creates a new dialog and reloads. getFinalQueryShowTimeStr
		// must run before the load because it sets queryStartDate and queryEndDate.
		syn_queryTime1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateMainSharedPreferences("queryTime1");
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				try
				{
					syn_showTimeStr = getFinalQueryShowTimeStr(0);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);
				mDialog = LoadingDialog.createLoadingDialog(MainStatFiveActivity.this, "\u52a0\u8f7d\u4e2d...");
				getMainStatFiveList(queryStartDate, queryEndDate, querySortType, userId);
			}
	    });
		syn_queryTime2 = (TextView)findViewById(R.id.syn_queryTime2);
		// Same as the first button, with a seven-day span.
		syn_queryTime2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateMainSharedPreferences("queryTime2");
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				try
				{
					// If the date parse fails, the text keeps its last value and the load uses
					// whatever dates the fields already held.
					syn_showTimeStr = getFinalQueryShowTimeStr(7);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);
				mDialog = LoadingDialog.createLoadingDialog(MainStatFiveActivity.this, "\u52a0\u8f7d\u4e2d...");
				getMainStatFiveList(queryStartDate, queryEndDate, querySortType, userId);
			}
	    });
		syn_queryTime3 = (TextView)findViewById(R.id.syn_queryTime3);
		// Same as the first button, with a thirty-day span.
		syn_queryTime3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateMainSharedPreferences("queryTime3");
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
				try
				{
					syn_showTimeStr = getFinalQueryShowTimeStr(30);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(syn_showTimeStr);
				mDialog = LoadingDialog.createLoadingDialog(MainStatFiveActivity.this, "\u52a0\u8f7d\u4e2d...");
				getMainStatFiveList(queryStartDate, queryEndDate, querySortType, userId);
			}
	    });
		syn_queryTime4 = (TextView)findViewById(R.id.syn_queryTime4);
		// Highlights the custom button but saves nothing and does not reload. The popup's dismiss
		// listener repaints the four buttons from the saved flags, so closing the popup without
		// confirming puts the highlight back.
		syn_queryTime4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
				syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
				try
				{
					showMorePopupWindow(0,0);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
	    });
		
		// Restore the saved time range selection
		String sign_queryTime1 = sp.getString("queryTime1_2", "");
		String sign_queryTime2 = sp.getString("queryTime2_2", "");
		String sign_queryTime3 = sp.getString("queryTime3_2", "");
		String sign_queryTime4 = sp.getString("queryTime4_2", "");
		String sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
	    // No saved flag means nothing was chosen yet. Today becomes the default in both the saved
	    // and temp keys, and the keys are reread so the code below sees the defaults.
	    if(sign_queryTime1.length()==0&&sign_queryTime2.length()==0&&sign_queryTime3.length()==0&&sign_queryTime4.length()==0)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("queryTime1_2", "1");
			editor.putString("queryTime2_2", "");
			editor.putString("queryTime3_2", "");
			editor.putString("queryTime4_2", "");
			editor.putString("syn_queryTime4_2", "");
			editor.putString("temp_queryTime1_2", "1");
			editor.putString("temp_queryTime2_2", "");
			editor.putString("temp_queryTime3_2", "");
			editor.putString("temp_queryTime4_2", "");
			editor.putString("temp_syn_queryTime4_2", "");
			editor.commit();
			sign_queryTime1 = sp.getString("queryTime1_2", "");
			sign_queryTime2 = sp.getString("queryTime2_2", "");
			sign_queryTime3 = sp.getString("queryTime3_2", "");
			sign_queryTime4 = sp.getString("queryTime4_2", "");
			sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
		}
	    else
	    {
	    	// Otherwise the saved flags are copied to the temp keys, so the popup opens on the
	    	// saved choice.
	    	SharedPreferences.Editor editor = sp.edit();
			editor.putString("temp_queryTime1_2", sign_queryTime1);
			editor.putString("temp_queryTime2_2", sign_queryTime2);
			editor.putString("temp_queryTime3_2", sign_queryTime3);
			editor.putString("temp_queryTime4_2", sign_queryTime4);
			editor.putString("temp_syn_queryTime4_2", sign_syn_queryTime4);
			editor.commit();
	    }
	    // The checks run in order and each match overwrites days, so if several flags were "1" the
	    // last one wins. A value of -1 selects the saved custom range.
	    long days = 0;
	    if(sign_queryTime1.equals("1"))
	    {
	    	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
	    	days = 0;
	    }
	    else
	    {
	    	syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
	    }
	    if(sign_queryTime2.equals("1"))
	    {
	    	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
	    	days = 7;
	    }
	    else
	    {
	    	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
	    }
	    if(sign_queryTime3.equals("1"))
	    {
	    	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
	    	days = 30;
	    }
	    else
	    {
	    	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
	    }
	    if(sign_queryTime4.equals("1"))
	    {
	    	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
	    	days = -1;
	    }
	    else
	    {
	    	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
	    }
	    try
		{
			syn_showTimeStr = getFinalQueryShowTimeStr(days);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		syn_queryShowTimeStr.setText(syn_showTimeStr);
		
		// Sort order
		String sign_sortType1 = sp.getString("sortType1", "");
		String sign_sortType2 = sp.getString("sortType2", "");
		// Only sortType1 decides the order: "1" gives desc and anything else gives asc. With
		// neither key set, the default written here is sortType1, so desc.
		if(sign_sortType1.length()==0&&sign_sortType2.length()==0)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sortType1", "1");
			editor.putString("sortType2", "");
			editor.putString("temp_sortType1", "1");
			editor.putString("temp_sortType2", "");
			editor.commit();
			sign_sortType1 = sp.getString("sortType1", "");
			sign_sortType2 = sp.getString("sortType2", "");
		}
		if(sign_sortType1.equals("1"))
	    {
			querySortType = "desc";
	    }
		else
		{
			querySortType = "asc";
		}
		
		buyContractSumOfCurrentYear = (TextView) findViewById(R.id.buyContractSumOfCurrentYear);
		buyContractIncomeOfCurrentYear = (TextView) findViewById(R.id.buyContractIncomeOfCurrentYear);
		buyContractIncomeOfQuery = (TextView) findViewById(R.id.buyContractIncomeOfQuery);
		listView = (ListViewForScrollView) findViewById(R.id.listView_mainStatFive);
		
		// id equals position here because getItemId returns the position. Rows are built as
		// HashMap, so the cast holds. Opens the detail screen with the row's contract id and kind
		// id.
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
				Intent intent = new Intent(MainStatFiveActivity.this, ContractDetailActivity.class);	
				String contractId = map.get("ContractId");
				String contractKindId = map.get("ContractKindId");
				intent.putExtra("uno", userId);
				intent.putExtra("contractId", contractId);
				intent.putExtra("contractKindId", contractKindId);
				startActivity(intent);
			}
		});
		
		// First load, run with the restored range and sort.
		getMainStatFiveList(queryStartDate, queryEndDate, querySortType, userId);
	}
	
	/**
	 * Ignores days. It writes today as both temp dates and returns today as the range text; the
	 * popup's reset button uses it.
	 */
	public String getResetTempShowTimeStr(long days) throws ParseException
	{
		String queryShowTimeStr = SysUtil.getDate();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("temp_queryStartDate_2",queryShowTimeStr);
		editor.putString("temp_queryEndDate_2",queryShowTimeStr);
		editor.commit();
	    return queryShowTimeStr;
	}
	
	/**
	 * Turns a span into query dates, sets queryStartDate and queryEndDate, saves them as the
	 * confirmed dates and returns the range text. 0 means today only and shows a single date. -1
	 * reuses the saved custom dates. Any other value counts back that many days from today to
	 * today.
	 */
	public String getFinalQueryShowTimeStr(long days) throws ParseException
	{
		String queryShowTimeStr = "";
		if(days==0)
		{
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}
		else if(days==-1)
		{
			// The popup's confirm has just filled these keys from the temp dates, and the write
			// below stores them back unchanged.
			queryStartDate = sp.getString("queryStartDate_2", "");
			queryEndDate = sp.getString("queryEndDate_2", "");
			queryShowTimeStr = queryStartDate + " - " + queryEndDate;
		}
		else
		{
			// Base time 08:00 rather than midnight means a span of whole 24-hour steps that
			// crosses a one-hour clock change still lands on the intended calendar day.
			String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr + baseTimeStr;
			// Start date lies the given number of days before today
			SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Throws ParseException unless SysUtil.getDate returns text in yyyy-MM-dd form. Every
			// caller catches it and keeps the earlier dates.
			Date date1 = dd.parse(nowTimeStr);
			// days is long, so the product is computed in long. 7 days gives 604,800,000 ms; 30
			// days gives 2,592,000,000 ms, which is past the int maximum of 2,147,483,647.
			long timeInterval =  days * 24 * 3600 * 1000;
			long startTime = date1.getTime() - timeInterval;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date= new Date(startTime); 
			// endDateStr holds the start of the range, so the text reads "start - today".
			String endDateStr = sdf.format(date); 
			queryStartDate = endDateStr;
			queryEndDate = nowDateStr;
			queryShowTimeStr = endDateStr + " - " + nowDateStr;
		}
		
		// Always committed, so the confirmed dates follow quick choices as well as popup confirms.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("queryStartDate_2",queryStartDate);
		editor.putString("queryEndDate_2",queryEndDate);
		editor.commit();
	    return queryShowTimeStr;
	}

	/**
	 * Same computation as getFinalQueryShowTimeStr, and it also sets queryStartDate and
	 * queryEndDate. The difference is that it saves to the temp date keys, which the popup's
	 * confirm copies over later.
	 */
	public String getTempQueryShowTimeStr(long days) throws ParseException
	{
		String queryShowTimeStr = "";
		if(days==0)
		{
			queryShowTimeStr = SysUtil.getDate();
			queryStartDate = queryShowTimeStr;
			queryEndDate = queryShowTimeStr;
		}
		else if(days==-1)
		{
			// The filter popup takes this path when it opens with the custom flag saved, starting
			// from the confirmed custom dates.
			queryStartDate = sp.getString("queryStartDate_2", "");
			queryEndDate = sp.getString("queryEndDate_2", "");
			queryShowTimeStr = queryStartDate + " - " + queryEndDate;
		}
		else
		{
			String baseTimeStr = " 08:00:00";
			String nowDateStr = SysUtil.getDate();
			String nowTimeStr = nowDateStr + baseTimeStr;
			// Start date lies the given number of days before today
			SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = dd.parse(nowTimeStr);
			long timeInterval =  days * 24 * 3600 * 1000;
			long startTime = date1.getTime() - timeInterval;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date= new Date(startTime); 
			String endDateStr = sdf.format(date); 
			queryStartDate = endDateStr;
			queryEndDate = nowDateStr;
			queryShowTimeStr = endDateStr + " - " + nowDateStr;
		}
		
		// Only the temp keys are written, so the confirmed dates stay as they are until the
		// confirm button copies these over.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("temp_queryStartDate_2",queryStartDate);
		editor.putString("temp_queryEndDate_2",queryEndDate);
		editor.commit();
	    return queryShowTimeStr;
	}
	
	/**
	 * Records a popup choice in the temp keys only. A time choice sets its own flag to "1" and
	 * clears the other time flags, and the custom choice also sets temp_syn_queryTime4_2. A sort
	 * choice sets one sort flag and clears the other. Any other string commits an empty edit.
	 */
	public void updateSharedPreferences(String statItemStr)
	{
		SharedPreferences.Editor editor = sp.edit();
		if(statItemStr.equals("queryTime1"))
		{
			editor.putString("temp_queryTime1_2", "1");
			editor.putString("temp_queryTime2_2", "");
			editor.putString("temp_queryTime3_2", "");
			editor.putString("temp_queryTime4_2", "");
			editor.putString("temp_syn_queryTime4_2", "");
		}
		else if(statItemStr.equals("queryTime2"))
		{
			editor.putString("temp_queryTime1_2", "");
			editor.putString("temp_queryTime2_2", "1");
			editor.putString("temp_queryTime3_2", "");
			editor.putString("temp_queryTime4_2", "");
			editor.putString("temp_syn_queryTime4_2", "");
		}
		else if(statItemStr.equals("queryTime3"))
		{
			editor.putString("temp_queryTime1_2", "");
			editor.putString("temp_queryTime2_2", "");
			editor.putString("temp_queryTime3_2", "1");
			editor.putString("temp_queryTime4_2", "");
			editor.putString("temp_syn_queryTime4_2", "");
		}
		else if(statItemStr.equals("queryTime4"))
		{
			editor.putString("temp_queryTime1_2", "");
			editor.putString("temp_queryTime2_2", "");
			editor.putString("temp_queryTime3_2", "");
			editor.putString("temp_queryTime4_2", "1");
			editor.putString("temp_syn_queryTime4_2", "1");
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
	 * Records a quick choice from the top buttons directly in the saved keys, clearing the other
	 * saved flags and temp_queryTime4_2. The temp flags of buttons one to three are left alone,
	 * because the popup copies saved to temp when it opens. queryTime4 writes nothing, since a
	 * custom range is saved only through the popup's confirm.
	 */
	public void updateMainSharedPreferences(String statItemStr)
	{
		SharedPreferences.Editor editor = sp.edit();
		if(statItemStr.equals("queryTime1"))
		{
			editor.putString("queryTime1_2", "1");
			editor.putString("queryTime2_2", "");
			editor.putString("queryTime3_2", "");
			editor.putString("queryTime4_2", "");
			editor.putString("syn_queryTime4_2", "");
			editor.putString("temp_queryTime4_2", "");
		}
		else if(statItemStr.equals("queryTime2"))
		{
			editor.putString("queryTime1_2", "");
			editor.putString("queryTime2_2", "1");
			editor.putString("queryTime3_2", "");
			editor.putString("queryTime4_2", "");
			editor.putString("syn_queryTime4_2", "");
			editor.putString("temp_queryTime4_2", "");
		}
		else if(statItemStr.equals("queryTime3"))
		{
			editor.putString("queryTime1_2", "");
			editor.putString("queryTime2_2", "");
			editor.putString("queryTime3_2", "1");
			editor.putString("queryTime4_2", "");
			editor.putString("syn_queryTime4_2", "");
			editor.putString("temp_queryTime4_2", "");
		}
		else if(statItemStr.equals("queryTime4"))
		{

		}
		editor.commit();
	}
	
	/**
	 * Builds a new full-screen filter popup on each call, with stat-entry toggles, four time
	 * choices, two sort choices, reset and confirm. It seeds the temp keys from the saved keys, so
	 * edits start from the saved state. Only confirm copies the temp keys back, recomputes the
	 * dates and reloads.
	 */
	public void showMorePopupWindow(int x, int y) throws ParseException
	{
		sp = getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_dialog, null);
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
		// Focusable, and with a background set, so a touch outside dismisses the popup and runs
		// the listener below.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(findViewById(R.id.mainStatFiveLL), Gravity.LEFT | Gravity.TOP, x, y);
		
		// Repaints the four top buttons from the saved flags on every dismissal, so a popup closed
		// without confirming leaves the earlier highlight. Confirm commits its flags before
		// calling dismiss, so this listener sees them. The custom button follows syn_queryTime4_2
		// rather than queryTime4_2.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()   
		{   
			@Override
			public void onDismiss() 
			{
				String sign_queryTime1 = sp.getString("queryTime1_2", "");
				String sign_queryTime2 = sp.getString("queryTime2_2", "");
				String sign_queryTime3 = sp.getString("queryTime3_2", "");
				String sign_queryTime4 = sp.getString("queryTime4_2", "");
				String sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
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
		// Stat items as "id:name", laid out four per row
		item_map = new HashMap();
		statItemArray = new ArrayList();
		statItemArray.add("1:\u5ba2\u623f");
		statItemArray.add("2:\u9910\u996e");
		statItemArray.add("3:\u4f1a\u8bae");
		statItemArray.add("4:\u623f\u79df");
		statItemArray.add("5:\u5de5\u7a0b");
		statItemArray.add("6:\u5176\u5b83");
		statItemArray.add("7:\u5176\u5b831");
		// 999 must stay last, because the all-entries and reset loops run to size() - 1 to skip
		// it.
		statItemArray.add("999:\u5168\u90e8\u9879\u76ee");
		
		LinearLayout ll_statItem = (LinearLayout) layout.findViewById(R.id.ll_statItem);
		LinearLayout ll_h = new LinearLayout(this);
		// Rows of four: a new horizontal row starts at i = 0 and 4 and is attached after i = 3 or
		// the last entry. The eight entries therefore make two full rows.
		for (int i = 0; i < statItemArray.size(); i++)
		{
			String item = (String) statItemArray.get(i);
			String itemId = item.substring(0, item.indexOf(":"));
			String itemName = item.substring(item.indexOf(":") + 1, item.length());
			if (i % 4 == 0)
			{
				ll_h = new LinearLayout(this);
				ll_h.setOrientation(LinearLayout.HORIZONTAL);
			}
			// Every cell gets the same weight, so the cells of a row split its width evenly.
			LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 4);
			LinearLayout ll_h_item = new LinearLayout(this);
			ll_h_item.setLayoutParams(llParams);
			LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(30, 10, 30, 10);
			TextView tv_item = new TextView(this);
			tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tv_item.setGravity(Gravity.CENTER);
			// The entry id doubles as the view id, so the click handler reads it back with
			// getId(). That is how 999 is recognised.
			tv_item.setId(Integer.parseInt(itemId));
			tv_item.setText(itemName);
			tv_item.setLayoutParams(tvParams);
			// Fixed height of 100 px, changed on the params object after it is attached.
			tv_item.getLayoutParams().height = 100;
			OnClickListener listen1 = new OnClickListener() 
			{			
				@Override
				public void onClick(View v) 
				{
					if(String.valueOf(v.getId()).equals("999"))
					{
						// "All items" clears every single item
						v.setBackgroundResource(R.drawable.button_border_style4); 
						// Stops before the last entry, 999, clearing every single entry's
						// highlight and temp flag.
						for(int i=0;i<statItemArray.size()-1;i++)
						{
							String item = (String)statItemArray.get(i); 
							String itemId = item.substring(0,item.indexOf(":"));
							TextView tv = (TextView)item_map.get(itemId);
							tv.setBackgroundResource(R.drawable.button_border_style5);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("temp_"+itemId, "");
							editor.commit();
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("temp_999", "1");
						editor.commit();
					}
					else
					{
						String curItemId = String.valueOf(v.getId());
						// Whether no other item is currently selected
						boolean if_allLeftItemNoChoose = true;
						for(int i=0;i<statItemArray.size();i++)
						{
							String item = (String)statItemArray.get(i); 
							String itemId = item.substring(0,item.indexOf(":"));
							if(curItemId.equals(itemId))
							{
								System.out.println(">>>>>>>curItemId>>>>>>>>"+curItemId);
							}
							else if(sp.getString("temp_"+itemId, "").equals("1"))
							{
								if_allLeftItemNoChoose = false;
							}
						}
						// Nothing else is selected, so this entry is selected. Clicking the only
						// selected entry therefore keeps it selected, and at least one entry stays
						// on.
						if(if_allLeftItemNoChoose)
						{
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("temp_"+curItemId, "1");
							editor.commit();
							v.setBackgroundResource(R.drawable.button_border_style4);
						}
						else
						{
							// Something else is selected, and "all items" is among the selections,
							// so this entry replaces it.
							if(sp.getString("temp_999", "").equals("1"))
							{
								// A single item deselects "all items"
								v.setBackgroundResource(R.drawable.button_border_style4);
								TextView tv = (TextView)item_map.get("999");
								tv.setBackgroundResource(R.drawable.button_border_style5);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("temp_"+curItemId, "1");
								editor.putString("temp_999", "");
								editor.commit();
							}
							else
							{
								// Toggle the item
								if(sp.getString("temp_"+curItemId, "").equals("1"))
								{
									v.setBackgroundResource(R.drawable.button_border_style5); 
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("temp_"+curItemId, "");
									editor.commit();
								}
								else
								{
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
			// item_map is filled as the views are built. The lookups in the listeners and in the
			// restore loop below depend on every id being present.
			item_map.put(itemId, tv_item);
			ll_h_item.addView(tv_item);
			ll_h.addView(ll_h_item);
			if ((i + 1) % 4 == 0 || i == statItemArray.size() - 1)
			{
				ll_statItem.addView(ll_h);
			}
		}		
		
		// Restores from the saved entry keys. Any non-empty value means a choice was saved before,
		// and each "1" is highlighted and copied to its temp key. Only when every key is empty
		// does the fallback below apply.
		boolean if_initStatItemSign = true;
		for(int i=0;i<statItemArray.size();i++)
		{
			String item = (String)statItemArray.get(i);
			String itemId = item.substring(0,item.indexOf(":"));
			String sign_statItem = sp.getString(itemId, "");
			if(sign_statItem.length()>0)
			{
				if_initStatItemSign=false;
			}
			if(sign_statItem.equals("1"))
		    {
		    	TextView tv = (TextView)item_map.get(itemId);
		    	tv.setBackgroundResource(R.drawable.button_border_style4);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("temp_"+itemId, "1");
				editor.commit();
		    }
		}
		// Nothing saved yet: select "all items"
		if(if_initStatItemSign)
		{
			TextView tv = (TextView)item_map.get("999");
	    	tv.setBackgroundResource(R.drawable.button_border_style4);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("temp_999", "1");
			editor.commit();
		}
		

		// Time range choice
		queryShowTimeStr = (TextView) layout.findViewById(R.id.queryShowTimeStr);
		// Each time choice records its temp flag, highlights itself (style4 on, style5 off) and
		// shows the new range text, without loading.
		queryTime1 = (TextView)layout.findViewById(R.id.queryTime1);
		queryTime1.setText("\u5f53\u5929");
		queryTime1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateSharedPreferences("queryTime1");
				queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				try
				{
					showTimeStr = getTempQueryShowTimeStr(0);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);
			}
	    });
		queryTime2 = (TextView)layout.findViewById(R.id.queryTime2);
		queryTime2.setText("\u4e03\u5929");
		queryTime2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateSharedPreferences("queryTime2");
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style4);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				try
				{
					showTimeStr = getTempQueryShowTimeStr(7);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);
			}
	    });
		queryTime3 = (TextView)layout.findViewById(R.id.queryTime3);
		queryTime3.setText("\u4e00\u4e2a\u6708");
		queryTime3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateSharedPreferences("queryTime3");
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style4);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				try
				{
					showTimeStr = getTempQueryShowTimeStr(30);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				queryShowTimeStr.setText(showTimeStr);
			}
	    });
		queryTime4 = (TextView)layout.findViewById(R.id.queryTime4);
		// Highlights the custom choice and opens the date popup. The temp flags change only if
		// that popup is confirmed; otherwise its dismiss listener restores the earlier highlight
		// here.
		queryTime4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				queryTime1.setBackgroundResource(R.drawable.button_border_style5);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style4);
				try
				{
					showDefinePopupWindow(0,0);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
	    });
		// Sort order
		sortType1 = (TextView)layout.findViewById(R.id.sortType1);
		// Sort choices update only the temp keys and highlights. The order takes effect on
		// confirm.
		sortType1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateSharedPreferences("sortType1");
				sortType1.setBackgroundResource(R.drawable.button_border_style4);
				sortType2.setBackgroundResource(R.drawable.button_border_style5);
			}
	    });
		sortType2 = (TextView)layout.findViewById(R.id.sortType2);
		sortType2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				updateSharedPreferences("sortType2");
				sortType2.setBackgroundResource(R.drawable.button_border_style4);
				sortType1.setBackgroundResource(R.drawable.button_border_style5);
			}
	    });
		
		// Restore the saved time range selection
		String sign_queryTime1 = sp.getString("queryTime1_2", "");
		String sign_queryTime2 = sp.getString("queryTime2_2", "");
		String sign_queryTime3 = sp.getString("queryTime3_2", "");
		String sign_queryTime4 = sp.getString("queryTime4_2", "");
		String sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
	    // Same first-run default and saved-to-temp copy as in onCreate. Repeating it means each
	    // opening starts from the saved choice rather than from edits left by an unconfirmed
	    // popup.
	    if(sign_queryTime1.length()==0&&sign_queryTime2.length()==0&&sign_queryTime3.length()==0&&sign_queryTime4.length()==0)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("queryTime1_2", "1");
			editor.putString("queryTime2_2", "");
			editor.putString("queryTime3_2", "");
			editor.putString("queryTime4_2", "");
			editor.putString("syn_queryTime4_2", "");
			editor.putString("temp_queryTime1_2", "1");
			editor.putString("temp_queryTime2_2", "");
			editor.putString("temp_queryTime3_2", "");
			editor.putString("temp_queryTime4_2", "");
			editor.putString("temp_syn_queryTime4_2", "");
			editor.commit();
			
			sign_queryTime1 = sp.getString("queryTime1_2", "");
			sign_queryTime2 = sp.getString("queryTime2_2", "");
			sign_queryTime3 = sp.getString("queryTime3_2", "");
			sign_queryTime4 = sp.getString("queryTime4_2", "");
			sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
		}
	    else
	    {
	    	SharedPreferences.Editor editor = sp.edit();
			editor.putString("temp_queryTime1_2", sign_queryTime1);
			editor.putString("temp_queryTime2_2", sign_queryTime2);
			editor.putString("temp_queryTime3_2", sign_queryTime3);
			editor.putString("temp_queryTime4_2", sign_queryTime4);
			editor.putString("temp_syn_queryTime4_2", sign_syn_queryTime4);
			editor.commit();
	    }
	    
	    // Last set flag wins, as in onCreate. The result fills the temp dates through
	    // getTempQueryShowTimeStr.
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
	    // A ParseException here propagates to the top custom button's handler, which prints it.
	    // The popup is already showing by then.
	    showTimeStr = getTempQueryShowTimeStr(days);
		queryShowTimeStr.setText(showTimeStr);
		
		// Sort order
		String sign_sortType1 = sp.getString("sortType1", "");
		String sign_sortType2 = sp.getString("sortType2", "");
		// A missing sort choice defaults to sortType1. Otherwise the saved sort flags are copied
		// to the temp keys.
		if(sign_sortType1.length()==0&&sign_sortType2.length()==0)
		{
			SharedPreferences.Editor editor = sp.edit();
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
			SharedPreferences.Editor editor = sp.edit();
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
		
		// Reset button
		chooseResetButton = (Button) layout.findViewById(R.id.chooseResetButton);
		// Resets the popup to its defaults. Entries one to seven are cleared and 999 selected, in
		// both temp and saved keys. The time choice goes back to today and the sort to desc, in
		// temp keys only, and today is written as both temp dates.
		chooseResetButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				for(int i=0;i<statItemArray.size()-1;i++)
				{
					String item = (String)statItemArray.get(i); 
					String itemId = item.substring(0,item.indexOf(":"));
					TextView tv = (TextView)item_map.get(itemId);
					tv.setBackgroundResource(R.drawable.button_border_style5);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("temp_"+itemId, "");
					// Unlike the other choices, entry flags are cleared in the saved keys too, so
					// they reset even without confirm.
					editor.putString(itemId, "");
					editor.commit();
				}
				TextView tv = (TextView)item_map.get("999");
		    	tv.setBackgroundResource(R.drawable.button_border_style4); 
		    	SharedPreferences.Editor editor = sp.edit();
				editor.putString("temp_999", "1");
				editor.putString("999", "1");
				// Other choices back to their defaults
				editor.putString("temp_queryTime1_2","1");
				editor.putString("temp_queryTime2_2","");
				editor.putString("temp_queryTime3_2","");
				editor.putString("temp_queryTime4_2","");
				editor.putString("temp_syn_queryTime4_2","");
				editor.putString("temp_sortType1","1");
				editor.putString("temp_sortType2","");
				editor.commit();
				
				queryTime1.setBackgroundResource(R.drawable.button_border_style4);
				queryTime2.setBackgroundResource(R.drawable.button_border_style5);
				queryTime3.setBackgroundResource(R.drawable.button_border_style5);
				queryTime4.setBackgroundResource(R.drawable.button_border_style5);
				
				sortType1.setBackgroundResource(R.drawable.button_border_style4);
				sortType2.setBackgroundResource(R.drawable.button_border_style5);
				
				try
				{
					queryShowTimeStr.setText(getResetTempShowTimeStr(0));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
	    });
		
		// Confirm button
		chooseConfirmButton = (Button) layout.findViewById(R.id.chooseConfirmButton);
		chooseConfirmButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Commit the temporary choices to the saved keys
				for(int i=0;i<statItemArray.size();i++)
				{
					String item = (String)statItemArray.get(i); 
					String itemId = item.substring(0,item.indexOf(":"));
		    		String temp_sign_statItem = sp.getString("temp_"+itemId, "");
		    		SharedPreferences.Editor editor = sp.edit();
					editor.putString(itemId, temp_sign_statItem);
					editor.commit();
				}
				// These dates were last written by getTempQueryShowTimeStr, the reset button or
				// the custom popup's confirm.
				String temp_queryStartDate = sp.getString("temp_queryStartDate_2", "");
				String temp_queryEndDate = sp.getString("temp_queryEndDate_2", "");
				String temp_sign_queryTime1 = sp.getString("temp_queryTime1_2", "");
				String temp_sign_queryTime2 = sp.getString("temp_queryTime2_2", "");
				String temp_sign_queryTime3 = sp.getString("temp_queryTime3_2", "");
				String temp_sign_queryTime4 = sp.getString("temp_queryTime4_2", "");
				String temp_sign_syn_queryTime4 = sp.getString("temp_syn_queryTime4_2", "");
				String temp_sign_sortType1 = sp.getString("temp_sortType1", "");
				String temp_sign_sortType2 = sp.getString("temp_sortType2", "");	
				
				// After this commit the saved keys equal the temp keys. The dismiss listener and
				// the next opening of either popup read them.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("queryStartDate_2", temp_queryStartDate);
				editor.putString("queryEndDate_2", temp_queryEndDate);
				editor.putString("queryTime1_2", temp_sign_queryTime1);
				editor.putString("queryTime2_2", temp_sign_queryTime2);
				editor.putString("queryTime3_2", temp_sign_queryTime3);
				editor.putString("queryTime4_2", temp_sign_queryTime4);
				editor.putString("syn_queryTime4_2", temp_sign_syn_queryTime4);
				editor.putString("sortType1", temp_sign_sortType1);
				editor.putString("sortType2", temp_sign_sortType2);
				editor.commit();
				
				// days follows the same last-flag-wins rule. A value of -1 makes
				// getFinalQueryShowTimeStr reuse the dates just saved.
				long days = 0;
				if(temp_sign_queryTime1.equals("1"))
				{
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
					days = 0;
				}
				else
				{
					syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
				}
				
			    if(temp_sign_queryTime2.equals("1"))
			    {
			    	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
			    	days = 7;
			    }
			    else
			    {
			    	syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
			    }
			    if(temp_sign_queryTime3.equals("1"))
			    {
			    	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
			    	days = 30;
			    }
			    else
			    {
			    	syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
			    }
			    if(temp_sign_queryTime4.equals("1"))
			    {
			    	queryStartDate = temp_queryStartDate;
			    	queryEndDate = temp_queryEndDate;
			    	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
					// Overwrites the syn_queryTime4_2 value copied above, so the top custom
					// highlight follows temp_queryTime4_2.
					SharedPreferences.Editor editor11 = sp.edit();
					editor11.putString("syn_queryTime4_2", "1");
					editor11.commit();
					days = -1;
			    }
			    else
			    {
			    	syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
					SharedPreferences.Editor editor11 = sp.edit();
					editor11.putString("syn_queryTime4_2", "");
					editor11.commit();
			    }
			    if(temp_sign_sortType1.equals("1"))
			    {
			    	querySortType = "desc";
			    }
				else
				{
					querySortType = "asc";
				}
				
				try
				{
					// Also sets queryStartDate and queryEndDate for the load below. For 0, 7 or 30
					// it recomputes the range from today and writes that over the dates just
					// saved.
					showTimeStr = getFinalQueryShowTimeStr(days);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				syn_queryShowTimeStr.setText(showTimeStr);
				
				System.out.println(">>>>>>>definechooseConfirm>>>queryStartDate>>>>>"+queryStartDate);
				System.out.println(">>>>>>>definechooseConfirm>>>queryEndDate>>>>>"+queryEndDate);
				System.out.println(">>>>>>>definechooseConfirm>>>querySortType>>>>>"+querySortType);
				
				// New dialog for myHandler to pass to LoadingDialog.closeDialog.
				mDialog = LoadingDialog.createLoadingDialog(MainStatFiveActivity.this, "\u52a0\u8f7d\u4e2d...");
				
				getMainStatFiveList(queryStartDate, queryEndDate, querySortType, userId);
			
				// Dismissal comes after every key is committed, so the dismiss listener repaints
				// from the new values. The field is cleared because each opening builds a new
				// popup.
				popupWindow.dismiss();    
		        popupWindow= null;
			}
	    });

	}
	
	private Button defineCloseButton;
	private Button defineConfirmButton;
	private EditText defineStartDateText = null;
	private EditText defineEndDateText = null;
	/**
	 * Reused buffer for the picked date text. Each positive click empties it before appending.
	 */
	private StringBuffer define_date = null;
	/**
	 * Last date picked in either picker, with a one-based month. Both pickers open on it and write
	 * it back on every change.
	 */
	private int define_year;
	private int define_month;
	private int define_day;
	private PopupWindow popupWindow_define;
	private LinearLayout layout_define;
	private EditText defineDaysText;
	/**
	 * Seeds the picker date with today. Calendar.MONTH is zero-based, hence the +1.
	 */
	private void initDateTime()
	{
		Calendar calendar = Calendar.getInstance();
		define_year = calendar.get(Calendar.YEAR);
		define_month = calendar.get(Calendar.MONTH) + 1;
		define_day = calendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * Opens a full-screen popup over the filter popup to enter a custom range. The two date fields
	 * open date-picker dialogs. Confirm checks the range, stores it and the custom flag in temp
	 * keys, updates the filter popup's range text and dismisses. The picked date resets to today
	 * on each opening.
	 */
	public void showDefinePopupWindow(int x, int y) throws ParseException
	{
		layout_define = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_define, null);
		popupWindow_define = new PopupWindow(this);
		popupWindow_define.setBackgroundDrawable(new ColorDrawable(Color.RED));
		popupWindow_define.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		popupWindow_define.setHeight(getWindowManager().getDefaultDisplay().getHeight());
		popupWindow_define.setOutsideTouchable(true);
		popupWindow_define.setFocusable(true);
		popupWindow_define.setContentView(layout_define);
		popupWindow_define.showAtLocation(findViewById(R.id.mainStatFiveLL), Gravity.LEFT | Gravity.TOP, x, y);
		// Repaints the filter popup's time choices from the temp flags, so closing without
		// confirming restores the earlier highlight. Confirm writes temp_queryTime4_2 = "1" before
		// dismissing, so the custom choice stays highlighted.
		popupWindow_define.setOnDismissListener(new PopupWindow.OnDismissListener()   
		{   
			@Override
			public void onDismiss() 
			{
				String sign_queryTime1 = sp.getString("temp_queryTime1_2", "");
				String sign_queryTime2 = sp.getString("temp_queryTime2_2", "");
				String sign_queryTime3 = sp.getString("temp_queryTime3_2", "");
				String sign_queryTime4 = sp.getString("temp_queryTime4_2", "");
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
		define_date = new StringBuffer();
		initDateTime();
		defineStartDateText = (EditText) layout_define.findViewById(R.id.defineStartDateText);
		defineStartDateText.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainStatFiveActivity.this);                 
                builder.setPositiveButton("\u8bbe\u7f6e",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                       // Writes the picked date as yyyy-MM-dd, padding month and day to two
                       // digits; month 3 and day 9 become "03" and "09".
                       if (define_date.length() > 0) 
                       {
                    	   define_date.delete(0, define_date.length());
                       }
                       defineStartDateText.setText(define_date.append(String.valueOf(define_year)).append("-").
                      append(String.valueOf(define_month).length() == 1 ? ("0" + String.valueOf(define_month)) : String.valueOf(define_month)).append("-").
                      append(String.valueOf(define_day).length() == 1 ? ("0" + String.valueOf(define_day)) : String.valueOf(define_day)));
                       dialog.dismiss();
                    }
                });
                builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener(){
                    @Override
                   public void onClick(DialogInterface dialog, int which) 
                    {
                        dialog.dismiss();
                    }
                });
                                
                final AlertDialog dialog = builder.create();
                View dialogView = View.inflate(MainStatFiveActivity.this, R.layout.dialog_date, null);
                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                dialog.setTitle("\u9009\u62e9\u5f00\u59cb\u65e5\u671f");
                dialog.setView(dialogView);
                dialog.show();
                // Picker starts at the last chosen date
                datePicker.init(define_year, define_month - 1, define_day, new DatePicker.OnDateChangedListener(){
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
                    {
                        define_year = year;
                        define_month = monthOfYear + 1;
                        define_day = dayOfMonth;
                    }
                });
            }
        });
		
		defineEndDateText = (EditText) layout_define.findViewById(R.id.defineEndDateText);
		// Same as the start field but writes defineEndDateText. Because the picked date is shared,
		// it opens at the start date just chosen.
		defineEndDateText.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainStatFiveActivity.this);                 
                builder.setPositiveButton("\u8bbe\u7f6e",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                       if (define_date.length() > 0) 
                       {
                    	   define_date.delete(0, define_date.length());
                       }
                       defineEndDateText.setText(define_date.append(String.valueOf(define_year)).append("-").
                      append(String.valueOf(define_month).length() == 1 ? ("0" + String.valueOf(define_month)) : String.valueOf(define_month)).append("-").
                      append(String.valueOf(define_day).length() == 1 ? ("0" + String.valueOf(define_day)) : String.valueOf(define_day)));
                       dialog.dismiss();
                    }
                });
                builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener(){
                    @Override
                   public void onClick(DialogInterface dialog, int which) 
                    {
                        dialog.dismiss();
                    }
                });
                                
                final AlertDialog dialog = builder.create();
                View dialogView = View.inflate(MainStatFiveActivity.this, R.layout.dialog_date, null);
                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                dialog.setTitle("\u9009\u62e9\u7ed3\u675f\u65e5\u671f");
                dialog.setView(dialogView);
                dialog.show();
                // Picker starts at the last chosen date
                datePicker.init(define_year, define_month - 1, define_day, new DatePicker.OnDateChangedListener(){
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
                    {
                        define_year = year;
                        define_month = monthOfYear + 1;
                        define_day = dayOfMonth;
                    }
                });
            }
        });
		
		// Restore the saved custom range
		String sign_queryTime4 = sp.getString("queryTime4_2", "");
		// The fields are prefilled only when the confirmed choice is custom. Otherwise they start
		// empty and both dates must be picked.
		if(sign_queryTime4.equals("1"))
		{
			defineStartDateText.setText(sp.getString("queryStartDate_2", ""));
			defineEndDateText.setText(sp.getString("queryEndDate_2", ""));
		}
		
		defineConfirmButton = (Button)layout_define.findViewById(R.id.defineConfirmButton);
		defineConfirmButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String defineStartDate = defineStartDateText.getEditableText().toString().trim();
				String defineEndDate = defineEndDateText.getEditableText().toString().trim();
				if(defineStartDate.length()==0)
				{
					Toast.makeText(MainStatFiveActivity.this, "\u8bf7\u9009\u62e9\u81ea\u5b9a\u4e49\u7684\u5f00\u59cb\u65e5\u671f", Toast.LENGTH_LONG).show();
				}
				else if(defineEndDate.length()==0)
				{
					Toast.makeText(MainStatFiveActivity.this, "\u8bf7\u9009\u62e9\u81ea\u5b9a\u4e49\u7684\u7ed3\u675f\u65e5\u671f", Toast.LENGTH_LONG).show();
				}
				else if(defineStartDate.compareTo(defineEndDate)>0)
				{
					Toast.makeText(MainStatFiveActivity.this, "\u5f00\u59cb\u65e5\u671f\u4e0d\u80fd\u665a\u4e8e\u7ed3\u675f\u65e5\u671f", Toast.LENGTH_LONG).show();
				}
				else
				{
					//defineStartDate <= defineEndDate
					SharedPreferences.Editor editor = sp.edit();
					// Only temp keys change, and temp_syn_queryTime4_2 is left as it is. The
					// filter popup's confirm later sets syn_queryTime4_2 from temp_queryTime4_2.
					editor.putString("temp_queryStartDate_2", defineStartDate);
					editor.putString("temp_queryEndDate_2", defineEndDate);
					editor.putString("temp_queryTime1_2", "");
					editor.putString("temp_queryTime2_2", "");
					editor.putString("temp_queryTime3_2", "");
					editor.putString("temp_queryTime4_2", "1");
					editor.commit();
					
					showTimeStr = defineStartDate + " - " + defineEndDate;
					queryShowTimeStr.setText(showTimeStr);
					// Dismissing after the commit lets the dismiss listener see the custom flag.
					popupWindow_define.dismiss();    
					popupWindow_define= null;
				}
				
			}
	    });
		
		defineCloseButton = (Button)layout_define.findViewById(R.id.defineCloseButton);
		// Dismisses without saving. The dismiss listener then repaints from the unchanged temp
		// flags.
		defineCloseButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				popupWindow_define.dismiss();    
				popupWindow_define= null;
			}
	    });
	}

	// Load the list and totals from the server on a worker thread
	public void getMainStatFiveList(final String startDate,final String endDate,final String sortType,final String user_Id)
	{
		// The thread reads these copies, so later changes to the activity's fields do not alter a
		// load already started.
		final String startDate_final = startDate;
		final String endDate_final = endDate;
		final String sortType_final = sortType;
		final String user_Id_final = user_Id;
		Thread t = new Thread()
		{
			public void run()
			{
				// Toast needs a Looper on the calling thread. prepare gives this worker one, and
				// registering it in loopers lets onDestroy quit it.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
				try
				{
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// Connection flags are checked right after the connector is built, and each is
					// reset before its Toast so the next load starts clear. These paths pass
					// mDialog to closeDialog themselves and return before the message at the end
					// is posted. myHandler therefore does not run, and the list keeps its earlier
					// rows.
					if(ConstantUtil.IF_CONNECT_UNABLE==1)
					{
						ConstantUtil.IF_CONNECT_UNABLE=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MainStatFiveActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						// Blocks so the Toast can be shown through this thread's looper, and
						// returns once the looper is quit.
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					if(ConstantUtil.IF_CONNECT_TIMEOUT==1)
					{
						ConstantUtil.IF_CONNECT_TIMEOUT=0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(MainStatFiveActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						// Same blocking wait as the other failure path.
						Looper.loop();
						Looper.myLooper().quit();
						return;
					}
					
					// Request: a tag followed by start, end, sort and user id joined by commas.
					// Reply: an int row count, that many rows, then one totals row.
					mc.dout.writeUTF("<#MAINSTATFIVE_LIST#>"+startDate_final+","+endDate_final+","+sortType_final+","+user_Id_final);
					int size = mc.din.readInt();
					
					rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < size; i++)
					{
						String fInfo = mc.din.readUTF();
						// Each row needs at least six fields after the split. A shorter one throws
						// ArrayIndexOutOfBoundsException, which the catch below handles by
						// treating the whole load as failed.
						String[] sa = fInfo.split(ConstantUtil.split_str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ContractId", sa[0]);
						map.put("ContractCode", sa[1]);
						map.put("ContractName", sa[2]);
						map.put("ContractKindId", sa[3]);
						map.put("FactReturnSum", sa[4]);
						map.put("InvoiceSum", sa[5]);
						rows.add(map);
					}
					
					String fInfo_total = mc.din.readUTF();
					// Written on the worker thread and read by myHandler after the message below
					// is handled.
					str_total = fInfo_total.split(ConstantUtil.split_str);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					rows = null; // a list cut short by the failure is not shown
					str_total = null; // and so are the totals of an earlier load
				}
				// This message is sent on every path, including after a caught exception, so the
				// handler always runs. After a failure rows and str_total are null, and the
				// handler clears the list and totals.
				myHandler.obtainMessage(1, rows).sendToTarget();
			}
		};
		t.start();
	}
	
	/**
	 * Quitting the registered loopers lets worker threads blocked in Looper.loop finish. sayBye
	 * reaches only mc, the connector of the most recent load, because earlier ones were replaced.
	 */
	@Override
	protected void onDestroy()
	{
		for (Looper looper : loopers)
		{
			looper.quit();
		}
		if (mc != null)
		{
			mc.sayBye();
		}
		super.onDestroy();
	}

	
	
	/**
	 * Reads the activity's data field directly rather than a copy, so each new list set by
	 * myHandler shows once the adapter is set again.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// data is null if no load has succeeded yet, which counts as empty. The adapter is
			// attached only by the handler, after a load.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the row. The item click listener reads data itself.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			// Ids equal positions, which the item click listener relies on when it indexes data by
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row is inflated once and its views kept in a ViewHolder tag. Recycled rows reuse
			// the holder and only get new text.
			final ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mainstatfive_list, null);
				holder.ContractId = (TextView) convertView.findViewById(R.id.ContractId);
				holder.ContractKindId = (TextView) convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode = (TextView) convertView.findViewById(R.id.ContractCode);
				holder.ContractName = (TextView) convertView.findViewById(R.id.ContractName);
				holder.FactReturnSum = (TextView) convertView.findViewById(R.id.FactReturnSum);
				holder.InvoiceSum = (TextView) convertView.findViewById(R.id.InvoiceSum);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.ContractId.setText((String) data.get(position).get("ContractId"));
			holder.ContractKindId.setText((String) data.get(position).get("ContractKindId"));
			holder.ContractCode.setText((String) data.get(position).get("ContractCode"));
			holder.ContractName.setText((String) data.get(position).get("ContractName"));
			holder.FactReturnSum.setText((String) data.get(position).get("FactReturnSum"));
			holder.InvoiceSum.setText((String) data.get(position).get("InvoiceSum"));
			
			// Id and code are bound but hidden, so the row shows kind, name and the two sums.
			holder.ContractId.setVisibility(View.GONE);
			holder.ContractCode.setVisibility(View.GONE);
			
			// ContractName width follows the screen width
			WindowManager wm = (WindowManager) MainStatFiveActivity.this.getSystemService(Context.WINDOW_SERVICE);
		    int width = wm.getDefaultDisplay().getWidth();
		    int dp01 = px2dip(MainStatFiveActivity.this,width);
		    // Same width rule as the title in onCreate: screen width in dp minus 212, converted
		    // back to px. For example, 1080px at density 3.0 gives 444px.
		    int dp02 = dp01-200;
		    int dp03 = dp02-10-2;
		    int px01 = dip2px(MainStatFiveActivity.this,dp03);
		    holder.ContractName.setWidth(px01);
		    
			return convertView;
		}
	}

	/**
	 * Holds a row's six TextViews so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder
	{
		public TextView ContractId;
		public TextView ContractKindId;
		public TextView ContractCode;
		public TextView ContractName;
		public TextView FactReturnSum;
		public TextView InvoiceSum;
	}
}
