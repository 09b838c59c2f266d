/*
 * Shows one stock-out record: its header in four EditTexts and its item lines in a list, both
 * fetched from a socket server. onCreate reads the record ID from the intent and starts the header
 * thread. Message 0 fills the header from detailFields and only then starts the list thread, which
 * reuses the same connector while its socket is set. The list thread fills data and sends message
 * 1, which binds a fresh adapter and closes the loading dialog. On an exception either thread
 * closes the dialog and sends nothing, so a failed header also means no list is requested.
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

/**
 * 出库详细信息显示Activity
 */
public class GoodGetOutDetailActivity extends ActionBarActivity {
    private ImageView imageView;
    /**
     * Opened by the header thread and, while its socket is set, reused by the list thread for the
     * second request.
     */
    private MyConnector mc = null;
    /**
     * Filled on the list thread before message 1 is sent, and read by MyAdapter and the click
     * listener.
     */
    private List<Map<String, String>> data = null;
    private String goodGetOutId = null;
    private String userId = null;
    /**
     * The header reply split into parts; the header thread sets it before sending message 0.
     */
    private String[] detailFields = null;
    private EditText GoodGetOutCorpText = null;
    private EditText GoodGetOutDateText = null;
    private EditText GoodGetOutManText = null;
    private EditText GoodGetOutInsText = null;
    private ListViewForScrollView listView_goodGetOutDetail;
    private MyAdapter ba = null;
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

    /**
     * Runs on the main thread: message 0 follows a successful header read, and message 1 follows a
     * completed line list.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println(">>>>GoodArriveDetailActivity====msg.what=====>>>>" + msg.what);
            switch(msg.what) {
                case 0:

                    // Parts 0 to 3 of the header go to the Corp, Man, Ins and Date fields in that
                    // order, so the reply needs at least four parts.
                    GoodGetOutCorpText.setText(detailFields[0]);
                    GoodGetOutManText.setText(detailFields[1]);
                    GoodGetOutInsText.setText(detailFields[2]);
                    GoodGetOutDateText.setText(detailFields[3]);
                    // The list is requested only after the header is shown, so both requests go
                    // through the connector one after the other.
                    getGoodGetOutDetailList();
                    break;
                case 1:
                    // Each message 1 makes a new adapter over the freshly filled data.
                    ba = new MyAdapter(GoodGetOutDetailActivity.this);
                    listView_goodGetOutDetail.setAdapter(ba);
                    LoadingDialog.closeDialog(mDialog);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * @param context
     * @param dipValue
     * @return
     */
    public  int dip2px(Context context, float dipValue){
        final float scale=context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 20 dp at density 2.75 is 55.0, plus 0.5
        // truncates to 55.
        return (int)(dipValue*scale+0.5f);
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     * @param context
     * @param pxValue
     * @return
     */
    public  int px2dip(Context context, float pxValue){
        final float scale=context.getResources().getDisplayMetrics().density;
        // 720 px at density 2.0 is 360, plus 0.5 truncates to 360 dp.
        return (int)(pxValue / scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record ID is sent in both the header and the line-list request.
        goodGetOutId = getIntent().getStringExtra("goodGetOutId");
        setContentView(R.layout.activity_good_get_out_detail);
        // Made before loading so that the worker threads and the handler have a dialog to close.
        mDialog=LoadingDialog.createLoadingDialog(this, "加载中...");
        //隐藏标题栏
        getSupportActionBar().hide();

        //组件定义
        imageView = (ImageView) findViewById(R.id.back_3302);

        //返回监听器定义
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭本Activity
            }
        });

        //组件定义
        GoodGetOutCorpText = (EditText) findViewById(R.id.GoodGetOutCorpText);
        GoodGetOutDateText = (EditText) findViewById(R.id.GoodGetOutDateText);
        GoodGetOutManText = (EditText) findViewById(R.id.GoodGetOutManText);
        GoodGetOutInsText = (EditText) findViewById(R.id.GoodGetOutInsText);

        listView_goodGetOutDetail = (ListViewForScrollView) findViewById(R.id.listView_goodGetOutDetail);

        listView_goodGetOutDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // id is the row position, since getItemId returns it, so it indexes data directly.
                HashMap<String, String> map = (HashMap<String, String>) data.get((int) id);
                Intent intent = new Intent(GoodGetOutDetailActivity.this, GoodGetOutDetailDetailActivity.class);
                String goodGetOutDetailId = map.get("GoodGetOutDetailId");
                String goodId = map.get("GoodId");
                System.out.println(">>>>GoodGetOutDetailActivity====click getGoodGetOutDetailId=====>>>>" + goodGetOutDetailId);
                System.out.println(">>>>GoodGetOutDetailActivity====click getGoodId=====>>>>" + goodId);
                intent.putExtra("goodGetOutDetailId", goodGetOutDetailId);
                // The goods ID is passed along with the line ID so the next screen has both.
                intent.putExtra("goodId", goodId);
                GoodGetOutDetailActivity.this.startActivity(intent);
            }
        });

        //从服务器获取出库详细信息
        getGoodGetOutDetail();
    }

    /**
     * 从服务器获取出库详细信息
     */
    public void getGoodGetOutDetail(){
        // The header request runs off the main thread, since Android rejects network I/O there.
        new Thread(){
            public void run(){
                // Gives the thread a Looper so that a failure toast can be shown from it; it is
                // registered for onDestroy to quit.
                Looper.prepare();
                loopers.add(Looper.myLooper());
                try{
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    // Global flags on ConstantUtil report the connection outcome, and each is
                    // reset to 0 when read.
                    if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(GoodGetOutDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        // Blocks here until onDestroy quits this Looper; no message is sent, so
                        // the header stays empty.
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(GoodGetOutDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    // One request gets back one UTF reply holding every header field.
                    mc.dout.writeUTF("<#GOODGETOUT_DETAIL#>" + goodGetOutId);
                    String detailMsg = mc.din.readUTF();
                    detailFields = detailMsg.split(ConstantUtil.split_str);
                }catch (Exception e){
                    e.printStackTrace();
                    // On error the dialog is closed and the thread returns without message 0, so
                    // the list is never requested.
                    LoadingDialog.closeDialog(mDialog);
                    return;
                }
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 从服务器获取出库明细列表
     */
    public void getGoodGetOutDetailList(){
        // This thread prepares no Looper, because it shows no toast.
        new Thread(){
            public void run(){
                try{
                    // mc is non-null here, because message 0 is sent only after the header thread
                    // assigned it; a new connector is opened only when its socket is null.
                    if(mc.socket == null) {
                        mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    }
                    mc.dout.writeUTF("<#GOODGETOUTDETAIL_LIST#>" + goodGetOutId);
                    // The reply is a count, then one UTF string per line with five parts: line ID,
                    // goods ID, name, unit and quantity.
                    int size = mc.din.readInt();
                    data = new ArrayList<Map<String,String>>();
                    String[] sa=null;
                    for(int i = 0;i < size;i++){
                        //接收服务器反馈的字符串
                        String fInfo=mc.din.readUTF();
                        sa = fInfo.split(ConstantUtil.split_str);

                        Map<String,String> map = new HashMap<String,String>();
                        map.put("GoodGetOutDetailId", sa[0]);
                        map.put("GoodId", sa[1]);
                        map.put("GoodName", sa[2]);
                        map.put("Unit", sa[3]);
                        map.put("GoodGetOutNum", sa[4]);
                        data.add(map);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // On error no message 1 is sent, so the list gets no adapter.
                    LoadingDialog.closeDialog(mDialog);
                    return;
                }
                //发送消息，通知刷新列表
                myHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        for (Looper looper : loopers) {
            looper.quit();
        }
        if (mc != null) {
            // Closes the connector both threads used, unless the list thread replaced it with its
            // own.
            mc.sayBye();
        }
        super.onDestroy();
    }

    /**
     * 加载明细列表ListView的Adapter
     *
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context){
            //Context上下文类
            this.mInflater=LayoutInflater.from(context);
        }

        //决定ListView有几行可见
        public int getCount() {
            // data is non-null here, because the adapter is made only after the list thread has
            // assigned it.
            return data.size();// ListView的条目数
        }

        //指定索引指向的数据项
        public Object getItem(int arg0) {
            return arg0;
        }

        //取得当前项的id
        public long getItemId(int arg0) {
            return arg0;
        }

        //ListView每一行的视图
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //convertView用于保存上一次getView()返回的视图对象
            //初次调用时convertView==null
            if (convertView == null) {
                // A holder is made once per inflated row and stored in its tag, so recycled rows
                // skip findViewById.
                holder = new ViewHolder();
                //从布局加载视图
                convertView = mInflater.inflate(R.layout.goodgetoutdetail_list, null);

                //取得子布局上的单独控件
                holder.GoodGetOutDetailId = (TextView) convertView.findViewById(R.id.GoodGetOutDetailId);
                holder.GoodId = (TextView) convertView.findViewById(R.id.GoodId);
                holder.GoodName = (TextView) convertView.findViewById(R.id.GoodName);
                holder.GoodGetOutNum = (TextView) convertView.findViewById(R.id.GoodGetOutNum);
                holder.Unit = (TextView) convertView.findViewById(R.id.Unit);

                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }

            //用数据集合中的值设置子布局中TextView控件的显示
            holder.GoodGetOutDetailId.setText((String) data.get(position).get("GoodGetOutDetailId"));
            holder.GoodId.setText((String) data.get(position).get("GoodId"));
            holder.GoodName.setText((String) data.get(position).get("GoodName"));
            holder.GoodGetOutNum.setText((String) data.get(position).get("GoodGetOutNum"));
            holder.Unit.setText((String) data.get(position).get("Unit"));

            //获取屏幕宽度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            //按屏幕宽度(dp)计算单位列宽度,再转换为px
            int dp01 = px2dip(GoodGetOutDetailActivity.this, width) - 190;
            int px01 = dip2px(GoodGetOutDetailActivity.this, dp01);
            holder.Unit.setWidth(px01);
            // Both ID columns are bound but hidden; the click listener reads the IDs from data,
            // not from these views.
            holder.GoodGetOutDetailId.setVisibility(View.GONE);
            holder.GoodId.setVisibility(View.GONE);
            // Quantities are aligned to the right edge of their column.
            holder.GoodGetOutNum.setGravity(Gravity.RIGHT);

            return convertView;//convertView是实际显示用的对象
        }
    }

    static class ViewHolder {
        public TextView GoodGetOutDetailId;  //出库信息明细ＩＤ
        public TextView GoodId;  //货物ＩＤ
        public TextView GoodName;  //货物名称
        public TextView GoodGetOutNum;  //出库数量
        public TextView Unit;  //单位
    }

}
