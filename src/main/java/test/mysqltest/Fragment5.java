/*
 * Builds the fg5 menu with two rows that open ContractStatFunActivity or
 * GatheringPaymentStatFunActivity, each passing the user id from ApplicationData as the "uno"
 * extra. Unlike the other menus, neither row checks ConstantUtil.USER_FUNPURVIEW_STR here;
 * GatheringPaymentStatFunActivity runs its own per-row checks after it opens.
 */
package test.mysqltest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Fragment5 extends Fragment {
	RelativeLayout fun_layout5_1, fun_layout5_2;
	ApplicationData app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg5, container, false);
		fun_layout5_1 = (RelativeLayout) view.findViewById(R.id.fun_layout5_1);
		fun_layout5_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the app's Application object to be an ApplicationData, and it
				// is repeated on every click.
				app = (ApplicationData) getActivity().getApplication(); 
				Intent intent=new Intent(getActivity(),ContractStatFunActivity.class);
				intent.putExtra("uno", app.getUserId_2());
				System.out.println(">>>>uno>>>>" + app.getUserId_2());
				startActivity(intent);
			}
		});
		// This row leads to a screen whose two rows are checked against the codes "XDA" and "XDB".
		fun_layout5_2 = (RelativeLayout) view.findViewById(R.id.fun_layout5_2);
		fun_layout5_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app = (ApplicationData) getActivity().getApplication(); 
				Intent intent=new Intent(getActivity(),GatheringPaymentStatFunActivity.class);
				intent.putExtra("uno", app.getUserId_2());
				System.out.println(">>>>uno>>>>" + app.getUserId_2());
				startActivity(intent);
			}
		});
		
		return view;
	}
}
