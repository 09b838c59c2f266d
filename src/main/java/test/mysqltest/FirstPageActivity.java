/*
 * Runs a home screen that shows a six-axis radar chart and four summary labels filled from a
 * socket server, a set of permission-checked shortcuts that open other activities, and a six-tab
 * bottom bar. Tab 0 shows the ll_main layout and starts a worker thread. That thread sends a
 * request through MyConnector, splits the UTF reply with ConstantUtil.split_str into mainTotalStr,
 * and posts message 0 to myHandler, which parses it on the main thread and redraws the chart. Tabs
 * 1–5 hide ll_main and show fragments in R.id.content that are created on first use. Worker
 * threads and the handler share the fields mc, mainTotalStr, data and data01, and the list
 * adapters read data and data01 only after myHandler attaches them. Most shortcuts first look for
 * a code substring in ConstantUtil.USER_FUNPURVIEW_STR and otherwise show
 * ConstantUtil.USER_FUNPURVIEW_NOT.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements View.OnClickListener itself so all six bottom-tab layouts can share onClick(View),
 * which dispatches on the clicked view's id.
 */
public class FirstPageActivity extends ActionBarActivity implements View.OnClickListener{

	private ActionBar actionBar;
	//雷达图
	private LinearLayout ll_outer;
	/**
	 * Built in onCreate but attached to ll_outer only by myHandler case 0, and only when ll_outer
	 * is still empty.
	 */
	private RadarView mChart;
	/**
	 * Holds the six radar values in the same order as the axis titles set in onCreate; it is
	 * cleared and refilled on every summary update.
	 */
	private ArrayList<Float> data_radar;
	private TextView main_zzLabel ;
	//标题
	private TextView fun_text2_main11;
	private TextView fun_text2_main12;
	private TextView fun_text2_main13;
	private TextView fun_text2_main14;
	//左上角功能
	private ImageView main_leftTopImg1;
	private ImageView main_leftTopImg2;
	private ImageView main_leftTopImg3;
	//右上角功能
	private LinearLayout ll_setting;
	//标题超链接
	private RelativeLayout fun_layout_main11;
	private RelativeLayout fun_layout_main12;
	private RelativeLayout fun_layout_main13;
	private RelativeLayout fun_layout_main14;
	
	//主页面主问题区
	private RelativeLayout fun_layout_main21;
	private RelativeLayout fun_layout_main22;
	private RelativeLayout fun_layout_main23;
	private RelativeLayout fun_layout_main24;
	private RelativeLayout fun_layout_main25;
	private RelativeLayout fun_layout_main26;
	private RelativeLayout fun_layout_main27;
	private RelativeLayout fun_layout_main28;
	private Button mainButton1;
	private Button mainButton2;
	private Button mainButton3;
	private Button mainButton4;
	//listview
	private ListViewForScrollView listView_recentContract;
	private ListViewForScrollView listView_arrearsFarthestContract;
	//最近合同list
	private List<Map<String, String>> data= null;
	/**
	 * Arrears rows with the same keys as data except ArrearsDays instead of SubscribeDate, plus
	 * LeftSum; filled by getArrearsFarthestContractInfoList and read by MyAdapter01.
	 */
	private List<Map<String, String>> data01 = null;
	//fragment变量
	FragmentManager fManager;
	private RelativeLayout fun_layout1;
	private ImageView fun_image1;
	private TextView fun_text1;
	private RelativeLayout fun_layout2;
	private ImageView fun_image2;
	private TextView fun_text2;
	private RelativeLayout fun_layout3;
	private ImageView fun_image3;
	private TextView fun_text3;
	private RelativeLayout fun_layout4;
	private ImageView fun_image4;
	private TextView fun_text4;
	private RelativeLayout fun_layout5;
	private ImageView fun_image5;
	private TextView fun_text5;
	private RelativeLayout fun_layout6;
	private ImageView fun_image6;
	private TextView fun_text6;
	private FrameLayout flayout;
	/**
	 * Each fragment stays null until its tab is first chosen; setChioceItem then adds it once and
	 * afterwards only shows or hides it.
	 */
	private Fragment1 fg1;
	private Fragment2 fg2;
	private Fragment3 fg3;
	private Fragment4 fg4;
	private Fragment5 fg5;
	private Fragment6 fg6;
	/**
	 * ARGB colour ints: clearChioce uses whirt for tab backgrounds and gray for unselected tab
	 * text, and setChioceItem uses red for the selected tab text.
	 */
	private int whirt = 0xFFFFFFFF;
	private int gray = 0xFF7597B3;
	private int blue = 0xFF0AB2FB;
	private int red = 0xFFFF0000;
	/**
	 * Each fetch thread may assign a new connector here, so after several fetches it refers to the
	 * last one built; onDestroy calls sayBye on that one.
	 */
	private MyConnector mc =null;
	private ArrayList<String[]> infoList =null;
	private SimpleAdapter adapter  =null;
	private MyAdapter ba = null;
	private MyAdapter01 ba01 = null;
	private String projectId = null;
	private String userId = null;
	private String[] str = null;
	/**
	 * Fields of the summary reply. myHandler reads indices 0–9, 16–19 and 26, so it needs at least
	 * 27 entries.
	 */
	private String[] mainTotalStr = null;
	private Spinner sp = null;
	private ImageView imageView;
	/**
	 * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
	 * press show the hint.
	 */
	private long exitTime = 0;
	/**
	 * Receives the user id from the launching intent; the shortcuts read it back to pass on to the
	 * activities they start.
	 */
	ApplicationData app;
	
	/**
	 * Order matters: initViews runs setChioceItem(0), which starts the summary fetch before
	 * mChart, data_radar and the title TextViews below are assigned. This works because myHandler
	 * is bound to the main looper and cannot handle message 0 until onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_page);
		// Created first so the failure branches in the fetch threads and myHandler case 2 all have
		// a dialog to close.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		actionBar = getSupportActionBar();
		actionBar.hide();
		app = (ApplicationData)getApplication(); 
		Intent intent = getIntent();
		app.setUserId(intent.getStringExtra("uno"));
		// userId is read back through getUserId_2 rather than taken from the intent directly.
		userId = app.getUserId_2();
	    fManager = getSupportFragmentManager(); 
	    initViews();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
        ll_outer = (LinearLayout) findViewById(R.id.ll_outer);
		ViewGroup.LayoutParams lp_outer = ll_outer.getLayoutParams();
		// Sets the chart container height from the screen width minus 160 px; on a 1080 px wide
		// screen the height becomes 920 px.
		lp_outer.height = screenWidth-160;
		ll_outer.setLayoutParams(lp_outer);
        mChart=new RadarView(this);
        // Each radar axis opens its own statistics activity. All six need the code XAA, and
        // because indexOf is used, an occurrence anywhere in the permission string counts.
        mChart.setClickListener(new RadarView.UserMainTouchListener() {
        	 
			@Override
			public void ClickOne() {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA")!=-1){
					Intent intent = new Intent(FirstPageActivity.this,MainStatOneActivity.class);
		    		startActivity(intent);
				} else {
					Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void ClickTwo() {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA")!=-1){
					Intent intent = new Intent(FirstPageActivity.this,MainStatTwoActivity.class);
		    		startActivity(intent);
				} else {
					Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void ClickThree() {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA")!=-1){
					Intent intent = new Intent(FirstPageActivity.this,MainStatThreeActivity.class);
		    		startActivity(intent);
				} else {
					Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void ClickFour() {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA")!=-1){
					Intent intent = new Intent(FirstPageActivity.this,MainStatFourActivity.class);
		    		startActivity(intent);
				} else {
					Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void ClickFive() {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA")!=-1){
					Intent intent = new Intent(FirstPageActivity.this,MainStatFiveActivity.class);
		    		startActivity(intent);
				} else {
					Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void ClickSix() {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA")!=-1){
					Intent intent = new Intent(FirstPageActivity.this,MainStatSixActivity.class);
		    		startActivity(intent);
				} else {
					Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}});
        // The order of these titles must match the order in which myHandler case 0 adds values to
        // data_radar.
        String[] mActivities = {"项目完成","合同完成","应收账款","应付账款","采购支出","销售收入"};
        mChart.setTitles(mActivities);
        // #50FFFFFF is white with alpha 0x50, giving the chart a translucent background.
        mChart.setBackgroundColor(Color.parseColor("#50FFFFFF"));
        data_radar = new ArrayList<Float>();
        fun_text2_main11 = (TextView) findViewById(R.id.fun_text2_main11);
        fun_text2_main12 = (TextView) findViewById(R.id.fun_text2_main12);
        fun_text2_main13 = (TextView) findViewById(R.id.fun_text2_main13);
        fun_text2_main14 = (TextView) findViewById(R.id.fun_text2_main14);
        //左上角功能
        main_leftTopImg1 = (ImageView) findViewById(R.id.main_leftTopImg1);
        // Project-list shortcut; it needs code RA and passes the user id and ifShowQuery "1" to
        // the target.
        main_leftTopImg1.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("RA")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,ProjectInfoActivity.class);
						intent.putExtra("uno", app.getUserId_2()); 
						intent.putExtra("ifShowQuery", "1"); 
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        main_leftTopImg2 = (ImageView) findViewById(R.id.main_leftTopImg2);
        // Arrears-message shortcut; it needs code BE and passes the user id.
        main_leftTopImg2.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("BE")!=-1){
	        			Intent intent = new Intent(FirstPageActivity.this,ArrearsMessageActivity.class);
	        			intent.putExtra("uno", app.getUserId_2());
	        			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        main_leftTopImg3 = (ImageView) findViewById(R.id.main_leftTopImg3);
        main_leftTopImg3.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
				}
				public void onClick(){
					
				}
			});
        //右上角功能
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
        // Settings opens without any permission check and receives the user id.
        ll_setting.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
					Intent intent = new Intent(FirstPageActivity.this,MainSettingActivity.class);
					intent.putExtra("uno", app.getUserId_2());
	    			startActivity(intent);
				}
				public void onClick(){
					
				}
			});
        //首页图形标题超链接
        fun_layout_main11 = (RelativeLayout) findViewById(R.id.fun_layout_main11);
        // The four chart-title links each need a different code: XAA, XAN, XAO and XDB. Only the
        // XDB link passes the user id.
        fun_layout_main11.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,SaleContractStatActivity.class);
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        fun_layout_main12 = (RelativeLayout) findViewById(R.id.fun_layout_main12);
        fun_layout_main12.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAN")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,BuyContractStatActivity.class);
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        fun_layout_main13 = (RelativeLayout) findViewById(R.id.fun_layout_main13);
        fun_layout_main13.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAO")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,ContractSynthesisStatActivity.class);
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        fun_layout_main14 = (RelativeLayout) findViewById(R.id.fun_layout_main14);
        fun_layout_main14.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XDB")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,GatheringStatActivity.class);
						intent.putExtra("uno", app.getUserId_2());
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        //操作标题超链接
        fun_layout_main21 = (RelativeLayout) findViewById(R.id.fun_layout_main21);
        // The four list-title links need RA, RA, SB and SF respectively, and each passes the user
        // id.
        fun_layout_main21.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("RA")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,RecentContractActivity.class);
						intent.putExtra("uno", app.getUserId_2()); 
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        fun_layout_main22 = (RelativeLayout) findViewById(R.id.fun_layout_main22);
        fun_layout_main22.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("RA")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,ArrearsFarthestContractActivity.class);
						intent.putExtra("uno", app.getUserId_2());
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        fun_layout_main23 = (RelativeLayout) findViewById(R.id.fun_layout_main23);
        fun_layout_main23.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("SB")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,GoodArriveInfoListActivity.class);
						intent.putExtra("uno", app.getUserId_2()); 
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        fun_layout_main24 = (RelativeLayout) findViewById(R.id.fun_layout_main24);
        fun_layout_main24.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v){
        			if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("SF")!=-1){
						Intent intent = new Intent(FirstPageActivity.this,GoodBalanceInfoListActivity.class);
						intent.putExtra("uno", app.getUserId_2()); 
		    			startActivity(intent);
        			} else {
        				Toast.makeText(FirstPageActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT,  Toast.LENGTH_LONG).show();
        			}
				}
				public void onClick(){
					
				}
			});
        // Closes the loading dialog as soon as setup ends; the summary fetch started from
        // initViews may still be running at this point.
        LoadingDialog.closeDialog(mDialog);
	}
	
	public void initRadarChartData(){
	}
	
	/**
	 * Looks up the six tab icons, labels and layouts, routes their clicks to this activity's
	 * onClick, and then selects tab 0. The lookups must come first because setChioceItem and
	 * clearChioce touch every one of them.
	 */
	public void  initViews(){
		fun_image1 = (ImageView)findViewById(R.id.fun_image1);
		fun_image2 = (ImageView)findViewById(R.id.fun_image2);
    	fun_image3 = (ImageView)findViewById(R.id.fun_image3);
    	fun_image4 = (ImageView)findViewById(R.id.fun_image4);
    	fun_image5 = (ImageView)findViewById(R.id.fun_image5);
    	fun_image6 = (ImageView)findViewById(R.id.fun_image6);
    	
    	fun_text1 = (TextView)findViewById(R.id.fun_text1);
    	fun_text2 = (TextView)findViewById(R.id.fun_text2);
    	fun_text3 = (TextView)findViewById(R.id.fun_text3);
    	fun_text4 = (TextView)findViewById(R.id.fun_text4);
    	fun_text5 = (TextView)findViewById(R.id.fun_text5);
    	fun_text6 = (TextView)findViewById(R.id.fun_text6);
    	
    	fun_layout1 = (RelativeLayout)findViewById(R.id.fun_layout1);
    	fun_layout2 = (RelativeLayout)findViewById(R.id.fun_layout2);
    	fun_layout3 = (RelativeLayout)findViewById(R.id.fun_layout3);
    	fun_layout4 = (RelativeLayout)findViewById(R.id.fun_layout4);
    	fun_layout5 = (RelativeLayout)findViewById(R.id.fun_layout5);
    	fun_layout6 = (RelativeLayout)findViewById(R.id.fun_layout6);
    	
    	fun_layout1.setOnClickListener(this);
    	fun_layout2.setOnClickListener(this);
    	fun_layout3.setOnClickListener(this);
    	fun_layout4.setOnClickListener(this);
    	fun_layout5.setOnClickListener(this);
    	fun_layout6.setOnClickListener(this);
    	
	    setChioceItem(0);
	}
	
	public void onClick(View view) {// 根据点击的Tab切换不同的页面及設定顏色跟圖片
		switch (view.getId()) {
	       case R.id.fun_layout1:
	        	setChioceItem(0);  
	          break;
	       case R.id.fun_layout2:
	        	setChioceItem(1);  
	         break;
	       case R.id.fun_layout3:
	        	setChioceItem(2);
	         break;
	       case R.id.fun_layout4:
	        	setChioceItem(3);
	          break;
	       case R.id.fun_layout5:
	        	setChioceItem(4);
	          break;
	       case R.id.fun_layout6:
	        	// The fun_layout6 case falls into default, which only breaks, so it behaves like
	        	// the other cases.
	        	setChioceItem(5);
	       default:
	          break;
		}
	} 
	/**
	 * Only index 5 has an effect, showing a toast; every other index does nothing.
	 */
	public void doChioceItem(int index){
		switch(index){
		case 5:
			Toast.makeText(FirstPageActivity.this, "1111111111",  Toast.LENGTH_LONG).show();
			break;
		}
	}
   /**
    * Builds one transaction: clearChioce resets every tab to its unselected look, hideFragments
    * hides ll_main and each created fragment, and then the chosen tab is coloured red and its view
    * is shown. Choosing 2 the first time creates Fragment3 and adds it to R.id.content; choosing 2
    * again only shows the existing fg3. Index 0 instead makes ll_main visible and refetches the
    * summary each time. An index outside 0–5 leaves everything hidden.
    */
   public void setChioceItem(int index) {
	   FragmentTransaction transaction = fManager.beginTransaction();
	   clearChioce();
       hideFragments(transaction);
	   switch (index) {
	      case 0:
	    	fun_image1.setImageResource(R.drawable.fun_001);
	        fun_text1.setTextColor(red);
	        LinearLayout ll_main = (LinearLayout)findViewById(R.id.ll_main);
	        ll_main.setVisibility(View.VISIBLE);
	        getMainTotalDetail();
	        break;
	      case 1: 
	    	fun_image2.setImageResource(R.drawable.fun_002);
	        fun_text2.setTextColor(red);
	        
	    	if (fg2 == null) {
	        	fg2 = new Fragment2();
	    	    transaction.add(R.id.content, fg2);
	    	} else {
	       	    transaction.show(fg2);
	    	}
	    	break;
	      case 2: 
	    	fun_image3.setImageResource(R.drawable.fun_003);
	        fun_text3.setTextColor(red);
	        
	    	if (fg3 == null) {
		      fg3 = new Fragment3();
		      transaction.add(R.id.content, fg3);
	    	} else {
		      transaction.show(fg3);
	    	}
	    	break;
	      case 3: 
	    	  fun_image4.setImageResource(R.drawable.fun_004);
	  	      fun_text4.setTextColor(red);
	  	      
	          if (fg4 == null) {
		        fg4 = new Fragment4();
		        transaction.add(R.id.content, fg4);
	          } else {
		        transaction.show(fg4);
	          }
	          break;
	      case 4: 
	    	  fun_image5.setImageResource(R.drawable.fun_005);
	  	      fun_text5.setTextColor(red);
	  	      
		      if (fg5 == null) {
			    fg5 = new Fragment5();
			    transaction.add(R.id.content, fg5);
		      } else {
			    transaction.show(fg5);
		      }
		      break;
	      case 5: 
	    	  fun_image6.setImageResource(R.drawable.fun_006);
	  	      fun_text6.setTextColor(red);
	  	      
		      if (fg6 == null) {
			    fg6 = new Fragment6();
			    transaction.add(R.id.content, fg6);
		      } else {
			    transaction.show(fg6);
		      }
	  	      break;
	   }
	   
	   // None of the hides, adds or shows queued above take effect until this commit.
	   transaction.commit();
	}
	private void hideFragments(FragmentTransaction transaction) {
		// ll_main is a plain layout, not a fragment, so it is hidden directly and at once, while
		// the fragment hides wait for the caller's commit.
		LinearLayout ll_main = (LinearLayout)findViewById(R.id.ll_main);
        ll_main.setVisibility(View.GONE);
        
	    if (fg2 != null) {
	        transaction.hide(fg2);
	    }
	    if (fg3 != null) {
	  	    transaction.hide(fg3);
	    }
	    if (fg4 != null) {
		    transaction.hide(fg4);
	    }
	    if (fg5 != null) {
		    transaction.hide(fg5);
	    }
	    if (fg6 != null) {
		    transaction.hide(fg6);
	    }
	}
	/**
	 * Queues the removal of each fragment that exists; null ones are skipped because they were
	 * never added.
	 */
	private void removeFragments(FragmentTransaction transaction){
	    if(fg1!=null){
	    	transaction.remove(fg1);
	    }
	    if(fg2!=null){
	    	transaction.remove(fg2);
	    }
	    if(fg3!=null){
	    	transaction.remove(fg3);
	    }
	    if(fg4!=null){
	    	transaction.remove(fg4);
	    }
	    if(fg5!=null){
	    	transaction.remove(fg5);
	    }
	    if(fg6!=null){
			transaction.remove(fg6);
		}
 }
	/**
	 * Restores all six tabs to their icon, a white background and gray text, so setChioceItem only
	 * has to recolour the chosen tab afterwards.
	 */
	public void clearChioce(){
		fun_image1.setImageResource(R.drawable.fun_001);
		fun_layout1.setBackgroundColor(whirt);
	    fun_text1.setTextColor(gray);
	    
	    fun_image2.setImageResource(R.drawable.fun_002);
	    fun_layout2.setBackgroundColor(whirt);
	    fun_text2.setTextColor(gray);
	    
	    fun_image3.setImageResource(R.drawable.fun_003);
	    fun_layout3.setBackgroundColor(whirt);
	    fun_text3.setTextColor(gray);
	    
	    fun_image4.setImageResource(R.drawable.fun_004);
	    fun_layout4.setBackgroundColor(whirt);
	    fun_text4.setTextColor(gray);
	    
	    fun_image5.setImageResource(R.drawable.fun_005);
	    fun_layout5.setBackgroundColor(whirt);
	    fun_text5.setTextColor(gray);
	    
	    fun_image6.setImageResource(R.drawable.fun_006);
	    fun_layout6.setBackgroundColor(whirt);
	    fun_text6.setTextColor(gray);
 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_first_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed here with no action; any other item goes to the
		// superclass.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
	  // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 11 dp at density
	  // 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17 px.
	  final float scale = context.getResources().getDisplayMetrics().density;
	  return (int) (dpValue * scale + 0.5f);
	 }

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
	  final float scale = context.getResources().getDisplayMetrics().density;
	  // Uses the same rounding in the other direction: 1080 px at density 3.0 gives 360 + 0.5,
	  // which is cast to 360 dp.
	  return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Created as a field on the main thread, so it uses the main looper and every case runs on the
	 * UI thread, where views may be touched.
	 */
	Handler myHandler = new Handler() {
	    public void handleMessage(Message msg) {   
	      // Case 0 applies the summary, case 1 attaches the recent-contract adapter and starts the
	      // arrears fetch, and case 2 attaches the arrears adapter and closes the loading dialog.
	      switch (msg.what) {
	      case 0:
	    	   // A failed fetch or a short reply leaves the chart and labels unchanged.
	    	   if(mainTotalStr==null||mainTotalStr.length<27){
	    		   break;
	    	   }
	    	   System.out.println(">>>>FirstPageActivity==projectTotalNum=====>>>>"+mainTotalStr[6]);
	    	   System.out.println(">>>>FirstPageActivity==contractTotalNum=====>>>>"+mainTotalStr[7]);
	    	   System.out.println(">>>>FirstPageActivity==projectFinishNum=====>>>>"+mainTotalStr[8]);
	    	   System.out.println(">>>>FirstPageActivity==contractFinishNum=====>>>>"+mainTotalStr[9]);
	    	   System.out.println(">>>>FirstPageActivity==contractFinishScale=====>>>>"+mainTotalStr[1]);
	    	   // Entries 0–3, 16 and 17 must be numeric text; Float.parseFloat throws
	    	   // NumberFormatException otherwise.
	    	   float projectFinishScale = Float.parseFloat(mainTotalStr[0]);
	    	   float contractFinishScale = Float.parseFloat(mainTotalStr[1]);
	    	   System.out.println(">>>>FirstPageActivity==contractFinishScale2=====>>>>"+contractFinishScale);
	    	   float allReturnContractSumScale = Float.parseFloat(mainTotalStr[2]);
	    	   float allPayContractSumScale = Float.parseFloat(mainTotalStr[3]);
	    	   String allReturnContractSumScaleString = mainTotalStr[4];
	    	   String allPayContractSumScaleString = mainTotalStr[5];
	    	   //本年合同相关
	    	   float allCurrYearReturnContractSumScale = Float.parseFloat(mainTotalStr[16]);
	    	   float allCurrYearPayContractSumScale = Float.parseFloat(mainTotalStr[17]);
	    	   String allCurrYearReturnContractSumScaleString = mainTotalStr[18];
	    	   String allCurrYearPayContractSumScaleString = mainTotalStr[19];
	    	   String allReturnPayIncomeString = mainTotalStr[26];
	    	   // The labels show the ready-made strings from the reply, not the floats parsed
	    	   // above.
	    	   fun_text2_main11.setText(allCurrYearReturnContractSumScaleString);
	    	   fun_text2_main12.setText(allCurrYearPayContractSumScaleString);
	    	   fun_text2_main13.setText(allReturnPayIncomeString);
	    	   fun_text2_main14.setText(allReturnContractSumScaleString);
	    	   // Values are added in axis-title order, so the current-year payable value lands on
	    	   // the fifth title and the current-year receivable value on the sixth.
	    	   data_radar.clear();
	    	   data_radar.add(projectFinishScale);
	    	   data_radar.add(contractFinishScale);
	    	   data_radar.add(allReturnContractSumScale);
	    	   data_radar.add(allPayContractSumScale);
	    	   data_radar.add(allCurrYearPayContractSumScale);
	    	   data_radar.add(allCurrYearReturnContractSumScale);
	    	   mChart.setData(data_radar);
	    	   mChart.setMaxValue(100f);
	    	   mChart.setValuePaintColor(Color.rgb(141, 206, 227));
	           mChart.setStrokeWidth(3f);//设置弧线宽度
	           mChart.setMainPaintColor(Color.rgb(16, 66, 91));//设置直线颜色
	           mChart.setCircleRadius(3f);//设置顶点圆环的宽度
	           mChart.setTextPaintTextSize(36f);
	           mChart.setTextPaintColor(Color.rgb(16, 66, 91));//设置字体颜色
	           mChart.setInnerAlpha(166);
	           mChart.setLableCount(6);//设置内圈
	           mChart.setDrawLabels(false);//是否绘制文字
	           mChart.setShowValueText(true);//是否显示数据
	           mChart.invalidate();
	    	   // Prevents adding mChart twice, since case 0 runs each time tab 0 is chosen and a
	    	   // view may have only one parent.
	    	   if(ll_outer.getChildCount()==0){
			       ll_outer.addView(mChart);
	    	   }
	          break;
	      case 1: 
	    	   // The adapter reads data through getCount and getView, so data must already be
	    	   // assigned when this message arrives.
	    	   ba = new MyAdapter(FirstPageActivity.this);
	           listView_recentContract.setAdapter(ba);
	           // The arrears request starts only after the recent list is attached, which chains
	           // the two fetches one after the other.
	           getArrearsFarthestContractInfoList();
	          break;
	      case 2:
	    	   ba01 = new MyAdapter01(FirstPageActivity.this);
	           listView_arrearsFarthestContract.setAdapter(ba01);
			   // This is the point where the loading dialog closes after a successful list load.
			   LoadingDialog.closeDialog(mDialog);
		      break;
	       }
	      super.handleMessage(msg);
	    }
   };
   private Dialog mDialog;
   // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
   private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * 得到mainTotalDetail
	 */
   public void getMainTotalDetail(){
	   new Thread(){
		   public void run(){
			   // Looper.prepare lets this worker thread show a Toast, and recording the looper
			   // lets onDestroy quit it.
			   Looper.prepare();
			   loopers.add(Looper.myLooper());
			   try{
				   System.out.println(">>>>FirstPageActivity==start000000000000000000=====>>>>");
				   mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
				   System.out.println(">>>>FirstPageActivity==start1111111111111111111=====>>>>");
				   //网络不可用
				   if(ConstantUtil.IF_CONNECT_UNABLE==1){
					   ConstantUtil.IF_CONNECT_UNABLE = 0;
					   LoadingDialog.closeDialog(mDialog);
					   Toast.makeText(FirstPageActivity.this, ConstantUtil.CONNECT_UNABLE_STR,  Toast.LENGTH_LONG).show();
					   // Looper.loop blocks here so the toast can be handled, and it returns only
					   // once the looper is quit. The thread then ends without posting to
					   // myHandler.
					   Looper.loop();
					   Looper.myLooper().quit();
					   return;
				   }
				   //网络超时
				   if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
					   ConstantUtil.IF_CONNECT_TIMEOUT = 0;
					   LoadingDialog.closeDialog(mDialog);
					   Toast.makeText(FirstPageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,  Toast.LENGTH_LONG).show();
					   Looper.loop();
					   Looper.myLooper().quit();
					   return;
				   }
				   System.out.println(">>>>FirstPageActivity==MAINTOTALSTAT_DETAIL==1111===>>>>");
				   // Follows a one-request, one-reply exchange: the command goes out with writeUTF
				   // and a single readUTF string comes back.
				   mc.dout.writeUTF("<#MAINTOTALSTAT_DETAIL#>");
				   System.out.println(">>>>FirstPageActivity==MAINTOTALSTAT_DETAIL==2222=====>>>>");
				   String mainTotalDetailMsg = mc.din.readUTF();
				   mainTotalStr = mainTotalDetailMsg.split(ConstantUtil.split_str);
			   }catch(Exception e){
				   e.printStackTrace();
			   }
			   // Posted even after an exception, so myHandler decides from mainTotalStr whether
			   // there is anything to draw. An array left from an earlier successful fetch is
			   // drawn again.
			   myHandler.sendEmptyMessage(0);
		   }
	   }.start();
   }
	/**
	 * 得到最近合同
	 */
    public void getRecentContractInfoList(){
   	   new Thread(){
   		   public void run(){
   			   Looper.prepare();
   			   loopers.add(Looper.myLooper());
   			   try{
   				   mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
   				   //网络不可用
				   if(ConstantUtil.IF_CONNECT_UNABLE==1){
					   ConstantUtil.IF_CONNECT_UNABLE = 0;
					   LoadingDialog.closeDialog(mDialog);
					   Toast.makeText(FirstPageActivity.this, ConstantUtil.CONNECT_UNABLE_STR,  Toast.LENGTH_LONG).show();
					   Looper.loop();
					   Looper.myLooper().quit();
					   return;
				   }
				   //网络超时
				   if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
					   ConstantUtil.IF_CONNECT_TIMEOUT = 0;
					   LoadingDialog.closeDialog(mDialog);
					   Toast.makeText(FirstPageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,  Toast.LENGTH_LONG).show();
					   Looper.loop();
					   Looper.myLooper().quit();
					   return;
				   }
   				   // The request is the command with the user id appended. The reply is a count
   				   // from readInt followed by that many UTF records, each needing at least five
   				   // fields split by ConstantUtil.split_str.
   				   mc.dout.writeUTF("<#RECENTCONTRACT_LIST#>"+userId);
   				   int size = mc.din.readInt();
   				   // A fresh list is assigned before reading, so a failure partway leaves only the
   				   // rows read so far, and a count of 0 gives an empty list.
   				   data = new ArrayList<Map<String, String>>();
				   for(int i=0;i<size;i++){
			    	   String fInfo = mc.din.readUTF();
			    	   String str[] = fInfo.split(ConstantUtil.split_str);
			    	   Map<String, String> map = new HashMap<String, String>();
			    	   map.put("ContractId", str[0]);
			    	   map.put("SubscribeDate", str[1]);
			    	   map.put("ContractCode", str[2]);
			    	   map.put("ContractName", str[3]);
			    	   map.put("ContractKindId", str[4]);
			    	   data.add(map);			    	   
				   }
   			   }catch(Exception e){
   				   e.printStackTrace();
   			   }
   			   myHandler.sendEmptyMessage(0);
   		   }
   	   }.start();
   }
    
    /**
	 * 得到欠款最远时间合同
	 */
    public void getArrearsFarthestContractInfoList(){
   	   new Thread(){
   		   public void run(){
   			   try{
   				   // Reuses the existing connection when it has a socket and builds a new one
   				   // otherwise; mc itself must already be non-null, as set by an earlier fetch.
   				   if(mc.socket==null){
   				       mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
   				   }
   				   mc.dout.writeUTF("<#ARREARSFARTHESTCONTRACT_LIST#>"+userId);
   				   int size = mc.din.readInt();
   				   data01 = new ArrayList<Map<String, String>>();
				   // Each record needs at least six fields, and the sixth is stored as LeftSum.
				   for(int i=0;i<size;i++){
			    	   String fInfo = mc.din.readUTF();
			    	   String str[] = fInfo.split(ConstantUtil.split_str);
			    	   Map<String, String> map = new HashMap<String, String>();
			    	   map.put("ContractId", str[0]);
			    	   map.put("ArrearsDays", str[1]);
			    	   map.put("ContractCode", str[2]);
			    	   map.put("ContractName", str[3]);
			    	   map.put("ContractKindId", str[4]);
			    	   map.put("LeftSum", str[5]);
			    	   data01.add(map);			    	   
				   }
   			   }catch(Exception e){
   				   e.printStackTrace();
   			   }
   			   myHandler.sendEmptyMessage(1);
   		   }
   	   }.start();
   }
	@Override
	protected void onDestroy() {
		// Quitting each recorded looper lets any thread blocked in Looper.loop after a failure
		// toast finish; sayBye then goes to the last connector built.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
    //最远欠款合同数据适配器
    public class MyAdapter01 extends BaseAdapter {
        /**
         * Adapter for the arrears list. getCount dereferences data01, so it must be attached only
         * after a fetch has assigned the list. getItem and getItemId both return the position.
         */
        private LayoutInflater mInflater =null;
        private MyAdapter01(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return data01.size();
        }
        public Object getItem(int i) {
            return i;
        }
        public long getItemId(int i) {
            return i;
        }
        public View getView(int i, View convertView, ViewGroup viewGroup) {
        	ViewHolder holder = null;
            // Follows the view-holder pattern: a row is inflated and its six TextViews looked up
            // only when convertView is null, and recycled rows reuse the holder stored in the tag.
            if(convertView == null){
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.arrearsfarthestcontract_list, null);
                holder.ContractId_1 = (TextView)convertView.findViewById(R.id.ContractId_1);
                holder.ContractKindId_1 = (TextView)convertView.findViewById(R.id.ContractKindId_1);
                holder.ArrearsDays = (TextView)convertView.findViewById(R.id.ArrearsDays);
                holder.LeftSum = (TextView)convertView.findViewById(R.id.LeftSum);
                holder.ContractCode_1 = (TextView)convertView.findViewById(R.id.ContractCode_1);
                holder.ContractName_1 = (TextView)convertView.findViewById(R.id.ContractName_1);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ContractId_1.setText((String) data01.get(i).get("ContractId"));
            holder.ContractKindId_1.setText((String) data01.get(i).get("ContractKindId"));
            holder.ArrearsDays.setText((String) data01.get(i).get("ArrearsDays"));
            holder.LeftSum.setText((String) data01.get(i).get("LeftSum"));
            holder.ContractCode_1.setText((String) data01.get(i).get("ContractCode"));
            holder.ContractName_1.setText((String) data01.get(i).get("ContractName"));
            // Id and kind are bound to the row but hidden, so they travel with it without being
            // displayed.
            holder.ContractId_1.setVisibility(View.GONE);
    		holder.ContractKindId_1.setVisibility(View.GONE);
    		holder.ArrearsDays.setGravity(Gravity.RIGHT);
    		holder.LeftSum.setGravity(Gravity.RIGHT);
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		int width = wm.getDefaultDisplay().getWidth();
    		int height = wm.getDefaultDisplay().getHeight();
    		// The name column width is the screen width in dp minus 190 dp, converted back to px.
    		// A 1080 px screen at density 3.0 gives 360 dp, then 170 dp, then 510 px.
    		int dp01 = px2dip(FirstPageActivity.this, width)-190;
    		int px01 = dip2px(FirstPageActivity.this, dp01);
    		holder.ContractName_1.setWidth(px01);
            return convertView;
        }
    }
    //最近合同数据适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * Adapter for the recent-contract list over data, built like MyAdapter01 but with five
         * fields.
         */
        private LayoutInflater mInflater =null;
        private MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return data.size();
        }
        public Object getItem(int i) {
            return i;
        }
        public long getItemId(int i) {
            return i;
        }
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(convertView == null){
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.recentcontract_list, null);
                holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);
                holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId);
                holder.SubscribeDate = (TextView)convertView.findViewById(R.id.SubscribeDate);
                holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
                holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ContractId.setText((String) data.get(i).get("ContractId"));
            holder.ContractKindId.setText((String) data.get(i).get("ContractKindId"));
            holder.SubscribeDate.setText((String) data.get(i).get("SubscribeDate"));
            holder.ContractCode.setText((String) data.get(i).get("ContractCode"));
            holder.ContractName.setText((String) data.get(i).get("ContractName"));
            holder.ContractId.setVisibility(View.GONE);
    		holder.ContractKindId.setVisibility(View.GONE);
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		int width = wm.getDefaultDisplay().getWidth();
    		int height = wm.getDefaultDisplay().getHeight();
    		// The name width here uses a 145 dp margin: at 1080 px and density 3.0 that is 360 −
    		// 145 = 215 dp, or 645 px.
    		int dp01 = px2dip(FirstPageActivity.this, width)-145;
    		int px01 = dip2px(FirstPageActivity.this, dp01);
    		holder.ContractName.setWidth(px01);
            return convertView;
        }
    }
    /**
     * One holder class serves both adapters: MyAdapter fills the first five fields and MyAdapter01
     * the last six, and the remaining fields stay null in each.
     */
    static class ViewHolder{
    	 public TextView ContractId;
    	 public TextView ContractKindId;
    	 public TextView SubscribeDate;
    	 public TextView ContractCode;
    	 public TextView ContractName;
    	 public TextView ContractId_1;
    	 public TextView ContractKindId_1;
    	 public TextView ArrearsDays;
    	 public TextView LeftSum;
    	 public TextView ContractCode_1;
    	 public TextView ContractName_1;
    }
    /**
     * Back is handled only on ACTION_DOWN. A press more than 2000 ms after the last hint shows the
     * hint and stamps exitTime; a press within 2000 ms finishes and ends the process with
     * System.exit(0). For example, presses at 10000 and 11500 ms exit, while presses at 10000 and
     * 12500 ms just show the hint again. Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
      	boolean flag = false; 
      	if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
      		if((System.currentTimeMillis()-exitTime)>2000){
      		    Toast.makeText(getApplicationContext(),"再按一次退出程序",
      				Toast.LENGTH_SHORT).show();                                
      		    exitTime=System.currentTimeMillis();
      		    flag = true;
      		}
      		else {
      		    finish();
      		    System.exit(0);
      		    flag = true;
      		}
      	} else {
      	    flag = super.onKeyDown(keyCode, event); 
      	}
      	return flag;
      }
}
