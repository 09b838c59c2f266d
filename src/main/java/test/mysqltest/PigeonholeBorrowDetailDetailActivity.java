/*
 * Loads one borrow-detail record from the server on a worker thread and shows its four fields in
 * text boxes. onCreate reads the borrowDetailId extra, creates the loading dialog, binds the views
 * and starts the worker. The worker sends a tagged request and splits the single reply string into
 * details. It then posts message 0, so myHandler fills the boxes and closes the dialog on the main
 * thread. If a connect-failure or timeout flag is set, the worker instead closes the dialog, shows
 * a toast and waits in Looper.loop() until onDestroy quits its looper and closes the connection.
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

public class PigeonholeBorrowDetailDetailActivity extends ActionBarActivity {
	private ImageView imageView;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private MyConnector mc = null;
	private List<Map<String, String>> data = null;
	
	private String borrowDetailId = null;
	private String userId = null;
	private String[] details = null;
	
	// 文本框
	private EditText ArchivesNameText = null;
	private EditText StorePlaceText = null;
	private EditText UnitText = null;
	private EditText BorrowNumText = null;
	
	/**
	 * Built when the activity is created, so handleMessage runs on the main thread and the worker
	 * only posts to it. Message 0 arrives whether or not the read worked: with details still null
	 * or under four parts, the boxes stay empty but the dialog still closes.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				if(details != null && details.length >= 4){
					ArchivesNameText.setText(details[0]);
					StorePlaceText.setText(details[1]);
					UnitText.setText(details[2]);
					BorrowNumText.setText(details[3]);
				}
				LoadingDialog.closeDialog(mDialog);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the worker starts because the request string appends it; a missing extra is
		// appended as the text "null".
		borrowDetailId = this.getIntent().getStringExtra("borrowDetailId");	
		setContentView(R.layout.activity_pigeonhole_borrow_detail_detail);
		mDialog = LoadingDialog.createLoadingDialog(PigeonholeBorrowDetailDetailActivity.this, "加载中...");
		getSupportActionBar().hide();
		// 返回按钮
		imageView = (ImageView) findViewById(R.id.back_4203);
		imageView.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	finish();
		    }
		});
		
		// 文本框
		ArchivesNameText = (EditText) findViewById(R.id.ArchivesNameText);
		StorePlaceText = (EditText) findViewById(R.id.StorePlaceText);
		UnitText = (EditText) findViewById(R.id.UnitText);
		BorrowNumText = (EditText) findViewById(R.id.BorrowNumText);
		getPigeonholeBorrowDetailDetail();
	}

	// 获取借阅明细详情
	public void getPigeonholeBorrowDetailDetail(){
		new Thread(){
		public void run(){
			// prepare lets this thread build a Toast, and registering the looper lets onDestroy
			// end the loop() calls below.
			Looper.prepare();
			loopers.add(Looper.myLooper());
			try{
				mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
				// The flags are static fields on ConstantUtil, reset to 0 here before reporting so
				// a later load starts clear.
				if(ConstantUtil.IF_CONNECT_UNABLE == 1){
					ConstantUtil.IF_CONNECT_UNABLE = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PigeonholeBorrowDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
					// Blocks until the looper is quit, so the return runs only after onDestroy and
					// message 0 is never sent on this path.
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}

				if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
					ConstantUtil.IF_CONNECT_TIMEOUT = 0;
					LoadingDialog.closeDialog(mDialog);
					Toast.makeText(PigeonholeBorrowDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
					Looper.loop();
					Looper.myLooper().quit();
					return;
				}


				mc.dout.writeUTF("<#PIGEONHOLEBORROWDETAIL_DETAIL#>"+borrowDetailId);

	        	String detailMsg = mc.din.readUTF();
	        	// split takes a regular expression; the first four parts fill name, place, unit
	        	// and count in that order, and any extra parts are ignored.
	        	details = detailMsg.split(ConstantUtil.split_str);
			}catch(Exception e){
				e.printStackTrace();
			}
			
        	myHandler.sendEmptyMessage(0);
		}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		for (Looper looper : loopers) {
			looper.quit();
		}
		// mc is still null if the worker has not reached the constructor yet.
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
}
