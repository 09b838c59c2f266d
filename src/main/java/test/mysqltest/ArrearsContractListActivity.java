/*
 * Shows contracts with outstanding receivables, fetched from a socket server, with five filter
 * spinners, a totals panel and a tap-through to a per-contract screen. onCreate wires the views
 * and calls getFirstSideList, whose worker thread asks the initial server for the working server,
 * reads spinner_1's items there and posts message 0. The handler then fills the four year spinners
 * and runs the first getArrearsStatList query; later queries come from the stat button. Each query
 * thread uses the shared connection mc and posts message 1 with its rows, which become data for
 * MyAdapter, while str_total fills the totals.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArrearsContractListActivity extends ActionBarActivity {
	
	
	 private ImageView imageView = null;
	 private Spinner spinner_1 = null;
	 private Spinner spinner_2 = null;
	 private Spinner spinner_3 = null;
	 private Spinner spinner_4 = null;
	 private Spinner spinner_5 = null;	 
	 private ArrayAdapter<SpItem> adapter_sp_2 = null;
	 private ArrayAdapter<SpItem> adapter_sp_3 = null;
	 private ArrayAdapter<SpItem> adapter_sp_4 = null;
	 private ArrayAdapter<SpItem> adapter_sp_5 = null;
	 private ArrayAdapter<SpItem> adapter_sp_1 = null;
	 /**
	  * Item lists for the five spinners. data_sp_1 is filled from the server in getFirstSideList;
	  * the other four are built in message 0 as the same year range and hold the same SpItem
	  * objects.
	  */
	 private List<SpItem> data_sp_1 = null;
	 private List<SpItem> data_sp_2 = null;
	 private List<SpItem> data_sp_3 = null;
	 private List<SpItem> data_sp_4 = null;
	 private List<SpItem> data_sp_5 = null;	 
	 /**
	  * Connection shared by both worker threads: getFirstSideList assigns it twice,
	  * getArrearsStatList reuses it while its socket is non-null, and onDestroy ends it through
	  * sayBye.
	  */
	 private MyConnector mc = null;
	 private ListViewForScrollView listView = null;
	 /**
	  * Rows shown by MyAdapter. It is assigned only on the main thread in message 1, and is null
	  * before the first load and after a failed one, which getCount reports as zero rows.
	  */
	 private List<Map<String, String>> data = null;
	 private String userId = null;
	 private MyAdapter ba = null;
	 private Button statButton = null;
	 /**
	  * receiveDate and arrearsDays come from the launching Intent and are appended unchanged to
	  * every query; a missing extra is null and is concatenated as the text "null".
	  */
	 private String receiveDate = "";
	 private String arrearsDays = "";
	 /**
	  * Fields of the totals string of the last query, split on ConstantUtil.split_str; message 1
	  * shows them only when there are at least five.
	  */
	 private String[] str_total = null;

	 private EditText TotalBuyContractNumText = null;
	 private EditText TotalBuyContractSumText = null;
	 private EditText TotalPayFactSumText = null;
	 private EditText TotalLeftPayFactSumText = null;
	 private EditText TotalPayInvoiceSumText = null;    
	 /**
	  * Replaced by each tap of the stat button, so message 1 closes the dialog of the latest
	  * query.
	  */
	 private Dialog mDialog;				//转圈控件
	 // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	 private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	
	/**
	 * Converts dp to pixels by the screen density, rounding to nearest: 101 dp at density 1.5
	 * gives (int)(151.5 + 0.5) = 152.
	 */
	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Inverse of dip2px with the same rounding: 1080 px at density 3.0 gives (int)(360 + 0.5) =
	 * 360.
	 */
	public int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}	

    
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_arrears_contract_list);
		  
		  // The dialog is shown from the start of the first load; it is closed by message 1, by
		  // message 0 when spinner_1 stays empty, or by a connection failure branch in
		  // getFirstSideList.
		  mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		  
		  getSupportActionBar().hide();
		  
		  Intent intent = getIntent();
		  // Read once here; receiveDate is also passed on to the detail screen when a row is
		  // tapped, and arrearsDays is taken from the "contractId" extra.
		  userId = intent.getStringExtra("uno");
		  receiveDate = intent.getStringExtra("receiveDate");
		  arrearsDays = intent.getStringExtra("contractId");
			    
			  imageView = (ImageView)findViewById(R.id.back_530101);
				imageView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						finish();
					}
					

				});					
				
				 //实例化Spinner
				 spinner_1 = (Spinner)findViewById(R.id.spinner_firstSide);
				 // Selecting here starts nothing; spinner_1's value is only read when a query is
				 // built.
				 spinner_1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				      {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
				        
				      });
				 spinner_2 = (Spinner)findViewById(R.id.spinner_beginYear1);
				 // Keeps the first year range ordered. When the chosen begin year is after the end
				 // year, the end spinner moves to the same position; both spinners hold identical
				 // year lists and ArrayAdapter ids equal positions, so arg3 is the same year in
				 // each. E.g. begin 2021 with end 2019 moves end to 2021.
				 spinner_2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				      {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							
							int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
							int endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
							
							if(beginYearValue > endYearValue)
							{
								spinner_3.setSelection((int)arg3, true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
				        
				      });
				 spinner_3 = (Spinner)findViewById(R.id.spinner_endYear1);
				 // Mirror rule: an end year below the begin year pulls the begin spinner down to
				 // the same year. The resulting selection fires the other listener, which finds
				 // begin equal to end and stops there.
				 spinner_3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				      {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							
							int beginYearValue = Integer.parseInt(((SpItem)spinner_2.getSelectedItem()).GetID());
							int endYearValue = Integer.parseInt(((SpItem)spinner_3.getSelectedItem()).GetID());
							
							if(beginYearValue > endYearValue)
							{
								spinner_2.setSelection((int)arg3, true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
				        
				      });
				 spinner_4 = (Spinner)findViewById(R.id.spinner_beginYear2);
				 // Same ordering rule for the second year range, which is also handed to the
				 // detail screen.
				 spinner_4.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				      {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							
							int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
							int endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
							
							if(beginYearValue > endYearValue)
							{
								spinner_5.setSelection((int)arg3, true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
				        
				      });
				 spinner_5 = (Spinner)findViewById(R.id.spinner_endYear2);
				 spinner_5.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				      {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							
							int beginYearValue = Integer.parseInt(((SpItem)spinner_4.getSelectedItem()).GetID());
							int endYearValue = Integer.parseInt(((SpItem)spinner_5.getSelectedItem()).GetID());
							
							if(beginYearValue > endYearValue)
							{
								spinner_4.setSelection((int)arg3, true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
				        
				      });
				 TotalBuyContractNumText = (EditText)findViewById(R.id.TotalBuyContractNumText);	
				 TotalBuyContractSumText = (EditText)findViewById(R.id.TotalBuyContractSumText);
				 TotalPayFactSumText = (EditText)findViewById(R.id.TotalPayFactSumText);
				 TotalLeftPayFactSumText = (EditText)findViewById(R.id.TotalLeftPayFactSumText);
				 TotalPayInvoiceSumText = (EditText)findViewById(R.id.TotalPayInvoiceSumText);	
				 listView =(ListViewForScrollView)findViewById(R.id.listView_gatheringStat);

					 
					 // MyAdapter.getItemId returns the position, so id is the tapped row's index
					 // in data.
					 listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

								@Override
								public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
									// The cast holds because getArrearsStatList builds every row
									// as a HashMap.
									HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
									
									Intent intent = new Intent(ArrearsContractListActivity.this, GatheringSingleStatActivity.class);
								    String contractId = map.get("ContractId");
								    System.out.println(">>>>ArrearsContractListActivity====click getContractId=====>>>>"+contractId);								    
									intent.putExtra("contractId", contractId);	
									// Only the contract id, the second year range and receiveDate
									// are passed; spinner_1 and the first year range are not.
									intent.putExtra("beginYear2", ((SpItem)spinner_4.getSelectedItem()).GetID());	
									intent.putExtra("endYear2", ((SpItem)spinner_5.getSelectedItem()).GetID());
									intent.putExtra("receiveDate", receiveDate);
									startActivity(intent);
								}				    	
					    	   });					 
					
					
		              // Starts the first-load chain. Its result arrives later as message 0, so
		              // spinner_1 may still be empty when the stat button is tapped, which the
		              // button's listener checks.
		              getFirstSideList();
		              
		              
		              statButton = (Button)findViewById(R.id.statButton);
		         	 statButton.setOnClickListener(new View.OnClickListener() {
					    		 
					    	 @Override
				    			public void onClick(View v) {
				    				if (spinner_1.getSelectedItem() == null) { // the list that the query needs did not load
				    					Toast.makeText(ArrearsContractListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
				    					return;
				    				}
				    				// The modal dialog keeps a second tap from starting a query on the same
				    				// connection; message 1 closes it.
				    				mDialog = LoadingDialog.createLoadingDialog(ArrearsContractListActivity.this, "加载中...");
		                 // spinner_1 gets its adapter in the same message 0 step that gives the
		                 // four year spinners their lists, so once spinner_1 has an item these
		                 // four casts find items too.
		                 getArrearsStatList(((SpItem)spinner_1.getSelectedItem()).GetID(), 
		                		            ((SpItem)spinner_2.getSelectedItem()).GetID(), 
		                		            ((SpItem)spinner_3.getSelectedItem()).GetID(), 
		                		            ((SpItem)spinner_4.getSelectedItem()).GetID(), 
		                		            ((SpItem)spinner_5.getSelectedItem()).GetID()
		                		            
		                		            
		                		            );		
	    		  }
		    		
					   }); //OnClickListener
					 


	 }
	 
	 /**
	  * Loads spinner_1's items on a new thread. It connects to the initial server, sends
	  * <#LOGIN_INIT#> with the user id, switches ConstantUtil.SERVER_ADDRESS and SERVER_PORT to
	  * the server named in the reply, reconnects there and reads the items into data_sp_1 and
	  * adapter_sp_1. Message 0 is sent after success or a caught exception, but not after the
	  * connection failure branches, which return first.
	  */
	 public void getFirstSideList()
	  {
		 new Thread(){
				@Override
				public void run()
				{  
					// Toast needs a Looper on the calling thread; the looper is registered so
					// onDestroy can quit it.
					Looper.prepare(); 
					loopers.add(Looper.myLooper());
					try
					{   
					     
					         // The failure flags are checked right after each connect and reset to
					         // 0 before reporting, so a later connection starts with them clear.
					         mc = new MyConnector(ConstantUtil.INIT_SERVER_ADDRESS, ConstantUtil.INIT_SERVER_PORT);
			  
				         
							//网络连接失败时的处理

							if ( ConstantUtil.IF_CONNECT_UNABLE == 1 )
							{	
								ConstantUtil.IF_CONNECT_UNABLE = 0;
								
								LoadingDialog.closeDialog(mDialog);
								
			      		    Toast.makeText(ArrearsContractListActivity.this, 
			      				ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
			    	      //从页面中显示错误信息
			    	      Looper.loop();  
		                  // Looper.loop() blocks this thread until the looper is quit, which
		                  // onDestroy does; the thread then returns without posting message 0.
		                  Looper.myLooper().quit();  
		                  return;
			      		}
							//连接超时时的处理

							if ( ConstantUtil.IF_CONNECT_TIMEOUT == 1 )
							{
								
									ConstantUtil.IF_CONNECT_TIMEOUT = 0;

									LoadingDialog.closeDialog(mDialog);
									
					      		    Toast.makeText(ArrearsContractListActivity.this, 
					      				ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();

					      		    //从页面中显示错误信息
					    	            Looper.loop();  
			    	                  Looper.myLooper().quit();  
			    	                  return;
					      		}	
				         
				         // The reply is split on commas: field 0 becomes the server address and
				         // field 1 is parsed as the port. A reply without a comma, or with a
				         // non-numeric port, throws and ends in the catch below.
				         mc.dout.writeUTF("<#LOGIN_INIT#>"+userId); 
			            String msg2 = mc.din.readUTF();
				         
			            // The handshake connection is released before mc is reassigned to the
			            // working server.
			            mc.release();	
			            
			    	    String[] strArray =  msg2.split(",");
			    	    String ServerAddress = strArray[0];  
			    	    int ServerPort = Integer.parseInt(strArray[1]);
			    	    
			    	    
			    	    // Stored globally so later connections, such as the reconnect in
			    	    // getArrearsStatList, reach the same server.
			    	    ConstantUtil.SERVER_ADDRESS = ServerAddress;
			    	    ConstantUtil.SERVER_PORT = ServerPort;
			    	    
							mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
								
							//网络连接失败时的处理

							if ( ConstantUtil.IF_CONNECT_UNABLE == 1 )
							{
								
								
								ConstantUtil.IF_CONNECT_UNABLE = 0;
								
								LoadingDialog.closeDialog(mDialog);
								
			      		    Toast.makeText(ArrearsContractListActivity.this, 
			      				ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
			    	       //从页面中显示错误信息
			    	         Looper.loop();  
		                     Looper.myLooper().quit();  
		                     return;
			      		}
							//连接超时时的处理

							if ( ConstantUtil.IF_CONNECT_TIMEOUT == 1 )
							{
								
									
									ConstantUtil.IF_CONNECT_TIMEOUT = 0;
									
									LoadingDialog.closeDialog(mDialog);
									
					      		    Toast.makeText(ArrearsContractListActivity.this, 
					      				ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();

						    	       //从页面中显示错误信息
						    	         Looper.loop();  
					                     Looper.myLooper().quit();  
					                     return;
					      		}	

	        mc.dout.writeUTF("<#SPINNERFIRSTSIDE_LIST#>"+userId);
	        
	        // The reply is an int count followed by that many strings. Each is split on
	        // ConstantUtil.split_str and lines with fewer than two fields are skipped, so
	        // data_sp_1 may end shorter than the count, or empty.
	        int size = mc.din.readInt();
	        
	        data_sp_1 = new ArrayList<SpItem>();
	        for ( int i = 0 ; i < size ; i++ )
	        {
	    	 String fInfo = mc.din.readUTF();
	         String[] sa = fInfo.split(ConstantUtil.split_str);
	         System.out.println(">>>>ArrearsContractListActivity=========>>>>"+sa[0]); 
	         if(sa.length < 2)
	         {
	         	continue;
	         }
	         SpItem spItem = new SpItem(sa[0],sa[1]);
	         
	         data_sp_1.add(spItem);
	        }
	        System.out.println(">>>>ArrearsContractListActivity====7777777777777777=====>>>>");
	        // The adapter is only built on this thread; message 0 attaches it on the main thread,
	        // where views may be touched.
	        adapter_sp_1 = new ArrayAdapter<SpItem>(ArrearsContractListActivity.this, 
		             R.layout.spinner_checked_text, 
	                 data_sp_1) { 	
				      //重写getDropDownView()
				       public View getDropDownView(int position, View convertView, ViewGroup parent) 
				       { 
				    	   // Each drop-down row is inflated anew, ignoring convertView, and only
				    	   // the row at the spinner's current selection gets the weakblue
				    	   // background.
				    	   View view = View.inflate(getContext(),R.layout.spinner_item_layout, null);
				    	   TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
				    	   label.setText(data_sp_1.get(position).toString());
				          if(ArrearsContractListActivity.this.spinner_1.getSelectedItemPosition() == position) 
				          {
				        	  //设置该列表项文本的背景颜色 
				        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.weakblue));  			        	  
				          } 
				          else 
				          {  
				        	  //还原该列表项文本的背景颜色（避免显示错乱）
				        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.white));
				        	  
				          }
				          return view; 
				 
				   } 
		        }; 
		        
				adapter_sp_1.setDropDownViewResource(R.layout.spinner_item_layout); 
		        System.out.println(">>>>ArrearsContractListActivity====000000000011111111=====>>>>");
		        
		        
					}
		    	catch (Exception e){
					e.printStackTrace();
		    	}
			    	
					 // After an exception before the adapter was built, adapter_sp_1 is still
					 // null; message 0 then finds no spinner_1 item and closes the dialog.
					 myHandler.sendEmptyMessage(0);
					
				
				}
		
		}.start();
	  
	  }
	 
	 
	  
	  /**
	   * Sends one <#ARREARSSTAT_LIST#> query and reads a count, that many row strings and one
	   * totals string. Rows go into a local list that is handed to the main thread in message 1,
	   * while str_total is written from this thread before the message is posted.
	   */
	  public void getArrearsStatList(String typeId,String beginYear1,String endYear1,String beginYear2,String endYear2)
	  {
		  Thread thread = new Thread()
			{
				    
					public void run()
					{  
						List<Map<String, String>> rows = null; // set as data on the main thread, where the adapter reads it
						try
						{   
						// Reconnects only when the shared connection has no socket, using the
						// address getFirstSideList stored.
						if(mc.socket == null)
		            	{
		            	   mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
		 		    }
						  
						// All values are joined by commas after the tag, e.g. type 3 with ranges
						// 2019–2023 and 2020–2023 gives the user id, then 3,2019,2023,2020,2023,
						// then receiveDate and arrearsDays.
						mc.dout.writeUTF("<#ARREARSSTAT_LIST#>"+userId+","+typeId+","+beginYear1+","+endYear1+","+beginYear2+","+endYear2+","+receiveDate+","+arrearsDays);	
				        
						int size = mc.din.readInt();
				        // data is replaced wholesale rather than cleared. MyAdapter reads this
				        // field directly, so message 1 sets it and re-binds the adapter to pick it up.
				        rows = new ArrayList<Map<String,String>>();
				        
				        for ( int i = 0 ; i < size ; i++ )
				        {
				        
				         String fInfo = mc.din.readUTF();
				         String[] sa = fInfo.split(ConstantUtil.split_str);
				         // Lines with fewer than nine fields are skipped; fields after the ninth
				         // are ignored.
				         if(sa.length < 9)
				         {
				         	continue;
				         }
				         Map<String,String> map=new HashMap<String,String>();
				         map.put("ContractId", sa[0]); //合同ID
				         map.put("ContractCode", sa[1]); //合同编号
						 map.put("ContractName", sa[2]); //合同名称
						 map.put("ContractKindId", sa[3]); //合同类别
						 map.put("ContractSum", sa[4]); //合同额（元）
					    map.put("FactReturnSum",sa[5]); //已收款金额（元）
						map.put("ReceivableSum",sa[6]); //未收款金额（元）
						map.put("InvoiceSum",sa[7]); //累计开票金额（元）
						map.put("ArrearsDays",sa[8]); //超期天数
						 
						 rows.add(map);
				        }
				        
				       // The totals string follows the rows; message 1 uses its first five fields.
				       String fInfo_total = mc.din.readUTF();				 
				       str_total = fInfo_total.split(ConstantUtil.split_str);
					    }
							catch (Exception e){
								e.printStackTrace();
								rows = null; // a list cut short by the failure is not shown
								str_total = null; // and so are the totals of an earlier load
					    	   }
				        	// Posted on success and failure alike; a null obj marks the failure.
				        	myHandler.obtainMessage(1, rows).sendToTarget();

							}
					};

			thread.start();

   	
	    	 
   }

	/**
	 * Quits each worker looper so a thread blocked in Looper.loop() after a failure toast can end,
	 * then ends the shared connection through sayBye.
	 */
	@Override
	protected void onDestroy()
	{
		for (Looper looper : loopers)
		{
			looper.quit();
		}
		if (mc != null)
		{
			mc.sayBye();
		}
		super.onDestroy();
	}

	 /**
	  * Created with the no-argument constructor while the activity is constructed on the main
	  * thread, so it runs on the main Looper and all view updates happen here.
	  */
	 Handler myHandler = new Handler() {  
         
		    public void handleMessage(Message msg) {   
		         switch (msg.what) {   
		         case 0:   
		        	 
		        	 // spinner_1 is bound first, so the check before the first query sees whether
		        	 // any items arrived.
		        	 spinner_1.setAdapter(adapter_sp_1); 
				    	
					    // Builds one SpItem per year from ConstantUtil.start_year to the current
					    // year, inclusive, shared by the four lists: start year 2015 and current
					    // year 2020 give 6 entries at positions 0 to 5.
					    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
						java.util.Date date = new java.util.Date();
					    //年份取值
						int curYear = Integer.parseInt(sdf.format(date));
						
					    data_sp_2 = new ArrayList<SpItem>();
					    data_sp_3 = new ArrayList<SpItem>();
					    data_sp_4 = new ArrayList<SpItem>();
					    data_sp_5 = new ArrayList<SpItem>();
		                for (int i = ConstantUtil.start_year; i <= curYear; i++) {  
		                	SpItem spItem = new SpItem(String.valueOf(i),String.valueOf(i));
		                	data_sp_2.add(spItem);  
		                	data_sp_3.add(spItem); 
		                	data_sp_4.add(spItem);  
		                	data_sp_5.add(spItem); 
		                	
		                }  
					    
				      // The four adapters differ only in their list and spinner; each highlights
				      // its own spinner's selected position in the drop-down.
				      adapter_sp_2 = new ArrayAdapter<SpItem>(ArrearsContractListActivity.this, 
					             R.layout.spinner_checked_text, 
				                 data_sp_2) {
				    	//重写getDropDownView()
					       public View getDropDownView(int position, View convertView, ViewGroup parent) 
					       { 
					    	   View view = View.inflate(getContext(),R.layout.spinner_item_layout, null);
					    	   TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
					    	   label.setText(data_sp_2.get(position).toString());
					          if(ArrearsContractListActivity.this.spinner_2.getSelectedItemPosition() == position) 
					          {
					        	  //设置该列表项文本的背景颜色 
					        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.weakblue));  			        	  
					          } 
					          else 
					          {  
					        	  //还原该列表项文本的背景颜色（避免显示错乱）
					        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.white));
					        	  
					          }
					          return view; 
					 
					   } 
			        };  
			        adapter_sp_2.setDropDownViewResource(R.layout.spinner_item_layout); 
				      adapter_sp_3 = new ArrayAdapter<SpItem>(ArrearsContractListActivity.this, 
						             R.layout.spinner_checked_text, 
					                 data_sp_3) {
					    	//重写getDropDownView()
						       public View getDropDownView(int position, View convertView, ViewGroup parent) 
						       { 
						    	   View view = View.inflate(getContext(),R.layout.spinner_item_layout, null);
						    	   TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
						    	   label.setText(data_sp_3.get(position).toString());
						          if(ArrearsContractListActivity.this.spinner_3.getSelectedItemPosition() == position) 
						          {
						        	  //设置该列表项文本的背景颜色 
						        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.weakblue));  			        	  
						          } 
						          else 
						          {  
						        	  //还原该列表项文本的背景颜色（避免显示错乱）
						        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.white));
						        	  
						          }
						          return view; 
						 
						   } 
				        };  
				      adapter_sp_3.setDropDownViewResource(R.layout.spinner_item_layout); 		
				      
				      adapter_sp_4 = new ArrayAdapter<SpItem>(ArrearsContractListActivity.this, 
						             R.layout.spinner_checked_text, 
					                 data_sp_4) {
					    	//重写getDropDownView()
						       public View getDropDownView(int position, View convertView, ViewGroup parent) 
						       { 
						    	   View view = View.inflate(getContext(),R.layout.spinner_item_layout, null);
						    	   TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
						    	   label.setText(data_sp_4.get(position).toString());
						          if(ArrearsContractListActivity.this.spinner_4.getSelectedItemPosition() == position) 
						          {
						        	  //设置该列表项文本的背景颜色 
						        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.weakblue));  			        	  
						          } 
						          else 
						          {  
						        	  //还原该列表项文本的背景颜色（避免显示错乱）
						        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.white));
						        	  
						          }
						          return view; 
						 
						   } 
				        };  
				      adapter_sp_4.setDropDownViewResource(R.layout.spinner_item_layout); 

				      adapter_sp_5 = new ArrayAdapter<SpItem>(ArrearsContractListActivity.this, 
						             R.layout.spinner_checked_text, 
					                 data_sp_5) {
					    	//重写getDropDownView()
						       public View getDropDownView(int position, View convertView, ViewGroup parent) 
						       { 
						    	   View view = View.inflate(getContext(),R.layout.spinner_item_layout, null);
						    	   TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
						    	   label.setText(data_sp_5.get(position).toString());
						          if(ArrearsContractListActivity.this.spinner_5.getSelectedItemPosition() == position) 
						          {
						        	  //设置该列表项文本的背景颜色 
						        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.weakblue));  			        	  
						          } 
						          else 
						          {  
						        	  //还原该列表项文本的背景颜色（避免显示错乱）
						        	  view.setBackgroundColor(ArrearsContractListActivity.this.getResources().getColor(R.color.white));
						        	  
						          }
						          return view; 
						 
						   } 
				        };  
				      adapter_sp_5.setDropDownViewResource(R.layout.spinner_item_layout); 		
				         spinner_2.setAdapter(adapter_sp_2);
						 spinner_3.setAdapter(adapter_sp_3);
						 spinner_4.setAdapter(adapter_sp_4);
						 spinner_5.setAdapter(adapter_sp_5);
						 
						 //YEAR SELECT=====
						 spinner_3.setSelection(curYear - ConstantUtil.start_year, true);
						 spinner_5.setSelection(curYear - ConstantUtil.start_year, true);
						 
                           if (spinner_1.getSelectedItem() == null) { // the list above did not load
                               LoadingDialog.closeDialog(mDialog);
                               break;
                           }
                           // The first query uses these default ranges; the dialog from onCreate
                           // stays up until message 1 closes it.
                           getArrearsStatList(((SpItem)spinner_1.getSelectedItem()).GetID(), 
       		                	((SpItem)spinner_2.getSelectedItem()).GetID(), 
       		                    ((SpItem)spinner_3.getSelectedItem()).GetID(), 
       		                    ((SpItem)spinner_4.getSelectedItem()).GetID(), 
       		                    ((SpItem)spinner_5.getSelectedItem()).GetID()
          		                          );
					  break;
		         case 1:           	 					
					// data is assigned before the adapter is set again, so MyAdapter reads the new
					// rows; a null obj leaves the list empty because getCount then returns 0.
					data = (List<Map<String, String>>) msg.obj;
					if (msg.obj == null) Toast.makeText(ArrearsContractListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
					// MyAdapter is created once and reused; setAdapter runs every time so the
					// ListView rebinds to the current data.
					if(ba == null)
					{
						ba = new MyAdapter(ArrearsContractListActivity.this);
					}
					listView.setAdapter(ba);	
					
					// str_total was written by the worker before it posted this message, and is
					// null after a failed load.
					if(str_total != null && str_total.length >= 5)
					{
						TotalBuyContractNumText.setText(str_total[0]);
						TotalBuyContractSumText.setText(str_total[1]);
						TotalPayFactSumText.setText(str_total[2]);
						TotalLeftPayFactSumText.setText(str_total[3]);
						TotalPayInvoiceSumText.setText(str_total[4]);
					}
					else
					{ // the load failed: no figures of an earlier load stay
						TotalBuyContractNumText.setText("");
						TotalBuyContractSumText.setText("");
						TotalPayFactSumText.setText("");
						TotalLeftPayFactSumText.setText("");
						TotalPayInvoiceSumText.setText("");
					}
					
					  // Closes whichever dialog mDialog points to now, which is the one opened for
					  // this query.
					  LoadingDialog.closeDialog(mDialog);
					  break;
					  
			
	
		         default:   
		             break;   
		         }   
		         super.handleMessage(msg);   
		    }   
		    };  
	
	   /**
	    * Binds each entry of data to one arrearsstat_list row. It reads the activity's data field
	    * on every call, so it shows whatever list message 1 last assigned.
	    */
	   public class MyAdapter extends BaseAdapter{
		
		  private LayoutInflater mInflater=null;


		  private MyAdapter(Context context){
		   mInflater=LayoutInflater.from(context);
		  }
		   
		  @Override
		  public int getCount() {
			  
		   // A null data counts as an empty list, so a failed load shows no rows.
		   return data == null ? 0 : data.size();
		
		  }

		  @Override
		  public Object getItem(int position) {
			  //列表点击事件使用
		   return position;
		  }

		  @Override
		  public long getItemId(int position) {
			  return position;
		  }

		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent) {
					   
		   // Views are found once per inflated row and cached in its tag; a recycled convertView
		   // reuses its ViewHolder.
		   ViewHolder holder = null;
		   if(convertView==null){
			   
			   holder = new ViewHolder();
			   convertView = mInflater.inflate(R.layout.arrearsstat_list, null);
			   
			   holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);
			   holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId);
			   holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
			   holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);
			   holder.ContractSum = (TextView)convertView.findViewById(R.id.ContractSum);
			   holder.FactReturnSum = (TextView)convertView.findViewById(R.id.FactReturnSum);
			   holder.ReceivableSum = (TextView)convertView.findViewById(R.id.ReceivableSum);
			   holder.InvoiceSum = (TextView)convertView.findViewById(R.id.InvoiceSum);
			   holder.ArrearsDays = (TextView)convertView.findViewById(R.id.ArrearsDays);
			  
			   convertView.setTag(holder);
			   
		  }else{
			   
			   holder = (ViewHolder) convertView.getTag();
			   
		  }
		 
		  // All nine fields are filled, including the columns hidden below.
		  holder.ContractId.setText((String)data.get(position).get("ContractId"));
		  holder.ContractKindId.setText((String)data.get(position).get("ContractKindId"));
		  
		  holder.ContractCode.setText((String)data.get(position).get("ContractCode"));
		  holder.ContractName.setText((String)data.get(position).get("ContractName"));
		  holder.ContractSum.setText((String)data.get(position).get("ContractSum"));
		  holder.FactReturnSum.setText((String)data.get(position).get("FactReturnSum"));
		  holder.ReceivableSum.setText((String)data.get(position).get("ReceivableSum"));
		  holder.InvoiceSum.setText((String)data.get(position).get("InvoiceSum"));
		  holder.ArrearsDays.setText((String)data.get(position).get("ArrearsDays"));
		  //ContractId
		  holder.ContractId.setVisibility(View.GONE);
		  
		  //ContractKindId
		  holder.ContractKindId.setVisibility(View.GONE);
		  // Visibility is set on every bind, so recycled rows keep ContractId, ContractKindId,
		  // ContractName and InvoiceSum hidden.
		  holder.ContractName.setVisibility(View.GONE);
		  holder.ContractSum.setGravity(Gravity.RIGHT);
		  holder.FactReturnSum.setGravity(Gravity.RIGHT);
		  holder.ReceivableSum.setGravity(Gravity.RIGHT);
		  
		  holder.InvoiceSum.setVisibility(View.GONE);
		  // The screen width is read on every bind to size the overdue-days column.
		  WindowManager wm1 = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		   int width1 = wm1.getDefaultDisplay().getWidth();
		   int height1 = wm1.getDefaultDisplay().getHeight();
		   //超期天数列占用屏幕剩余宽度
		   final int dp02 = px2dip(ArrearsContractListActivity.this,width1)-280; 
		   // Screen width in dp minus 280, converted back to px: 1080 px at density 3.0 is 360 dp,
		   // minus 280 gives 80 dp, and dip2px turns that into 240 px. A screen narrower than 280
		   // dp yields a negative width.
		   int px02=dip2px(ArrearsContractListActivity.this,dp02);
		  holder.ArrearsDays.setWidth(px02);
		  holder.ArrearsDays.setGravity(Gravity.RIGHT);
		  // Overdue days are drawn in pure red.
		  holder.ArrearsDays.setTextColor(Color.rgb(255, 0, 0));
		  
		  return convertView;
		 }
		 
		}
	
	 /**
	  * Holds a row's nine TextViews; getView stores it as the row view's tag and reads it back for
	  * recycled rows.
	  */
	 static class ViewHolder
	 {
		  public TextView ContractId;
		  public TextView ContractCode;
		  public TextView ContractKindId;
		  public TextView ContractName;
		  public TextView ContractSum;
		  public TextView FactReturnSum;
		  public TextView ReceivableSum;
		  public TextView InvoiceSum;
		  public TextView ArrearsDays;		  
		 
	 }


}
