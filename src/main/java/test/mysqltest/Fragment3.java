/*
 * Builds a menu of five tappable rows from the fg3 layout and gives each row a click handler that
 * checks the logged-in user's permission string before navigating. Each handler looks for its own
 * two-letter code in ConstantUtil.USER_FUNPURVIEW_STR. On a match it reads the user id from the
 * shared ApplicationData and opens a list activity with that id as the "uno" extra. Otherwise it
 * shows the ConstantUtil.USER_FUNPURVIEW_NOT toast. The permission string is read at click time,
 * not when the view is built, so later changes to it take effect without rebuilding the view.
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

public class Fragment3 extends Fragment {
	/**
	 * The row views are kept as fields, but they are only used inside onCreateView to attach
	 * listeners.
	 */
	RelativeLayout fun_layout3_1, fun_layout3_2, fun_layout3_3,
			fun_layout3_4, fun_layout3_5;
	/**
	 * Filled in from the hosting activity's Application on each permitted click; nothing reads it
	 * before then, so it is null until the first such click.
	 */
	ApplicationData app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself, and a view that already had a parent could not be added again.
		View view = inflater.inflate(R.layout.fg3, container, false);
		fun_layout3_1 = (RelativeLayout) view
				.findViewById(R.id.fun_layout3_1);
		fun_layout3_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOf is a plain substring test. With a permission string of "SASBSC", "SB" is
				// found at index 2 and the row opens; only a -1 result falls through to the toast.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("SB")!=-1){
					app = (ApplicationData) getActivity().getApplication();
					Intent intent = new Intent(getActivity(),GoodArriveInfoListActivity.class);// 进入 货品到货
					System.out.println(">>>>aaaaaaaa>>>>");
					// The receiving activity gets the user id under the key "uno", the same key
					// every row in this file uses.
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
					System.out.println(">>>>ProjectInfoActivity>>>>");
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		fun_layout3_2 = (RelativeLayout) view
				.findViewById(R.id.fun_layout3_2);
		fun_layout3_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row checks only its own code, so a user holding "SC" but not "SB" can open
				// this row and not the first one.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("SC")!=-1){
					app = (ApplicationData) getActivity().getApplication(); 
					Intent intent = new Intent(getActivity(),GoodGetInInfoListActivity.class);//货品入库
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		fun_layout3_3 = (RelativeLayout) view
				.findViewById(R.id.fun_layout3_3);
		fun_layout3_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("SD")!=-1){
					app = (ApplicationData) getActivity().getApplication(); 
					Intent intent = new Intent(getActivity(),GoodGetOutInfoListActivity.class);//货品出库
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		fun_layout3_4 = (RelativeLayout) view
				.findViewById(R.id.fun_layout3_4);
		fun_layout3_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("SE")!=-1){
					app = (ApplicationData) getActivity().getApplication(); 
					Intent intent = new Intent(getActivity(),GoodInventoryInfoListActivity.class);//库存查询
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		fun_layout3_5 = (RelativeLayout) view
				.findViewById(R.id.fun_layout3_5);
		fun_layout3_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A denied click stays on this screen; nothing is started and the toast is the
				// only feedback.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("SF")!=-1){
					app = (ApplicationData) getActivity().getApplication(); 
					Intent intent = new Intent(getActivity(),GoodBalanceInfoListActivity.class);
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>>>uno>>>>" + app.getUserId_2());
					startActivity(intent);
				} 
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The returned root already has all five listeners attached, so no further setup is needed
		// after inflation.
		return view;
	}
}
