/*
 * Shows the service provision layout with the action bar hidden; its only wired control, the back
 * image, calls finish to close the screen.
 */
package test.mysqltest;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

public class ServiceProvisionActivity extends ActionBarActivity {
	//返回按钮
    private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before findViewById looks up the back image.
		setContentView(R.layout.activity_service_provision);
		//隐藏ActionBar
        getSupportActionBar().hide();
        
        //返回按钮监听
        imageView = (ImageView) findViewById(R.id.back0601) ;
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}
}
