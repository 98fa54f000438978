/*
 * Shows a paged list of visit plans that match the filters passed in the Intent, loading each page
 * on a worker thread. onResume and pull-to-refresh clear list, reset cur_page to 1 and call query,
 * while load-more calls query for the next page. query sends the filters and page number and
 * parses the rows into maps. It posts them with an isStop flag to mHandler, which appends them to
 * list, the adapter's data, on the UI thread and ends the list view's refresh and load-more
 * states. Tapping a plan with status N opens the feedback screen for its id and closes this one.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.adapter.VisitPlanListAdapter;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;
import com.quabevia.ict.xsgj.lnwqt.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拜访计划列表页面
 */
public class VisitPlanListActivity extends Activity implements RefreshListView.IOnRefreshListener,
        RefreshListView.IOnLoadMoreListener {

    /**
     * Preferences file from which query reads the username, defaulting to an empty string.
     */
    private static final String PREFS_NAME = "MyUserInfo";

    private ImageButton btn_back;//返回按钮
    private TextView title_name;// 头标题
    private RefreshListView listView;//拜访计划列表
    private VisitPlanListAdapter adapter;//适配器
    /**
     * Cleared by onResume and OnRefresh and appended to only by the handler, so it changes only on
     * the UI thread.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();//列表数据
    private Dialog myDialog;//加载View

    /**
     * Read from extras in onCreate, and each of the six must be non-null, since query calls
     * getBytes on them. A null one throws, and that page is reported with code -1.
     */
    private String status_type;//拜访状态
    private String user_id;//地市
    private String department_id;//县分
    private String begin_date;//开始时间
    private String end_date;//截止时间
    private String cust_name;//客户名称

    /**
     * The page the next query asks for. The UI thread resets it to 1, and the worker thread
     * advances it after each parsed page.
     */
    private int cur_page = 1;//当前页码
    /**
     * A page with fewer rows than this marks the last page.
     */
    private static final int PAGE_SIZE = 10;
    private static final int LOAD_SUBMIT = 3;
    /**
     * Created on the main thread, so it runs on the UI thread. On "00" it appends the page,
     * redraws, passes isStop to the list view and ends the refresh. "01" toasts the server
     * message, and any other code, including query's "-1", shows a generic network toast.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            String resultCode = bundle.getString("resultCode");
            String resultMsg = bundle.getString("resultMsg");
            switch (msg.what) {
                case LOAD_SUBMIT:
                    if (resultCode != null && "00".equals(resultCode)) {//请求成功

                        // query sets "00" only after msg.obj holds the rows list, so the cast
                        // holds on this branch.
                        list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                        adapter.refresh(list);
                        boolean isStop = msg.getData().getBoolean("isStop");
                        if (isStop) {
                            listView.onLoadMoreComplete(true);
                        } else {
                            listView.onLoadMoreComplete(false);
                        }
                        listView.onRefreshComplete();

                    } else if (resultCode != null && "01".equals(resultCode)) {//请求失败
                        Toast.makeText(VisitPlanListActivity.this, resultMsg, Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        Toast.makeText(VisitPlanListActivity.this,
                                "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                    // A failed page ends the refresh and load-more states too, so either can be tried again.
                    if (!"00".equals(resultCode)) {
                        listView.onRefreshComplete();
                        listView.onLoadMoreComplete(false);
                    }
                    // Dismisses the last dialog onResume made; pull-to-refresh and load-more show
                    // none.
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan_list);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("拜访计划列表");

        btn_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        listView = (RefreshListView) findViewById(R.id.visit_plan_list_refreshlistview);
        adapter = new VisitPlanListAdapter(VisitPlanListActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);


        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // Position 1 maps to list.get(0); position 0 is not a list entry.
                String plan_status = list.get(position - 1).get("status");

                // Only plans with status N open the feedback screen; taps on other rows do
                // nothing.
                if (plan_status.equals("N")){
                    Intent intent = new Intent(VisitPlanListActivity.this, VisitPlanDetailActivity.class);
                    intent.putExtra("plan_id", list.get(position - 1).get("id"));
                    startActivity(intent);
                    // This list is finished, so leaving the feedback screen does not return to it.
                    finish();
                }
            }
        });

        //得到页面传过来的数据
        Bundle bl = getIntent().getExtras();
        // Still inside onCreate, which runs before onResume starts the first query, so the filters
        // are set in time.
        status_type = bl.getString("status_type");
        user_id = bl.getString("user_id");
        department_id = bl.getString("department_id");
        begin_date = bl.getString("begin_date");
        end_date = bl.getString("end_date");
        cust_name = bl.getString("cust_name");
    }


    @Override
    public void OnLoadMore() {
        // 下载更多数据
        query();
    }

    /**
     * Unlike onResume, this shows no loading dialog.
     */
    @Override
    public void OnRefresh() {
        // 清空数据，重新下载数据
        list.clear();
        adapter.refresh(list);
        this.cur_page = 1;
        query();
    }

    /**
     * This runs on every resume, including the first start, and loads page 1 afresh.
     */
    protected void onResume() {

        super.onResume();
        list.clear();
        adapter.refresh(list);
        this.cur_page = 1;
        // Not cancelable, so the screen waits until the handler dismisses it.
        myDialog = MyProgressDialog.createLoadingDialog(VisitPlanListActivity.this, "查询中,请稍候...");
        myDialog.setCancelable(false);
        myDialog.show();
        query();

    }


    /***
     * 拜访计划列表查询
     */
    protected void query() {
        // Reads cur_page and the filters on a worker thread and reports back only through one
        // Message to mHandler.
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                Bundle bl = new Bundle();
                String strRet = null;
                Boolean isStop = false;
                try {
                    // Set before anything can throw, so failures also reach the LOAD_SUBMIT case.
                    msg.what = LOAD_SUBMIT;

                    Hashtable<String, String> paras = new Hashtable<String, String>();
                    paras.put("functiontype", "queryBfjh");
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    String session_username = settings.getString("username", "");//登录用户
                    paras.put("session_username", session_username);
                    // Each filter is sent as Base64 of its GB2312 bytes; session_username and
                    // functiontype go as plain text.
                    paras.put("status", JavaBase64.encode(status_type.getBytes("gb2312"), 0, status_type
                            .getBytes("gb2312").length));//拜访状态
                    paras.put("department_id", JavaBase64.encode(department_id.getBytes("gb2312"), 0, department_id
                            .getBytes("gb2312").length));//部门id
                    paras.put("zp_id", JavaBase64.encode(user_id.getBytes("gb2312"), 0, user_id
                            .getBytes("gb2312").length));//地市
                    paras.put("item_name", JavaBase64.encode(cust_name.getBytes("gb2312"), 0, cust_name
                            .getBytes("gb2312").length));//客户姓名
                    paras.put("function_code", JavaBase64.encode("3121".getBytes("gb2312"), 0,
                            "3121".getBytes("gb2312").length));
                    paras.put("begin_date", JavaBase64.encode(begin_date.getBytes("gb2312"), 0, begin_date
                            .getBytes("gb2312").length));//开始日期
                    paras.put("end_date", JavaBase64.encode(end_date.getBytes("gb2312"), 0, end_date
                            .getBytes("gb2312").length));//截止日期

                    // The page number gets the same encoding: page 1 becomes the string "1", then
                    // its GB2312 byte, then Base64.
                    paras.put("pageInt", JavaBase64.encode(String.valueOf(cur_page).getBytes("gb2312"),
                            0, String.valueOf(cur_page).getBytes("gb2312").length));//当前正在加载的页码
                    paras.put("pageSize", JavaBase64.encode(String.valueOf(PAGE_SIZE).getBytes("gb2312"),
                            0, String.valueOf(PAGE_SIZE).getBytes("gb2312").length));//每页展示的条数

                    HttpCommunication httpc = new HttpCommunication();
                    strRet = httpc.communication("LnwqServlet",
                            paras, 90000);
                    JSONObject json = new JSONObject(strRet);

                    // Read before resultCode, so a reply without queryBfjh goes to the catch as
                    // -1, and its own resultCode is never read.
                    JSONArray queryBfjh = json.getJSONArray("queryBfjh");
                    ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                    // Attached before the loop; on failure the handler sees -1 and never reads it.
                    msg.obj = rows;
                    for (int i = 0; i < queryBfjh.length(); i++) {
                        JSONObject obj = queryBfjh.getJSONObject(i);
                        HashMap<String, String> item = new HashMap<String, String>();
                        // A missing key makes getString throw, which aborts the whole page and
                        // reports "-1". The page's rows gathered so far are dropped, and cur_page
                        // does not advance.
                        try {
                            item.put("id", obj.getString("id"));//id
                            item.put("zp_remark", obj.getString("zp_remark"));//说明
                            item.put("oper_user_name", obj.getString("oper_user_name"));//安排人
                            item.put("oper_date", obj.getString("oper_date"));//安排时间
                            item.put("finish_date", obj.getString("finish_date"));
                            item.put("zp_name", obj.getString("zp_name"));//执行人
                            item.put("status_info", obj.getString("status_info"));//状态描述
                            item.put("item_name", obj.getString("item_name"));//客户名称
                            item.put("status", obj.getString("status"));//状态（N为待执行，F为已执行）
                            item.put("visit_date", obj.getString("visit_date"));//拜访日期
                            item.put("visit_remark", obj.getString("visit_remark"));//拜访说明
                            item.put("tp1", obj.getString("tp1"));//拜访照片
                            // The rows join the list the adapter shows in the handler, on the UI thread.
                            rows.add(item);
                        } finally {
                            // Runs after every row, whether or not parsing that row threw.
                            System.gc();
                        }

                    }

                    // Advances whatever resultCode the server sent, provided parsing succeeded.
                    // With PAGE_SIZE 10, a 7-row page sets isStop and a full 10-row page does not,
                    // so the next load-more may fetch an empty page, which then sets it.
                    cur_page++;
                    if (queryBfjh.length() < PAGE_SIZE) {
                        isStop = true;
                    }
                    bl.putBoolean("isStop", isStop);
                    // resultCode and resultMsg are top-level fields of the reply, beside the
                    // queryBfjh array.
                    bl.putString("resultCode", json.getString("resultCode"));
                    bl.putString("resultMsg", json.getString("resultMsg"));
                    msg.setData(bl);
                } catch (Exception ex) {
                    bl.putString("resultCode", "-1");
                    bl.putString("resultMsg", ex.getMessage());
                    msg.setData(bl);
                }
                mHandler.sendMessage(msg);
            }
        });
        // One below Thread.MAX_PRIORITY.
        mThread.setPriority(9);
        mThread.start();
    }

}
