/*
 * Builds the fg6 settings menu of six rows. Two rows open information screens with no checks, and
 * two are gated by the "BE" and "BF" permission codes. One row opens password change unless the
 * current user id is in a fixed set of account names, and the last logs out. Logging out clears
 * the "userInfoDemo" preferences, restores the server address and port in ConstantUtil to their
 * initial values and returns to HomeActivity. Where a row needs a user id, it reads it from
 * ApplicationData at click time.
 */
package test.mysqltest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Fragment6 extends Fragment {
	RelativeLayout fun_layout6_1, fun_layout6_2, fun_layout6_3,
			fun_layout6_4, fun_layout6_5, fun_layout6_6;
	ApplicationData app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg6, container, false);
		fun_layout6_1 = (RelativeLayout) view.findViewById(R.id.fun_layout6_1);

		// There is no permission check and no extra here, so ServiceProvisionActivity opens for
		// any user.
		fun_layout6_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//intent 用于应用程序组件之间传递要执行的操作的抽象描述
				Intent intent = new Intent(getActivity(),
						ServiceProvisionActivity.class);
				//启动一个Activity
				startActivity(intent);

			}
		});
		fun_layout6_2 = (RelativeLayout) view.findViewById(R.id.fun_layout6_2);
		fun_layout6_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutUsActivity.class);
				startActivity(intent);
			}
		});
		fun_layout6_3 = (RelativeLayout) view.findViewById(R.id.fun_layout6_3); 
		fun_layout6_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same substring test as the other menus: "BE" inside "BEBF" matches at index 0
				// and the row opens.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("BE")!=-1){
					Intent intent = new Intent(getActivity(),ArrearsMessageActivity.class);
					app = (ApplicationData) getActivity().getApplication();
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>to>>ArrearsMessageActivity>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		fun_layout6_4 = (RelativeLayout) view.findViewById(R.id.fun_layout6_4);
		fun_layout6_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row is gated independently of the one above, so "BF" alone is enough to
				// open this row.
				if(ConstantUtil.USER_FUNPURVIEW_STR.indexOf("BF")!=-1){
					Intent intent = new Intent(getActivity(),MessageRemindSettingActivity.class);
					app = (ApplicationData) getActivity().getApplication();
					intent.putExtra("uno", app.getUserId_2());
					System.out.println(">>to>>MessageRemindSettingActivity>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), ConstantUtil.USER_FUNPURVIEW_NOT, Toast.LENGTH_LONG).show();
				}
			}
		});
		fun_layout6_5 = (RelativeLayout) view.findViewById(R.id.fun_layout6_5);
		fun_layout6_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(">>>>1111111111111111111111111>>>>");
				app = (ApplicationData) getActivity().getApplication();
				System.out.println(">>>>2222222222222222>>>>");
				String userId = app.getUserId_2();
				System.out.println(">>>>ready to update password====userId=====>>>>" + userId);
				// These are exact, case-sensitive matches against five account names. Any of them
				// gets a toast saying trial accounts cannot change the password so that others can
				// keep using them, and no activity starts.
				if(userId.equals("admin")||userId.equals("trialuser")||userId.equals("trialuser1")||userId.equals("trialuser3")||userId.equals("trialuser5")){
					Toast.makeText(getActivity(), "当前登录的用户名为体验用户，为方便其他用户使用不支持密码修改", Toast.LENGTH_LONG).show();
				}
				else{
					Intent intent = new Intent(getActivity(),
							PassWordSettingActivity.class);
					// The userId already read is passed on instead of calling the getter a second
					// time.
					intent.putExtra("uno", userId);
					System.out.println(">>to>>PassWordSettingActivity>>>>" + app.getUserId_2());
					startActivity(intent);
				}
				
			}
		});
		fun_layout6_6 = (RelativeLayout) view.findViewById(R.id.fun_layout6_6);
		fun_layout6_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获得一个sharePreferences对象，根据用文件名字identify得到储存空间SharedPreferences的Object  
				SharedPreferences sp = getActivity().getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE); 
				//得到编辑储存空间的Editor对象  
				SharedPreferences.Editor editor = sp.edit(); 
				// clear() removes every key in the "userInfoDemo" file, not only login fields, and
				// commit() writes the change before the code goes on.
				editor.clear();
				// fourth step 用commit()方法提交刚才所做的修改  
				editor.commit();
				// Resets the shared static server settings, so later requests use ConstantUtil's
				// initial port and address until something sets them again.
				ConstantUtil.SERVER_PORT = ConstantUtil.INIT_SERVER_PORT;
				ConstantUtil.SERVER_ADDRESS = ConstantUtil.INIT_SERVER_ADDRESS;
				Intent intent = new Intent(getActivity(),HomeActivity.class);
				startActivity(intent);
				// Finishing the hosting activity removes it from the back stack, so pressing Back
				// in HomeActivity does not return to this menu.
				getActivity().finish();
			}
		});
		return view;
	}
}
