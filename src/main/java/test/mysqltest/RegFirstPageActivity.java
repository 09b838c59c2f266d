/*
 * Drives a sign-up screen in two steps: the user first asks the server for an SMS code, then
 * submits account, company and contact details, which are checked locally before being sent. Each
 * network step runs on its own thread. That thread opens a MyConnector, writes one tagged command
 * string, usually reads one string reply into a field, and then posts a numbered message to
 * myHandler. myHandler runs on the main thread and picks the next step: code request (message 2,
 * which starts countDown), username check (0), then save (1), which leads to a backup send and
 * RegFinishActivity. Two Timers post messages 3 to 5, which drive the resend button and expire the
 * stored code.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegFirstPageActivity extends ActionBarActivity {

	/**
	 * timer1 drives the 120-second lock on checkCodeButton and timer2 expires the stored code
	 * after 180 seconds. Both are created only in countDown and are cancelled when their count
	 * reaches zero or when a save succeeds in message case 1.
	 */
	private Timer timer1;
	private Timer timer2;
	
	/**
	 * Each worker thread puts a new connection here before writing to it.
	 */
	private MyConnector mc = null;//与服务器的连接
	
	private ImageView imageView;
	
	private String regInfo="";//保存服务器断返回的注册资料的判断信息
	private String saveRegInfo="";//保存服务器断返回的注册资料保存信息
	/**
	 * Stays null until a code reply is read; null or empty makes message case 2 show a network
	 * error instead of starting the countdown.
	 */
	private String checkCodeInfo;//保存服务器断返回的短信息的验证码

	private LinearLayout reg_layout0_1;
	private LinearLayout reg_layout0_2;
	private LinearLayout reg_layout0_3;
	private LinearLayout reg_layout0_4;
	private LinearLayout reg_layout0_5;
	private LinearLayout reg_layout0_6;
	private LinearLayout reg_layout0_7;
	
	private Button btn_reg;
	private Button checkCodeButton;
	
	private EditText userName;
	private EditText passWord;
	private EditText passWordConfirm;
	private EditText corpName;
	private EditText corpEmail;
	private EditText mobilePhone;
	private EditText tempCode;
	/**
	 * tempCode holds the code returned by the server, and checkCode holds what the user typed;
	 * registration compares the two.
	 */
	private EditText checkCode;
	
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	private String username;
	private String pwd1;
	private String pwd2;
	private String corpname;
	private String corpemail;
	private String mobilephone;
	private String tempcode;
	private String checkcode;
	
	/**
	 * Seconds left on timer1 and timer2. They are decremented on the Timer threads, and times1 is
	 * read on the main thread in message case 3 to label the button.
	 */
	private int times1;
	private int times2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_first_page);

        getSupportActionBar().hide();
        
        imageView=(ImageView) findViewById(R.id.back_0101);
        // The back image only closes this screen.
        imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RegFirstPageActivity.this.finish();
			}
		});
        
        reg_layout0_1=(LinearLayout) findViewById(R.id.reg_layout0_1);
        
        userName=(EditText) findViewById(R.id.userName);
        // Each focus listener swaps the border drawable of its surrounding row: style01 while
        // focused, the plain style otherwise. The rows are paired by the code, not by number:
        // reg_layout0_6 belongs to checkCode and reg_layout0_7 to corpEmail.
        userName.setOnFocusChangeListener(new OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)  {
					reg_layout0_1.setBackgroundResource(R.drawable.border_reg_style01);
			     } else  {
			    	 reg_layout0_1.setBackgroundResource(R.drawable.border_reg_style);
			     }
			}
		});
		
		//设置EditText中提示文字的大小
        SpannableString ss = new SpannableString("登录名4-10位的字母或数字");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 16dp span covers the whole hint string, so only the hint is resized and typed text
        // keeps the field's own size.
        userName.setHint(new SpannedString(ss));	
		
        reg_layout0_2=(LinearLayout) findViewById(R.id.reg_layout0_2);
        
        passWord=(EditText) findViewById(R.id.passWord);
        passWord.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)  {
					reg_layout0_2.setBackgroundResource(R.drawable.border_reg_style01);
			     } else  {
			    	 reg_layout0_2.setBackgroundResource(R.drawable.border_reg_style);
			     }
			}
		});
        
        reg_layout0_3=(LinearLayout) findViewById(R.id.reg_layout0_3);
        
        passWordConfirm=(EditText) findViewById(R.id.passWordConfirm);
        passWordConfirm.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)  {
					reg_layout0_3.setBackgroundResource(R.drawable.border_reg_style01);
			     } else  {
			    	 reg_layout0_3.setBackgroundResource(R.drawable.border_reg_style);
			     }
			}
		});
        
        reg_layout0_4=(LinearLayout) findViewById(R.id.reg_layout0_4);
        
        corpName=(EditText) findViewById(R.id.corpName);
        corpName.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)  {
					reg_layout0_4.setBackgroundResource(R.drawable.border_reg_style01);
			     } else  {
			    	 reg_layout0_4.setBackgroundResource(R.drawable.border_reg_style);
			     }
			}
		});
        
        reg_layout0_5=(LinearLayout) findViewById(R.id.reg_layout0_5);
        
        mobilePhone=(EditText) findViewById(R.id.mobilePhone);
        mobilePhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)  {
					reg_layout0_5.setBackgroundResource(R.drawable.border_reg_style01);
			     } else  {
			    	 reg_layout0_5.setBackgroundResource(R.drawable.border_reg_style);
			     }
			}
		});
        
        reg_layout0_6=(LinearLayout) findViewById(R.id.reg_layout0_6);
        
        // Has no focus listener. Its text is set by message case 2 to the server's code and by
        // case 5 to "0".
        tempCode=(EditText) findViewById(R.id.tempCode);
        
        checkCode=(EditText) findViewById(R.id.checkCode);
        checkCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)  {
					reg_layout0_6.setBackgroundResource(R.drawable.border_reg_style01);
			     } else  {
			    	 reg_layout0_6.setBackgroundResource(R.drawable.border_reg_style);
			     }
			}
		});
        
        reg_layout0_7=(LinearLayout) findViewById(R.id.reg_layout0_7);
        
        corpEmail=(EditText) findViewById(R.id.corpEmail);
        corpEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)  {
					reg_layout0_7.setBackgroundResource(R.drawable.border_reg_style01);
			     } else  {
			    	 reg_layout0_7.setBackgroundResource(R.drawable.border_reg_style);
			     }
			}
		});
        
        //免费获取验证按钮
        checkCodeButton=(Button) findViewById(R.id.checkCodeButton);
        // The phone must be non-empty and pass isMobileNO before any request is made; otherwise a
        // toast is shown and nothing is sent.
        checkCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				tempcode=tempCode.getEditableText().toString().trim();
				mobilephone=mobilePhone.getEditableText().toString().trim();
				
				if(mobilephone.equals("")){
					Toast.makeText(RegFirstPageActivity.this, "手机号码不能为空",
							Toast.LENGTH_LONG).show();
				}else if(!PatternMatcher.isMobileNO(mobilephone)){
					Toast.makeText(RegFirstPageActivity.this, "请输入合法的手机号码",
							Toast.LENGTH_LONG).show();
				}else{
					
					// The dialog is stored in mDialog before the thread starts, so the worker's
					// failure paths and message case 2 can close this same dialog.
					mDialog = LoadingDialog.createLoadingDialog(RegFirstPageActivity.this, "处理中...");
					sendCheckCode(mobilephone);
				}
			}
		});
        
        //注册按钮
        btn_reg=(Button) findViewById(R.id.btn_reg);
        // Reads every field, runs the checks in a fixed order, and starts the server calls only
        // when all of them pass.
        btn_reg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获得输入的个人用户名
		  		username=userName.getEditableText().toString().trim();
		  		//获得输入的登陆密码
		  		pwd1=passWord.getEditableText().toString().trim();
		  		//获得输入的确认密码
		  		pwd2=passWordConfirm.getEditableText().toString().trim();
		  		//获得输入的企业名称
		  		corpname=corpName.getEditableText().toString().trim();
		  		//获得输入的企业邮箱
		  		corpemail=corpEmail.getEditableText().toString().trim();
		  		//获得输入的手机号码
		  		mobilephone=mobilePhone.getEditableText().toString().trim();
		  		//获得输入的临时验证码（即发送短信得到的验证码）
		  		tempcode=tempCode.getEditableText().toString().trim();
		  		//获得输入的手机验证码
		  		checkcode=checkCode.getEditableText().toString().trim();
		  		
		  		// The first failing check shows its toast and ends the click. For example, "ab"
		  		// passes the letters-or-digits test but fails the 4 to 10 length rule, and a
		  		// 5-character password fails the 6 to 18 rule.
		  		if(username.equals("")){
		  			Toast.makeText(RegFirstPageActivity.this, "企业用户不能为空",
							Toast.LENGTH_LONG).show();
		  		}else if(!PatternMatcher.isUserName(username)){
		  			Toast.makeText(RegFirstPageActivity.this, "企业用户只能输入英文字母或数字",
							Toast.LENGTH_LONG).show();
		  		}else if(username.length()<4||username.length()>10){
		  			Toast.makeText(RegFirstPageActivity.this, "企业用户请输入为4-10位的英文字母或数字",
							Toast.LENGTH_LONG).show();
		  		}else if(pwd1.equals("")){
		  			Toast.makeText(RegFirstPageActivity.this, "登录密码不能为空",
							Toast.LENGTH_LONG).show();
		  		}else if(!PatternMatcher.isPassWord(pwd1)){
		  			Toast.makeText(RegFirstPageActivity.this, "登录密码只能输入英文字母或数字",
							Toast.LENGTH_LONG).show();
		  		}else if(pwd1.length()<6||pwd1.length()>18){
		  			Toast.makeText(RegFirstPageActivity.this, "登录密码请输入为6-18位的英文字母或数字",
							Toast.LENGTH_LONG).show();
		  		}else if(pwd2.equals("")){
		  			Toast.makeText(RegFirstPageActivity.this, "确认密码不能为空",
							Toast.LENGTH_LONG).show();
		  		}else if(!pwd1.equals(pwd2)){
		  			Toast.makeText(RegFirstPageActivity.this, "两次输入的密码不一致",
							Toast.LENGTH_LONG).show();
		  		}else if(corpname.equals("")){
		  			Toast.makeText(RegFirstPageActivity.this, "企业名称不能为空",
							Toast.LENGTH_LONG).show();
		  		}else if(corpemail.equals("")){
		  			Toast.makeText(RegFirstPageActivity.this, "企业邮箱不能为空",
							Toast.LENGTH_LONG).show();
		  		}else if(!PatternMatcher.isEmail(corpemail)){
		  			Toast.makeText(RegFirstPageActivity.this, "请输入合法的企业邮箱",
							Toast.LENGTH_LONG).show();
		  		}else if(mobilephone.equals("")){
		  			Toast.makeText(RegFirstPageActivity.this, "手机号码不能为空",
							Toast.LENGTH_LONG).show();
		  		}else if(!PatternMatcher.isMobileNO(mobilephone)){
		  			Toast.makeText(RegFirstPageActivity.this, "请输入合法的手机号码",
							Toast.LENGTH_LONG).show();
		  		}else if(tempcode.length()==0){
		  			Toast.makeText(RegFirstPageActivity.this, "请点击按钮获取手机验证码",
							Toast.LENGTH_LONG).show();
					
				}else if((tempcode.length()>0)&&(tempcode.length()<4)){
					Toast.makeText(RegFirstPageActivity.this, "验证码超时，请点击按钮重新获取手机验证码",
							Toast.LENGTH_LONG).show();
					
				}else if(checkcode.length()==0){
					Toast.makeText(RegFirstPageActivity.this, "手机验证码不能为空",
							Toast.LENGTH_LONG).show();
				}else{
					System.out.println(">>>>接收的短信验证码>>>>");
					System.out.println(">>>>输入的短信验证码>>>>");
					
					// The typed code is compared on the device with the code the server returned;
					// nothing is sent for this check.
					if(!tempcode.equals(checkcode)){//判断输入的验证码是否正确
				  			Toast.makeText(RegFirstPageActivity.this, "您输入的验证码有误",
								Toast.LENGTH_LONG).show();
					}else{
						
						// This dialog stays open through judgeIfSameUserName and reg and is closed
						// by message case 0 or 1.
						mDialog = LoadingDialog.createLoadingDialog(RegFirstPageActivity.this, "处理中...");
						judgeIfSameUserName(username);//判断用户名是否存在
					}
					
				}
			}
		});
    }
    
    //倒计时
    public void countDown(){
    	
    	// A delay of 0 makes the first tick run at once, and then every 1000 ms.
    	long delay = 0;
		long intevalPeriod = 1 * 1000;

		times1=120;
		// Each tick posts message 3 to relabel the button, then decrements. After 120 ticks times1
		// reaches 0, message 4 re-enables the button, the count resets to 120 and timer1 stops.
		TimerTask task1 = new TimerTask() { 
			@Override 
			public void run() { 
				System.out.println("11111>>>还有"+times1+"秒结束");
				myHandler.sendEmptyMessage(3);
				times1--;
				if(times1==0){
					System.out.println("11111>>>倒计时结束");
					myHandler.sendEmptyMessage(4);
					times1=120;
					timer1.cancel();
				}
				
			} 
		}; 
		timer1 = new Timer(); 
		timer1.scheduleAtFixedRate(task1, delay, intevalPeriod);
		
		//180秒后清空保存的验证码
		times2=180;
		// Counts 180 one-second ticks without touching the UI. At zero it posts message 5 to void
		// the stored code, resets the count and stops timer2.
		TimerTask task2 = new TimerTask() { 
			@Override 
			public void run() { 
				System.out.println("22222>>>还有"+times2+"秒结束");
				times2--;
				if(times2==0){
					System.out.println("22222>>>倒计时结束");
					myHandler.sendEmptyMessage(5);
					times2=180;
					timer2.cancel();
				}
				
			} 
			
		}; 
		timer2 = new Timer(); 
		timer2.scheduleAtFixedRate(task2, delay, intevalPeriod);
		
    }
    
    //发送短信验证请求
    public void sendCheckCode(final String phone){
    	// Looper.prepare is needed because Toast.show is called on this worker thread. Each looper
    	// is recorded so onDestroy can quit it.
    	new Thread(){   
            public void run(){   
            	Looper.prepare();
            	loopers.add(Looper.myLooper());
            	try {
            		// The connector constructor is followed by checks of the shared ConstantUtil
            		// flags. Each flag is reset to 0 when handled, so the next attempt starts
            		// clear.
            		mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, 7999);
            		if(ConstantUtil.IF_CONNECT_UNABLE==1){
            			ConstantUtil.IF_CONNECT_UNABLE=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
            			// loop() keeps the thread alive so its toast can be shown, and blocks
            			// until onDestroy quits this looper. The quit and return after it run only
            			// once that has happened.
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
            		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
            			ConstantUtil.IF_CONNECT_TIMEOUT=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
													
            		// Sends the tagged command with the phone appended and blocks until one UTF
            		// string reply arrives.
            		mc.dout.writeUTF("<#GETCHECKCODE#>" + phone);
            		checkCodeInfo=mc.din.readUTF();							
    		
            	} catch (Exception e) { 
            		e.printStackTrace(); 
            	}  
            	// Posted even after an exception. In that case checkCodeInfo keeps its earlier
            	// value, and case 2 shows the network toast if it was never set.
            	myHandler.sendEmptyMessage(2);
            } 
        }.start();
    	
    }
    
    //把用户的注册资料发送到备份号码(即用户注册信息备份)
    public void sendRegUserInfo(final String phone, final String corp_id,final String corp_name){
    	// Sends a comma-joined command and reads no reply, posts no handler message and shows
    	// nothing on success; only connection failures show a toast.
    	new Thread(){   
            public void run(){   
            	Looper.prepare();
            	loopers.add(Looper.myLooper());
            	try {
            		mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, 7999);
            		if(ConstantUtil.IF_CONNECT_UNABLE==1){
            			ConstantUtil.IF_CONNECT_UNABLE=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
            		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
            			ConstantUtil.IF_CONNECT_TIMEOUT=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
													
            		mc.dout.writeUTF("<#GETUSERREGINFO#>"+"13800000000"+","+corp_id+","+corp_name);
    		
            	} catch (Exception e) { 
            		e.printStackTrace();
            	}  
            } 
        }.start();
    	
    }
    
    //把用户的注册资料发送给用户
    public void sendRegInfoToUser(final String phone, final String corp_id,final String corp_name){
    	// Sends phone, corp_id and corp_name joined by commas under its own tag. Like
    	// sendRegUserInfo, it reads no reply and posts no message.
    	new Thread(){   
            public void run(){   
            	Looper.prepare();
            	loopers.add(Looper.myLooper());
            	try {
            		mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, 7999);
            		if(ConstantUtil.IF_CONNECT_UNABLE==1){
            			ConstantUtil.IF_CONNECT_UNABLE=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
            		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
            			ConstantUtil.IF_CONNECT_TIMEOUT=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
													
            		mc.dout.writeUTF("<#SENDREGINFOTOUSER#>"+phone+","+corp_id+","+corp_name);
    		
            	} catch (Exception e) { 
            		e.printStackTrace();
            	}  
            } 
        }.start();
    	
    }
    
    //判断用户名是否重复
    public void judgeIfSameUserName(final String uid){
    	// Same thread pattern as sendCheckCode. Its reply goes to regInfo, and it always finishes
    	// by posting message 0 when the connection checks pass.
    	new Thread(){   
            public void run(){   
            	Looper.prepare();
            	loopers.add(Looper.myLooper());
            	try {
            		mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, 7999);
            		if(ConstantUtil.IF_CONNECT_UNABLE==1){
            			ConstantUtil.IF_CONNECT_UNABLE=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
            		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
            			ConstantUtil.IF_CONNECT_TIMEOUT=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
													
            		mc.dout.writeUTF("<#JUDGEIFSAMEUSERNAME#>" + uid);
            		// If the write or read throws, regInfo keeps whatever an earlier attempt left,
            		// starting from "". Message case 0 then treats that value as an error text.
            		regInfo=mc.din.readUTF();	
    		
            	} catch (Exception e) { 
            		e.printStackTrace(); 
            	}  
            	myHandler.sendEmptyMessage(0);
            } 
        }.start();
    }
    
    //注册请求
    public void reg(){
    	// Takes no parameters and reads username, corpemail, pwd1, mobilephone and corpname, which
    	// the register click set on the main thread before this chain started.
    	new Thread(){   
            public void run(){   
            	Looper.prepare();
            	loopers.add(Looper.myLooper());
            	try {
            		mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, 7999);
            		if(ConstantUtil.IF_CONNECT_UNABLE==1){
            			ConstantUtil.IF_CONNECT_UNABLE=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
            		if(ConstantUtil.IF_CONNECT_TIMEOUT==1){
            			ConstantUtil.IF_CONNECT_TIMEOUT=0;
            			LoadingDialog.closeDialog(mDialog);
            			Toast.makeText(RegFirstPageActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show(); 
            			Looper.loop();
            			Looper.myLooper().quit();
            			return;
            		}
													
            		// Field order in the command is username, email, password, phone, company
            		// name, joined by commas.
            		mc.dout.writeUTF("<#SAVEREGINFO#>" + username+","+corpemail+","+pwd1+","+mobilephone+","+corpname);
            		saveRegInfo=mc.din.readUTF();
					    
            		System.out.println(">>>>RegFirstPageActivity==reg==saveRegInfo=====>>>>"+saveRegInfo);
    		
            	} catch (Exception e) { 
            		e.printStackTrace();
            	}  
            	myHandler.sendEmptyMessage(1);
            } 
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Quitting each recorded looper releases any worker thread still blocked in Looper.loop
        // after a failure toast. The copy-on-write list lets this loop run while workers may still
        // be adding.
        for (Looper looper : loopers) {
            looper.quit();
        }
        super.onDestroy();
    }

    
	/**
	 * Created on the main thread with no Looper argument, so it uses the main Looper; every case
	 * therefore runs on the UI thread and may touch views.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {   
             switch (msg.what) {   
                 case 0:  
                	 // The server signals a free username with a reply of exactly one character.
                	 // For example, a one-character reply leads straight to reg(), while any
                	 // longer reply closes the dialog and is shown as-is in a toast.
                	 if(regInfo.length()==1){
         				//未占用
         				
         				reg();//注册请求
                	 }else{
                		 LoadingDialog.closeDialog(mDialog);
         				Toast.makeText(RegFirstPageActivity.this, regInfo,
         						Toast.LENGTH_LONG).show();
         			 }
                	 break; 
                 case 1:
                	 // A one-character save reply means success. The dialog closes and both
                	 // countdowns stop, so their messages no longer reach this screen; the backup
                	 // command is sent, RegFinishActivity opens and this screen finishes. Any
                	 // other reply is shown as an error toast.
                	 if(saveRegInfo.length()==1){
                         //注册备份
                			 LoadingDialog.closeDialog(mDialog);
                			 
                             timer1.cancel();
                			 timer2.cancel();
                			 
                			//把用户的注册资料发送到备份号码(即用户注册信息备份)
                			 sendRegUserInfo(mobilephone,username,corpname);
                       
				             Intent intent = new Intent(RegFirstPageActivity.this,
								               RegFinishActivity.class);
                             startActivity(intent);
                             RegFirstPageActivity.this.finish();
						 
						}else{
							LoadingDialog.closeDialog(mDialog);
							Toast.makeText(RegFirstPageActivity.this, saveRegInfo,
									Toast.LENGTH_LONG).show();
						}
                	 break;
                 case 2:
                	 // A non-empty reply is taken as the code. It is stored in tempCode for the
                	 // register check, and countDown starts both the button lock and the expiry
                	 // timer.
                	 if(checkCodeInfo!=null&&checkCodeInfo.length()>0){
						 LoadingDialog.closeDialog(mDialog);
                    	 System.out.println(">>>>接收的短信验证码>>>>");
                    	 tempCode.setText(checkCodeInfo);//赋值给保存验证码的无用控件
        		  		 countDown();
						}else{
							LoadingDialog.closeDialog(mDialog);
							Toast.makeText(RegFirstPageActivity.this, "网络不稳定，请稍后重试！",
									Toast.LENGTH_LONG).show();
						}
                	 break; 
                 case 3:  
                	// Shows the remaining seconds and keeps the button disabled, so no new code
                	// can be requested during the 120 seconds.
                	checkCodeButton.setText(times1+"秒后重试");
                	checkCodeButton.setEnabled(false);
                	 break;
                 case 4:  
                	// Restores the button label and re-enables it once timer1 has run out.
                	checkCodeButton.setText("发送验证码");
                	checkCodeButton.setEnabled(true);
                	 break;
                 case 5:  
                 	// Writing "0" makes tempcode one character long when the user next taps
                 	// register, so the 1 to 3 length check reports the code as expired. For
                 	// example, a code received 181 seconds earlier is rejected even if the user
                 	// types it correctly.
                 	tempCode.setText("0");//清空保存这个验证码的无用控件
                 	break;
             }   
             super.handleMessage(msg);   
        };  
  }; 
}
