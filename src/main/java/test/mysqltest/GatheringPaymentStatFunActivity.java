/*
 * Shows two statistics choices with the action bar hidden. The payment statistics row is gated by
 * the code "XDA" and the gathering statistics row by "XDB", both looked up in
 * ConstantUtil.USER_FUNPURVIEW_STR. A denied row shows the ConstantUtil.USER_FUNPURVIEW_NOT toast,
 * and the back image closes this activity. Neither target is given a user id extra.
 */
package test.mysqltest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class GatheringPaymentStatFunActivity extends ActionBarActivity {
	RelativeLayout fun_layout5_2_1, fun_layout5_2_2;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gathering_payment_stat_fun);
		// With the action bar hidden, the back0502 image set up below is this screen's only
		// on-screen way back.
		getSupportActionBar().hide();// 隐藏顶部动作条

		imageView = (ImageView) findViewById(R.id.back0502);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish() returns to whichever screen started this one; Fragment5's second row is
				// one such screen.
				finish();
			}
		});
		fun_layout5_2_1 = (RelativeLayout) findViewById(R.id.fun_layout5_2_1);
		fun_layout5_2_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a substring test, so "XDA" also matches inside a longer code that
				// contains it, such as "XDAB".
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XDA")!=-1){
					// 1. 创建意图
					Intent intent = new Intent(GatheringPaymentStatFunActivity.this, PaymentStatActivity.class);
					startActivity(intent);
				}
				else{
					Toast.makeText(GatheringPaymentStatFunActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		fun_layout5_2_2 = (RelativeLayout) findViewById(R.id.fun_layout5_2_2);
		fun_layout5_2_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "XDB" is checked independently of "XDA": a string holding only "XDB" opens this
				// row but not the first one.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XDB")!=-1){
					Intent intent = new Intent(GatheringPaymentStatFunActivity.this,GatheringStatActivity.class);
					startActivity(intent);
				}
				else{
					Toast.makeText(GatheringPaymentStatFunActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
}
