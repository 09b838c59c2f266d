/*
 * Validates both entries on the main thread, shows a modal loading dialog and starts a worker that
 * connects, sends the new password and reads one reply into saveMsg. myHandler then closes the
 * dialog and either reports failure, or reports success and finishes. A failed connect is reported
 * by the worker itself and never reaches myHandler.
 */
package test.mysqltest;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Changes the password of the user in the extra "uno": the new password is typed twice and the
 * server stores it with UPDATEPASSWORD, which answers "0" on failure.
 */
public class PassWordSettingActivity extends ActionBarActivity {
	private ImageView imageView;
	private EditText passWordText, passWordConfirmText;
	private Button saveButton;
	private MyConnector mc = null;
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	private String userId;
	private String saveMsg = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_word_setting);
		getSupportActionBar().hide();
		userId = getIntent().getStringExtra("uno");

		imageView = (ImageView) findViewById(R.id.back0801);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		passWordText = (EditText) findViewById(R.id.passWordText);
		passWordConfirmText = (EditText) findViewById(R.id.passWordConfirmText);
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd1 = passWordText.getEditableText().toString().trim();
				String pwd2 = passWordConfirmText.getEditableText().toString().trim();
				// Both entries are trimmed first; isPassWord rejects empty text and anything but
				// ASCII letters and digits, so "abc12" fails on its length of 5 and "abc123"
				// passes.
				if (!PatternMatcher.isPassWord(pwd1) || pwd1.length() < 6 || pwd1.length() > 18) {
					Toast.makeText(PassWordSettingActivity.this, "登录密码请输入为6-18位的英文字母或数字", Toast.LENGTH_LONG).show();
				} else if (!pwd1.equals(pwd2)) {
					Toast.makeText(PassWordSettingActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				} else {
					mDialog = LoadingDialog.createLoadingDialog(PassWordSettingActivity.this, "保存中...");
					savePassWord(pwd1);
				}
			}
		});
	}

	/**
	 * Built on the main thread while the activity is constructed, so its messages run there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.closeDialog(mDialog);
			// Any reply other than "0" counts as success, and saveMsg stays "0" when the worker
			// threw before the reply came.
			if (saveMsg.equals("0")) {
				Toast.makeText(PassWordSettingActivity.this, "修改密码失败，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PassWordSettingActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	public void savePassWord(final String passWord) {
		new Thread() {
			public void run() {
				// Looper.prepare lets this worker create the Toast below; its Looper is recorded
				// so onDestroy can quit a loop() still running.
				Looper.prepare();
				loopers.add(Looper.myLooper());
				// Reset on every save, so a failed attempt cannot reuse the reply of an earlier
				// successful one.
				saveMsg = "0";
				try {
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
					// MyConnector does not throw on failure: it raises these static flags and
					// leaves its streams null, so they are checked before dout is used; the unable
					// text wins if both are set.
					if (ConstantUtil.IF_CONNECT_UNABLE == 1 || ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
						String text = ConstantUtil.IF_CONNECT_UNABLE == 1 ? ConstantUtil.CONNECT_UNABLE_STR : ConstantUtil.CONNECT_TIMEOUT_STR;
						// The flags are shared by every screen, so they are cleared at once;
						// otherwise the next connection anywhere would read this failure.
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(PassWordSettingActivity.this, text, Toast.LENGTH_LONG).show();
						Looper.loop();
						return;
					}
					mc.dout.writeUTF("<#UPDATEPASSWORD#>" + userId + "," + passWord);
					saveMsg = mc.din.readUTF();
					mc.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after a reply or after any exception; the message carries nothing, since
				// the handler reads saveMsg.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}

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
}
