/*
 * Shows a list of records matching a date range and title, then opens one record's detail.
 * onCreate reads the query from the launch extras and starts a worker thread, which posts the
 * server's reply over HttpCommunication to mHandler. mHandler runs on the UI thread and binds
 * myViewAdapter over myTitleCollection. A row tap sends the row's id to downLoadInfo, whose worker
 * thread reports through mHandler_detail, and that handler starts PhotoUpInqItemDetail. Both flows
 * share the progressDialog field: each flow shows a new dialog into it, and each handler dismisses
 * whatever dialog the field holds when its message arrives.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoUpInqListActivity extends Activity {

    /**
     * Created only when the list request returns "00"; until then the ListView has no adapter and
     * shows no rows.
     */
    private myViewAdapter viewAdapter;
    private ListView photo_upload_listview;
    private ProgressDialog progressDialog;
    /**
     * Only the list worker thread adds to this list, and it does so before sending its message.
     * The adapter is created only after mHandler receives that message, so getView reads a list
     * that is already filled.
     */
    private ArrayList<annouceTitle> myTitleCollection = new ArrayList<annouceTitle>();
    private final static String PREFS_NAME = "MyUserInfo";
    private ImageButton btn;
    private Activity mActivity;
    /**
     * Copied from the launch extras in onCreate; of these five fields, only start, end and title
     * are sent with the list request.
     */
    private String mstart_time;
    private String mend_time;
    private String mtitle;
    private String mdep_id;
    private String memployee;
    /* 创建Handler对象 */
    private Handler mHandler = new Handler() {
        // The Handler is built during field initialisation on the main thread, so this method runs
        // on the UI thread and may touch views and dialogs.
        @Override
        public void handleMessage(Message msg) {
            // The user may have cancelled the loading dialog and left; a closed screen shows nothing.
            if (isFinishing()) {
                return;
            }

            Bundle bundle = msg.getData();
            String resultCode = bundle.getString("resultCode");
            String resultMsg = bundle.getString("resultMsg");
            // "00" binds a fresh adapter. "01" shows a no-data alert. Any other code shows a
            // failure alert, including null and the "-1" the worker sets on an exception.
            if (resultCode != null && resultCode.equals("00")) {

                viewAdapter = new myViewAdapter();
                photo_upload_listview.setAdapter(viewAdapter);

            } else if (resultCode != null && resultCode.equals("01")) {
                new AlertDialog.Builder(mActivity).setTitle("提示")
                        .setMessage("该时间段内无数据")
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(mActivity).setTitle("提示")
                        .setMessage("获取失败")
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        }).show();
            }
            // This runs after every branch, so the loading dialog closes whatever the result was.
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_upquery_list);
        mActivity = PhotoUpInqListActivity.this;
        // Expects the launching Intent to carry the string extras start, end, title, dep_id and
        // employee, as PhotoUploadInquireActivity puts them.
        Bundle bl = this.getIntent().getExtras();
        mstart_time = bl.getString("start");
        mend_time = bl.getString("end");
        mtitle = bl.getString("title");
        mdep_id = bl.getString("dep_id");
        memployee = bl.getString("employee");
        btn = (ImageButton) this.findViewById(R.id.btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PhotoUpInqListActivity.this.finish();
            }
        });
        photo_upload_listview = (ListView) findViewById(R.id.lv_uploadmessage_list);
        photo_upload_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg1 is the row view returned by getView, and its tag is the ViewHolder set
                // there. The holder's annouceId and tp_url were rebound for this row on its last
                // getView call.
                LinearLayout item = (LinearLayout) arg1;
                ViewHolder viewHolder = (ViewHolder) item.getTag();
                downLoadInfo(viewHolder.annouceId, viewHolder.mainTitleText,
                        viewHolder.publishDateText, viewHolder.authorText, viewHolder.tp_url);
            }

        });
        // The dialog is indeterminate and is created non-cancelable; setCancelable(true) then lets
        // the back key close it. The handlers check isFinishing for the case where the user has
        // left.
        progressDialog = ProgressDialog.show(this, "Loading...", "正在加载，请稍后...", true, false);
        progressDialog.setCancelable(true);
        // Network and JSON work run off the UI thread, and results reach the screen only through
        // the message sent to mHandler.
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Hashtable<String, String> paras = new Hashtable<String, String>();
                Message msg = new Message();
                Bundle bundle = new Bundle();

                try {
                    // Each text value is converted to GB2312 bytes and passed to JavaBase64.encode
                    // with offset 0 and the full byte length. The username comes from the private
                    // MyUserInfo preferences and defaults to "" when it is not stored.
                    paras.put("functiontype", "message_query_tp");
                    SharedPreferences sp = PhotoUpInqListActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    String session_username = sp.getString("username", "");
                    paras.put("session_username", session_username);
                    paras.put("begin_date", JavaBase64.encode(mstart_time.getBytes("gb2312"),//开始时间
                            0, mstart_time.getBytes("gb2312").length));
                    paras.put("end_date", JavaBase64.encode(mend_time.getBytes("gb2312"),//结束时间
                            0, mend_time.getBytes("gb2312").length));
                    paras.put("title", JavaBase64.encode(mtitle.getBytes("gb2312"),//名称
                            0, mtitle.getBytes("gb2312").length));
                    paras.put("function_code", JavaBase64.encode("2933".getBytes("gb2312"),
                            0, "2933".getBytes("gb2312").length));

                    HttpCommunication myHttpCOM = new HttpCommunication();
                    String strRet = myHttpCOM.communication("ServerServlet", paras, 10000);
                    // The reply must be a JSON object with a message_query_tp array and resultCode
                    // and resultMsg strings. A missing key throws, and the outer catch then
                    // reports "-1".
                    JSONObject json = new JSONObject(strRet);
                    JSONArray jArray = json.getJSONArray("message_query_tp");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        // Each array element becomes one annouceTitle. The constructor leaves the
                        // fields null and they are filled here. If an element lacks any of the
                        // five keys, it is caught here, that element is not added, and the loop
                        // goes on.
                        annouceTitle item = new annouceTitle(null, null, null, null);
                        try {
                            item.announceId = obj.getString("id");// 公告编号
                            item.mainTitle = obj.getString("title");// 公告名称
                            item.author = obj.getString("employee_name");
                            item.publishDate = obj.getString("oper_date");
                            item.tp_url = obj.getString("tp_url");
                            myTitleCollection.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bundle.putString("resultCode", "-1");
                        } finally {
                            System.gc();
                        }
                    }
                    // The server's resultCode and resultMsg are put after the loop, so they are
                    // the values mHandler reads.
                    String resultCode = json.getString("resultCode");
                    String resultMsg = json.getString("resultMsg");
                    bundle.putString("resultCode", resultCode);
                    bundle.putString("resultMsg", resultMsg);
                    msg.setData(bundle);
                } catch (Exception e) {
                    bundle.putString("resultCode", "-1");
                    bundle.putString("resultMsg", e.getMessage());
                    msg.setData(bundle);
                }
                // The message is sent on both paths, and its data is set in each, so the dialog is
                // always dismissed.
                mHandler.sendMessage(msg);

            }
        });
        // Priority 9 is one below Thread.MAX_PRIORITY, which is 10.
        mThread.setPriority(9);
        mThread.start();
    }

    /**
     * One list record; toString returns the title. tp_url is not a constructor argument and is set
     * afterwards.
     */
    class annouceTitle {
        annouceTitle(String id, String maintitle, String author,
                     String publishdate) {
            this.announceId = id;
            this.mainTitle = maintitle;
            this.author = author;
            this.publishDate = publishdate;
        }

        String announceId;
        String mainTitle;
        String author;
        String publishDate;
        String tp_url;

        public String toString() {
            return mainTitle;

        }

    }

    /* 自定义的类，目的是将标题中每项内容对应到视图中组件 */
    static class ViewHolder {
        /**
         * Caches a row's TextViews. annouceId and tp_url are rebound on every getView call, so a
         * tap on a recycled view passes the values of the row it currently shows.
         */
        String annouceId;
        String tp_url;
        TextView mainTitleText;
        TextView authorText;
        TextView publishDateText;
    }

    class myViewAdapter extends BaseAdapter {
        /**
         * Fetched lazily on the first inflate and reused for every later row of this adapter.
         */
        LayoutInflater inflater = null; // 视图容器

        @Override
        public int getCount() {
            // The row count comes straight from myTitleCollection. The click handler reads the
            // view's tag, not getItem or getItemId, which return constants.
            return myTitleCollection.size();// 返回数组的长度
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Recycles views. When convert is null, a row is inflated, its TextViews are looked up and
         * the holder is stored as the tag. Otherwise the holder is taken from the tag. Either way,
         * all fields are then set for position.
         */
        public View getView(int position, View convert, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // 试图容器未生成
            if (convert == null) {
                // 试图容器赋值
                if (inflater == null) {
                    inflater = (LayoutInflater) mActivity.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                }

                // 生成列表项
                convert = inflater.inflate(R.layout.techpro_readlist_item, null);

                viewHolder = new ViewHolder();
                // 得到各个控件的对象
                viewHolder.mainTitleText = (TextView) convert
                        .findViewById(R.id.maintitle);
                viewHolder.authorText = (TextView) convert
                        .findViewById(R.id.author);
                viewHolder.publishDateText = (TextView) convert
                        .findViewById(R.id.publishdate);
                convert.setTag(viewHolder); // 绑定ViewHolder对象
            } else {
                viewHolder = (ViewHolder) convert.getTag(); // 取出ViewHolder对象
            }

            // 设置TextView显示的内容，即我们存放在动态数组中的数据
            viewHolder.annouceId = myTitleCollection.get(position).announceId;
            viewHolder.tp_url = myTitleCollection.get(position).tp_url;
            viewHolder.mainTitleText.setText(myTitleCollection.get(position).mainTitle);
            viewHolder.authorText.setText(myTitleCollection.get(position).author);
            // A 14-character timestamp is shown split into date and time parts; any other length
            // is shown unchanged.
            viewHolder.publishDateText.setText(stringtodate(myTitleCollection.get(position).publishDate));
            return convert;
        }
    }

    /**
     * Orders later dates first. compare returns 1 when arg0 is earlier, so arg0 sorts after arg1.
     * For example, "20120101000000" against "20120201000000" gives 1. Equal dates return -1.
     */
    private Comparator<annouceTitle> comp = new Comparator<annouceTitle>() {
        @Override
        public int compare(annouceTitle arg0, annouceTitle arg1) {
            return isDateBefore(arg0.publishDate, arg1.publishDate) ? 1 : -1;
        }
    };

    /**
     * Both strings are parsed as numbers, and the result is true only when date1 is strictly
     * smaller. For timestamps of equal length in yyyyMMddHHmmss form, numeric order is time order.
     * A non-numeric value throws NumberFormatException.
     */
    private boolean isDateBefore(String date1, String date2) {
        return !(Double.valueOf(date1) >= Double.valueOf(date2));
    }

    /* 创建Handler对象 */
    private Handler mHandler_detail = new Handler() {
        // On "00" the whole result bundle becomes the detail screen's extras, which include
        // message_id, content, notice_title, create_date_time, author, strret and tp_url. Any
        // other code shows an alert titled with resultMsg.
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            Bundle bundle = msg.getData();
            String resultCode = bundle.getString("resultCode");
            String resultMsg = bundle.getString("resultMsg");
            if (resultCode != null && resultCode.equals("00")) {
                // 通过intent跳转到对应页面
                try {
                    Intent intent_photoup_query = new Intent();
                    intent_photoup_query.putExtras(bundle);
                    intent_photoup_query.setClass(mActivity, PhotoUpInqItemDetail.class);
                    mActivity.startActivity(intent_photoup_query);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                new AlertDialog.Builder(PhotoUpInqListActivity.this)
                        .setTitle(resultMsg)
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        }).show();
            }
            // Dismisses the dialog that downLoadInfo stored in progressDialog.
            progressDialog.dismiss();

        }
    };

    // "20120412093000" -> "2012-04-12 09:30:00"
    private String stringtodate(String time) {
        String rt_time = null;
        // Only exactly 14 characters are split into fixed positions. For example, a 12-character
        // value is returned as it was, and null throws at length().
        if (time.length() == 14) {
            rt_time = new StringBuilder().append(time.substring(0, 4)).append("-").
                    append(time.substring(4, 6)).append("-").
                    append(time.substring(6, 8)).append(" ").
                    append(time.substring(8, 10)).append(":").
                    append(time.substring(10, 12)).append(":").
                    append(time.substring(12, 14)).toString();
        } else {
            rt_time = time;
        }
        return rt_time;
    }

    /**
     * Fetches the detail for one record by id. The row's title, date and author come from the
     * TextViews, not from the list, read before the request starts.
     */
    private void downLoadInfo(String announceid, final TextView mainTitleText,
                              final TextView publishDateText, final TextView authorText, final String tp_url) {
        // Replaces the progressDialog field, so mHandler_detail dismisses this dialog.
        progressDialog = ProgressDialog.show(this, "Loading...", "正在加载，请稍后...", true, false);
        progressDialog.setCancelable(true);
        // The row's texts are read here, on the UI thread, before its views can show another row.
        // They hold what the row displayed, including the formatted date.
        final String notice_title = mainTitleText.getText().toString();
        final String create_date_time = publishDateText.getText().toString();
        final String author = authorText.getText().toString();
        // Sends the same functiontype as the list request, but with the Base64-passed id instead
        // of the dates and title, and reports to mHandler_detail instead of mHandler.
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Hashtable<String, String> paras = new Hashtable<String, String>();
                Message msg = new Message();
                Bundle bundle = new Bundle();

                try {
                    paras.put("functiontype", "message_query_tp");
                    SharedPreferences sp = PhotoUpInqListActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    String session_username = sp.getString("username", "");
                    paras.put("session_username", session_username);
                    paras.put("id", JavaBase64.encode(announceid.getBytes("gb2312"), 0, announceid.getBytes("gb2312").length));
                    paras.put("function_code", JavaBase64.encode("2933".getBytes("gb2312"),
                            0, "2933".getBytes("gb2312").length));
                    HttpCommunication myHttpCOM = new HttpCommunication();
                    String strRet = myHttpCOM.communication("ServerServlet", paras, 10000);
                    JSONObject json = new JSONObject(strRet);
                    JSONArray jArray = json.getJSONArray("message_query_tp");
                    // Only the first array element is used. An empty array makes getJSONObject(0)
                    // throw, which ends in the "-1" path.
                    JSONObject obj = jArray.getJSONObject(0);
                    String message_id = obj.getString("id");
                    String content = obj.getString("content");
                    String resultCode = json.getString("resultCode");
                    String resultMsg = json.getString("resultMsg");
                    bundle.putString("message_id", message_id);
                    bundle.putString("content", content);
                    bundle.putString("notice_title", notice_title);
                    bundle.putString("create_date_time", create_date_time);
                    bundle.putString("author", author);
                    bundle.putString("resultCode", resultCode);
                    bundle.putString("resultMsg", resultMsg);
                    // The raw reply text is also passed along under strret, next to the parsed
                    // fields.
                    bundle.putString("strret", strRet);
                    bundle.putString("tp_url", tp_url);
                    msg.setData(bundle);
                } catch (Exception e) {
                    bundle.putString("resultCode", "-1");
                    bundle.putString("resultMsg", e.getMessage());
                    msg.setData(bundle);
                }
                mHandler_detail.sendMessage(msg);
            }
        });
        mThread.setPriority(9);
        mThread.start();
    }
}
