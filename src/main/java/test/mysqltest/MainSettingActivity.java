/*
 * Shows the settings menu and routes each of its six rows. Two rows open plain screens. Two open
 * their screen only when the global permission string contains a code. One opens password change
 * unless the user id is a fixed trial account, and the last logs out. The back image just finishes
 * this activity. Screens that act for a user get the id from the ApplicationData application
 * object under the "uno" extra, which MessageRemindSettingActivity reads back.
 */
package test.mysqltest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MainSettingActivity extends ActionBarActivity {
	private ImageView imageView;
	RelativeLayout fun_layout6_1;
	RelativeLayout fun_layout6_2;
	RelativeLayout fun_layout6_3;
	RelativeLayout fun_layout6_4;
	RelativeLayout fun_layout6_5;
	RelativeLayout fun_layout6_6;
	/**
	 * Set from getApplication() inside the click handlers just before use, so it stays null until
	 * the third, fourth or fifth row is tapped.
	 */
	ApplicationData app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_setting);
		getSupportActionBar().hide();
		imageView = (ImageView) findViewById(R.id.back_setting);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainSettingActivity.this.finish();
			}
		});
		fun_layout6_1 = (RelativeLayout) findViewById(R.id.fun_layout6_1);
		fun_layout6_1.setOnClickListener(new View.OnClickListener() {

			public void onClick() {

			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainSettingActivity.this,
						ServiceProvisionActivity.class);
				MainSettingActivity.this.startActivity(intent);
			}
		});
		fun_layout6_2 = (RelativeLayout) findViewById(R.id.fun_layout6_2);
		fun_layout6_2.setOnClickListener(new View.OnClickListener() {

			public void onClick() {

			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainSettingActivity.this,
						AboutUsActivity.class);
				MainSettingActivity.this.startActivity(intent);
			}
		});
		fun_layout6_3 = (RelativeLayout) findViewById(R.id.fun_layout6_3);
		fun_layout6_3.setOnClickListener(new View.OnClickListener() {

			public void onClick() {

			}

			@Override
			public void onClick(View v) {
				// indexOf finds "BE" anywhere in the string: with "ABEF" it returns 1 and the
				// screen opens, while with "BF" it returns -1 and the no-permission toast shows
				// instead.
				if (ConstantUtil.USER_FUNPURVIEW_STR.indexOf("BE") != -1) {
					Intent intent = new Intent(MainSettingActivity.this,
							ArrearsMessageActivity.class);
					app = (ApplicationData) getApplication();
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>to>>ArrearsMessageActivity>>>>"
							+ app.getUserId_2());
					MainSettingActivity.this.startActivity(intent);
				} else {
					Toast.makeText(MainSettingActivity.this,
							ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG)
							.show(); // 显示消息

				}
			}
		});
		fun_layout6_4 = (RelativeLayout) findViewById(R.id.fun_layout6_4);
		fun_layout6_4.setOnClickListener(new View.OnClickListener() {

			public void onClick() {

			}

			@Override
			public void onClick(View v) {

				// Same gate as the arrears row but for code "BF"; the id sent as "uno" is the
				// account whose reminder settings the next screen loads and saves.
				if (ConstantUtil.USER_FUNPURVIEW_STR.indexOf("BF") != -1) {
					Intent intent = new Intent(MainSettingActivity.this,
							MessageRemindSettingActivity.class);
					app = (ApplicationData) getApplication();
					intent.putExtra("uno", app.getUserId_2());
					System.out
							.println(">>to>>MessageRemindSettingActivity>>>>"
									+ app.getUserId_2());
					MainSettingActivity.this.startActivity(intent);
				} else {
					Toast.makeText(MainSettingActivity.this,
							ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG)
							.show(); // 显示消息

				}
			}
		});
		fun_layout6_5 = (RelativeLayout) findViewById(R.id.fun_layout6_5);
		fun_layout6_5.setOnClickListener(new View.OnClickListener() {

			public void onClick() {

			}

			@Override
			public void onClick(View v) {
				app = (ApplicationData) getApplication();
				// Trial ids are matched exactly and case-sensitively, so "TrialUser" or
				// "trialuser2" still reach the password screen.
				String userId = app.getUserId_2();
				// 体验账号不允许修改密码
				if (userId.equals("admin") || userId.equals("trialuser")
						|| userId.equals("trialuser1") || userId.equals("trialuser3")
						|| userId.equals("trialuser5")) {
					Toast.makeText(MainSettingActivity.this,
							"当前登录的用户名为体验用户，为方便其他用户使用不支持密码修改", Toast.LENGTH_LONG)
							.show(); // 显示消息
				} else {
					Intent intent = new Intent(MainSettingActivity.this,
							PassWordSettingActivity.class);
					intent.putExtra("uno", userId);
					System.out.println(">>to>>PassWordSettingActivity>>>>"
							+ app.getUserId_2());

					MainSettingActivity.this.startActivity(intent);
				}
			}
		});
		fun_layout6_6 = (RelativeLayout) findViewById(R.id.fun_layout6_6);
		fun_layout6_6.setOnClickListener(new View.OnClickListener() {

			public void onClick() {

			}

			@Override
			public void onClick(View v) {
				// Logging out wipes every key in the "userInfoDemo" preferences; commit writes
				// synchronously, so the data is gone before HomeActivity starts.
				SharedPreferences sp = MainSettingActivity.this
						.getSharedPreferences("userInfoDemo",
								android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				// Server address and port are static and shared by every screen, so they are put
				// back to their initial values here; otherwise the next connection would still use
				// whatever values were set during the session.
				ConstantUtil.SERVER_PORT = ConstantUtil.INIT_SERVER_PORT;
				ConstantUtil.SERVER_ADDRESS = ConstantUtil.INIT_SERVER_ADDRESS;
				Intent intent = new Intent(MainSettingActivity.this,
						HomeActivity.class);
				MainSettingActivity.this.startActivity(intent);
				// Finishing keeps the settings screen from staying under HomeActivity in the back
				// stack.
				MainSettingActivity.this.finish();

			}
		});
	}
}
