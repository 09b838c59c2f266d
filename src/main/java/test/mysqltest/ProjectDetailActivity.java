/*
 * Shows one project's details: four header fields, its related contracts and its staff, each
 * fetched over a socket connection held in mc. Loading is a chain: onCreate starts
 * getProjectDetail on a worker thread, and each worker posts a message to myHandler on the UI
 * thread. Message 0 fills the text fields and starts the contract fetch, message 1 installs the
 * contract adapter and starts the person fetch, and message 2 installs the person adapter and
 * closes the loading dialog. Because each fetch starts only after the previous one has posted its
 * message, requests on the shared connection never overlap. Tapping a contract opens
 * ContractDetailActivity with that contract's ids.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Worker threads write mc, projectDetailParts, data and data01. The UI thread reads each of them
 * only after the message that follows the write.
 */
public class ProjectDetailActivity extends ActionBarActivity {
	
	//左上角的选项返回按钮
	private ImageView imageView;
	
	/**
	 * Shared by all three fetches. It is created in getProjectDetail and recreated by the later
	 * fetches only if its socket field is null.
	 */
	private MyConnector mc = null;
	/**
	 * Not read or written anywhere in this class.
	 */
	private ArrayList<String[]> infoList = null;
	
	private SimpleAdapter adapter = null;
	/**
	 * Contract rows keyed ContractId, ContractCode, ContractName and ContractKindId. It is null
	 * until the contract fetch ends, and null again if that fetch fails.
	 */
	private List<Map<String, String>> data = null;
	/**
	 * Person rows keyed UserId, RoleName and UserName. A failed person fetch leaves it null.
	 */
	private List<Map<String, String>> data01 = null;
	
	/**
	 * Taken from the launching intent and appended to every request string.
	 */
	private String projectId = null;
	private String userId = null;
	
	//加载对话框
	private Dialog mDialog;
	// The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
	private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
	/**
	 * Header values in order: code, name, invest sum and type. It stays null if the detail request
	 * fails.
	 */
	private String[] projectDetailParts = null;
	
	private Spinner sp = null;
	private EditText projectCodeText = null;
	private EditText projectNameText = null;
	private EditText investSumText = null;
	private EditText projectTypeText = null;
	
	private MyAdapter contractAdapter=null;
	private MyAdapter01 personAdapter=null;
	
	private ListViewForScrollView listView_relativeContract;
	
	private ListViewForScrollView listView_projectPerson;
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the activity.
	 * handleMessage therefore runs on the UI thread, where views may be touched.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
        	System.out.println(">>>>ProjectDetailActivity====msg.what=====>>>>"+msg.what);
            switch(msg.what) {
                case 0 :
                	// A failed or short reply leaves the four fields blank, but the chain still
                	// goes on to the contract list.
                	if(projectDetailParts != null && projectDetailParts.length >= 4){
                		projectCodeText.setText(projectDetailParts[0]);
                		projectNameText.setText(projectDetailParts[1]);
                		investSumText.setText(projectDetailParts[2]);
                		projectTypeText.setText(projectDetailParts[3]);
                	}
                	getContractInfoList();
                	break;
                case 1 :
                	// The adapter reads data, which the worker has already filled by the time
                	// message 1 arrives. After a failure, data is null and the list shows zero
                	// rows.
                	contractAdapter = new MyAdapter(ProjectDetailActivity.this);
                	listView_relativeContract.setAdapter(contractAdapter);
                	getProjectPersonList();
                	break;
                case 2 :
                	personAdapter = new MyAdapter01(ProjectDetailActivity.this);
                	listView_projectPerson.setAdapter(personAdapter);
                	//关闭对话框
                	LoadingDialog.closeDialog(mDialog);
                	break;
            }
            super.handleMessage(msg);
        }
	};
	
	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 10.3dp at
	 * density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21px.
	 */
	public int dip2px(Context context, float dipValue) {
	   float scale = context.getResources().getDisplayMetrics().density;   
	   return (int) (dipValue * scale + 0.5f);
	 }
	
	/**
	 * Rounds the same way in reverse. For example, 1080px at density 3.0 gives 360 + 0.5, which
	 * becomes 360dp.
	 */
	public int px2dip(Context context, float pxValue) {
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue /  scale + 0.5f);
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("uno");
		projectId = intent.getStringExtra("projectId");

		// Must come before the findViewById calls below, which return null until the layout is
		// set.
		setContentView(R.layout.activity_project_detail);
		// 创建并显示对话框
		mDialog = LoadingDialog.createLoadingDialog(ProjectDetailActivity.this, "加载中...");  

		// The action bar is hidden, so the back04 image acts as the only on-screen back control.
		getSupportActionBar().hide();
		
		imageView =(ImageView)findViewById(R.id.back04);

		imageView.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				ProjectDetailActivity.this.finish();
			 }
		});
		
		projectCodeText = (EditText)findViewById(R.id.ProjectCodeText);
		projectNameText = (EditText)findViewById(R.id.ProjectNameText);
		investSumText = (EditText)findViewById(R.id.InvestSumText);
		projectTypeText = (EditText)findViewById(R.id.ProjectTypeText);
		
		//初始化合同信息列表框控件
		listView_relativeContract = (ListViewForScrollView)findViewById(R.id.listView_relativeContract);
		System.out.println(">>>>ProjectDetailActivity====111111111=====>>>>");
		System.out.println(">>>>ProjectDetailActivity====0000000000000=====>>>>");
		
		//点击合同项时打开合同详情
		listView_relativeContract.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				
				// Using id as an index works because MyAdapter.getItemId returns the position.
				// Tapping the third row gives id 2 and therefore data.get(2). The HashMap cast
				// holds because getContractInfoList builds each row as a HashMap.
				HashMap<String, String> map = (HashMap<String, String>)data.get((int) id);
				Intent intent = new Intent(ProjectDetailActivity.this, ContractDetailActivity.class);
				String contractId = map.get("ContractId");
				String contractKindId = map.get("ContractKindId");
				System.out.println(">>>>ProjectDetailActivity====click getContractId=====>>>>"+contractId);
				intent.putExtra("uno", userId);
				intent.putExtra("contractId", contractId);
				intent.putExtra("contractKindId", contractKindId);
				ProjectDetailActivity.this.startActivity(intent);
			}
		});
		
		//初始化人员信息列表框控件
		listView_projectPerson = (ListViewForScrollView)findViewById(R.id.listView_projectPerson);
		// Starts the load chain. The handler starts the remaining fetches, so onCreate returns at
		// once.
		getProjectDetail();
		System.out.println(">>>>ProjectDetailActivity====00000000022222222222=====>>>>");
		
		
	}
	
	

	/**
	 * Runs the first request on a new thread. Its own Looper lets a Toast be shown off the UI
	 * thread on the failure paths.
	 */
	public void getProjectDetail(){
		Thread t = new Thread(){
			public void run(){
				
				Looper.prepare();
				loopers.add(Looper.myLooper());
				try{
					System.out.println(">>>>ProjectDetailActivity====222222222=====>>>>");
					mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					
					// MyConnector presumably reports connection failure through these global flags
					// rather than an exception. Each flag is reset to 0 so the next connection
					// attempt starts clear.
					if(ConstantUtil.IF_CONNECT_UNABLE == 1){
						//改回值0
						ConstantUtil.IF_CONNECT_UNABLE = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(ProjectDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
						// Blocks so the Toast can be processed. The thread stays here until
						// onDestroy quits this Looper. It then returns without sending message 0,
						// so the rest of the chain never starts.
						Looper.loop();  // 进入loop中的循环，查看消息队列  
						Looper.myLooper().quit(); 
						return;
					}
					
					if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
						//改回值0
						ConstantUtil.IF_CONNECT_TIMEOUT = 0;
						LoadingDialog.closeDialog(mDialog);
						Toast.makeText(ProjectDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
						Looper.loop();  // 进入loop中的循环，查看消息队列  
						Looper.myLooper().quit(); 
						return;
					}

					System.out.println(">>>>ProjectDetailActivity====33333333=====>>>>");
					// A request is a tag string followed by the project id. The reply is one UTF
					// string split by ConstantUtil.split_str.
					mc.dout.writeUTF("<#PROJECT_DETAIL#>"+projectId);
					
					String projectDetailMsg = mc.din.readUTF();
					projectDetailParts = projectDetailMsg.split(ConstantUtil.split_str);
					
					
				}catch(Exception e){
					e.printStackTrace();
				}
				// Sent even after an exception, in which case projectDetailParts stays null and
				// the handler skips the field update.
				myHandler.sendEmptyMessage(0);
				
			}
		};
		t.start();
		
	}
	
	
	/**
	 * Runs on its own thread without a Looper. Message 1 is posted whether the read succeeds or
	 * fails.
	 */
	public void getContractInfoList(){

		Thread t=new Thread(){
			public void run(){
				try{
					System.out.println(">>>>ProjectDetailActivity====222222222=====>>>>");
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					}
					
					mc.dout.writeUTF("<#CONTRACT_LIST#>"+projectId);
					System.out.println(">>>>ProjectDetailActivity====444444444=====>>>>");
					// The reply is a count followed by that many UTF records. A count of zero
					// yields an empty list.
					int size=mc.din.readInt();
					
					System.out.println(">>>>ProjectDetailActivity====555555555555=====>>>>");
					data=new ArrayList<Map<String, String>>();
					System.out.println(">>>>ProjectDetailActivity====66666666666666=====>>>>");
					for(int i = 0; i < size; i++){
						String fInfo = mc.din.readUTF();
						String[] sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ProjectDetailActivity=========>>>>"+sa[0]);
						// A record with fewer than four parts is dropped, so data may hold fewer
						// rows than the count. Note that sa[0] is printed before this check.
						if(sa.length < 4){
							continue;
						}
						Map<String, String> map=new HashMap<String, String>();
						map.put("ContractId", sa[0]);
						map.put("ContractCode", sa[1]);
						map.put("ContractName", sa[2]);
						map.put("ContractKindId", sa[3]);
						data.add(map);
					}
					
					System.out.println(">>>>ProjectDetailActivity====7777777777777777=====>>>>");
					
					
				}catch(Exception e){
					e.printStackTrace();
					data = null; // a list cut short by the failure is not shown
				}
				
				myHandler.sendEmptyMessage(1);
			}
			
		};
		t.start();

	}
	
	/**
	 * Follows the same protocol as the contract fetch but uses the person tag, and it ends the
	 * chain with message 2.
	 */
	public void getProjectPersonList(){

		Thread t=new Thread(){
			public void run(){
				try{
					System.out.println(">>>>ProjectDetailActivity==getProjectPersonList==222222222=====>>>>");
					if(mc.socket == null){
						mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
					}
					
					mc.dout.writeUTF("<#PROJECTPERSON_LIST#>"+projectId);
					System.out.println(">>>>ProjectDetailActivity==getProjectPersonList==444444444=====>>>>");
					int size=mc.din.readInt();
					
					System.out.println(">>>>ProjectDetailActivity==getProjectPersonList==555555555555=====>>>>");
					data01=new ArrayList<Map<String, String>>();
					System.out.println(">>>>ProjectDetailActivity==getProjectPersonList==66666666666666=====>>>>");
					for(int i = 0; i < size; i++){
						String fInfo = mc.din.readUTF();
						System.out.println(">>>>ProjectDetailActivity====getProjectPersonList=====>>>>"+fInfo);
						String[] sa = fInfo.split(ConstantUtil.split_str);
						System.out.println(">>>>ProjectDetailActivity====getProjectPersonList=====>>>>"+sa[0]);
						System.out.println(">>>>ProjectDetailActivity====sa.length=====>>>>"+sa.length);
						// There is no length check here: a record with fewer than three parts
						// throws on sa[1] or sa[2]. The catch below then discards the whole list.
						Map<String, String> map=new HashMap<String, String>();
						map.put("UserId", sa[0]);
						map.put("RoleName", sa[1]);
						map.put("UserName", sa[2]);
						data01.add(map);
					}
					
					System.out.println(">>>>ProjectDetailActivity=getProjectPersonList===7777777777777777=====>>>>");
					
				}catch(Exception e){
					e.printStackTrace();
					data01 = null; // a list cut short by the failure is not shown
				}
				
				myHandler.sendEmptyMessage(2);
			}
			
		};
		t.start();

	}
	
	/**
	 * Quitting the loopers releases any worker still waiting in Looper.loop after a failure toast.
	 * mc is non-null only once a worker has created it.
	 */
	@Override
	protected void onDestroy() {
		for (Looper looper : loopers) {
			looper.quit();
		}
		if (mc != null) {
			mc.sayBye();
		}
		super.onDestroy();
	}
	
	/**
	 * Shared by both adapters. Each adapter sets only its own fields. A recycled view comes back
	 * to the same list, so its tag always holds the fields that list filled.
	 */
	static class ViewHolder{
		public TextView ContractId;
		public TextView ContractKindId;
		public TextView ContractCode;
		public TextView ContractName;
		public TextView UserId;
		public TextView UserName;
		public TextView RoleName;
	}
	
	/**
	 * Backs the staff list from data01. It reads data01 on every call, so it shows whatever the
	 * list holds at layout time.
	 */
	public class MyAdapter01 extends BaseAdapter{
		
		private LayoutInflater mInflater=null;//动态布局映射
		
		private MyAdapter01(Context context){
			//根据context上下文加载布局
			this.mInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter.
			//在此适配器中所代表的数据集中的条目数
			return data01 == null ? 0 : data01.size();
		}

		@Override
		public Object getItem(int position) {
			//Get the data item associated with the specified position in the data set.
			//获取数据集中与指定索引对应的数据项
			return position;
		}

		@Override
		public long getItemId(int position) {
			//Get the row id associated with the specified position in the list.
			//获取在列表中与指定索引对应的行id
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Get a View that displays the data at the specified position in the data set. You can either
			//create a View manually or inflate it from an XML layout file. When the View is inflated, the
	     	//parent View (GridView, ListView...) will apply layout parameters defined in the cell's layout
	    	//id provided by this Adapter.
			//获取一个在数据集中指定索引的视图来显示数据
          
			ViewHolder holder=null;
			//如果缓存convertView为空，则需要创建View
			if(convertView==null){
				holder=new ViewHolder();
				
				//根据自定义的Item布局加载布局
				convertView=mInflater.inflate(R.layout.projectperson_list,null);
				holder.UserId=(TextView)convertView.findViewById(R.id.UserId);
				holder.UserName=(TextView)convertView.findViewById(R.id.UserName);
				holder.RoleName=(TextView)convertView.findViewById(R.id.RoleName);
				
				
				//将设置好的布局保存到缓存中，并将其设置在一个Tag里，以便后面方便取出Tag
				convertView.setTag(holder);
			
			}else{
				
				holder=(ViewHolder)convertView.getTag();
				
			}
			
			
			holder.UserId.setText((String)data01.get(position).get("UserId"));
			
			//设置人员名称
			holder.UserName.setText((String)data01.get(position).get("UserName"));//取出Map中key值
			
			//设置角色名称
			holder.RoleName.setText((String)data01.get(position).get("RoleName"));//取出Map中key值
			
			
			// The user id is bound to the row but hidden, so the row keeps its value without
			// showing it.
			holder.UserId.setVisibility(View.GONE);
			
			return convertView;
		}
	}
	
	/**
	 * Backs the contract list from data, in the same way MyAdapter01 handles persons.
	 */
	public class MyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater=null;//动态布局映射
		
		private MyAdapter(Context context){
			//根据context上下文加载布局
			this.mInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter.
			//在此适配器中所代表的数据集中的条目数
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			//Get the data item associated with the specified position in the data set.
			//获取数据集中与指定索引对应的数据项
			return position;
		}

		@Override
		public long getItemId(int position) {
			//Get the row id associated with the specified position in the list.
			//获取在列表中与指定索引对应的行id
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Get a View that displays the data at the specified position in the data set. You can either
			//create a View manually or inflate it from an XML layout file. When the View is inflated, the
	     	//parent View (GridView, ListView...) will apply layout parameters defined in the cell's layout
	    	//id provided by this Adapter.
			//获取一个在数据集中指定索引的视图来显示数据
          
			ViewHolder holder=null;
			//如果缓存convertView为空，则需要创建View
			if(convertView==null){
				holder=new ViewHolder();
				
				//根据自定义的Item布局加载布局
				convertView=mInflater.inflate(R.layout.contract_list,null);
				holder.ContractId=(TextView)convertView.findViewById(R.id.ContractId);
				holder.ContractKindId=(TextView)convertView.findViewById(R.id.ContractKindId);
				holder.ContractCode=(TextView)convertView.findViewById(R.id.ContractCode);
				holder.ContractName=(TextView)convertView.findViewById(R.id.ContractName);
				
				//将设置好的布局保存到缓存中，并将其设置在一个Tag里，以便后面方便取出Tag
				convertView.setTag(holder);
			
			}else{
				
				holder=(ViewHolder)convertView.getTag();
				
			}
			
			
			holder.ContractId.setText((String)data.get(position).get("ContractId"));
			holder.ContractKindId.setText((String)data.get(position).get("ContractKindId"));
			
			//设置合同编号
			holder.ContractCode.setText((String)data.get(position).get("ContractCode"));//取出Map中key值
			
			//设置合同名称
			holder.ContractName.setText((String)data.get(position).get("ContractName"));//取出Map中key值
			
			
			// Both ids stay on the row but hidden. The click listener reads them from data, not
			// from these views.
			holder.ContractId.setVisibility(View.GONE);
			holder.ContractKindId.setVisibility(View.GONE);

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);  
			
			int width = wm.getDefaultDisplay().getWidth();   // 得到屏幕的宽度
			int height = wm.getDefaultDisplay().getHeight(); // 得到屏幕的高度
			
			//合同名称宽度为屏幕宽度减去100dp
			int dp01 = px2dip(ProjectDetailActivity.this,width)-100;
			int px01 =  dip2px(ProjectDetailActivity.this,dp01);
			holder.ContractName.setWidth(px01);
			
			
			return convertView;
		}
	}
	

	
	
	

}
