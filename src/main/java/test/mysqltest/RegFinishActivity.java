/*
 * Shows the registration-finished screen. Its button asks ApplicationActivityManager to destroy
 * "HomeActivity", opens a new HomeActivity and finishes this screen.
 */
package test.mysqltest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

public class RegFinishActivity extends ActionBarActivity {

    private Button btn_reg_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_finish);
        getSupportActionBar().hide();

        btn_reg_finish = (Button) findViewById(R.id.btn_reg_finish);

        btn_reg_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭之前的HomeActivity 再新建
                ApplicationActivityManager.destoryActivity("HomeActivity");
                Intent i = new Intent(RegFinishActivity.this,HomeActivity.class);
                // The new HomeActivity starts before this screen finishes, so Back from it does
                // not return here.
                RegFinishActivity.this.startActivity(i);
                // 关闭当前的activity
                RegFinishActivity.this.finish();
            }
        });
    }

}
