/*
 * Shows the stock-in records of a project picked from a spinner, loading both the project list and
 * the record list from a socket server on worker threads. onCreate wires the views and starts the
 * project thread. That thread's message 0 puts the projects into the spinner, and the spinner's
 * selection listener then starts the record thread for the chosen project ID. The record thread
 * hands its rows to the main thread in message 1, where they become data, the list MyAdapter
 * reads. Both threads share the connector field mc and register their Loopers so that onDestroy
 * can end them; tapping a row opens the detail screen with that row's GoodGetInId.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 货物入库信息列表Activity
 */
public class GoodGetInInfoListActivity extends ActionBarActivity {
    /**
     * Project entries parsed on the project thread; the drop-down view of adapter_sp also reads
     * them by position.
     */
    private List<SpItem> data_sp = null;
    private Spinner spinner;
    private ImageView imageView;
    /**
     * Stays null when the project load fails before building it, and message 0 uses that null to
     * decide whether to show the connection toast.
     */
    private ArrayAdapter<SpItem> adapter_sp;
    /**
     * Each worker thread reassigns this, so it holds only the connector opened last, which is the
     * one onDestroy closes.
     */
    private MyConnector mc = null;
    /**
     * Rows of the current project, replaced only on the main thread in message 1; it is null
     * before the first load and after a failed one, and MyAdapter shows null as an empty list.
     */
    private List<Map<String, String>> data = null;
    private ListView listView;
    /**
     * Read from the "uno" extra and appended to the project-list request.
     */
    private String userId = null;
    /**
     * Recreated at each spinner selection and closed when a load ends or cannot start.
     */
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
    /**
     * Created once on the first message 1 and reused for later loads.
     */
    private MyAdapter ba = null;

    /**
     * Built during field initialisation on the main thread, so it runs there: message 0 comes from
     * the project thread, and message 1 carries the row list, or null, from the record thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    // Setting a non-empty adapter makes the spinner select its first item, which
                    // fires onItemSelected and so starts the first record load.
                    spinner.setAdapter(adapter_sp);
                    if (adapter_sp == null) Toast.makeText(GoodGetInInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the project list did not load
                    if (spinner.getSelectedItem() == null) LoadingDialog.closeDialog(mDialog); // no project to load, and only a load closes the dialog
                    break;
                case 1:
                    data = (List<Map<String, String>>) msg.obj;
                    if (msg.obj == null) Toast.makeText(GoodGetInInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
                    if(ba == null){
                        ba = new MyAdapter(GoodGetInInfoListActivity.this);
                    }
                    // Setting the reused adapter again makes the list redraw from the new data.
                    listView.setAdapter(ba);
                    LoadingDialog.closeDialog(mDialog);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_get_in_info_list);
        // Made before any load starts so that the worker threads and the handler have a dialog to
        // close.
        mDialog=LoadingDialog.createLoadingDialog(this, "加载中...");
        //隐藏标题栏
        getSupportActionBar().hide();

        //组件定义
        userId = getIntent().getStringExtra("uno");

        spinner = (Spinner) findViewById(R.id.spinner_goodGetInProject);

        imageView = (ImageView) findViewById(R.id.back_3201);

        //返回监听器定义
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭本Activity
            }
        });

        //获取屏幕宽度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // The drop-down is the screen width less 80 dp. For example, a 1080 px screen at density
        // 3.0 is 360 dp, which leaves 280 dp, and dip2px turns that back into 840 px.
        int dp01 = px2dip(this, width) - 80;
        int px01 = dip2px(this, dp01);
        spinner.setDropDownWidth(px01);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Closes any dialog still open before making the next one, so each record load has
                // a single dialog to close.
                LoadingDialog.closeDialog(mDialog);
                mDialog=LoadingDialog.createLoadingDialog(GoodGetInInfoListActivity.this, "加载中...");
                // The selected SpItem's GetID value is the project ID sent to the server.
                getGoodGetInInfoList(((SpItem) spinner.getSelectedItem()).GetID());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView=(ListView)findViewById(R.id.listView_goodGetInInfo);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,long id){
                // id equals the row position because MyAdapter.getItemId returns the position, so
                // it indexes data directly; the cast holds because the record thread builds every
                // row as a HashMap.
                HashMap<String,String> map = (HashMap<String,String>)GoodGetInInfoListActivity.this.data.get((int) id);
                Intent intent = new Intent(GoodGetInInfoListActivity.this,GoodGetInDetailActivity.class);
                String goodGetInId = map.get("GoodGetInId");
                System.out.println(">>>>GoodGetInInfoListActivity====click getGoodGetInId=====>>>>" + goodGetInId);
                intent.putExtra("goodGetInId", goodGetInId);
                GoodGetInInfoListActivity.this.startActivity(intent);
            }
        });

        //从服务器获取项目列表
        getProjectInfoList();
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * @param context
     * @param dipValue
     * @return
     */
    public  int dip2px(Context context, float dipValue){
        final float scale=context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // and adding 0.5 gives 23.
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
        // The same rounding works the other way: 1080 px at density 3.0 is 360, plus 0.5 truncates
        // to 360 dp.
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * 从服务器获取项目列表
     */
    public void getProjectInfoList(){
        // Socket reads run on a worker thread, since Android rejects network I/O on the main
        // thread.
        new Thread(){
            public void run(){
                // Gives the thread a Looper so that Toast.makeText can be called from it on the
                // failure paths.
                Looper.prepare();
                // Registered so that onDestroy can quit it.
                loopers.add(Looper.myLooper());
                try{
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    // The connection outcome is read from global flags on ConstantUtil, and each
                    // flag is reset to 0 here so that the next attempt starts clear.
                    if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(GoodGetInInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        // loop blocks this thread so the toast can be shown, until onDestroy quits
                        // the Looper. This path returns without sending message 0, so the spinner
                        // gets no adapter.
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(GoodGetInInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    //向服务器发送请求数据
                    mc.dout.writeUTF("<#GOODARRIVEPROJECT_LIST#>" + userId);
                    // The reply is a count followed by that many UTF strings, one per project.
                    int size = mc.din.readInt();
                    data_sp = new ArrayList<SpItem>();

                    String[] sa=null;
                    for (int i = 0; i < size; i++) {
                        //接收服务器反馈的字符串
                        String fInfo=mc.din.readUTF();
                        sa = fInfo.split(ConstantUtil.split_str);
                        System.out.println(">>>>GoodGetInInfoListActivity=========>>>>"+sa[0]);
                        //加载项目列表数据
                        SpItem spItem = new SpItem(sa[0],sa[1]);
                        data_sp.add(spItem);
                    }

                    System.out.println(">>>>GoodGetInInfoListActivity====7777777777777777=====>>>>");
                    //加载Spinner数据
                    adapter_sp = new ArrayAdapter<SpItem>(GoodGetInInfoListActivity.this, R.layout.spinner_checked_text, data_sp){
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            // Every drop-down row is inflated fresh instead of reusing
                            // convertView, so each row gets its own background set below.
                            View view = View.inflate(getContext(), R.layout.spinner_item_layout, null);
                            TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
                            label.setText(data_sp.get(position).toString());

                            //当前选中的项显示为蓝色
                            if (spinner.getSelectedItemPosition() == position) {
                                view.setBackgroundColor(getResources().getColor(R.color.weakblue)); // 把当前选择的那项做个标记
                            } else {
                                view.setBackgroundColor(getResources().getColor(R.color.white)); // 其他的那项 默认白色
                            }
                            return view;
                        }
                    };
                    adapter_sp.setDropDownViewResource(R.layout.spinner_item_layout);
                    System.out.println(">>>>GoodGetInInfoListActivity====000000000011111111=====>>>>");
                }catch (Exception e){
                    // The exception is only printed. Message 0 still goes out, and the handler
                    // decides from adapter_sp and the selection what to show.
                    e.printStackTrace();
                }
                //发送消息，通知设置Spinner数据
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 从服务器获取货物入库信息列表
     * @param projectId 项目ID
     */
    public void getGoodGetInInfoList(final String projectId){
        new Thread(){
            public void run(){
                Looper.prepare();
                loopers.add(Looper.myLooper());
                List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
                try{
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    if (ConstantUtil.IF_CONNECT_UNABLE == 1) {
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(GoodGetInInfoListActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    if (ConstantUtil.IF_CONNECT_TIMEOUT == 1) {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(GoodGetInInfoListActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    // The reply is a count, then one UTF string per record split into four parts:
                    // ID, name, date and remark, in that order.
                    mc.dout.writeUTF("<#GOODGETININFO_LIST#>" + projectId);
                    int size = mc.din.readInt();
                    rows = new ArrayList<Map<String,String>>();
                    String[] sa=null;
                    // A string with fewer than four parts throws out of this loop, and the catch
                    // below discards the rows read so far.
                    for(int i = 0;i < size;i++){
                        //接收服务器反馈的字符串
                        String fInfo=mc.din.readUTF();
                        sa = fInfo.split(ConstantUtil.split_str);

                        Map<String,String> map = new HashMap<String,String>();
                        map.put("GoodGetInId", sa[0]);
                        map.put("GoodName", sa[1]);
                        map.put("GoodGetInDate", sa[2]);
                        map.put("Remark3", sa[3]);
                        rows.add(map);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    rows = null; // a list cut short by the failure is not shown
                }
                //发送消息，通知刷新列表
                myHandler.obtainMessage(1, rows).sendToTarget();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        for (Looper looper : loopers) {
            looper.quit();
        }
        // Only the connector last stored in mc gets sayBye; mc is still null if no worker got as
        // far as creating one.
        if (mc != null) {
            mc.sayBye();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_good_get_in_info_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 加载列表ListView的Adapter
     *
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater=null;

        private MyAdapter(Context context){
            //Context上下文类
            this.mInflater=LayoutInflater.from(context);
        }

        //决定ListView有几行可见
        public int getCount() {
            return data == null ? 0 : data.size();// ListView的条目数
        }

        //指定索引指向的数据项
        public Object getItem(int arg0) {
            // Returns the position, not the row map; rows are read from data instead.
            return arg0;
        }

        //取得当前项的id
        public long getItemId(int arg0) {
            // The click listener relies on this id being an index into data.
            return arg0;
        }

        //ListView每一行的视图
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //convertView用于保存上一次getView()返回的视图对象
            //初次调用时convertView==null
            if (convertView == null) {

                // A holder is made once per inflated row and kept in its tag, so findViewById runs
                // only for new rows, not for recycled ones.
                holder=new ViewHolder();
                //初始化时,从布局加载视图
                convertView = mInflater.inflate(R.layout.goodgetininfo_list, null);

                //取得子布局上的单独控件
                holder.GoodGetInId = (TextView) convertView.findViewById(R.id.GoodGetInId);
                holder.GoodName = (TextView) convertView.findViewById(R.id.GoodGetInName);
                holder.GoodGetInDate = (TextView) convertView.findViewById(R.id.GoodGetInDate);
                holder.Remark3 = (TextView) convertView.findViewById(R.id.Remark3);

                convertView.setTag(holder);
            }else{

                holder=(ViewHolder) convertView.getTag();
            }
            //用数据集合中的值设置子布局中TextView控件的显示
            holder.GoodGetInId.setText((String)data.get(position).get("GoodGetInId"));
            holder.GoodName.setText((String)data.get(position).get("GoodName"));
            holder.GoodGetInDate.setText((String)data.get(position).get("GoodGetInDate"));
            holder.Remark3.setText((String)data.get(position).get("Remark3"));
            // The ID is bound but hidden, so a row shows only name, date and remark.
            holder.GoodGetInId.setVisibility(View.GONE);

            //获取屏幕宽度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // The remark column gets the screen width less 180 dp. For example, a 360 dp wide
            // screen leaves 180 dp, which is 540 px at density 3.0.
            int dp01 = px2dip(GoodGetInInfoListActivity.this, width) - 180;
            int px01 = dip2px(GoodGetInInfoListActivity.this, dp01);
            holder.Remark3.setWidth(px01);

            return convertView;//convertView是实际显示用的对象
        }
    }

    /**
     * Holds the four TextViews found in one inflated row, so recycled rows are bound without
     * searching the layout again.
     */
    static class ViewHolder {
        public TextView GoodGetInId;
        public TextView GoodName;
        public TextView GoodGetInDate;
        public TextView Remark3;

    }

}
