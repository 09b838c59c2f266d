/*
 * Shows one record fetched from a server by the id passed in the intent, then the list of entries
 * filed under it, and opens the entry screen when a row is tapped. onCreate starts a worker thread
 * that sends one request over a new connector, splits the single UTF reply into str and posts
 * message 0. The main-thread handler fills six fields from str and then starts a second thread,
 * which reuses the same connector to read a count and that many rows into data before posting
 * message 1. The handler then binds a new adapter over data and closes the loading dialog. The
 * connector and any looper still running are closed in onDestroy.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PigeonholeDetailActivity extends ActionBarActivity {
    private MyConnector mc = null;
    private List<Map<String,String>> data = null;
    private String pigeonholeId = null;
    private String userId=null;
    private String[] str=null;
    private EditText PigeonholeNameText = null;
    private EditText PigeonholeCorpText = null;
    private EditText PigeonholeDateText = null;
    private EditText PigeonholeManText = null;
    private EditText StorePlaceText = null;
    private EditText PigeonholeInsText = null;
    private MyAdapter ba=null;

    private ImageView imageView;
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

    private ListViewForScrollView listView_pigeonholeDetail;

    /**
     * Built with no Looper argument while the activity is constructed, so it runs on the main
     * thread. Worker threads only post message numbers to it, and it reads their results from the
     * shared fields str and data.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println(">>>>GoodPigeonholeDetailActivity====msg.what=====>>>>"+msg.what);
            switch(msg.what) {
                case 0:
                    // A reply that has fewer than six parts, or a request that failed and left str
                    // null, leaves the fields unchanged. The list request below is made in either
                    // case. Index 2 goes to the store-place field and index 5 to the date field.
                    if(str != null && str.length >= 6){
                        PigeonholeNameText.setText(str[0]);
                        PigeonholeCorpText.setText(str[1]);
                        StorePlaceText.setText(str[2]);
                        PigeonholeManText.setText(str[3]);
                        PigeonholeInsText.setText(str[4]);
                        PigeonholeDateText.setText(str[5]);
                    }
                    // The list is fetched only after the first reply has been handled, so both
                    // requests go through the same connector in sequence.
                    getPigeonholeDetailList();
                    break;
                case 1:
                    // A fresh adapter is built over whatever data holds now. A null list shows no
                    // rows, because getCount returns 0.
                    ba = new MyAdapter(PigeonholeDetailActivity.this);
                    listView_pigeonholeDetail.setAdapter(ba);
                    LoadingDialog.closeDialog(mDialog);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 10.3dp gives 20.6 +
     * 0.5 = 21.1, which becomes 21.
     */
    public int dip2px(Context context, float dipValue){
        float m=context.getResources().getDisplayMetrics().density;
        return (int)(dipValue*m+0.5f);  //四舍五入
    }
    /**
     * Converts pixels back to dp with the same rounding. At density 3.0, 1080px gives 360 + 0.5,
     * which becomes 360.
     */
    public int px2dip(Context context,float pxValue){
        float m=context.getResources().getDisplayMetrics().density;
        return (int)(pxValue/m+0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pigeonholeId = intent.getStringExtra("pigeonholeId");

        setContentView(R.layout.activity_pigeonhole_detail);

        mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

        getSupportActionBar().hide();
        imageView = (ImageView) findViewById(R.id.back_4102);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PigeonholeDetailActivity.this.finish();
            }
        });

        PigeonholeNameText = (EditText) findViewById(R.id.PigeonholeNameText);
        PigeonholeCorpText = (EditText) findViewById(R.id.PigeonholeCorpText);
        StorePlaceText = (EditText) findViewById(R.id.StorePlaceText);
        PigeonholeDateText = (EditText) findViewById(R.id.PigeonholeDateText);
        PigeonholeManText = (EditText) findViewById(R.id.PigeonholeManText);
        PigeonholeInsText = (EditText) findViewById(R.id.PigeonholeInsText);

        listView_pigeonholeDetail = (ListViewForScrollView)findViewById(R.id.listView_pigeonholeDetail);

        listView_pigeonholeDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemId returns the position, so id indexes data directly. The row maps built
                // by getPigeonholeDetailList are HashMaps, which makes the cast hold.
                HashMap<String,String> map = (HashMap<String,String>)data.get((int) id);

                Intent intent = new Intent(PigeonholeDetailActivity.this,PigeonholeDetailDetailActivity.class);
                String pigeonholeDetailId = map.get("PigeonholeDetailId");
                System.out.println(">>>>PigeonholeDetailActivity====click getPigeonholeDetailId=====>>>>"+ pigeonholeDetailId);
                intent.putExtra("pigeonholeDetailId",pigeonholeDetailId);


                startActivity(intent);
            }
        });

        // This starts the chain: detail request, then message 0, then the list request, then
        // message 1.
        getPigeonholeDetail();
    }



    public void getPigeonholeDetail() {
        new Thread(){
            public void run() {
                // The thread is given its own Looper so the failure paths below can create a Toast
                // from it.
                Looper.prepare();
                loopers.add(Looper.myLooper());
                String detailMsg="";
                try {
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);

                    // The connection flags are static on ConstantUtil and are read right after the
                    // connector is built. Each flag is reset to 0 so the next attempt starts from
                    // a clear state.
                    if(ConstantUtil.IF_CONNECT_UNABLE == 1){
                        ConstantUtil.IF_CONNECT_UNABLE =0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        // Runs this thread's message loop so the queued toast is handled. It
                        // blocks until the looper is quit, for example by onDestroy. The thread
                        // then returns without posting message 0, so neither the fields nor the
                        // list are loaded.
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }

                    if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
                        ConstantUtil.IF_CONNECT_TIMEOUT =0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }

                    // The request is a tag followed directly by the id. The whole answer comes
                    // back as one UTF string whose fields are joined by ConstantUtil.split_str.
                    mc.dout.writeUTF("<#PIGEONHOLE_DETAIL#>"+pigeonholeId);
                    detailMsg = mc.din.readUTF();

                    str = detailMsg.split(ConstantUtil.split_str);

                } catch (Exception e) {
                    // On an exception, str keeps its earlier value, which is null on first load.
                    // Message 0 is still sent, so the list request still runs.
                    e.printStackTrace();
                }

                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }


    public void getPigeonholeDetailList() {
        new Thread(){
            public void run() {
                try{
                    // The connector from the detail request is reused, and a new one is made only
                    // when it holds no socket. If mc itself is null, the resulting exception is
                    // caught below and the list stays empty.
                    if (mc.socket == null) {
                        mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    }
                    mc.dout.writeUTF("<#PIGEONHOLEDETAIL_LIST#>"+pigeonholeId);
                    // The reply is a count followed by that many UTF rows. A count of 0 gives an
                    // empty list, which is not null.
                    int size = mc.din.readInt();

                    data = new ArrayList<Map<String,String>>();

                    for (int i = 0; i < size; i++) {
                        String fInfo = mc.din.readUTF();

                        // Each row must split into at least four parts, in the order id, archive
                        // name, unit, number. A shorter row throws and is caught below.
                        String[] s = fInfo.split(ConstantUtil.split_str);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("PigeonholeDetailId", s[0]);
                        map.put("ArchivesName", s[1]);
                        map.put("Unit", s[2]);
                        map.put("PigeonholeNum", s[3]);

                        data.add(map);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    data = null; // a list cut short by the failure is not shown
                }

                myHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // This ends any worker thread still blocked in Looper.loop on a failure path.
        for (Looper looper : loopers) {
            looper.quit();
        }
        if (mc != null) {
            mc.sayBye();
        }
        super.onDestroy();
    }

    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return data == null ? 0 : data.size();
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Get a View that displays the data at the specified position in the data set.
            //获取一个在数据集中指定索引的视图来显示数据
            ViewHolder holder = null;
            //如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                // A holder is created only for a newly inflated row. Recycled views get theirs
                // back from the tag, which saves repeating the findViewById lookups.
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.pigeonholedetail_list,null);

                holder.PigeonholeDetailId =(TextView) convertView.findViewById(R.id.PigeonholeDetailId);
                holder.ArchivesName =(TextView) convertView.findViewById(R.id.ArchivesName);
                holder.PigeonholeNum =(TextView) convertView.findViewById(R.id.PigeonholeNum);
                holder.Unit =(TextView) convertView.findViewById(R.id.Unit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.PigeonholeDetailId.setText((String)data.get(position).get("PigeonholeDetailId"));
            holder.ArchivesName.setText((String)data.get(position).get("ArchivesName"));
            holder.PigeonholeNum.setText((String)data.get(position).get("PigeonholeNum"));
            holder.Unit.setText((String)data.get(position).get("Unit"));

            WindowManager wm = (WindowManager) PigeonholeDetailActivity.this.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            // The unit column is sized to the screen width minus 220dp. A 1080px-wide screen at
            // density 3.0 is 360dp, which leaves 140dp, or 420px.
            int dp01 = px2dip(PigeonholeDetailActivity.this,width);  //dip
            int px01 = dip2px(PigeonholeDetailActivity.this,dp01 - 220);  //px
            holder.Unit.setWidth(px01);

            // The id stays in the row data for the click handler, but its column is hidden.
            holder.PigeonholeDetailId.setVisibility(View.GONE);

            holder.PigeonholeNum.setGravity(Gravity.RIGHT);

            return convertView;

        }


    }
    static class ViewHolder {
        public TextView PigeonholeDetailId;
        public TextView ArchivesName;
        public TextView Unit;
        public TextView PigeonholeNum;
    }
}
