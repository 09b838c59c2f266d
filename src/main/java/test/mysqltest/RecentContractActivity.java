/*
 * Lists the user's recent contracts, read over a socket from a server, and opens a contract's
 * detail screen when a row is tapped. onCreate reads the user id from the "uno" extra, creates a
 * loading dialog and starts getRecentContractInfoList. That worker thread sends one request and
 * fills the data field itself with one map per row. It then sends an empty message 0 to myHandler,
 * which sets a new MyAdapter over data and closes the dialog. onDestroy quits the worker loopers
 * and calls sayBye on the connector.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecentContractActivity extends ActionBarActivity {

    private ImageView imageView;
    private ListView listView_recentContract;
    /**
     * Connector set by the worker thread. onDestroy calls sayBye on it if one was created.
     */
    private MyConnector mc = null;
    private ArrayList<String[]> infoList = null;
    private SimpleAdapter adapter = null;
    /**
     * Rows the list shows, each a map of five contract fields. The worker thread writes it. It is
     * null after a failed load, which MyAdapter counts as zero rows.
     */
    private List<Map<String,String>> data = null;
    private String userId = null;
    private MyAdapter ba = null;
    private ListView listView;
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

    /**
     * Converts dp to pixels rounded to nearest. At density 2.0, 150 dp gives 300.5, so 300 px.
     */
    public int dip2px(Context context, float dipValue) {
        float m = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5f);
    }
    /**
     * Pixels to dp with the same rounding: 720 px at density 2.0 gives 360.5, so 360 dp.
     */
    public int px2dip(Context context, float pxValue) {
        float m = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / m +0.5f);
    }

    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries nothing, and the handler reads data as the worker left it. No
            // toast is shown when the load threw, so a failed load just shows an empty list.
            switch (msg.what) {
                case 0:
                    ba = new MyAdapter(RecentContractActivity.this);
                    System.out.println(">>>>RecentContractActivity==myHandler111111111=====>>>>");
                    listView_recentContract.setAdapter(ba);
                    System.out.println(">>>>RecentContractActivity==myHandler222222222=====>>>>");

                    LoadingDialog.closeDialog(mDialog);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userId = intent.getStringExtra("uno");
        setContentView(R.layout.activity_recent_contract);

        // Created before the load that starts at the end of onCreate. The handler or a failing
        // worker closes it.
        mDialog = LoadingDialog.createLoadingDialog(RecentContractActivity.this, "加载中...");

        getSupportActionBar().hide();



        //目录返回
        imageView = (ImageView) findViewById(R.id.back011);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });


        //近期契约一览表示
        listView_recentContract = (ListView) findViewById(R.id.listView_recentContract);


        // id equals the position because getItemId returns it, so it indexes data. Both ContractId
        // and ContractKindId go to the detail screen, along with the user id.
        listView_recentContract.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> map =(HashMap<String, String>)data.get((int) id);
                        Intent intent = new Intent(RecentContractActivity.this,ContractDetailActivity.class);
                String contractId = map.get("ContractId");
                String contractKindId = map.get("ContractKindId");
                intent.putExtra("uno", userId);
                intent.putExtra("contractId", contractId);
                intent.putExtra("contractKindId", contractKindId);
                RecentContractActivity.this.startActivity(intent);
            }
        });
        //近期契约一览
        getRecentContractInfoList();


    }
    /**
     * 近期契约一覧
     */
    public void getRecentContractInfoList() {

        new Thread() {
            public void run() {
                Looper.prepare();
                loopers.add(Looper.myLooper());
                try {
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);
                    if (ConstantUtil.IF_CONNECT_UNABLE ==1) {
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(RecentContractActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    if (ConstantUtil.IF_CONNECT_TIMEOUT ==1) {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(RecentContractActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    System.out.println(">>>>RecentContractActivity==11111111=====>>>>");
                    // Reply format: an int count, then that many UTF rows. Each row splits into
                    // ContractId, SubscribeDate, ContractCode, ContractName and ContractKindId in
                    // that order, so every row needs five fields. A shorter row throws and ends
                    // reading, and the catch drops the list.
                    mc.dout.writeUTF("<#RECENTCONTRACT_LIST#>" + userId);
                    System.out.println(">>>>RecentContractActivity==22222222=====>>>>");
                    int size = mc.din.readInt();
                    System.out.println(">>>>RecentContractActivity==size=====>>>>" + size);
                    // The new list is assigned to data before its rows are read and is then filled
                    // in place. A count of 0 or less leaves it empty.
                    data = new ArrayList<Map<String, String>>();

                    for (int i = 0; i < size; i++) {
                        String fInfo = mc.din.readUTF();
                        String[] sa = fInfo.split(ConstantUtil.split_str);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("ContractId", sa[0]);
                        map.put("SubscribeDate", sa[1]);
                        map.put("ContractCode", sa[2]);
                        map.put("ContractName", sa[3]);
                        map.put("ContractKindId", sa[4]);
                        data.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    data = null; // a list cut short by the failure is not shown
                }

                // Sent after success or an exception, but not after the flag branches, which
                // return. The message carries no rows because data is already set.
                myHandler.sendEmptyMessage(0);//执行耗时的方法之后发送消给handler
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        // Lets workers still blocked in Looper.loop after a failure toast return and end.
        for (Looper looper : loopers) {
            looper.quit();
        }
        // mc stays null when no worker reached the connector's construction.
        if(mc!=null){
            mc.sayBye();
        }
        super.onDestroy();
    }
    /**
     * Caches a row's TextViews as the view's tag so a recycled row skips findViewById. getView
     * fills five of its fields.
     */
    static class ViewHolder{
        public TextView ContractId;
        public TextView ContractKindId;
        public TextView ContractCode;
        public TextView ContractName;
        public TextView SubscribeDate;
        public TextView ContractId_1;
        public TextView ContractKindId_1;
        public TextView ContractCode_1;
        public TextView ContractName_1;
        public TextView ArrearsDays;
        public TextView LeftSum;
    }
    /**
     * Reads the activity's data field on each call, so it shows whatever list that field holds at
     * the time.
     */
    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return data == null ? 0 : data.size();
        }
        /**
         * Returns the position rather than the row map. The click listener reads data itself.
         */
        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return position;
        }
        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }
        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //如果缓存convertView为空，则需要创建View
            ViewHolder holder = null;
            // A new row is inflated and tagged only when none is recycled. A recycled row brings
            // its holder as its tag.
            if(convertView == null)
            {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.recentcontract_list, null);

                holder.ContractId = (TextView)convertView.findViewById(R.id.ContractId);
                holder.ContractKindId = (TextView)convertView.findViewById(R.id.ContractKindId);

                holder.SubscribeDate = (TextView)convertView.findViewById(R.id.SubscribeDate);

                holder.ContractCode = (TextView)convertView.findViewById(R.id.ContractCode);
                holder.ContractName = (TextView)convertView.findViewById(R.id.ContractName);

                convertView.setTag(holder);//绑定ViewHolder对象

            }
            else
            {
                holder = (ViewHolder)convertView.getTag();//取出ViewHolder对象
            }
            //设置
            holder.ContractId.setText((String)data.get(position).get("ContractId"));
            holder.ContractKindId.setText((String)data.get(position).get("ContractKindId"));
            holder.SubscribeDate.setText((String)data.get(position).get("SubscribeDate"));
            holder.ContractCode.setText((String)data.get(position).get("ContractCode"));
            holder.ContractName.setText((String)data.get(position).get("ContractName"));
            // Both ids are set but hidden, so only the date, code and name are seen. The click
            // listener reads the ids from data, not from these views.
            holder.ContractId.setVisibility(View.GONE);
            holder.ContractKindId.setVisibility(View.GONE);
            // 1.获取屏幕宽度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // The name width is the screen width less 150 dp. 1080 px at density 3.0 gives 360 −
            // 150 = 210 dp, which dip2px turns into 630 px.
            int dp01 = px2dip(RecentContractActivity.this, (float) (width))-150;
            int px01 = dip2px(RecentContractActivity.this, (float) dp01);


            holder.ContractName.setWidth(px01);

            return convertView;
        }
    }
}
