/*
 * Shows one goods-balance record: three header values in text fields and a list of its detail
 * rows, where tapping a row opens GoodBalanceDetailDetailActivity with that row's detail id and
 * good id. The loads are chained. onCreate starts the header thread, which requests the header by
 * balanceId and posts message 0. Case 0 fills the header fields and only then starts the list
 * thread, which reuses the same connector when its socket is set and posts message 1. Case 1
 * attaches a new adapter and closes the loading dialog opened in onCreate.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoodBalanceDetailActivity extends ActionBarActivity {
	private ImageView imageView;
	
	private ListViewForScrollView listView_goodBalanceDetail;
	/**
	 * Shared by the header request and the list request that follows it.
	 */
	private MyConnector mc=null;
	/**
	 * Written by the list thread and read by MyAdapter and the item click after message 1; null
	 * after a failed list load.
	 */
	private List<Map<String, String>> data = null;

	/**
	 * Taken from the intent extra "balanceId" and appended to both request tags.
	 */
	private String balanceId = null;
	private String userId = null;
	/**
	 * Header fields from the split header reply; still null if the header request failed.
	 */
	private String[] str = null;
	private EditText BalanceDateText = null;
	private EditText BalanceManText = null;
	private EditText BalanceInsText = null;
	private MyAdapter ba = null;
	//刷新的dialog控制
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

	/**
	 * Rounds to the nearest pixel, e.g. 7 dp at density 1.5 gives 11 px.
	 */
	public int dip2px(Context context, float dipValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}
	/**
	 * Rounds to the nearest dp, e.g. 1080 px at density 3.0 gives 360 dp.
	 */
	public int px2dip(Context context, float pxValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / m + 0.5f);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取值
		this.balanceId = getIntent().getStringExtra("balanceId");
		setContentView(R.layout.activity_good_balance_detail);
		//创建等待框
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		getSupportActionBar().hide();
		
		imageView = (ImageView)findViewById(R.id.back_3502);
		imageView.setOnClickListener(new View.OnClickListener() {
		    
	    	@Override
	    	public void onClick(View arg0) {
	    		finish();
	    	}
	    });
		BalanceDateText = (EditText)findViewById(R.id.BalanceDateText);
		BalanceManText = (EditText)findViewById(R.id.BalanceManText);
		BalanceInsText = (EditText)findViewById(R.id.BalanceInsText);
		
		listView_goodBalanceDetail = (ListViewForScrollView)findViewById(R.id.listView_goodBalanceDetail);
		
		// getItemId returns the position, so id indexes data; each row is built as a HashMap.
		listView_goodBalanceDetail.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		  
			@Override
		  
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  
				//获取被选中项  
		        HashMap<String, String> map=(HashMap<String, String>) data.get((int) id);  
		        
		        //跳转到结算明细详情页面  
		        Intent intent = new Intent(GoodBalanceDetailActivity.this,GoodBalanceDetailDetailActivity.class);  
		        //取值
		        String balanceDetailId = map.get("BalanceDetailId");
		        String goodId = map.get("GoodId");
		        System.out.println(">>>>GoodBalanceDetailActivity====click getBalanceDetailId=====>>>>"+balanceDetailId);
		        System.out.println(">>>>GoodBalanceDetailActivity====click getGoodId=====>>>>"+goodId);
		        
		        // Both ids are passed on under the keys "balanceDetailId" and "goodId".
		        intent.putExtra("balanceDetailId", balanceDetailId);
		        intent.putExtra("goodId", goodId);
		        
		        startActivity(intent); 
			}
		  
		}); 
		// Only the header load starts here; the list load follows from handler case 0.
		getGoodBalanceDetail();
	}
	
	//采购结算信息-头部
	 public void getGoodBalanceDetail(){
	    	// A Looper is prepared so that the failure paths can show a Toast on this thread; the
	    	// looper is recorded so that onDestroy can quit it.
	    	new Thread(){
	    		public void run(){
	    			Looper.prepare();
	    			loopers.add(Looper.myLooper());
	    		  try {
	    			  mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
	    				
	    				//判断连接异常		
	    				if(ConstantUtil.IF_CONNECT_UNABLE==1){
	    					//重置状态
	    					ConstantUtil.IF_CONNECT_UNABLE=0;
	    					LoadingDialog.closeDialog(mDialog);
	    					Toast.makeText(GoodBalanceDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
		     			//运行消息队列
		     			Looper.loop();
		     			//结束消息队列
		     			Looper.myLooper().quit();
		     			// Returning skips message 0, so the list request never starts; the dialog
		     			// was already closed above.
		     			return;
	    				}
	        
	    				//判断连接超时
	    				if(ConstantUtil.IF_CONNECT_TIMEOUT==1){  						
	    					//重置连接状态
  						ConstantUtil.IF_CONNECT_TIMEOUT=0;
	    					LoadingDialog.closeDialog(mDialog);
		  				Toast.makeText(GoodBalanceDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
		     			//运行消息队列
		     			Looper.loop();
		     			//结束消息队列
		     			Looper.myLooper().quit();
		     			return;
	    				}				
	    		
	    				//发送信息
	    			mc.dout.writeUTF("<#GOODBALANCE_DETAIL#>"+balanceId);
	     			// The header reply is a single UTF string, not the count-prefixed form the
	     			// list request uses.
	     			String detailMsg = mc.din.readUTF();
	     			
	     			// str[0], str[1] and str[2] fill BalanceManText, BalanceInsText and
	     			// BalanceDateText in case 0.
	     			str = detailMsg.split(ConstantUtil.split_str);
	     		} catch (Exception e) {
					// After an exception message 0 is still sent; case 0 then leaves the header
					// blank but still starts the list request.
					e.printStackTrace();
				}
	    			myHandler.sendEmptyMessage(0);	
	    		}
	    	}.start();
	    }
	 
	 //采购结算信息-列表
	 public void getGoodBalanceDetailList(){
	    	// There is no Looper and no connection-flag check here; any failure ends in the catch,
	    	// which sets data to null.
	    	new Thread(){
	    		public void run(){
	    		  try {
	       			//判断是否连接
	         		if(mc.socket == null)
	         		{
	         			// When the header thread's socket is set, the list request goes over that
	         			// same connection.
	         			mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
	         		}
	         			
	    			//发送信息
	    			mc.dout.writeUTF("<#GOODBALANCEDETAIL_LIST#>"+balanceId);
    				// The reply is a count followed by that many records, each with five fields
    				// joined by ConstantUtil.split_str.
    				int size = mc.din.readInt();
    				
    				data = new ArrayList<Map<String,String>>();					
    				for(int i=0;i<size;i++){					
    					String fInfo = mc.din.readUTF();
    					// The fields map by position to detail id, good id, name, unit and store
    					// number; a record with fewer than five fields throws and the list is
    					// dropped.
    					String[] sa = fInfo.split(ConstantUtil.split_str);
    					  				
    					Map<String,String> map = new HashMap<String,String>();
    					map.put("BalanceDetailId", sa[0]);
    					map.put("GoodId", sa[1]);
    					map.put("GoodName", sa[2]);
    					map.put("Unit", sa[3]);
    					map.put("StoreNum", sa[4]);
    				
    					data.add(map);	
    				}
    				
	    		} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
	    		// This is sent after success and after failure, so case 1 always closes the
	    		// dialog.
	    		myHandler.sendEmptyMessage(1);	
	    		}
	    	}.start();
	    }
	
	@Override
	protected void onDestroy() {
		// Quitting the loopers releases a header thread that is parked in Looper.loop after a
		// failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	 
	//消息处理
		 
	Handler  myHandler = new Handler() { 
		  // Runs on the main thread, since the Handler is created during field initialisation.
		  public void handleMessage(Message msg) {
		    System.out.println(">>>>GoodBalanceDetailActivity====msg.what=====>>>>"+msg.what);
	         	switch (msg.what) {   
		         case 0: 
		         // The header is written only when the reply split into at least three fields;
		         // otherwise the fields stay empty.
		         if(str != null && str.length >= 3){
			         BalanceManText.setText(str[0]);
			         BalanceInsText.setText(str[1]);
			         BalanceDateText.setText(str[2]);
		         }
			     	// Starting the list only here keeps the two requests on the shared connector
			     	// one after the other.
			     	getGoodBalanceDetailList();
	           break; 
			    case 1: 
			    //创建自定义Adapter对象 
			    ba = new MyAdapter(GoodBalanceDetailActivity.this); 
		      
	            // A new adapter is made each time; its count comes from data, which is null after
	            // a failure.
	            listView_goodBalanceDetail.setAdapter(ba);
	            //取消进度条
				     LoadingDialog.closeDialog(mDialog);
			      break;   
		      }   
		       super.handleMessage(msg);   
		     }	
		};
		 //自定义适配器
		public class MyAdapter extends BaseAdapter{
			
			private  LayoutInflater mInflater=null;  
				
			private MyAdapter(Context context){  
				mInflater = LayoutInflater.from(context);  
			}  
			
			@Override  
			public int getCount() {  			
				// A null list yields zero rows.
				return data == null ? 0 : data.size() ;  
			}  
			
			@Override  
			public Object getItem(int position) {  
				// Returns the position, not the row map.
				return position;  
			}  
			
			@Override  
			public long getItemId(int position) {  
				return position;  
			}  
			
			@Override  
			public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
			  
			// A recycled row already carries its ViewHolder in its tag.
			if (convertView == null) {  
				  
				holder=new ViewHolder();    
				    
				convertView = mInflater.inflate(R.layout.goodbalancedetail_list, null);   
			         
				//取值
				holder.BalanceDetailId = (TextView)convertView.findViewById(R.id.BalanceDetailId); 
				holder.GoodId = (TextView)convertView.findViewById(R.id.GoodId); 
				holder.GoodName = (TextView)convertView.findViewById(R.id.GoodName); 
				holder.StoreNum = (TextView)convertView.findViewById(R.id.StoreNum); 
				holder.Unit = (TextView)convertView.findViewById(R.id.Unit); 
				      
				convertView.setTag(holder);     
			  
			}else {                
		       holder = (ViewHolder)convertView.getTag();   
			}  
			      
			//赋值
			holder.BalanceDetailId.setText((String)data.get(position).get("BalanceDetailId"));
			holder.GoodId.setText((String)data.get(position).get("GoodId"));
			holder.GoodName.setText((String)data.get(position).get("GoodName"));
			holder.StoreNum.setText((String)data.get(position).get("StoreNum"));
			holder.Unit.setText((String)data.get(position).get("Unit"));
			
			
			//获取手机宽高信息
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    // Unit is made 190 dp narrower than the screen, e.g. 1080 px at density 3.0 gives 360
		    // dp, 170 dp, then 510 px.
		    int width = wm.getDefaultDisplay().getWidth();
		    int height = wm.getDefaultDisplay().getHeight();

			
			//定义Unit的宽 dp
			int dp01 = px2dip(GoodBalanceDetailActivity.this,width) - 190;
			//dp-px
			int px01 = dip2px(GoodBalanceDetailActivity.this, dp01);
			//改变Unit的宽度
			holder.Unit.setWidth(px01);
			
			//隐藏列
			holder.BalanceDetailId.setVisibility(View.GONE);
			// The two ids are filled but hidden; the click handler reads them from data, not from
			// these views.
			holder.GoodId.setVisibility(View.GONE);			
			
			//改变产品总量的gravity
			holder.StoreNum.setGravity(Gravity.RIGHT);
			
			   
				return convertView;                    
			  
			} 
			
			
			
		}
		 
		
		/**
		 * Caches the five TextViews of one detail row and is stored in that row's tag.
		 */
		static class ViewHolder {      
		    public TextView BalanceDetailId;      
		    public TextView GoodId;    
		    public TextView GoodName;
		    public TextView StoreNum;
		    public TextView Unit;  
		       
		} 

}
