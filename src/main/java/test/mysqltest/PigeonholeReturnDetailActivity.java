/*
 * Shows one return record in two chained steps. A first worker thread fetches the record's header
 * fields into five text boxes. When that result reaches myHandler on the main thread, a second
 * worker fetches the record's detail rows into a list, whose items open a further detail screen.
 * Message 0 starts the list fetch, and message 1 installs the adapter and closes the loading
 * dialog. Both fetches send a command tag plus the return id and read delimited strings back; the
 * list fetch reuses the first connector when its socket is set.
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

public class PigeonholeReturnDetailActivity extends ActionBarActivity{
	private ImageView imageView;
	private MyConnector mc = null;
	/**
	 * Detail rows keyed ReturnDetailId, ArchivesName, Unit and ReturnNum; written by the list
	 * worker and read by the adapter after message 1.
	 */
	private List<Map<String,String>> data = null;
	/**
	 * Value of the "returnId" extra, sent with both commands.
	 */
	private String returnId = null;
	private String userId = null;	
	/**
	 * Header fields in server order, which case 0 puts into the name, corp, man, ins and date
	 * boxes.
	 */
	private String[] str = null;
	private EditText ReturnNameText = null;
	private EditText ReturnCorpText = null;
	private EditText ReturnDateText = null;
	private EditText ReturnManText = null;
	private EditText ReturnInsText = null;
    private ListViewForScrollView listView_pigeonholeReturnDetail;
	private MyAdapter ba = null; 
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

	/**
	 * Converts dp to px, rounding to nearest: 3 dp at density 1.5 gives (int)(4.5+0.5)=5.
	 */
	public int dip2px(Context context, float dipValue) { 
        final float m = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * m + 0.5f) ; 
    } 
   /**
    * Converts px to dp, rounding to nearest: 1080 px at density 2.75 gives (int)(392.7+0.5)=393.
    */
   public int px2dip(Context context, float pxValue) { 
        final float m = context.getResources().getDisplayMetrics().density; 
        return (int) (pxValue / m + 0.5f); 
    } 
    
	Handler myHandler = new Handler(){  
        public void handleMessage(Message msg)
        {
        	System.out.println(">>>>GoodReturnDetailActivity====msg.what=====>>>>"+msg.what);
        	switch(msg.what){
	        	case 0:
	                // Fewer than five fields, or none after a failed read, leaves the boxes empty;
	                // the list load starts in every case.
	                if(str != null && str.length >= 5){
	                    ReturnNameText.setText(str[0]);
	                    ReturnCorpText.setText(str[1]);
	                    ReturnManText.setText(str[2]);
	                    ReturnInsText.setText(str[3]);
	                    ReturnDateText.setText(str[4]);
	                }
	                // Started here so the list request follows the header request, on the
	                // connector that request left open.
	                getReturnDetailList();
		    		break;
	        	case 1:
		            // A new adapter is made each time; with data null, getCount is 0, and no toast
		            // is shown on this path.
		            ba = new MyAdapter(PigeonholeReturnDetailActivity.this);
		            listView_pigeonholeReturnDetail.setAdapter(ba);
		            LoadingDialog.closeDialog(mDialog);
		            break;
        	}      
            super.handleMessage(msg); 
        }  
    }; 
    
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  

        Intent intent = getIntent();
        returnId = intent.getStringExtra("returnId");

        setContentView(R.layout.activity_pigeonhole_return_detail);
        // Stays up until message 1 arrives, or until a failure branch closes it.
        mDialog=LoadingDialog.createLoadingDialog(this, "加载中...");

        getSupportActionBar().hide();
        
        imageView = (ImageView) findViewById(R.id.back_4302);
        
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	            finish();
			}
		});
        
        ReturnNameText = (EditText) findViewById(R.id.ReturnNameText);
        ReturnCorpText = (EditText) findViewById(R.id.ReturnCorpText);
        ReturnDateText = (EditText) findViewById(R.id.ReturnDateText);
        ReturnManText = (EditText) findViewById(R.id.ReturnManText);
        ReturnInsText = (EditText) findViewById(R.id.ReturnInsText);
        
        listView_pigeonholeReturnDetail = (ListViewForScrollView) findViewById(R.id.listView_pigeonholeReturnDetail);
        listView_pigeonholeReturnDetail.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>)data.get((int) id);
                Intent intent = new Intent(PigeonholeReturnDetailActivity.this,
                		PigeonholeReturnDetailDetailActivity.class);  
                String returnDetailId= map.get("ReturnDetailId");
                System.out.println(">>>>PigeonholeReturnDetailActivity====click getReturnDetailId=====>>>>" + returnDetailId);
                intent.putExtra("returnDetailId",returnDetailId);
                startActivity(intent); 
			}
        	
        });	
       
        getPigeonholeReturnDetail();
    }  
    
    public void getPigeonholeReturnDetail(){
		new Thread(){
			public void run() {
				// Prepared so Toast.makeText can run on this thread, and recorded so onDestroy can
				// quit it.
				Looper.prepare();	
				loopers.add(Looper.myLooper());
	     		try {
	     			mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
	     			if (ConstantUtil.IF_CONNECT_UNABLE == 1){
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeReturnDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR,
                                Toast.LENGTH_LONG).show();
                        // Blocks until onDestroy quits this Looper; message 0 is never sent, so
                        // the list load does not start.
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
	     			}	                			     			
	                if(ConstantUtil.IF_CONNECT_TIMEOUT == 1)
	                {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeReturnDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR,
                                Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();	                	
                        return;
	                }
	     			
					// The reply is a single string, split into the header fields.
					mc.dout.writeUTF("<#PIGEONHOLERETURN_DETAIL#>" + returnId);
					String detailMsg = mc.din.readUTF();
					str = detailMsg.split(ConstantUtil.split_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after success or after any caught exception, so case 0 runs on both paths.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}
    
    public void getReturnDetailList(){
		new Thread(){
			public void run() {
	     		try {
	     			// Reuses the header connector when its socket is set, keeping both requests on
	     			// one connection; otherwise a new one is built, and the failure flags are not
	     			// checked on this path.
	     			if(mc.socket==null){
	                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);	     				
	     			}
		            
					// Reply: an int count, then that many strings, each split into ReturnDetailId,
					// ArchivesName, Unit and ReturnNum in that order; fewer than four fields
					// throws and the catch drops the list.
					mc.dout.writeUTF("<#PIGEONHOLERETURNDETAIL_LIST#>" + returnId);						
		            int size = mc.din.readInt();
		            data = new ArrayList<Map<String, String>>();
		            for(int i=0;i<size;i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
		                Map<String,String> map = new HashMap<String,String>();
		                map.put("ReturnDetailId", sa[0]);
		                map.put("ArchivesName", sa[1]);
		                map.put("Unit", sa[2]);
		                map.put("ReturnNum", sa[3]);
		                data.add(map);              	
		            } 
				} catch (Exception e) {
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				// Always sent, so the dialog closes even when the list failed.
				myHandler.sendEmptyMessage(1);
			}
		}.start();
	}
    
	@Override
	protected void onDestroy() {
		// Quits any worker Looper still blocked after a failure toast, then ends the connector
		// held last.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
    
    /**
     * Caches the four TextViews of a row view in its tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {  
        public TextView ReturnDetailId;
        public TextView ArchivesName;  
        public TextView ReturnNum;
        public TextView Unit;
    } 
    
    public class MyAdapter extends BaseAdapter {
    	 
		private LayoutInflater mInflater=null;  
		private MyAdapter(Context context){  
            //根据context上下文加载布局
        	mInflater=LayoutInflater.from(context);  
        } 
		@Override
		public int getCount() {
			// the list stays empty when loading failed
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; rows are read from data by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;  
	        if(convertView==null){  
	        	holder=new ViewHolder();    
	        	convertView=mInflater.inflate(R.layout.pigeonholereturndetail_list, null);  
		        holder.ReturnDetailId = (TextView)convertView.findViewById(R.id.ReturnDetailId); 
		        holder.ArchivesName = (TextView)convertView.findViewById(R.id.ArchivesName); 
		        holder.ReturnNum = (TextView)convertView.findViewById(R.id.ReturnNum); 
		        holder.Unit = (TextView)convertView.findViewById(R.id.Unit);
	            convertView.setTag(holder);
	        }else{    
	        	holder=(ViewHolder)convertView.getTag();  
	        }  
	        
	        holder.ReturnDetailId.setText((String) data.get(position).get("ReturnDetailId"));
	        holder.ArchivesName.setText((String) data.get(position).get("ArchivesName"));
	        holder.ReturnNum.setText((String) data.get(position).get("ReturnNum"));
	        holder.Unit.setText((String) data.get(position).get("Unit"));
	        
	        WindowManager wm = (WindowManager) PigeonholeReturnDetailActivity.this.getSystemService(Context.WINDOW_SERVICE);
	        int width = wm.getDefaultDisplay().getWidth();
	        wm.getDefaultDisplay().getHeight();
	        
	        // Unit column width is the screen width minus 220 dp: at density 2.0 and 720 px, that
	        // is 360-220=140 dp, or 280 px.
	        int dp01 = px2dip(PigeonholeReturnDetailActivity.this, width)-220;
	        int px01 = dip2px(PigeonholeReturnDetailActivity.this, dp01);
	        
	        holder.Unit.setWidth(px01);
	        // The id is bound but hidden, and the count is right aligned.
	        holder.ReturnDetailId.setVisibility(View.GONE);
	        holder.ReturnNum.setGravity(Gravity.RIGHT);
	        return convertView;
		}

    }
}
