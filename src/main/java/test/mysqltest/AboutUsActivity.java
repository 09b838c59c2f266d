package test.mysqltest;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * This screen only shows its layout. The ActionBar is hidden, so the back0701 image finishes the
 * activity instead.
 */
public class AboutUsActivity extends ActionBarActivity {
	//返回按钮
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		getSupportActionBar().hide();

		imageView = (ImageView) findViewById(R.id.back0701);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
