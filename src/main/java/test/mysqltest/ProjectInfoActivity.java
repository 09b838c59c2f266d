/*
 * Lists the projects of one user, read over a socket from a server, and opens a project's detail
 * screen when a row is tapped. onCreate reads the user id from the "uno" extra, creates a loading
 * dialog and starts getProjectInfoList. The query button starts getQueryProjectInfoList with the
 * typed text instead. Each load runs on its own thread, which sends one request, reads a count and
 * that many rows, and posts them in message 0 to myHandler. The handler runs on the main thread,
 * stores the rows in data, sets a new MyAdapter over data and closes the dialog. onDestroy quits
 * the worker loopers and calls sayBye on the last connector.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectInfoActivity extends ActionBarActivity {

    private ImageView imageView;
    private ListView listView;
    /**
     * Connector of the latest load. Each worker thread overwrites it, and onDestroy calls sayBye
     * only on the one stored last.
     */
    private MyConnector mc = null;
    private ArrayList<String[]> infoList = null;
    private SimpleAdapter adapter = null;
    /**
     * Rows the list shows, each a map with ProjectId, ProjectCode and ProjectName. Only myHandler
     * replaces it, on the main thread. It is null after a failed load, which MyAdapter counts as
     * zero rows.
     */
    private List<Map<String,String>> data = null;
    /**
     * User id from the "uno" extra. It is sent in both requests and passed on to the detail
     * screen.
     */
    private String userId = null;
    private MyAdapter ba = null;
    /**
     * Loading dialog that myHandler or a failing worker closes. The query button replaces it with
     * a new one before each search.
     */
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();
    private EditText projectNameQueryText;
    private Button projectNameQueryButton;
    private LinearLayout ll_projectQuery;
    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before the cast. At density 3.0, 48
     * dp gives 144.5, so 144 px.
     */
    public int dip2px(Context context, float dipValue) {
        float m = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5f);
    }
    /**
     * Inverse of dip2px with the same rounding: 1080 px at density 3.0 gives 360.5, so 360 dp.
     */
    public int px2dip(Context context, float pxValue) {
        float m = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / m +0.5f);
    }
    /**
     * Created with the activity on the main thread, so messages posted by worker threads are
     * handled there, where views may be touched.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the row list from a load, or null when the load threw.
            switch (msg.what) {
                case 0:
                    data = (List<Map<String,String>>) msg.obj;
                    if (msg.obj == null) Toast.makeText(ProjectInfoActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show(); // the load failed: no rows of an earlier load stay
                    // A new adapter is set on every load so the list redraws from the replaced
                    // data.
                    ba = new MyAdapter(ProjectInfoActivity.this);
                    listView.setAdapter(ba);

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
        setContentView(R.layout.activity_project_info);

        // Created before the first load starts at the end of onCreate. Whichever path ends that
        // load closes it.
        mDialog = LoadingDialog.createLoadingDialog(ProjectInfoActivity.this, "加载中...");

        getSupportActionBar().hide();

        ll_projectQuery = (LinearLayout) findViewById(R.id.ll_projectQuery);
        String ifShowQuery = intent.getStringExtra("ifShowQuery");
        // The query bar is made visible only when the caller passes "1". With no extra or any
        // other value, its visibility from the layout stays.
        if (ifShowQuery != null && ifShowQuery.equals("1")) {
            ll_projectQuery.setVisibility(View.VISIBLE);
        }

        projectNameQueryText = (EditText) findViewById(R.id.projectNameQueryText);
        projectNameQueryButton = (Button) findViewById(R.id.projectNameQueryButton);
        projectNameQueryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog for this search. mDialog now points to it, so the handler closes
                // this one when the search ends.
                mDialog = LoadingDialog.createLoadingDialog(ProjectInfoActivity.this, "加载中...");
                getQueryProjectInfoList(projectNameQueryText.getEditableText().toString());
            }
        });

        //目录返回
        imageView = (ImageView) findViewById(R.id.back01);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        //工程一覧表示
        listView = (ListView)findViewById(R.id.listView);
        System.out.println(">>>>ProjectInfoActivity====0000000000000=====>>>>");

        // Rows come from MyAdapter, whose getItemId returns the position, so id indexes data
        // directly. With data null the count is 0 and no row can be tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> map =(HashMap<String, String>)data.get((int) id);
                Intent intent = new Intent(ProjectInfoActivity.this,ProjectDetailActivity.class);
                String projectId = map.get("ProjectId");
                System.out.println(">>>>ProjectInfoActivity====click getProjectId=====>>>>" + projectId);
                intent.putExtra("uno", userId);
                intent.putExtra("projectId", projectId);
                ProjectInfoActivity.this.startActivity(intent);
            }
        });

        //工程一覧表示
        getProjectInfoList();

    }
    /**
     * Same flow as getProjectInfoList, but asks for the user's projects matching queryText, and
     * the result replaces what the list showed. For user u1 and text abc the request reads
     * <#QUERYPROJECT_LIST#>u1,abc,1.
     */
    public void getQueryProjectInfoList(final String queryText) {

        new Thread() {
            public void run() {
                // A Looper is prepared so the failure toasts below can be made on this thread. It
                // is registered so onDestroy can quit it.
                Looper.prepare();
                loopers.add(Looper.myLooper());
                List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
                try {
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    // After the connector is built, two static ConstantUtil flags are checked, and
                    // each is reset to 0 so the next load starts clear. Each branch closes the
                    // dialog and toasts from this thread. It then blocks in Looper.loop until the
                    // looper is quit, as onDestroy does. It returns without posting to myHandler,
                    // so the list keeps its earlier rows.
                    if (ConstantUtil.IF_CONNECT_UNABLE ==1) {
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(ProjectInfoActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    if (ConstantUtil.IF_CONNECT_TIMEOUT ==1) {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(ProjectInfoActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    System.out.println(">>>>ProjectInfoActivity====33333333=====>>>>");


                    mc.dout.writeUTF("<#QUERYPROJECT_LIST#>" + userId + "," + queryText + ",1");
                    System.out.println(">>>>ProjectInfoActivity====444444444=====>>>>");
                    int size = mc.din.readInt();
                    System.out.println(">>>>ProjectInfoActivity====555555555555=====>>>>");
                    // A fresh list is built before reading, so old results never mix with new ones.
                    // A count of 0 leaves an empty list and an empty screen. If reading stops
                    // partway, the list shows no rows and the handler says that the load failed.
                    rows = new ArrayList<Map<String, String>>();
                    System.out.println(">>>>ProjectInfoActivity====66666666666666=====>>>>");
                    // A negative count also skips the loop and leaves an empty list.
                    for (int i = 0; i < size; i++) {
                        String fInfo = mc.din.readUTF();
                        // Each row splits on ConstantUtil.split_str into id, code and name, in
                        // that order. Extra fields are ignored. A row with fewer than three
                        // throws, which drops the whole list.
                        String[] sa = fInfo.split(ConstantUtil.split_str);
                        Map<String, String> map = new HashMap<String, String>();

                        map.put("ProjectId", sa[0]);
                        map.put("ProjectCode", sa[1]);
                        map.put("ProjectName", sa[2]);

                        rows.add(map);
                    }
                    System.out.println(">>>>ProjectInfoActivity====7777777777777777=====>>>>");
                } catch (Exception e) {
                    e.printStackTrace();
                    rows = null; // a list cut short by the failure is not shown
                }

                // Reached after success or an exception, but not after the two flag branches,
                // which return.
                myHandler.obtainMessage(0, rows).sendToTarget();//执行耗时的方法之后发送消给handler
            }
        }.start();
    }
    /**
     * Loads the user's full project list. It uses the same thread, flag checks, reply format and
     * handler message as getQueryProjectInfoList, with a <#PROJECT_LIST#> request that carries
     * only the user id.
     */
    public void getProjectInfoList() {

        new Thread() {
            public void run() {
                Looper.prepare();
                loopers.add(Looper.myLooper());
                List<Map<String,String>> rows = null; // set as data on the main thread, where the adapter reads it
                try {
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS, ConstantUtil.SERVER_PORT);
                    if (ConstantUtil.IF_CONNECT_UNABLE ==1) {
                        ConstantUtil.IF_CONNECT_UNABLE = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(ProjectInfoActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    if (ConstantUtil.IF_CONNECT_TIMEOUT ==1) {
                        ConstantUtil.IF_CONNECT_TIMEOUT = 0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(ProjectInfoActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }
                    System.out.println(">>>>ProjectInfoActivity====33333333=====>>>>");
                    mc.dout.writeUTF("<#PROJECT_LIST#>" + userId);
                    System.out.println(">>>>ProjectInfoActivity====444444444=====>>>>");
                    int size = mc.din.readInt();
                    System.out.println(">>>>ProjectInfoActivity====555555555555=====>>>>");
                    rows = new ArrayList<Map<String, String>>();
                    System.out.println(">>>>ProjectInfoActivity====66666666666666=====>>>>");
                    for (int i = 0; i < size; i++) {
                        String fInfo = mc.din.readUTF();
                        String[] sa = fInfo.split(ConstantUtil.split_str);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("ProjectId", sa[0]);
                        map.put("ProjectCode", sa[1]);
                        map.put("ProjectName", sa[2]);
                        rows.add(map);
                    }
                    System.out.println(">>>>ProjectInfoActivity====7777777777777777=====>>>>");
                } catch (Exception e) {
                    e.printStackTrace();
                    rows = null; // a list cut short by the failure is not shown
                }

                myHandler.obtainMessage(0, rows).sendToTarget();//执行耗时的方法之后发送消给handler
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Quits the loopers of workers still blocked in Looper.loop after a failure toast, so
        // those threads can return and end.
        for (Looper looper : loopers) {
            looper.quit();
        }
        // Only the connector stored last in mc gets sayBye. mc stays null if no worker got as far
        // as creating one.
        if(mc!=null){
            mc.sayBye();
        }
        super.onDestroy();
    }

    /**
     * Caches a row's TextViews as the view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        public TextView ProjectId;
        public TextView ProjectCode;
        public TextView ProjectName;
    }
    /**
     * Reads the activity's data field directly on each call, so it shows whatever list that field
     * holds at the time.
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
         * Returns the position, not the row map. The click listener reads data itself.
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
            // A null convertView means no row to recycle, so one is inflated and its holder
            // attached. Otherwise the holder is taken from the recycled row's tag.
            if(convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.project_list, null);
                holder.ProjectId = (TextView)convertView.findViewById(R.id.ProjectId);
                holder.ProjectCode = (TextView)convertView.findViewById(R.id.ProjectCode);
                holder.ProjectName = (TextView)convertView.findViewById(R.id.ProjectName);
                convertView.setTag(holder);//绑定ViewHolder对象
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();//取出ViewHolder对象
            }
            //设置
            holder.ProjectId.setText((String)data.get(position).get("ProjectId"));
            holder.ProjectCode.setText((String)data.get(position).get("ProjectCode"));
            holder.ProjectName.setText((String)data.get(position).get("ProjectName"));
            // ProjectId is set but hidden, so only the code and the name are seen.
            holder.ProjectId.setVisibility(View.GONE);
            // 1.获取屏幕宽度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // The name column's width is the screen width less 100 dp. A 1080 px screen at density
            // 3.0 gives 360 − 100 = 260 dp, and dip2px turns that into 780 px.
            int dp01 = px2dip(ProjectInfoActivity.this, (float) (width))-100;
            int px01 = dip2px(ProjectInfoActivity.this, (float) dp01);


            holder.ProjectName.setWidth(px01);
            return convertView;
        }
    }

}
