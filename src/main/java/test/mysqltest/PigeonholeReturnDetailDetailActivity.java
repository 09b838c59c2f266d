/*
 * Shows the fields of one return-detail record, chosen by the "returnDetailId" intent extra.
 * onCreate finds the five EditTexts and starts a worker thread, which sends a tagged request over
 * MyConnector and splits the single UTF reply into the shared str field. It then posts message 0,
 * and the main-thread handler copies the fields into the views and closes the loading dialog. On a
 * flagged connection failure the worker shows a toast on its own Looper and waits there until
 * onDestroy quits it.
 */
package test.mysqltest;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PigeonholeReturnDetailDetailActivity extends ActionBarActivity {
	
	private MyConnector mc=null;
	private List<Map<String, String>> data = null;
	private ImageView imageView;
	private String returnDetailId=null;
	private String userId=null;
	private String[]str=null;
	private EditText ArchivesNameText=null;
	private EditText IsDeformityText=null;
	private EditText UnitText=null;
	private EditText ReturnNumText=null;
	private EditText ReturnRemarkText=null;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	Handler myHandler = new Handler() {
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {   
		         case 0:
		 			// A failed read leaves str null, and a short reply leaves it with fewer than
		 			// five fields; either way the views stay empty but the dialog below is still
		 			// closed.
		 			if(str != null && str.length >= 5){
		         		ArchivesNameText.setText(str[0]);
		 				IsDeformityText.setText(str[1]);
		 				UnitText.setText(str[2]);
		 				// Reply fields are not in layout order: index 3 is the remark and index 4
		 				// the return number.
		 				ReturnRemarkText.setText(str[3]);
		 				ReturnNumText.setText(str[4]);
		 			}
		 			LoadingDialog.closeDialog(mDialog);
		         	break; 
	         }   
	       super.handleMessage(msg);   
	    }
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		returnDetailId=getIntent().getStringExtra("returnDetailId");
		setContentView(R.layout.activity_pigeonhole_return_detail_detail);
		// The dialog exists before the worker starts, so the worker and the handler always have
		// one to close.
		mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		getSupportActionBar().hide();
		
		//退出按钮
		imageView=(ImageView)findViewById(R.id.back_4303);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//获取EditText
		ArchivesNameText=(EditText)findViewById(R.id.ArchivesNameText);
		IsDeformityText=(EditText)findViewById(R.id.IsDeformityText);
		ReturnRemarkText=(EditText)findViewById(R.id.ReturnRemarkText);
		UnitText=(EditText)findViewById(R.id.UnitText);
		ReturnNumText=(EditText)findViewById(R.id.ReturnNumText);
				
		//绑定EditText
		getPigeonholeReturnDetailDetail();
	}
	
	 public void getPigeonholeReturnDetailDetail(){
	    	new Thread(){
	    		public void run(){
	    				// Toast needs a Looper on the calling thread; registering it lets
	    				// onDestroy end a loop this thread may block in.
	    				Looper.prepare();
	    				loopers.add(Looper.myLooper());
			    		try {
			    			mc=new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
			    			if(ConstantUtil.IF_CONNECT_UNABLE==1)
		        			{
		        				// The flag is cleared before reporting so a later request does not
		        				// see this failure.
		        				ConstantUtil.IF_CONNECT_UNABLE=0;
		        				LoadingDialog.closeDialog(mDialog);
		        				Toast.makeText(PigeonholeReturnDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
		        				// loop() blocks so the toast can show and returns only when the
		        				// looper is quit; the return then skips the request and message 0,
		        				// whose work the dialog close above already did.
		        				Looper.loop();
		        				Looper.myLooper().quit();
		        				return;
		        			}
		        			if(ConstantUtil.IF_CONNECT_TIMEOUT==1)
		        			{
		        				ConstantUtil.IF_CONNECT_TIMEOUT=0;
		        				LoadingDialog.closeDialog(mDialog);
		        				Toast.makeText(PigeonholeReturnDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
		        				Looper.loop();
		        				Looper.myLooper().quit();
		        				return;
		        			}
							// The id follows the tag with no separator; the reply is one UTF
							// string whose fields are joined by ConstantUtil.split_str, which
							// split treats as a regex.
							mc.dout.writeUTF("<#PIGEONHOLERETURNDETAIL_DETAIL#>"+returnDetailId);
			    			String detailMsg=mc.din.readUTF();
 							str=detailMsg.split(ConstantUtil.split_str);			
			    		} catch (Exception e) {
							e.printStackTrace();
			    		}
			    		// Sent after success or after any exception, so the dialog closes even
			    		// when the request fails.
			    		myHandler.sendEmptyMessage(0);
			    		
	    		};
	    	}.start();
	    }
	
	@Override
	protected void onDestroy() {
		// Quitting releases any worker still blocked in Looper.loop after a failure toast.
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
}
