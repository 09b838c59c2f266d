/*
 * Shows a contract statistics screen: a list of contracts and three total figures, fetched from a
 * socket server for a chosen date range and sort order, with a tap on a row opening
 * ContractDetailActivity. Filter state lives in the "userInfoDemo" preferences in two tiers:
 * committed keys such as queryTime1_2, queryStartDate_2 and sortType1 drive the query, and their
 * "temp_" copies are what the filter popup edits until its confirm button copies them back. The
 * first three range tabs on the main screen commit at once and reload. The fourth opens the filter
 * popup, whose custom-range tab opens a second popup with date pickers. Each load runs
 * getMainStatSixList on a new thread, which reads the rows over MyConnector and posts them to
 * myHandler; the handler swaps the data field, rebinds MyAdapter and fills the totals on the main
 * thread.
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
 * Range tabs map to day counts: tab 1 is 0 (today only), tab 2 is 7, tab 3 is 30 and tab 4 is -1,
 * a custom range kept in queryStartDate_2 and queryEndDate_2. Each range tab has a flag key that
 * holds "1" when chosen and "" otherwise. sortType1 holding "1" means descending order.
 */
public class MainStatSixActivity extends ActionBarActivity {
    /**
     * Replaced by every load, so onDestroy only says goodbye on the connector of the most recent
     * one.
     */
    private MyConnector mc = null;
    private TextView ContractName_main06;
    private ImageView imageView;
    /**
     * Rows shown by MyAdapter, one map per contract. It is null before the first load and after a
     * failed one, which getCount turns into an empty list. Only myHandler assigns it, on the main
     * thread, so the adapter never sees a list that is still being filled.
     */
    private List<Map<String,String>> data = null;
    private ListViewForScrollView listView;
    /**
     * Passed in as the "uno" extra; sent as the last request field and forwarded to
     * ContractDetailActivity.
     */
    private String userId = null;
    /**
     * Preference file holding both the committed filter keys and their temp_ copies. Every write
     * in this class uses commit, so a read that follows sees the new value at once.
     */
    private SharedPreferences sp;
    /**
     * Built on the first result and reused. It reads the data field directly, so it holds no rows
     * of its own.
     */
    private MyAdapter ba = null;
    private Button statButton = null;
    /**
     * Fields of the totals line, which is read after the rows. myHandler shows the first three and
     * treats null, or fewer than three, as a failed load.
     */
    private String[] str_total = null;
    private TextView saleContractSumOfCurrentYear = null;
    private TextView saleContractIncomeOfCurrentYear = null;
    private TextView saleContractIncomeOfQuery = null;
    /**
     * Main-screen range tabs: button_border_style6 marks the chosen one and style7 the rest, while
     * the popup's own tabs use style4 and style5.
     */
    private TextView syn_queryTime1;
    private TextView syn_queryTime2;
    private TextView syn_queryTime3;
    private TextView syn_queryTime4;
    /**
     * Label under the tabs showing the range, either as one date or as "start - end".
     */
    private TextView syn_queryShowTimeStr;
    private String syn_showTimeStr = "";
    /**
     * Start and end of the current query as yyyy-MM-dd text. The range helpers set them, and they
     * are sent as the first two request fields.
     */
    private String queryStartDate = "";
    private String queryEndDate = "";
    /**
     * "desc" when sortType1 is "1", otherwise "asc"; sent as the third request field.
     */
    private String querySortType = "";
    private TextView syn_totalIncomeTextView;
    private TextView syn_totalPaymentTextView;
    private TextView syn_totalProfitTextView;
    /**
     * Rounds to the nearest pixel by adding 0.5 before the cast: at density 2.0, 15.3 dp gives
     * 30.6 + 0.5 = 31.1, so 31 px.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * Inverse of dip2px with the same rounding: 1080 px at density 3.0 gives 360 + 0.5 = 360.5, so
     * 360 dp.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * Reads the user id, wires the back button and the four range tabs, and restores the committed
     * range and sort from preferences, writing defaults on first use. It then starts the first
     * load. mDialog is created before that load because myHandler closes it when the rows arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stat_six);
        mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        //隐藏标题栏
        getSupportActionBar().hide();
        Intent intent = getIntent();
        userId = intent.getStringExtra("uno");
        imageView = (ImageView) findViewById(R.id.back_main06);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //结束当前的activity
                MainStatSixActivity.this.finish();
            }
        });
        ContractName_main06 = (TextView) findViewById(R.id.ContractName_main06);
        final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Leaves the name column the screen width minus 212 dp. On a 1080 px screen at density
        // 3.0, px2dip gives 360, 360 - 212 = 148 dp, and dip2px turns that back into 444 px.
        // MyAdapter gives each row's name the same width the same way.
        int dp01 = px2dip(this, (float) width) - 200 - 10 - 2;
        int px01 = dip2px(this, (float) dp01);
        ContractName_main06.setWidth(px01);

        // Today's date for both ends until the committed range is restored below;
        // getFinalQueryShowTimeStr replaces both before the first load.
        queryStartDate = SysUtil.getDate();
        queryEndDate = SysUtil.getDate();
        sp = getSharedPreferences("userInfoDemo", Context.MODE_WORLD_READABLE);
        syn_queryShowTimeStr = (TextView) findViewById(R.id.syn_queryShowTimeStr);
        syn_queryTime1 = (TextView) findViewById(R.id.syn_queryTime1);
        syn_queryTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits tab 1 as the range straight away, without the popup; the tab highlight,
                // the label, a new loading dialog and a reload follow. getFinalQueryShowTimeStr(0)
                // also overwrites the saved queryStartDate_2 and queryEndDate_2 with today, so a
                // custom range chosen earlier is not kept.
                updateMainSharedPreferences("queryTime1");
                syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
                syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
                syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
                syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
                try {
                    // Sets queryStartDate and queryEndDate as a side effect. The reload a few
                    // lines down reads those fields, so this call has to come first.
                    syn_showTimeStr = getFinalQueryShowTimeStr(0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                syn_queryShowTimeStr.setText(syn_showTimeStr);
                mDialog = LoadingDialog.createLoadingDialog(MainStatSixActivity.this, "加载中...");
                // Uses the range fields just set and the sort order restored at creation or by the
                // last popup confirm.
                getMainStatSixList(queryStartDate, queryEndDate, querySortType, userId);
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
                    // Seven days back: the start date becomes today minus 7 days and the end date
                    // is today.
                    syn_showTimeStr = getFinalQueryShowTimeStr(7);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                syn_queryShowTimeStr.setText(syn_showTimeStr);
                mDialog = LoadingDialog.createLoadingDialog(MainStatSixActivity.this, "加载中...");
                getMainStatSixList(queryStartDate, queryEndDate, querySortType, userId);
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
                    // Thirty days back: the start is today minus 30 days and the end is today.
                    syn_showTimeStr = getFinalQueryShowTimeStr(30);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                syn_queryShowTimeStr.setText(syn_showTimeStr);
                mDialog = LoadingDialog.createLoadingDialog(MainStatSixActivity.this, "加载中...");
                getMainStatSixList(queryStartDate, queryEndDate, querySortType, userId);
            }
        });
        syn_queryTime4 = (TextView) findViewById(R.id.syn_queryTime4);
        syn_queryTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 4 only highlights itself and opens the filter popup; nothing is committed or
                // reloaded here. If the popup is dismissed without confirming, its dismiss
                // listener redraws these tabs from the committed flags, moving the highlight back.
                syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
                syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
                syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
                syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
                try {
                    // Both offsets are 0 because the popup fills the screen from the top-left
                    // corner.
                    showMorePopupWindow(0, 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Committed flags of the four range tabs plus syn_queryTime4_2, which the popup dismiss
        // listener reads in place of queryTime4_2 to highlight tab 4.
        String sign_queryTime1 = sp.getString("queryTime1_2", "");
        String sign_queryTime2 = sp.getString("queryTime2_2", "");
        String sign_queryTime3 = sp.getString("queryTime3_2", "");
        String sign_queryTime4 = sp.getString("queryTime4_2", "");
        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");

        // No tab chosen at all, as on first use. Tab 1 (today) becomes the default in both the
        // committed and the temp_ keys, and the flags are re-read so the checks below see the
        // defaults.
        if(sign_queryTime1.length() == 0 && sign_queryTime2.length() == 0 && sign_queryTime3.length() == 0 && sign_queryTime4.length() == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("queryTime1_2","1");
            editor.putString("queryTime2_2","");
            editor.putString("queryTime3_2","");
            editor.putString("queryTime4_2","");
            editor.putString("syn_queryTime4_2","");
            editor.putString("temp_queryTime1_2","1");
            editor.putString("temp_queryTime2_2","");
            editor.putString("temp_queryTime3_2","");
            editor.putString("temp_queryTime4_2","");
            editor.putString("temp_syn_queryTime4_2","");
            editor.commit();
            sign_queryTime1 = sp.getString("queryTime1_2", "");
            sign_queryTime2 = sp.getString("queryTime2_2", "");
            sign_queryTime3 = sp.getString("queryTime3_2", "");
            sign_queryTime4 = sp.getString("queryTime4_2", "");
            sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
        } else {
            // Otherwise the temp_ keys are seeded from the committed ones, so edits staged in a
            // popup that was never confirmed are dropped.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("temp_queryTime1_2",sign_queryTime1);
            editor.putString("temp_queryTime2_2",sign_queryTime2);
            editor.putString("temp_queryTime3_2",sign_queryTime3);
            editor.putString("temp_queryTime4_2",sign_queryTime4);
            editor.putString("temp_syn_queryTime4_2",sign_syn_queryTime4);
            editor.commit();
        }
        // Turns the committed flag into a day count for getFinalQueryShowTimeStr; when no flag is
        // "1" the count stays 0, meaning today.
        long days = 0;
        if(sign_queryTime1.equals("1")) {
            syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
            days = 0;
        } else {
            syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
        }

        if(sign_queryTime2.equals("1")) {
            syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
            days = 7;
        } else {
            syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
        }

        if(sign_queryTime3.equals("1")) {
            syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
            days = 30;
        } else {
            syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
        }

        // Checked last, so if more than one flag were "1" the custom range would win. The writers
        // in this class set at most one.
        if(sign_queryTime4.equals("1")) {
            syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
            days = -1;
        } else {
            syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
        }

        // Fills queryStartDate and queryEndDate from the chosen range and writes them back as the
        // committed dates. A ParseException is only printed, and syn_showTimeStr then keeps its
        // earlier value.
        try {
            syn_showTimeStr = getFinalQueryShowTimeStr(days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        syn_queryShowTimeStr.setText(syn_showTimeStr);

        // Sort flags get the same first-use default as the range: sortType1 "1", meaning
        // descending.
        String sign_sortType1 = sp.getString("sortType1", "");
        String sign_sortType2 = sp.getString("sortType2", "");
        if(sign_sortType1.length() == 0 && sign_sortType2.length() == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sortType1", "1");
            editor.putString("sortType2", "");
            editor.putString("temp_sortType1","1");
            editor.putString("temp_sortType2","");
            editor.commit();
            sign_sortType1 = sp.getString("sortType1", "");
            sign_sortType2 = sp.getString("sortType2", "");
        }

        // Any value other than "1" in sortType1 gives ascending order, including "" after
        // sortType2 was chosen.
        if(sign_sortType1.equals("1")) {
            querySortType = "desc";
        } else {
            querySortType = "asc";
        }

        saleContractSumOfCurrentYear = (TextView) findViewById(R.id.saleContractSumOfCurrentYear);
        saleContractIncomeOfCurrentYear = (TextView) findViewById(R.id.saleContractIncomeOfCurrentYear);
        saleContractIncomeOfQuery = (TextView) findViewById(R.id.saleContractIncomeOfQuery);
        listView = (ListViewForScrollView) findViewById(R.id.listView_mainStatSix);
        // Opens ContractDetailActivity for the tapped contract, passing the user id together with
        // the row's contract id and kind id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
                final Intent intent = new Intent(MainStatSixActivity.this, ContractDetailActivity.class);
                String contractId = map.get("ContractId");
                String contractKindId = map.get("ContractKindId");
                intent.putExtra("uno", userId);
                intent.putExtra("contractId", contractId);
                intent.putExtra("contractKindId", contractKindId);
                MainStatSixActivity.this.startActivity(intent);
            }
        });
        // First load, with the restored range and sort; the result arrives later through
        // myHandler.
        getMainStatSixList(queryStartDate, queryEndDate, querySortType, userId);
    }

    /**
     * Stages today as both ends of the range in the temp_ date keys, which the popup's reset
     * button needs, and returns today's date for the label. The committed dates stay untouched
     * until confirm.
     */
    public String getResetTempShowTimeStr(long days) throws ParseException {
        String queryShowTimeStr = SysUtil.getDate();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("temp_queryStartDate_2",queryShowTimeStr);
        editor.putString("temp_queryEndDate_2",queryShowTimeStr);
        editor.commit();
        return queryShowTimeStr;
    }

    /**
     * Turns a day count into the committed query range: it sets queryStartDate and queryEndDate,
     * saves them as queryStartDate_2 and queryEndDate_2, and returns the label text. A count of 0
     * gives today alone, -1 re-reads the saved custom range, and any other count spans that many
     * days back to today. It throws ParseException if SysUtil.getDate returns text that does not
     * fit yyyy-MM-dd.
     */
    public String getFinalQueryShowTimeStr(long days) throws ParseException {
        String queryShowTimeStr = "";
        if(days == 0) {
            queryShowTimeStr = SysUtil.getDate();
            queryStartDate = queryShowTimeStr;
            queryEndDate = queryShowTimeStr;
        } else if(days == -1) {
            queryStartDate = sp.getString("queryStartDate_2", "");
            queryEndDate = sp.getString("queryEndDate_2", "");
            queryShowTimeStr = queryStartDate + " - " + queryEndDate;
        } else {
            // The arithmetic starts from 08:00 today rather than midnight. A one-hour
            // daylight-saving shift inside the span therefore still lands on the intended calendar
            // day once formatted.
            String baseTimeStr = " 08:00:00";
            String nowDateStr = SysUtil.getDate();
            String nowTimeStr = nowDateStr + baseTimeStr;
            SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            Date date1 = dd.parse(nowTimeStr);
            // days is a long, so the product is computed in long arithmetic. 30 days is 30 × 24 ×
            // 3600 × 1000 = 2,592,000,000 ms, above the int range, with no overflow. For 7 days
            // the interval is 604,800,000 ms and the start date is today minus seven days.
            long timeInterval = (days * 24) * 3600 * 1000;
            long startTime = date1.getTime();
            long endTime = startTime - timeInterval;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(endTime);
            String endDateStr = sdf.format(date);
            queryStartDate = endDateStr;
            queryEndDate = nowDateStr;
            queryShowTimeStr = endDateStr + " - " + nowDateStr;
        }
        // Saved on every branch, so the -1 case and the next popup read the range actually in
        // force.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("queryStartDate_2",queryStartDate);
        editor.putString("queryEndDate_2",queryEndDate);
        editor.commit();
        return queryShowTimeStr;
    }

    /**
     * Same range calculation as getFinalQueryShowTimeStr, but saves to the temp_ date keys used
     * while the filter popup is open. It still sets the queryStartDate and queryEndDate fields.
     */
    public String getTempQueryShowTimeStr(long days) throws ParseException {
        String queryShowTimeStr = "";
        if(days == 0) {
            queryShowTimeStr = SysUtil.getDate();
            queryStartDate = queryShowTimeStr;
            queryEndDate = queryShowTimeStr;
        } else if(days == -1) {
            queryStartDate = sp.getString("queryStartDate_2", "");
            queryEndDate = sp.getString("queryEndDate_2", "");
            queryShowTimeStr = queryStartDate + " - " + queryEndDate;
        } else {
            String baseTimeStr = " 08:00:00";
            String nowDateStr = SysUtil.getDate();
            String nowTimeStr = nowDateStr + baseTimeStr;
            SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            Date date1 = dd.parse(nowTimeStr);
            long timeInterval = (days * 24) * 3600 * 1000;
            long startTime = date1.getTime();
            long endTime = startTime - timeInterval;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(endTime);
            String endDateStr = sdf.format(date);
            queryStartDate = endDateStr;
            queryEndDate = nowDateStr;
            queryShowTimeStr = endDateStr + " - " + nowDateStr;
        }
        // Only the temp_ dates change here, so dismissing the popup without confirming leaves the
        // committed range as it was.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("temp_queryStartDate_2",queryStartDate);
        editor.putString("temp_queryEndDate_2",queryEndDate);
        editor.commit();
        return queryShowTimeStr;
    }

    /**
     * Stages one choice from the filter popup in the temp_ keys. A range tab sets its own flag to
     * "1" and clears the other three; a sort choice sets one sort flag and clears the other. Any
     * other string commits no change.
     */
    public void updateSharedPreferences(String statItemStr) {
        SharedPreferences.Editor editor = sp.edit();
        if(statItemStr.equals("queryTime1")) {
            editor.putString("temp_queryTime1_2", "1");
            editor.putString("temp_queryTime2_2", "");
            editor.putString("temp_queryTime3_2", "");
            editor.putString("temp_queryTime4_2", "");
            editor.putString("temp_syn_queryTime4_2", "");
        } else if(statItemStr.equals("queryTime2")) {
            editor.putString("temp_queryTime1_2", "");
            editor.putString("temp_queryTime2_2", "1");
            editor.putString("temp_queryTime3_2", "");
            editor.putString("temp_queryTime4_2", "");
            editor.putString("temp_syn_queryTime4_2", "");
        } else if(statItemStr.equals("queryTime3")) {
            editor.putString("temp_queryTime1_2", "");
            editor.putString("temp_queryTime2_2", "");
            editor.putString("temp_queryTime3_2", "1");
            editor.putString("temp_queryTime4_2", "");
            editor.putString("temp_syn_queryTime4_2", "");
        } else if(statItemStr.equals("queryTime4")) {
            editor.putString("temp_queryTime1_2", "");
            editor.putString("temp_queryTime2_2", "");
            editor.putString("temp_queryTime3_2", "");
            editor.putString("temp_queryTime4_2", "1");
            editor.putString("temp_syn_queryTime4_2", "1");
        } else if(statItemStr.equals("sortType1")) {
            editor.putString("temp_sortType1","1");
            editor.putString("temp_sortType2","");
        } else if(statItemStr.equals("sortType2")) {
            editor.putString("temp_sortType1","");
            editor.putString("temp_sortType2","1");
        }
        editor.commit();
    }

    /**
     * Commits a main-screen range tab directly: its flag becomes "1", and the other three flags
     * and syn_queryTime4_2 are cleared. It also clears temp_queryTime4_2. The queryTime4 branch
     * writes nothing; tab 4 is committed only through the popup's confirm.
     */
    public void updateMainSharedPreferences(String statItemStr) {
        SharedPreferences.Editor editor = sp.edit();
        if(statItemStr.equals("queryTime1")) {
            editor.putString("queryTime1_2", "1");
            editor.putString("queryTime2_2", "");
            editor.putString("queryTime3_2", "");
            editor.putString("queryTime4_2", "");
            editor.putString("syn_queryTime4_2", "");
            editor.putString("temp_queryTime4_2", "");
        } else if(statItemStr.equals("queryTime2")) {
            editor.putString("queryTime1_2", "");
            editor.putString("queryTime2_2", "1");
            editor.putString("queryTime3_2", "");
            editor.putString("queryTime4_2", "");
            editor.putString("syn_queryTime4_2", "");
            editor.putString("temp_queryTime4_2", "");
        } else if(statItemStr.equals("queryTime3")) {
            editor.putString("queryTime1_2", "");
            editor.putString("queryTime2_2", "");
            editor.putString("queryTime3_2", "1");
            editor.putString("queryTime4_2", "");
            editor.putString("syn_queryTime4_2", "");
            editor.putString("temp_queryTime4_2", "");
        } else if(statItemStr.equals("queryTime4")) {
        }
        editor.commit();
    }

    private LinearLayout layout;
    private PopupWindow popupWindow;
    private LinearLayout layout_define;
    /**
     * Shared text buffer that both date fields of the custom-range popup use to build their
     * yyyy-MM-dd text; it is emptied before each use.
     */
    private StringBuffer define_date;
    /**
     * Loading dialog of the current load. Each new load creates a new one, and the current one is
     * closed by myHandler or on a connection failure.
     */
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
    /**
     * Opens the full-screen filter popup: a grid of statistic items, four range tabs, two sort
     * tabs, and reset and confirm buttons. Every opening rebuilds the views and seeds the temp_
     * keys from the committed ones, so edits stay staged until confirm copies them back. The
     * declared ParseException comes from the range calculation near the end of the setup.
     */
    public void showMorePopupWindow(int x,int y) throws ParseException {
        sp = getSharedPreferences("userInfoDemo", Context.MODE_WORLD_READABLE);
        layout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.popupwindow_dialog,null);
        popupWindow=new PopupWindow(MainStatSixActivity.this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.RED));
        // Sized to the whole display, so the popup covers the main screen.
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        //显示
        popupWindow.showAtLocation(findViewById(R.id.mainStatSixLL), Gravity.TOP| Gravity.LEFT, x, y);
        // Runs on every dismissal, confirmed or not, and redraws the main-screen tabs from the
        // committed flags. After a visit that was not confirmed, the highlight therefore matches
        // the range still in force.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String sign_queryTime1 = sp.getString("queryTime1_2", "");
                String sign_queryTime2 = sp.getString("queryTime2_2", "");
                String sign_queryTime3 = sp.getString("queryTime3_2", "");
                String sign_queryTime4 = sp.getString("queryTime4_2", "");
                String sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
                if(sign_queryTime1.equals("1")) {
                    syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
                } else {
                    syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
                }

                if(sign_queryTime2.equals("1")) {
                    syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
                } else {
                    syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
                }

                if(sign_queryTime3.equals("1")) {
                    syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
                } else {
                    syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
                }

                // Tab 4 follows syn_queryTime4_2 rather than queryTime4_2; confirm and
                // updateMainSharedPreferences keep the two equal.
                if(sign_syn_queryTime4.equals("1")) {
                    syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
                } else {
                    syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
                }
            }
        });
        // item_map lets the click handlers, the reset button and the restore step below find each
        // item's view by id. Both collections are rebuilt on every opening.
        item_map = new HashMap<String,TextView>();
        statItemArray = new ArrayList<String>();
        // Each entry is "id:name": the text before the first colon becomes the view id and
        // preference key, and the rest becomes the label. 999 must stay last, because the loops
        // that clear the other items stop one short of the end.
        statItemArray.add("1:客房");
        statItemArray.add("2:餐饮");
        statItemArray.add("3:会议");
        statItemArray.add("4:房租");
        statItemArray.add("5:工程");
        statItemArray.add("6:其它");
        statItemArray.add("7:其它1");
        statItemArray.add("999:全部项目");
        int i = 0;
        LinearLayout ll_statItem = (LinearLayout) layout.findViewById(R.id.ll_statItem);
        LinearLayout ll_h = new LinearLayout(MainStatSixActivity.this);
        for(i = 0; i < statItemArray.size(); i++) {
            String item = statItemArray.get(i);
            String itemId = item.substring(0, item.indexOf(":"));
            String itemName = item.substring(item.indexOf(":") + 1, item.length());
            // A new row starts at positions 0, 4, 8 and so on.
            if(i % 4 == 0) {
                ll_h = new LinearLayout(MainStatSixActivity.this);
                ll_h.setOrientation(LinearLayout.HORIZONTAL);
            }
            // Every cell gets the same weight, so the cells of a row share its width equally.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            LinearLayout ll_h_item = new LinearLayout(MainStatSixActivity.this);
            ll_h_item.setLayoutParams(llParams);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvParams.setMargins(30, 10, 30, 10);
            TextView tv_item = new TextView(MainStatSixActivity.this);
            tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tv_item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The numeric id lets the click handler recover the item's key with v.getId().
            // Integer.parseInt would throw on an id that is not a number.
            tv_item.setId(Integer.parseInt(itemId));
            tv_item.setText(itemName);
            tv_item.setLayoutParams(tvParams);
            // The height is 100 pixels, not dp, so the on-screen height varies with density.
            tv_item.getLayoutParams().height = 100;
            View.OnClickListener listen1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the 999 entry clears the staged flags of every other item and
                    // stages 999 alone.
                    if(String.valueOf(v.getId()).equals("999")) {
                        v.setBackgroundResource(R.drawable.button_border_style4);
                        // size() - 1 skips the last entry, which is 999 itself.
                        for(int i = 0; i < statItemArray.size() - 1; i++) {
                            String item = statItemArray.get(i);
                            String itemId = item.substring(0, item.indexOf(":"));
                            TextView tv = item_map.get(itemId);
                            tv.setBackgroundResource(R.drawable.button_border_style5);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("temp_" + itemId, "");
                            editor.commit();
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("temp_999", "1");
                        editor.commit();
                    } else {
                        // Any other item: first work out whether some other entry, 999 included,
                        // is staged as chosen.
                        String curItemId = String.valueOf(v.getId());
                        boolean if_allLeftItemNoChoose = true;
                        for (int i = 0; i < statItemArray.size(); i++) {
                            String item = statItemArray.get(i);
                            String itemId = item.substring(0, item.indexOf(":"));
                            if (curItemId.equals(itemId)) {
                                System.out.println(">>>>>>>curItemId>>>>>>>>"+curItemId);
                            } else {
                                if (sp.getString("temp_" + itemId, "").equals("1")) {
                                    if_allLeftItemNoChoose = false;
                                }
                            }
                        }
                        // Nothing else is chosen, so the tapped item is selected and cannot be
                        // turned off. Tapping the only chosen item therefore leaves it chosen.
                        if (if_allLeftItemNoChoose) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("temp_" + curItemId, "1");
                            editor.commit();
                            v.setBackgroundResource(R.drawable.button_border_style4);
                        } else {
                            // If 999 was chosen, picking a single item replaces it: the item is
                            // staged and 999 is cleared.
                            if (sp.getString("temp_999", "").equals("1")) {
                                v.setBackgroundResource(R.drawable.button_border_style4);
                                TextView tv = item_map.get("999");
                                tv.setBackgroundResource(R.drawable.button_border_style5);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("temp_" + curItemId, "1");
                                editor.putString("temp_999", "");
                                editor.commit();
                            } else {
                                // Otherwise the tap toggles the item, adding it to or removing it
                                // from the staged set.
                                if (sp.getString("temp_" + curItemId, "").equals("1")) {
                                    v.setBackgroundResource(R.drawable.button_border_style5);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("temp_" + curItemId, "");
                                    editor.commit();
                                } else {
                                    v.setBackgroundResource(R.drawable.button_border_style4);
                                    SharedPreferences.Editor editor = sp.edit();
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
            // A row is attached once it is full or at the last item. With eight items that happens
            // after positions 3 and 7, giving two rows of four.
            if((i + 1) % 4 == 0 || i == (statItemArray.size() - 1)) {
                ll_statItem.addView(ll_h);
            }
        }
        // Restores the committed item flags, stored under the bare ids, into highlights and temp_
        // keys. If none of them has any value yet, as on first use, 999 is chosen.
        boolean if_initStatItemSign = true;
        for(i = 0; i < statItemArray.size(); i++) {
            String item = statItemArray.get(i);
            String itemId = item.substring(0, item.indexOf(":"));
            String sign_statItem = sp.getString(itemId, "");
            if(sign_statItem.length() > 0) {
                if_initStatItemSign = false;
            }
            if(sign_statItem.equals("1")) {
                TextView tv = item_map.get(itemId);
                tv.setBackgroundResource(R.drawable.button_border_style4);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("temp_" + itemId, "1");
                editor.commit();
            }
        }
        if(if_initStatItemSign) {
            TextView tv = item_map.get("999");
            tv.setBackgroundResource(R.drawable.button_border_style4);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("temp_999", "1");
            editor.commit();
        }
        // The popup's own range tabs stage their choice in temp_ keys and update only the popup
        // label; the main screen changes only on confirm.
        queryShowTimeStr = (TextView) layout.findViewById(R.id.queryShowTimeStr);
        queryTime1 = (TextView) layout.findViewById(R.id.queryTime1);
        queryTime1.setText("当天");
        queryTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSharedPreferences("queryTime1");
                queryTime1.setBackgroundResource(R.drawable.button_border_style4);
                queryTime2.setBackgroundResource(R.drawable.button_border_style5);
                queryTime3.setBackgroundResource(R.drawable.button_border_style5);
                queryTime4.setBackgroundResource(R.drawable.button_border_style5);
                try {
                    // Recomputes the staged range for today and shows it in the popup label.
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
        queryTime4 = (TextView) layout.findViewById(R.id.queryTime4);
        queryTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom tab opens the date popup. If that popup closes without a valid range,
                // its dismiss listener restores these highlights from the staged flags.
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

        // The sort tabs only stage sortType1 or sortType2.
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
        // Same first-use default and seeding as in onCreate. It is repeated here because the temp_
        // keys may still hold edits from an earlier visit that was not confirmed.
        String sign_queryTime1 = sp.getString("queryTime1_2", "");
        String sign_queryTime2 = sp.getString("queryTime2_2", "");
        String sign_queryTime3 = sp.getString("queryTime3_2", "");
        String sign_queryTime4 = sp.getString("queryTime4_2", "");
        String sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");

        if(sign_queryTime1.length() == 0 && sign_queryTime2.length() == 0 && sign_queryTime3.length() == 0 && sign_queryTime4.length() == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("queryTime1_2","1");
            editor.putString("queryTime2_2","");
            editor.putString("queryTime3_2","");
            editor.putString("queryTime4_2","");
            editor.putString("syn_queryTime4_2","");
            editor.putString("temp_queryTime1_2","1");
            editor.putString("temp_queryTime2_2","");
            editor.putString("temp_queryTime3_2","");
            editor.putString("temp_queryTime4_2","");
            editor.putString("temp_syn_queryTime4_2","");
            editor.commit();
            sign_queryTime1 = sp.getString("queryTime1_2", "");
            sign_queryTime2 = sp.getString("queryTime2_2", "");
            sign_queryTime3 = sp.getString("queryTime3_2", "");
            sign_queryTime4 = sp.getString("queryTime4_2", "");
            sign_syn_queryTime4 = sp.getString("syn_queryTime4_2", "");
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("temp_queryTime1_2",sign_queryTime1);
            editor.putString("temp_queryTime2_2",sign_queryTime2);
            editor.putString("temp_queryTime3_2",sign_queryTime3);
            editor.putString("temp_queryTime4_2",sign_queryTime4);
            editor.putString("temp_syn_queryTime4_2",sign_syn_queryTime4);
            editor.commit();
        }
        // Highlights the staged range tab; as in onCreate, a later flag overrides an earlier one
        // when choosing days.
        long days = 0;
        if(sign_queryTime1.equals("1")) {
            queryTime1.setBackgroundResource(R.drawable.button_border_style4);
            days = 0;
        } else {
            queryTime1.setBackgroundResource(R.drawable.button_border_style5);
        }

        if(sign_queryTime2.equals("1")) {
            queryTime2.setBackgroundResource(R.drawable.button_border_style4);
            days = 7;
        } else {
            queryTime2.setBackgroundResource(R.drawable.button_border_style5);
        }

        if(sign_queryTime3.equals("1")) {
            queryTime3.setBackgroundResource(R.drawable.button_border_style4);
            days = 30;
        } else {
            queryTime3.setBackgroundResource(R.drawable.button_border_style5);
        }

        if(sign_queryTime4.equals("1")) {
            queryTime4.setBackgroundResource(R.drawable.button_border_style4);
            days = -1;
        } else {
            queryTime4.setBackgroundResource(R.drawable.button_border_style5);
        }

        // A ParseException here propagates to the caller, the tab 4 click handler, and the rest of
        // the setup below does not run.
        showTimeStr = getTempQueryShowTimeStr(days);
        queryShowTimeStr.setText(showTimeStr);

        // Sort flags get the same default and seeding as the range flags.
        String sign_sortType1 = sp.getString("sortType1", "");
        String sign_sortType2 = sp.getString("sortType2", "");
        if(sign_sortType1.length() == 0 && sign_sortType2.length() == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sortType1", "1");
            editor.putString("sortType2", "");
            editor.putString("temp_sortType1","1");
            editor.putString("temp_sortType2","");
            editor.commit();
            sign_sortType1 = sp.getString("sortType1", "");
            sign_sortType2 = sp.getString("sortType2", "");
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("temp_sortType1", sign_sortType1);
            editor.putString("temp_sortType2", sign_sortType2);
            editor.commit();
        }

        if(sign_sortType1.equals("1")) {
            sortType1.setBackgroundResource(R.drawable.button_border_style4);
        } else {
            sortType1.setBackgroundResource(R.drawable.button_border_style5);
        }

        if(sign_sortType2.equals("1")) {
            sortType2.setBackgroundResource(R.drawable.button_border_style4);
        } else {
            sortType2.setBackgroundResource(R.drawable.button_border_style5);
        }
        // Reset restores the defaults in place: all items via 999, today as the range and
        // descending order. Item flags are cleared in both the temp_ and the committed keys, while
        // range and sort change only in temp_ keys. The popup stays open and nothing reloads.
        chooseResetButton = (Button) layout.findViewById(R.id.chooseResetButton);
        chooseResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < statItemArray.size() - 1; i++) {
                    String item = statItemArray.get(i);
                    String itemId = item.substring(0, item.indexOf(":"));
                    TextView tv = item_map.get(itemId);
                    tv.setBackgroundResource(R.drawable.button_border_style5);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("temp_" + itemId, "");
                    // The committed item key is cleared too, so a later popup starts from 999 even
                    // if this one is dismissed without confirming.
                    editor.putString(itemId, "");
                    editor.commit();
                }
                TextView tv = item_map.get("999");
                tv.setBackgroundResource(R.drawable.button_border_style4);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("temp_999", "1");
                editor.putString("999", "1");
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
                try {
                    queryShowTimeStr.setText(getResetTempShowTimeStr(0));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Confirm commits every staged choice, updates the main screen, starts a new load and then
        // closes the popup.
        chooseConfirmButton = (Button) layout.findViewById(R.id.chooseConfirmButton);
        chooseConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies each item's staged flag, 999 included, into its committed key.
                for(int i = 0; i < statItemArray.size(); i++) {
                    String item = statItemArray.get(i);
                    String itemId = item.substring(0, item.indexOf(":"));
                    String temp_sign_statItem = sp.getString("temp_" + itemId, "");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(itemId, temp_sign_statItem);
                    editor.commit();
                }
                String temp_queryStartDate = sp.getString("temp_queryStartDate_2", "");
                String temp_queryEndDate = sp.getString("temp_queryEndDate_2", "");
                String temp_sign_queryTime1 = sp.getString("temp_queryTime1_2", "");
                String temp_sign_queryTime2 = sp.getString("temp_queryTime2_2", "");
                String temp_sign_queryTime3 = sp.getString("temp_queryTime3_2", "");
                String temp_sign_queryTime4 = sp.getString("temp_queryTime4_2", "");
                String temp_sign_syn_queryTime4 = sp.getString("temp_syn_queryTime4_2", "");
                String temp_sign_sortType1 = sp.getString("temp_sortType1", "");
                String temp_sign_sortType2 = sp.getString("temp_sortType2", "");
                // Committed before getFinalQueryShowTimeStr runs below, because for a custom range
                // that method reads queryStartDate_2 and queryEndDate_2 back.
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

                // Same day mapping as in onCreate, now from the staged flags just committed,
                // drawing the main-screen tabs as it goes.
                long days = 0;
                if(temp_sign_queryTime1.equals("1")) {
                    syn_queryTime1.setBackgroundResource(R.drawable.button_border_style6);
                    days = 0;
                } else {
                    syn_queryTime1.setBackgroundResource(R.drawable.button_border_style7);
                }

                if(temp_sign_queryTime2.equals("1")) {
                    syn_queryTime2.setBackgroundResource(R.drawable.button_border_style6);
                    days = 7;
                } else {
                    syn_queryTime2.setBackgroundResource(R.drawable.button_border_style7);
                }

                if(temp_sign_queryTime3.equals("1")) {
                    syn_queryTime3.setBackgroundResource(R.drawable.button_border_style6);
                    days = 30;
                } else {
                    syn_queryTime3.setBackgroundResource(R.drawable.button_border_style7);
                }

                // Custom range: the staged dates become the query range, and syn_queryTime4_2 is
                // set so the dismiss listener keeps tab 4 highlighted.
                if(temp_sign_queryTime4.equals("1")) {
                    queryStartDate = temp_queryStartDate;
                    queryEndDate = temp_queryEndDate;
                    syn_queryTime4.setBackgroundResource(R.drawable.button_border_style6);
                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putString("syn_queryTime4_2","1");
                    editor1.commit();
                    days = -1;
                } else {
                    syn_queryTime4.setBackgroundResource(R.drawable.button_border_style7);
                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putString("syn_queryTime4_2","");
                    editor1.commit();
                }

                if(temp_sign_sortType1.equals("1")) {
                    querySortType = "desc";
                } else {
                    querySortType = "asc";
                }

                // Recomputes and saves the range again. For 0, 7 and 30 this replaces the staged
                // dates copied above with dates counted from today.
                try {
                    showTimeStr = getFinalQueryShowTimeStr(days);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                syn_queryShowTimeStr.setText(showTimeStr);
                System.out.println(">>>>>>>definechooseConfirm>>>queryStartDate>>>>>"+queryStartDate);
                System.out.println(">>>>>>>definechooseConfirm>>>queryEndDate>>>>>"+queryEndDate);
                System.out.println(">>>>>>>definechooseConfirm>>>querySortType>>>>>"+querySortType);
                // A new loading dialog for this load; myHandler closes it.
                mDialog = LoadingDialog.createLoadingDialog(MainStatSixActivity.this, "加载中...");
                getMainStatSixList(queryStartDate, queryEndDate, querySortType, userId);

                // Dismissing runs the main-screen dismiss listener, which finds the committed
                // flags already in place. The reference is then dropped, and the next tab 4 click
                // builds a new popup.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    private TextView queryShowTimeStr;
    private int define_year;
    private int define_month;
    private int define_day;

    /**
     * Starts the date pickers at today. define_month is kept 1-based, so 1 is January.
     */
    private void initDateTime(){
        Calendar calendar = Calendar.getInstance();
        define_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1.
        define_month = calendar.get(Calendar.MONTH) + 1;
        define_day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private PopupWindow popupWindow_define;
    private EditText defineStartDateText = null;
    private EditText defineEndDateText = null;
    private Button defineConfirmButton;
    private Button defineCloseButton;
    /**
     * Opens the full-screen custom-range popup over the filter popup. The start and end fields
     * each open a date-picker dialog. Confirm checks the two dates and stages them as a custom
     * range in temp_ keys, while close drops them. The picked year, month and day live in
     * define_year, define_month and define_day, which both fields share.
     */
    public void showDefinePopupWindow(int x, int y) throws ParseException {
        layout_define=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.popupwindow_define,null);
        popupWindow_define = new PopupWindow(MainStatSixActivity.this);
        popupWindow_define.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.RED));
        popupWindow_define.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        popupWindow_define.setHeight(getWindowManager().getDefaultDisplay().getHeight());
        popupWindow_define.setOutsideTouchable(true);
        popupWindow_define.setFocusable(true);
        popupWindow_define.setContentView(layout_define);
        //显示
        popupWindow_define.showAtLocation(findViewById(R.id.mainStatSixLL), Gravity.TOP| Gravity.LEFT, x, y);
        // Runs on every close, confirmed or not, and redraws the filter popup's range tabs from
        // the staged flags. Closing without a valid range therefore moves the highlight back off
        // tab 4.
        popupWindow_define.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String sign_queryTime1 = sp.getString("temp_queryTime1_2", "");
                String sign_queryTime2 = sp.getString("temp_queryTime2_2", "");
                String sign_queryTime3 = sp.getString("temp_queryTime3_2", "");
                String sign_queryTime4 = sp.getString("temp_queryTime4_2", "");
                if(sign_queryTime1.equals("1")) {
                    queryTime1.setBackgroundResource(R.drawable.button_border_style4);
                } else {
                    queryTime1.setBackgroundResource(R.drawable.button_border_style5);
                }

                if(sign_queryTime2.equals("1")) {
                    queryTime2.setBackgroundResource(R.drawable.button_border_style4);
                } else {
                    queryTime2.setBackgroundResource(R.drawable.button_border_style5);
                }

                if(sign_queryTime3.equals("1")) {
                    queryTime3.setBackgroundResource(R.drawable.button_border_style4);
                } else {
                    queryTime3.setBackgroundResource(R.drawable.button_border_style5);
                }

                if(sign_queryTime4.equals("1")) {
                    queryTime4.setBackgroundResource(R.drawable.button_border_style4);
                } else {
                    queryTime4.setBackgroundResource(R.drawable.button_border_style5);
                }
            }
        });
        // A fresh buffer and today's date each time the popup opens.
        define_date = new StringBuffer();
        initDateTime();
        defineStartDateText = (EditText) layout_define.findViewById(R.id.defineStartDateText);
        defineStartDateText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // The positive button writes the picked date into the start field. The negative
                // button only closes the dialog, but any date the picker was turned to stays in
                // the define_ fields and becomes the starting point of the next picker.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainStatSixActivity.this);
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Empties the shared buffer so the new date does not append to the
                        // previous one.
                        if(define_date.length() > 0)
                        {
                            define_date.delete(0, define_date.length());
                        }
                        // Formats yyyy-MM-dd with month and day padded to two digits: month 3 and
                        // day 7 become 03 and 07, while 11 and 25 stay as they are. The fixed
                        // width keeps the string comparison done at confirm in date order.
                        defineStartDateText.setText(define_date.append(String.valueOf(define_year)).append("-")
                                .append(String.valueOf(define_month).length() == 1?"0"+
                                        String.valueOf(define_month):String.valueOf(define_month))
                                .append("-").append(String.valueOf(define_day).length() == 1?"0"+
                                        String.valueOf(define_day):String.valueOf(define_day)));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                View dialogView = View.inflate(MainStatSixActivity.this, R.layout.dialog_date, null);
                // The picker is set up after show() with the current define_ values; define_month
                // - 1 converts back to the picker's 0-based month.
                DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                dialog.setTitle("选择开始日期");
                dialog.setView(dialogView);
                dialog.show();

                //日期选择器初始化，绑定年月日点击事件
                datePicker.init(define_year, define_month - 1, define_day, new DatePicker.OnDateChangedListener()
                {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // Each change of the picker updates the shared fields, so the positive
                        // button writes whatever date was last shown.
                        define_year = year;
                        define_month = monthOfYear + 1;
                        define_day = dayOfMonth;
                    }
                });

            }
        });
        // Same dialog for the end field. Because the define_ fields are shared, it opens at the
        // date last picked for the start field, or at today if none was picked.
        defineEndDateText = (EditText) layout_define.findViewById(R.id.defineEndDateText);
        defineEndDateText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainStatSixActivity.this);
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(define_date.length() > 0)
                        {
                            define_date.delete(0, define_date.length());
                        }
                        defineEndDateText.setText(define_date.append(String.valueOf(define_year)).append("-")
                                .append(String.valueOf(define_month).length() == 1?"0"+
                                        String.valueOf(define_month):String.valueOf(define_month))
                                .append("-").append(String.valueOf(define_day).length() == 1?"0"+
                                        String.valueOf(define_day):String.valueOf(define_day)));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                View dialogView = View.inflate(MainStatSixActivity.this, R.layout.dialog_date, null);
                DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                dialog.setTitle("选择结束日期");
                dialog.setView(dialogView);
                dialog.show();

                //日期选择器初始化，绑定年月日点击事件
                datePicker.init(define_year, define_month - 1, define_day, new DatePicker.OnDateChangedListener()
                {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        define_year = year;
                        define_month = monthOfYear + 1;
                        define_day = dayOfMonth;
                    }
                });

            }
        });
        // When the committed range is already custom, the fields start with its dates; otherwise
        // they start empty.
        if(sp.getString("queryTime4_2", "").equals("1")) {
            defineStartDateText.setText(sp.getString("queryStartDate_2", ""));
            defineEndDateText.setText(sp.getString("queryEndDate_2", ""));
        }
        defineConfirmButton = (Button) layout_define.findViewById(R.id.defineConfirmButton);
        defineConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm validates both fields before staging anything; each failed check shows a
                // toast and keeps the popup open.
                String defineStartDate = defineStartDateText.getEditableText().toString().trim();
                String defineEndDate = defineEndDateText.getEditableText().toString().trim();
                if(defineStartDate.length() == 0) {
                    Toast.makeText(MainStatSixActivity.this, "请选择自定义的开始日期", Toast.LENGTH_LONG).show();
                } else if(defineEndDate.length() == 0) {
                    Toast.makeText(MainStatSixActivity.this, "请选择自定义的结束日期", Toast.LENGTH_LONG).show();
                } else if(defineStartDate.compareTo(defineEndDate) > 0) {
                    Toast.makeText(MainStatSixActivity.this, "开始日期不能晚于结束日期", Toast.LENGTH_LONG).show();
                } else {
                    // Stages the custom range and makes tab 4 the only staged range tab. It
                    // reaches the committed keys only if the filter popup is then confirmed.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("temp_queryStartDate_2", defineStartDate);
                    editor.putString("temp_queryEndDate_2", defineEndDate);
                    editor.putString("temp_queryTime1_2", "");
                    editor.putString("temp_queryTime2_2", "");
                    editor.putString("temp_queryTime3_2", "");
                    editor.putString("temp_queryTime4_2", "1");
                    editor.commit();
                    // Shows the staged range in the filter popup label in the same "start - end"
                    // form the main screen uses.
                    showTimeStr = defineStartDate + " - " + defineEndDate;
                    queryShowTimeStr.setText(showTimeStr);
                    // Dismissing runs the dismiss listener, which now sees temp_queryTime4_2 as
                    // "1" and highlights tab 4.
                    popupWindow_define.dismiss();
                    popupWindow_define = null;
                }
            }
        });
        defineCloseButton = (Button) layout_define.findViewById(R.id.defineCloseButton);
        defineCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stages nothing, so the dismiss listener restores the range tab chosen
                // before.
                popupWindow_define.dismiss();
                popupWindow_define = null;
            }
        });
    }

    /**
     * Created on the main thread while the activity is built, so its messages run there. It is the
     * only place that swaps data and touches the list and the total views after a load.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getMainStatSixList sends only what 1. Its obj holds the new rows, or null when the
            // load failed.
            switch (msg.what) {
                case 1:
                    data = (List<Map<String,String>>) msg.obj;
                    if (msg.obj == null) Toast.makeText(MainStatSixActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
                    // The adapter is made once. Calling setAdapter again makes the list re-read
                    // the data field, just set to the fetch thread's new list.
                    if(ba == null) {
                        ba = new MyAdapter(MainStatSixActivity.this);
                    }
                    //为ListView绑定适配器
                    listView.setAdapter(ba);
                    // Needs at least three total fields; the first three fill the three total
                    // views in order.
                    if(str_total != null && str_total.length >= 3) {
                        saleContractSumOfCurrentYear.setText(str_total[0]);
                        saleContractIncomeOfCurrentYear.setText(str_total[1]);
                        saleContractIncomeOfQuery.setText(str_total[2]);
                    } else { // the load failed: no figures of an earlier load stay
                        saleContractSumOfCurrentYear.setText("");
                        saleContractIncomeOfCurrentYear.setText("");
                        saleContractIncomeOfQuery.setText("");
                    }
                    // Closes the current loading dialog on success and on failure alike.
                    LoadingDialog.closeDialog(mDialog);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Button chooseResetButton;
    private Button chooseConfirmButton;
    private String showTimeStr = "";
    private TextView queryTime1;
    private TextView queryTime2;
    private TextView queryTime3;
    private TextView queryTime4;
    private TextView sortType1;
    private TextView sortType2;
    /**
     * Popup item entries in "id:name" form and the view for each id, rebuilt on every popup
     * opening.
     */
    private ArrayList<String> statItemArray;
    private Map<String, TextView> item_map;
    private TextView statItem1;
    private TextView statItem2;
    private TextView statItem3;
    private TextView statItem4;
    private TextView statItem5;
    private TextView statItem6;
    private TextView statItem7;
    /**
     * Starts a background load of the contract list for the given range, sort order and user, and
     * returns at once. The worker thread sends one request, reads the rows and totals, and posts
     * them to myHandler. Several calls in a row each start their own thread, and their results
     * reach the handler in the order the threads finish.
     */
    public void getMainStatSixList(final String startDate, final String endDate, final String sortType, final String user_Id) {
        new Thread() {
            public void run() {
                //子线程中显示Toast需要先准备Looper
                Looper.prepare();
                loopers.add(Looper.myLooper());
                List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
                try {
                    // A new connection for each load, stored in mc so onDestroy can close the
                    // latest one.
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    // These global flags are checked right after the connector is built. Each is
                    // reset to 0 here so the next load does not see the same value.
                    if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(MainStatSixActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        // Runs the toast and then blocks until onDestroy quits this looper. This
                        // path posts nothing to myHandler, so the list and totals on screen stay
                        // as they were.
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    // Same handling for a timeout, with its own message.
                    if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(MainStatSixActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    //将代表操作种类的字符串写入到发送流使其发送到服务器
                    String sendStr = "<#MAINSTATSIX_LIST#>" + startDate + "," + endDate + "," + sortType + "," + user_Id;
                    // The request is one UTF string: the MAINSTATSIX_LIST tag followed by the
                    // start date, end date, sort order and user id, joined by commas.
                    mc.dout.writeUTF(sendStr);
                    //读取服务器返回的结果
                    int size = mc.din.readInt();
                    // The reply starts with a row count, followed by that many row strings and
                    // then one totals string. A count of 0 still reads the totals line, and a
                    // negative count reads no rows.
                    rows = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < size; i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        String fInfo = mc.din.readUTF();
                        // split takes a regular expression. Each row must yield at least six
                        // fields, in the order stored below; a shorter row throws, and the catch
                        // below then drops the whole result.
                        String[] sa = fInfo.split(ConstantUtil.split_str);
                        map.put("ContractId", sa[0]);
                        map.put("ContractCode", sa[1]);
                        map.put("ContractName", sa[2]);
                        map.put("ContractKindId", sa[3]);
                        map.put("FactReturnSum", sa[4]);
                        map.put("InvoiceSum", sa[5]);
                        rows.add(map);
                    }
                    // The totals line is read only after all rows; myHandler needs at least three
                    // of its fields.
                    String fInfo_total = mc.din.readUTF();
                    str_total = fInfo_total.split(ConstantUtil.split_str);
                } catch (Exception e) {
                    e.printStackTrace();
                    rows = null; // a list cut short by the failure is not shown
                    str_total = null; // and so are the totals of an earlier load
                }
                // Posted on success and after any exception; only the two early returns above post
                // nothing.
                myHandler.obtainMessage(1, rows).sendToTarget();
            }
        }.start();
    }

    /**
     * Quits the loopers before anything else, then says goodbye on the latest load's connector. mc
     * stays null if no load got as far as building one.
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
     * Feeds the ListView straight from the activity's data field, so a new list shows once
     * myHandler replaces data and calls setAdapter.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        /**
         * null data, before the first load or after a failed one, counts as no rows.
         */
        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return data == null ? 0 : data.size();
        }
        /**
         * Returns the position itself, not the row map; code that needs the row reads data
         * directly.
         */
        @Override
        public Object getItem(int position) {
            //Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return position;
        }
        /**
         * The position doubles as the row id, which onItemClick uses to index data.
         */
        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }
        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            //如果缓存convertView为空，则需要创建View
            ViewHolder holder = null;
            // Inflates the row and looks up its six views only for a new row; recycled rows reuse
            // the holder stored in their tag.
            if(convertView == null){
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.mainstatsix_list, null);
                holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);
                holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId);
                holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
                holder.ContractName= (TextView)convertView.findViewById(R.id.ContractName);
                holder.FactReturnSum = (TextView)convertView.findViewById(R.id.FactReturnSum);
                holder.InvoiceSum = (TextView)convertView.findViewById(R.id.InvoiceSum);
                //为view设置标签
                convertView.setTag(holder);
            }else{
                //取出holder
                holder = (ViewHolder)convertView.getTag();
            }
            //设置TextView的内容
            holder.ContractId.setText(data.get(position).get("ContractId"));
            holder.ContractKindId.setText(data.get(position).get("ContractKindId"));
            holder.ContractCode.setText(data.get(position).get("ContractCode"));
            holder.ContractName.setText(data.get(position).get("ContractName"));
            holder.FactReturnSum.setText(data.get(position).get("FactReturnSum"));
            holder.InvoiceSum.setText(data.get(position).get("InvoiceSum"));
            // Id and code are filled but hidden, so only the kind id, the name and the two sums
            // are visible.
            holder.ContractId.setVisibility(View.GONE);
            holder.ContractCode.setVisibility(View.GONE);

            // Same width formula as the name header in onCreate: each row's name gets the width
            // left after 212 dp, recomputed on every call.
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int dp01 = px2dip(MainStatSixActivity.this, (float) width) - 200 - 10 - 2;
            int px01 = dip2px(MainStatSixActivity.this, (float) dp01);
            holder.ContractName.setWidth(px01);
            return convertView;
        }
    }
    /**
     * Caches a row's six TextViews, found once when the row is inflated.
     */
    static class ViewHolder
    {
        public TextView ContractCode;
        public TextView ContractId;
        public TextView ContractKindId;
        public TextView ContractName;
        public TextView FactReturnSum;
        public TextView InvoiceSum;
    }
}
