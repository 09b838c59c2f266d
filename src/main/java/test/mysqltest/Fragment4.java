/*
 * Repeats the permission-gated menu pattern for three rows of the fg4 layout, where the codes
 * "WC", "WD" and "WE" in ConstantUtil.USER_FUNPURVIEW_STR each unlock one of three Pigeonhole list
 * activities. A permitted click fetches ApplicationData from the hosting activity and passes
 * getUserId_2() as the "uno" extra. A denied click shows the ConstantUtil.USER_FUNPURVIEW_NOT
 * toast and stays on this screen.
 */
package test.mysqltest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Fragment4 extends Fragment {
	RelativeLayout fun_layout4_1, fun_layout4_2, fun_layout4_3;
	ApplicationData app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg4, container, false);
		fun_layout4_1 = (RelativeLayout) view.findViewById(R.id.fun_layout4_1);
		fun_layout4_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a substring check, so the code may sit anywhere in the string; for
				// "SBWC", "WC" is found at index 2 and the row opens.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("WC")!=-1){
					app = (ApplicationData) getActivity().getApplication(); 
					Intent intent=new Intent(getActivity(),PigeonholeInfoListActivity.class);
					// The id is read at click time, not when the view is inflated, so the value
					// current at the moment of the tap is what gets passed.
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		fun_layout4_2 = (RelativeLayout) view.findViewById(R.id.fun_layout4_2);
		fun_layout4_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rows are independent: holding "WD" without "WC" reaches only this row.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("WD")!=-1){
					app = (ApplicationData) getActivity().getApplication(); 
					Intent intent=new Intent(getActivity(),PigeonholeBorrowInfoListActivity.class);
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		fun_layout4_3 = (RelativeLayout) view.findViewById(R.id.fun_layout4_3);
		fun_layout4_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("WE")!=-1){
					app = (ApplicationData) getActivity().getApplication(); 
					Intent intent=new Intent(getActivity(),PigeonholeReturnInfoListActivity.class);
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The root view is returned with all three row listeners already wired.
		return view;
	}
}
