/*
 * Builds a fragment of three function rows. The first row opens the project screen only if the
 * global permission string contains its code. The other two open ContractFunActivity with a type
 * extra of sale or buy and no permission check. Each launch passes the user id from the
 * ApplicationData object as the uno extra.
 */
package test.mysqltest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

@SuppressLint("ValidFragment")
public class Fragment2 extends Fragment {
	RelativeLayout 		fun_layout2_1;
	RelativeLayout 		fun_layout2_2;
	RelativeLayout 		fun_layout2_3;
	ApplicationData 	app;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Inflated with attachToRoot false, since the fragment manager adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.fg2,container,false); 
		fun_layout2_1 = (RelativeLayout)view.findViewById(R.id.fun_layout2_1);
		fun_layout2_1.setOnClickListener(new View.OnClickListener(){

			public void onClick(){}
			@Override
			public void onClick(View v) {
			
					if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("RA")!= -1){
						// The cast needs the app's Application object to be an ApplicationData;
						// the app field is refreshed on every click.
						app 				= (ApplicationData) getActivity().getApplication();
						Intent intent 		= new Intent(getActivity(),ProjectInfoActivity.class);
						System.out.println(">>>>aaaaaaaa>>>>");
						intent.putExtra("uno",app.getUserId_2());
						System.out.println(">>>>uno>>>>"+app.getUserId_2());
						Fragment2.this.startActivity(intent);
						System.out.println(">>>>ProjectInfoActivity>>>>");
					}else{
						Toast.makeText(getActivity(),ConstantUtil.USER_FUNPURVIEW_NOT,Toast.LENGTH_LONG).show();
					}		
			}			
		});		

		fun_layout2_2 = (RelativeLayout)view.findViewById(R.id.fun_layout2_2);
		fun_layout2_2.setOnClickListener(new View.OnClickListener(){

			public void onClick(){}
			@Override
			public void onClick(View v) {
				app 				= (ApplicationData) getActivity().getApplication();
				Intent intent 		= new Intent(getActivity(),ContractFunActivity.class);
				System.out.println(">>>>aaaaaaaa>>>>");
				intent.putExtra("uno",app.getUserId_2());
				System.out.println(">>>>uno>>>>"+app.getUserId_2());
				// The type extra is the only difference between this row and the next.
				intent.putExtra("type", "sale");
				Fragment2.this.startActivity(intent);
				System.out.println(">>>>ContractFunActivity>>>>");		
			}			
		});
		
		fun_layout2_3 = (RelativeLayout)view.findViewById(R.id.fun_layout2_3);
		fun_layout2_3.setOnClickListener(new View.OnClickListener(){

			public void onClick(){}
			@Override
			public void onClick(View v) {
				app 				= (ApplicationData) getActivity().getApplication();
				Intent intent 		= new Intent(getActivity(),ContractFunActivity.class);
				System.out.println(">>>>aaaaaaaa>>>>");
				intent.putExtra("uno",app.getUserId_2());
				System.out.println(">>>>uno>>>>"+app.getUserId_2());
				intent.putExtra("type", "buy");
				Fragment2.this.startActivity(intent);
				System.out.println(">>>>ContractFunActivity>>>>");		
			}			
		});		
		return view;	
	}

}
