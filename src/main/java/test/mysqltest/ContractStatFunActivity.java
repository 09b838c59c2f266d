/*
 * Presents three contract-statistics entries and a back button. Each entry checks whether the
 * global permission string ConstantUtil.USER_FUNPURVIEW_STR contains its own code. It then opens
 * the sale, purchase or combined statistics screen, or shows the no-permission toast instead.
 */
package test.mysqltest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ContractStatFunActivity extends ActionBarActivity {
	RelativeLayout fun_layout5_1_1;
	RelativeLayout fun_layout5_1_2;
	RelativeLayout fun_layout5_1_3;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_stat_fun);
	
		getSupportActionBar().hide();
		
		/*返回上一界面*/
        imageView = (ImageView)findViewById(R.id.back0501);
        imageView.setOnClickListener(new ImageView.OnClickListener()
        {
          @Override
          public void onClick(View arg0)
        		  {
        	  		// Closing this screen returns to whichever screen launched it.
        	  		finish();
        		  }
        });
		fun_layout5_1_1 = (RelativeLayout)findViewById(R.id.fun_layout5_1_1);
		fun_layout5_1_1.setOnClickListener(new View.OnClickListener(){

			public void onClick(){}
			@Override
			public void onClick(View v) {
			
					// indexOf is a plain substring test, so the code counts as granted wherever it
					// appears in the permission string. The check runs on every tap, so a change
					// to the string takes effect without reopening the screen.
					if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAA") != -1){
						// No extras are passed to any of the three statistics screens.
						Intent intent = new Intent(ContractStatFunActivity.this, SaleContractStatActivity.class);    	
						ContractStatFunActivity.this.startActivity(intent);		  
					}else{
						Toast.makeText(ContractStatFunActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
					}					
				
			}			
		});		
				
			fun_layout5_1_2 = (RelativeLayout)findViewById(R.id.fun_layout5_1_2);
			fun_layout5_1_2.setOnClickListener(new View.OnClickListener(){
	
				public void onClick(){}
				@Override
				public void onClick(View v) {
				
						if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAN") != -1){
							Intent intent = new Intent(ContractStatFunActivity.this, BuyContractStatActivity.class);    	
							ContractStatFunActivity.this.startActivity(intent);		  
						}else{
							Toast.makeText(ContractStatFunActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
						}							
					
				}			
			});	
			
			
			fun_layout5_1_3 = (RelativeLayout)findViewById(R.id.fun_layout5_1_3);
			fun_layout5_1_3.setOnClickListener(new View.OnClickListener(){
	
				public void onClick(){}
				@Override
				public void onClick(View v) {
				
						if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("XAO") != -1){
							Intent intent = new Intent(ContractStatFunActivity.this, ContractSynthesisStatActivity.class);    	
							ContractStatFunActivity.this.startActivity(intent);		  
						}else{
							Toast.makeText(ContractStatFunActivity.this, ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
						}								
					
				}			
			});				

	}
}
