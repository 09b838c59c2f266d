/*
 * Shows the fields of one filed entry, whose id is passed in the intent by the list screen. A
 * worker thread opens a connector, sends one request and splits the single UTF reply into str,
 * then posts message 0. The main-thread handler copies five parts into the text fields and closes
 * the loading dialog. Failure handling, looper tracking and cleanup in onDestroy work the same way
 * as on the list screen.
 */
package test.mysqltest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PigeonholeDetailDetailActivity extends ActionBarActivity {
    private MyConnector mc = null;
    private List<Map<String,String>> data = null;
    private String pigeonholeDetailId = null;
    private String userId=null;
    private String[] str=null;
    private EditText ArchivesNameText = null;
    private EditText ArchivesTypeText = null;
    private EditText MediumTypeText = null;
    private EditText UnitText = null;
    private EditText PigeonholeNumText = null;

    private ImageView imageView;
    private Dialog mDialog;
    // The Looper of each worker thread, quit at destroy in case a failure toast left it looping.
    private final List<Looper> loopers = new CopyOnWriteArrayList<Looper>();

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    // A reply with fewer than five parts, or a null str after a failed request,
                    // leaves the fields as they were. The dialog is closed in both cases.
                    if(str != null && str.length >= 5){
                        ArchivesNameText.setText(str[0]);
                        ArchivesTypeText.setText(str[1]);
                        MediumTypeText.setText(str[2]);
                        UnitText.setText(str[3]);
                        PigeonholeNumText.setText(str[4]);
                    }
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
        pigeonholeDetailId = intent.getStringExtra("pigeonholeDetailId");

        setContentView(R.layout.activity_pigeonhole_detail_detail);

        mDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

        getSupportActionBar().hide();
        imageView = (ImageView) findViewById(R.id.back_4103);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PigeonholeDetailDetailActivity.this.finish();
            }
        });

        ArchivesNameText = (EditText) findViewById(R.id.ArchivesNameText);
        ArchivesTypeText = (EditText) findViewById(R.id.ArchivesTypeText);
        MediumTypeText = (EditText) findViewById(R.id.MediumTypeText);
        UnitText = (EditText) findViewById(R.id.UnitText);
        PigeonholeNumText = (EditText) findViewById(R.id.PigeonholeNumText);

        getPigeonholeDetailDetail();

    }

    public void getPigeonholeDetailDetail() {
        new Thread(){
            public void run() {
                // The thread needs a Looper so a failure toast can be made on it. It is recorded
                // so that onDestroy can quit it.
                Looper.prepare();
                loopers.add(Looper.myLooper());
                String detailMsg="";
                try {
                    mc = new MyConnector(ConstantUtil.SERVER_ADDRESS,ConstantUtil.SERVER_PORT);

                    // The static flags are reset once they are read. On either failure the worker
                    // closes the dialog, and message 0 is never sent.
                    if(ConstantUtil.IF_CONNECT_UNABLE == 1){
                        ConstantUtil.IF_CONNECT_UNABLE =0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeDetailDetailActivity.this, ConstantUtil.CONNECT_UNABLE_STR, Toast.LENGTH_LONG).show();
                        // Blocks this thread until its looper is quit, for example by onDestroy,
                        // so the toast it queued can be handled.
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }

                    if(ConstantUtil.IF_CONNECT_TIMEOUT == 1){
                        ConstantUtil.IF_CONNECT_TIMEOUT =0;
                        LoadingDialog.closeDialog(mDialog);
                        Toast.makeText(PigeonholeDetailDetailActivity.this, ConstantUtil.CONNECT_TIMEOUT_STR, Toast.LENGTH_LONG).show();
                        Looper.loop();
                        Looper.myLooper().quit();
                        return;
                    }

                    // The request is the tag followed by the entry id, and the answer is one UTF
                    // string split on ConstantUtil.split_str.
                    mc.dout.writeUTF("<#PIGEONHOLEDETAIL_DETAIL#>"+pigeonholeDetailId);
                    detailMsg = mc.din.readUTF();

                    str = detailMsg.split(ConstantUtil.split_str);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent after any exception as well, so the dialog is closed even when str was
                // never set.
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // This ends a worker thread still looping after a failure toast. The connector is then
        // closed with sayBye, if one was created.
        for (Looper looper : loopers) {
            looper.quit();
        }
        if (mc != null) {
            mc.sayBye();
        }
        super.onDestroy();
    }

}
