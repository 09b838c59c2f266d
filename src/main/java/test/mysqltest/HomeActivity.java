/*
 * Drives the login screen: it restores saved credentials, and can log in automatically at start-up
 * or when the login button is tapped. Each network exchange runs on its own worker thread through
 * a MyConnector, speaking tagged UTF messages, and keeps the server address, port and permission
 * string in ConstantUtil statics. Any tag, such as LOGIN_INIT, names the tag text written to the
 * stream, wrapped as <#...#>. A user other than ConstantUtil.TEST_USER first asks the initial
 * server which server to use. After that it reconnects there and sends LOGIN. The test user sends
 * LOGIN on the first connection. A successful login stores preferences and opens
 * FirstPageActivity, while a failure shows a toast from the worker thread.
 */
package test.mysqltest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeActivity extends Activity{
    private TextView regTextView;
    private Button btn_login;
    private EditText userName,password;
    private String userNameValue,passwordValue;
    private CheckBox rem_pw,auto_login;
    private SharedPreferences sp;
    private ProgressDialog pd;
    /**
     * Replaced on every connection attempt by whichever worker thread runs; login() sends sayBye
     * to a previous connector that still has a socket before opening a new one.
     */
    private MyConnector mc=null;
    /**
     * Time of the last back press that showed the exit hint; 0 until the first press, so the first
     * press always takes the hint branch.
     */
    private long exitTime = 0;
    private ApplicationData app;
    /**
     * Created on the UI thread just before a worker starts, and closed by that worker on each
     * outcome it reports.
     */
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
    private ImageButton btnQuit;

	/**
	 * Reads the "Firsts" flag to pick between trial defaults and restoring saved values, and may
	 * start an automatic login before the checkbox listeners are attached.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home);
		ApplicationActivityManager.addDestoryActivity(this, "HomeActivity");


		regTextView=(TextView)findViewById(R.id.regTextView);  
        regTextView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				reg();
			}
        });

   	 	btn_login=(Button)findViewById(R.id.button1);
   	 	app = (ApplicationData)getApplication(); 
		btn_login.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0)
			{
				mDialog = LoadingDialog.createLoadingDialog(HomeActivity.this, "加载中...");
				login();
   	        }
	    });
		
		// 接收/保存到sp中
		sp = getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);   
	  	userName=(EditText)findViewById(R.id.editText1);
        password=(EditText)findViewById(R.id.editText2);
        rem_pw=(CheckBox)findViewById(R.id.cb_mima);
        auto_login=(CheckBox)findViewById(R.id.cb_auto);

		
        SharedConfig shared = new SharedConfig(this); 
		// "Firsts" defaults to true and is only written false after a successful login through the
		// non-test-user branch of login().
		boolean first = shared.GetConfig().getBoolean("Firsts", true);
		if(first)
		{
			// 获取默认地址和端口
			ConstantUtil.SERVER_PORT = ConstantUtil.INIT_SERVER_PORT; 
			ConstantUtil.SERVER_ADDRESS = ConstantUtil.INIT_SERVER_ADDRESS; 
			
			// First run: both boxes are ticked and the trial account is filled in, but no login
			// starts until the button is tapped.
			rem_pw.setChecked(true);
			auto_login.setChecked(true);
			userName.setText("trialuser");
			password.setText("YOUR_PASSWORD");
		}else{
			// login() writes these keys as "1" or "", so a non-empty value means the box was
			// ticked at the last successful login.
			String isCheck_sign=sp.getString("ISCHECK", "");
	        String atuoIsCheck_sign=sp.getString("AUTO_ISCHECK", "");
	        System.out.println(">>>>isCheck_sign>>>"+isCheck_sign);
	        System.out.println(">>>>atuoIsCheck_sign>>>"+atuoIsCheck_sign);
	        if (isCheck_sign.length() > 0)
	        {
	            rem_pw.setChecked(true);
	            userName.setText(sp.getString("USER_NAME", ""));
	            password.setText(sp.getString("PASSWORD", ""));
	            System.out.println(">>>>userName>>>>"+userName.getEditableText().toString().trim());
	            
	            if (atuoIsCheck_sign.length() > 0)
	            {
	                auto_login.setChecked(true);

					// CUR_PORT and CUR_ADDRESS are written in the same commit that sets ISCHECK,
					// so auto-login reconnects to the server assigned at that login instead of the
					// initial one.
					ConstantUtil.SERVER_PORT = Integer.parseInt(sp.getString("CUR_PORT", "")); 
					ConstantUtil.SERVER_ADDRESS = sp.getString("CUR_ADDRESS", ""); 
					System.out.println(">>>>自动登录前的地址和端口号>>>>"+ConstantUtil.SERVER_ADDRESS+":"+ConstantUtil.SERVER_PORT); 
	                // The dialog must exist before autoLoginConnect starts, because the worker
	                // closes it on every path.
	                mDialog = LoadingDialog.createLoadingDialog(HomeActivity.this, "加载中...");
	                autoLoginConnect(sp.getString("USER_NAME", ""));
	            }
	        }
		}

		         

        
        // 说明：当“记住密码”复选框状态发生改变时，重新设置“自动登录”复选框的状态  
        rem_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  
        {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// Unticking "remember password" also unticks "auto login", because an automatic
				// login needs the saved password.
				if (!rem_pw.isChecked())
	            {
	                auto_login.setChecked(false);
	            }
			} 
             
        });  
          
        // 说明：当“自动登录”复选框状态发生改变时，重新设置“记住密码”复选框的状态  
        auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()   
        {  

			// Makes "remember password" follow "auto login" in both directions; the resulting
			// rem_pw change fires its own listener, which finds auto_login already in the matching
			// state.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// 判断“自动登录”复选框是否已经被选中  
	            if (auto_login.isChecked())   
	            {  
	                 // 选中的情况下，将“记住密码”复选框也设置为选中  
	                 rem_pw.setChecked(true);  
	            }  
	            else  
	            {  
	                 rem_pw.setChecked(false);  
	            }  
			}  
             
               
        }); 
		
	}
	
    /*
	 * 自动登录Connector
	 */
	public void autoLoginConnect(final String userId){

		// Auto-login skips the password check: it only asks the saved server for the user's
		// permission string, then opens FirstPageActivity.
		new Thread () {
			public void run(){
				// Toast needs a Looper on a non-UI thread; the Looper is recorded so onDestroy can
				// end the loop() calls below.
				Looper.prepare(); 
				loopers.add(Looper.myLooper());
				try { 
		       		System.out.println(">>>>autoLoginConnect>>userId>>"+userId);
		        	mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					// The connection flags are read right after the connector is built and reset
					// to 0 first, so a later attempt does not see a stale failure.
					if(ConstantUtil.IF_CONNECT_UNABLE==1){
						ConstantUtil.IF_CONNECT_UNABLE=0;
						
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        // loop() is what lets the toast appear, and it blocks this thread until
                        // the Looper is quit.
                        Looper.loop();
			        	Looper.myLooper().quit();	
			        	return;
		        	}
		       		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
		       			ConstantUtil.IF_CONNECT_TIMEOUT=0;
		       			
		       			LoadingDialog.closeDialog(mDialog);
						Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
			        	Looper.myLooper().quit();
			        	return;
		       		}
		       		
		       		// The reply is taken whole as ConstantUtil.USER_FUNPURVIEW_STR, with no prefix
		       		// to strip, unlike the LOGIN reply.
		       		String msg="<#GETUSERFUNPURVIEW#>"+userId;
		       		mc.dout.writeUTF(msg);
	       			ConstantUtil.USER_FUNPURVIEW_STR = mc.din.readUTF();
	       			
	       			LoadingDialog.closeDialog(mDialog);
		       		
					Intent intent = new Intent(HomeActivity.this, FirstPageActivity.class);
               	 	app.setUserId(userId);
                 	// The extra is taken from app.getUserId_2() right after setUserId, whereas
                 	// login() passes the typed name directly.
                 	intent.putExtra("uno", app.getUserId_2()); 
					startActivity(intent);
		  	    	HomeActivity.this.finish();
	           	 			
		        } catch (Exception e) { 
		             // Any I/O or runtime error is reported as "unable to connect", after closing
		             // the dialog.
		             e.printStackTrace();
		             LoadingDialog.closeDialog(mDialog);
		             Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
		             Looper.loop();
		        }   	
			}
		}.start();
		
	}
	
	
	/*
	 * 登录按钮触发事件
	 */
	public void login() {   
		// Runs the whole login exchange on a worker thread; the field values are read there, and
		// every outcome closes mDialog before a toast or a screen change.
		new Thread () {
			public void run(){
				Looper.prepare(); 
				loopers.add(Looper.myLooper());
				try { 
					System.out.println(">>>>loginClick>>>>"+ConstantUtil.SERVER_ADDRESS+":"+ConstantUtil.SERVER_PORT);
					System.out.println(">>>>4444444444444>>>>");
					// These locals shadow the fields of the same names, which this method never
					// writes.
					String userNameValue=userName.getEditableText().toString().trim();
					String passwordValue=password.getEditableText().toString().trim();
		           	 System.out.println(">>>>uid>>>>"+userNameValue);
		       		 String showMessage = "用户名或密码不能为空，请输入！";
		       		 // Both fields must be non-empty after trimming; otherwise the else branch
		       		 // near the end shows showMessage.
		       		 if(!userNameValue.equals("")&&!passwordValue.equals("")){
		       			 System.out.println(">>>>66666666666666>>>>");
		       			 // A repeated tap closes the previous connection before a new one is
		       			 // opened.
		       			 if(mc!=null && mc.socket!=null){
		       				 mc.sayBye();
		       			 }
		       			 
		       			mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
		       			if(ConstantUtil.IF_CONNECT_UNABLE==1){
			       			ConstantUtil.IF_CONNECT_UNABLE=0;
			       			
			       			LoadingDialog.closeDialog(mDialog);
							Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
	                        Looper.loop();
				        	Looper.myLooper().quit();	
				        	return;
			        	}
			       		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
			       			ConstantUtil.IF_CONNECT_TIMEOUT=0;
			       			
			       			LoadingDialog.closeDialog(mDialog);
							Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
	                        Looper.loop();
				        	Looper.myLooper().quit();
				        	return;
			       		}
		       			
		       			
		       			 // Ordinary users go through a two-step exchange: LOGIN_INIT on the
		       			 // initial server to find their assigned server, then LOGIN there.
		       			 if(!userNameValue.equals(ConstantUtil.TEST_USER)){
		       				String msg;
		       				 
		       			 
			       			// 不是测试用户则需连接服务器请求地址
			       			System.out.println(">>>>555555555555555888>>>>");
			   	        	// The reply is either empty, meaning the user does not exist, or
			   	        	// "address,port".
			   	        	msg="<#LOGIN_INIT#>"+userNameValue;
							mc.dout.writeUTF(msg);
			       			// 获取服务器发送过来的数据
			       			String receivedMsg =mc.din.readUTF();
			       			
			       			// 如果服务器返回空，说明用户名不存在
	                        if(receivedMsg.length()==0){
	                        	// An unknown user leaves SERVER_ADDRESS and SERVER_PORT unchanged,
	                        	// since they have not been replaced yet.
	                        	showMessage = "用户名不存在！";
				            	LoadingDialog.closeDialog(mDialog);
	                            
	  	        	        	Toast.makeText(HomeActivity.this, showMessage, Toast.LENGTH_LONG).show();
	  	        	            Looper.loop();
	                        }else{
	                        	// The connection to the initial server is released before
	                        	// connecting to the assigned one.
	                        	mc.release();
	                        	// Example: a reply "host,9000" gives addr "host" and port 9000,
	                        	// and these replace the global address and port before
	                        	// reconnecting.
	                        	String[] addrArr = receivedMsg.split(",");
	                        	String addr = addrArr[0];
	                        	int port = Integer.parseInt(addrArr[1]);
	                        	// 将获取的地址和端口号赋值给全局变量
					       		ConstantUtil.SERVER_ADDRESS = addr;
					       		ConstantUtil.SERVER_PORT = port;
			            		System.out.println(">>>>新地址连接前>>>>"+ConstantUtil.SERVER_ADDRESS+":"+ConstantUtil.SERVER_PORT);
		            			// This connector is built with the three-argument constructor, and
		            			// its failure flags are checked the same way as the first
		            			// connection.
		            			mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT,"");
					       		if(ConstantUtil.IF_CONNECT_UNABLE==1){
					       			ConstantUtil.IF_CONNECT_UNABLE=0;
					       			
					       			// A failed reconnect restores the initial address and port, so
					       			// the next tap starts again from LOGIN_INIT on the initial
					       			// server.
					       			LoadingDialog.closeDialog(mDialog);
					       			// 连接失败将地址端口置为原始服务器地址端口
					       			ConstantUtil.SERVER_ADDRESS = ConstantUtil.INIT_SERVER_ADDRESS;
									ConstantUtil.SERVER_PORT = ConstantUtil.INIT_SERVER_PORT;
									
									Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
			                        Looper.loop();
						        	Looper.myLooper().quit();	
						        	return;
					        	}
					       		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
					       			ConstantUtil.IF_CONNECT_TIMEOUT=0;
					       			
					       			LoadingDialog.closeDialog(mDialog);
					       			// 连接失败将地址端口置为原始服务器地址端口
					       			ConstantUtil.SERVER_ADDRESS = ConstantUtil.INIT_SERVER_ADDRESS;
									ConstantUtil.SERVER_PORT = ConstantUtil.INIT_SERVER_PORT;
									
									Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
			                        Looper.loop();
						        	Looper.myLooper().quit();
						        	return;
					       		}
					       		
					       		System.out.println(">>>>新地址连接后>>>>"+ConstantUtil.SERVER_ADDRESS+":"+ConstantUtil.SERVER_PORT);
					       		
					       		// 检测用户名或者密码是否存在
			       				msg="<#LOGIN#>"+userNameValue+"|"+passwordValue;
			          	        mc.dout.writeUTF(msg);
					       		System.out.println(">>>>7777777777777777>>>>");
					       		receivedMsg = mc.din.readUTF();
					       		System.out.println(">>>>receivedMsg1>>>>"+receivedMsg);
					       		
					       		// On success the reply is the tag followed by the user's
					       		// permission string.
					       		if(receivedMsg.startsWith("<#LOGIN_SUCCESS#>")){
					       			System.out.println(">>>>9999999999999>>>>");
					       			SharedPreferences shared = new SharedConfig(HomeActivity.this).GetConfig();
									SharedPreferences.Editor editor = shared.edit(); 
									// Clearing "Firsts" makes the next onCreate restore saved
									// values instead of the trial defaults.
									editor.putBoolean("Firsts", false); 
									editor.commit();
									System.out.println(">>>>999911111111111>>>>");
									// The push tag set holds only the user name, so pushes can
									// target this user; the callback only logs the result code.
									Set<String> sets = new HashSet<String>(); 
									//加上自己定义的Tag 
									sets.add(userNameValue);
									
									// 调用JPush API设置Tag
									JPushInterface.setTags(HomeActivity.this, sets, new TagAliasCallback() { 
										public void gotResult(int i, String s, Set<String> set) {
											Log.d("TAG", "setTags result is:" + i);
											System.out.println(">>>>setTags>>>>"+i);
										} 
									});
									
		                            // Registers the mobile user on the same connection; no reply
		                            // is read for this message.
		                            msg="<#REGMOBILEUSER#>"+userNameValue;
		                            mc.dout.writeUTF(msg);
									
		                            SharedPreferences.Editor editor2 = sp.edit();                   
		                            // With "remember password" ticked, the name, password, address
		                            // and port are saved for the next onCreate; otherwise only
		                            // ISCHECK is cleared, and AUTO_ISCHECK keeps any earlier
		                            // value.
		                            if (rem_pw.isChecked())  
		                            {               
		                                if (auto_login.isChecked())  
		                                {  
		                                    editor2.putString("AUTO_ISCHECK", "1");  
		                                }                        
		                   
		                                editor2.putString("ISCHECK", "1");  
		                                editor2.putString("USER_NAME",userNameValue);
		                                editor2.putString("PASSWORD", passwordValue);  
		                                editor2.putString("CUR_PORT", String.valueOf(ConstantUtil.SERVER_PORT));  
		                                editor2.putString("CUR_ADDRESS", String.valueOf(ConstantUtil.SERVER_ADDRESS));
		                                editor2.commit();    
		                            }  
		                            else   
		                            {  
		                                editor2.putString("ISCHECK", "");  
		                                editor2.commit();                   
		                            } 
		                            System.out.println(">>>>9999222222222222>>>>");
		                            // 17 is the length of "<#LOGIN_SUCCESS#>" (2 + 13 + 2), so
		                            // only the permission string remains.
		                            receivedMsg = receivedMsg.substring(17); 
		                            System.out.println(">>>>9999333333333>>receivedMsg>>"+receivedMsg);
		                            
		                            ConstantUtil.USER_FUNPURVIEW_STR = receivedMsg;
		                            LoadingDialog.closeDialog(mDialog);
		                            
						       		Intent intent = new Intent(HomeActivity.this, FirstPageActivity.class);
			                    	System.out.println(">>>>aaaaaaaa>>>>");
			                    	app.setUserId(userNameValue);
			                    	intent.putExtra("uno", userNameValue); 
			                    	System.out.println(">>>>bbbbb>>>>");
								    startActivity(intent);
							    	System.out.println(">>>>cccccccccccccc>>>>");
							    	HomeActivity.this.finish();
					       		}else if(receivedMsg.startsWith("<#LOGIN_FAIL#>")){
					       			// A rejected password also restores the initial address and
					       			// port, as after a failed reconnect.
					       			System.out.println(">>>>000000000000>>>>");
					       			// 查询失败则将地址端口号置为原始地址端口号
					       			ConstantUtil.SERVER_ADDRESS = ConstantUtil.INIT_SERVER_ADDRESS;
									ConstantUtil.SERVER_PORT = ConstantUtil.INIT_SERVER_PORT;

					        		LoadingDialog.closeDialog(mDialog);
					        		// 14 is the length of "<#LOGIN_FAIL#>" (2 + 10 + 2); the rest
					        		// of the reply is shown to the user as the failure reason.
					        		Toast.makeText(HomeActivity.this, receivedMsg.substring(14), Toast.LENGTH_LONG).show();
		                            Looper.loop();
		                            Looper.myLooper().quit();
					        	}
		                        
	                        }
		       			 }else{
		       				// The test user sends LOGIN on the first connection, with no
		       				// LOGIN_INIT, and this branch does not clear "Firsts".
		       				String msg;
		       				msg="<#LOGIN#>"+userNameValue+"|"+passwordValue;
		          	        mc.dout.writeUTF(msg);
				       		System.out.println(">>>>7777777777777777>>>>");
				       		String receivedMsg = mc.din.readUTF();
				       		System.out.println(">>>>receivedMsg>>>>"+receivedMsg);
				       		
				       		if(receivedMsg.startsWith("<#LOGIN_SUCCESS#>")){
		                    	System.out.println(">>>>9999999999999>>>>");
								Set<String> sets = new HashSet<String>(); 
								//加上自己定义的Tag 
								sets.add(userNameValue);
								
								// 调用JPush API设置Tag
								JPushInterface.setTags(HomeActivity.this, sets, new TagAliasCallback() { 
									public void gotResult(int i, String s, Set<String> set) {
										Log.d("TAG", "setTags result is:" + i);
										System.out.println(">>>>setTags>>>>"+i);
									} 
								});
								
	                            msg="<#REGMOBILEUSER#>"+userNameValue;
	                            mc.dout.writeUTF(msg);
								
                                SharedPreferences.Editor editor2 = sp.edit();                   
                                if (rem_pw.isChecked())  
                                {               
                                    if (auto_login.isChecked())  
                                    {  
                                        editor2.putString("AUTO_ISCHECK", "1");  
                                    }                        
                       
                                    editor2.putString("ISCHECK", "1");  
                                    editor2.putString("USER_NAME",userNameValue);
                                    editor2.putString("PASSWORD", passwordValue);  
                                    editor2.putString("CUR_PORT", String.valueOf(ConstantUtil.SERVER_PORT));  
                                    editor2.putString("CUR_ADDRESS", String.valueOf(ConstantUtil.SERVER_ADDRESS));
                                    editor2.commit();    
                                }  
                                else   
                                {  
                                    editor2.putString("ISCHECK", "");  
                                    editor2.commit();                   
                                }
                                
                                // Same 17-character prefix removal as the other branch, giving the
                                // permission string.
                                receivedMsg = receivedMsg.substring(17);
					       		ConstantUtil.USER_FUNPURVIEW_STR = receivedMsg;
					       		LoadingDialog.closeDialog(mDialog);

	                            System.out.println(">>>>USER_FUNPURVIEW_STR>>>>"+ConstantUtil.USER_FUNPURVIEW_STR);
				       			Intent intent = new Intent(HomeActivity.this, FirstPageActivity.class);
		                    	System.out.println(">>>>aaaaaaaa>>>>");
		                    	app.setUserId(userNameValue);
		                    	intent.putExtra("uno", userNameValue); 
		                    	System.out.println(">>>>bbbbb>>>>");
							    startActivity(intent);
						    	System.out.println(">>>>cccccccccccccc>>>>");
						    	HomeActivity.this.finish();
				       		}else if(receivedMsg.startsWith("<#LOGIN_FAIL#>")){
				       			System.out.println(">>>>000000000000>>>>");
				       			LoadingDialog.closeDialog(mDialog);
				        		
				        		Toast.makeText(HomeActivity.this, receivedMsg.substring(14), Toast.LENGTH_LONG).show();
	                            Looper.loop();
	                            Looper.myLooper().quit();
				        	}
		       			 }
		       			}
	                     else{
	                     // Empty name or password: no connection is opened and the "cannot be
	                     // empty" message is shown.
	                     System.out.println(">>>>555555555555555888>>>>");
		      	         LoadingDialog.closeDialog(mDialog);
		      	         Toast.makeText(HomeActivity.this, showMessage, Toast.LENGTH_LONG).show();
				         Looper.loop();
	                   }
		        } catch (Exception e) { 
		        	// the server dropped the connection or sent a reply that cannot be read
		        	LoadingDialog.closeDialog(mDialog);
		        	// The dialog is closed before the toast so the spinner does not stay up after
		        	// the thread fails.
		        	Toast.makeText(HomeActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
		        	Looper.loop();
		        }   	
			}
		}.start();
	
	}	
	
	/*
	 * 注册按钮触发事件
	 */
	public void reg() {   
		// Starts the registration screen from a worker thread; its Looper is prepared but never
		// looped, so it is not added to loopers.
		new Thread () {
			public void run(){
				Looper.prepare(); 
				try { 
					System.out.println(">>>>3333333333333333>>>>");
					Intent intent = new Intent(HomeActivity.this, RegFirstPageActivity.class);
                	System.out.println(">>>>aaaaaaaa>>>>");
					startActivity(intent);
               	 	System.out.println(">>>>cccccccccccccc>>>>");

		        } catch (Exception e) { 
		             e.printStackTrace();
		        }   	
			}
		}.start();
	}	
	
	@Override
	protected void onDestroy() {
		// Quitting each recorded Looper ends any loop() still waiting after a failure toast,
		// letting those worker threads finish.
		for (Looper looper : loopers) {
			looper.quit();
		}
		super.onDestroy();
	}
	
	/*
 	 * 为了记录返回键按了几次
 	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Double-press to exit: for example, a first press at time t shows the hint and sets
        // exitTime to t. A second press before t + 2000 ms finishes the activity and ends the
        // process, and a later press only shows the hint again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) //System.currentTimeMillis()无论何时调用，肯定大于2000
            {  
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
                exitTime = System.currentTimeMillis();  
            } else {  
                // System.exit follows finish() so the whole process ends, not only this activity.
                finish();
                System.exit(0);
            }  
            return true;  
        }  

        return super.onKeyDown(keyCode, event);  
    }

}
