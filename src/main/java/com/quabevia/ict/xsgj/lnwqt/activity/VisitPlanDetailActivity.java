/*
 * Lets the user write feedback for one visit plan, optionally take a photo, and upload both to the
 * server. onCreate reads the plan id from the Intent and measures free external storage once. The
 * photo button has the camera write to a fixed temp file, and onActivityResult decodes that file
 * into a reduced preview bitmap and JPEG bytes kept in byteimgArr. The upload button shows a
 * progress dialog and calls submit. Its worker thread posts the server's reply to mHandler, which
 * toasts it, dismisses the dialog and closes the screen on success.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.IsExistSDCard;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 拜访计划反馈页面
 */
public class VisitPlanDetailActivity extends Activity {

    /**
     * Preferences file from which submit reads the stored username, defaulting to an empty string.
     */
    private static final String PREFS_NAME = "MyUserInfo";

    /**
     * Read from the plan_id extra in onCreate and sent by submit as the Base64-encoded id field.
     */
    private String plan_id;
    private ImageButton btn_back;//返回
    private EditText content_et;//反馈内容
    private Button btn_upload;//上传
    private Button btn_photo;//拍照
    private ImageView photo_Imageview;//照片Imageview
    private Bitmap bitmap;//照片bitmap
    /**
     * JPEG bytes at quality 75 of the sampled photo, set in onActivityResult; while null, submit
     * sends filedata1 as an empty string.
     */
    private byte[] byteimgArr;//照片byte数组
    private TextView title_name;// 头标题
    /**
     * Free external storage in whole megabytes, computed once in onCreate. It stays 0 when the
     * card was not mounted at startup, and the photo button treats that as too little space.
     */
    private long nSDFreeSize;//sd卡剩余空间

    /**
     * The what code of submit's message, and the handler's only case.
     */
    private static final int LOAD_SUBMIT = 3;

    private Dialog myDialog;//加载View

    /**
     * Created on the main thread, so handleMessage runs on the UI thread and may touch views and
     * finish the activity. "00" toasts the server message and closes the screen, and "01" toasts
     * it and stays so the user can retry. Any other code, including submit's "-1", shows a generic
     * network toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String resultCode = bundle.getString("resultCode");
            String resultMsg = bundle.getString("resultMsg");
            switch (msg.what) {
                case LOAD_SUBMIT:
                    if (resultCode != null && "00".equals(resultCode)) {//请求成功
                        Toast.makeText(VisitPlanDetailActivity.this, resultMsg, Toast.LENGTH_SHORT)
                                .show();
                        finish();

                    } else if (resultCode != null && "01".equals(resultCode)) {//请求失败
                        Toast.makeText(VisitPlanDetailActivity.this, resultMsg, Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        Toast.makeText(VisitPlanDetailActivity.this,
                                "可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                    // Runs for every outcome; the dialog may already be closed, since the upload
                    // button made it cancelable.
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
        setContentView(R.layout.activity_visit_plan_detail);

        //查询sd卡剩余空间
        if (new IsExistSDCard().ExistSDCard()
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long nTotalBlocks = statfs.getBlockCount();
            long nBlocSize = statfs.getBlockSize();
            long nAvailaBlock = statfs.getAvailableBlocks();
            long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;
            // Integer division truncates. For example, 10000 available blocks of 4096 bytes are
            // 40960000 bytes, which become 40000 KB and then 39 MB.
            nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;
            System.out.println("nSDTotalSize=" + nSDTotalSize + " nSDFreeSize="
                    + nSDFreeSize);
        }

        // Extras must not be null here. A missing plan_id leaves plan_id null, so submit's
        // getBytes call throws and the upload is reported with code -1.
        Bundle bl = getIntent().getExtras();
        plan_id = bl.getString("plan_id");
        initWidget();

    }

    private void initWidget() {
        content_et = (EditText) findViewById(R.id.et_upload_content);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_photo = (Button) findViewById(R.id.btn_photo);
        photo_Imageview = (ImageView) findViewById(R.id.photo_imageview);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("拜访反馈");
        btn_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btn_upload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A new dialog is made on each press and stored for the handler to dismiss.
                // Cancelling it does not stop the submit thread.
                myDialog = MyProgressDialog.createLoadingDialog(VisitPlanDetailActivity.this, "上报中,请稍候...");
                myDialog.setCancelable(true);
                myDialog.show();
                submit();
            }
        });

        btn_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new IsExistSDCard().ExistSDCard()) {
                    // Compares against the figure from onCreate, not a fresh reading.
                    if (nSDFreeSize < 20) {
                        Toast.makeText(VisitPlanDetailActivity.this, "SD卡空间不足，请释放SD卡空间",
                                Toast.LENGTH_LONG).show();
                    } else {
                        File photo = new File(Environment.getExternalStorageDirectory(),
                                "xsgj_temp.jpg");
                        if (photo.exists()) {
                            // The old temp file is deleted first, so onActivityResult only finds
                            // what this capture writes.
                            photo.delete();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "xsgj_temp.jpg")));
                        // onActivityResult checks for request code 0. The camera writes its image
                        // to the EXTRA_OUTPUT file instead of returning it in the Intent.
                        startActivityForResult(intent, 0);
                    }
                } else {
                    Toast.makeText(VisitPlanDetailActivity.this, "请插入SD卡!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {

        // The same fixed path the photo button hands the camera.
        File photo = new File(Environment.getExternalStorageDirectory(),
                "xsgj_temp.jpg");
        if (photo.exists()) {
            photo.delete();
        }

        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        super.onDestroy();
    }

    /**
     * 接收拍照后的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 0) {
                    // The preview is sized against the full screen width and half the screen
                    // height.
                    int dw = this.getWindowManager().getDefaultDisplay().getWidth();
                    int dh = this.getWindowManager().getDefaultDisplay().getHeight() / 2;

                    // Get the dimensions of the bitmap
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are loaded.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory
                            .decodeFile(Environment.getExternalStorageDirectory() + "/xsgj_temp.jpg", bmOptions);
                    int photoW = bmOptions.outWidth;
                    int photoH = bmOptions.outHeight;

                    // Determine how much to scale down the image
                    int scaleFactor = Math.min(photoW / dw, photoH / dh);

                    // Decode the image file into a Bitmap sized to fill the view
                    bmOptions.inJustDecodeBounds = false;
                    // The decoder rounds the sample size down to a power of two, so 2 halves each
                    // side: 3264x2448 becomes 1632x1224.
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inPurgeable = true;
                    this.bitmap = BitmapFactory
                            .decodeFile(Environment.getExternalStorageDirectory() + "/xsgj_temp.jpg", bmOptions);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The upload bytes are compressed from the sampled bitmap, before the half
                    // scale below, so they keep the full sampled resolution.
                    this.bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    /** 压缩图片 **/
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.5f, 0.5f);
                    // Only the preview is halved, so 1632x1224 becomes 816x612.
                    this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0,
                            this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
                    // Read only now, after compress has filled the stream above.
                    this.byteimgArr = baos.toByteArray();
                    this.photo_Imageview.setImageBitmap(this.bitmap);

                }
            } else {
                if (requestCode == 0) {
                    this.photo_Imageview.setImageResource(R.drawable.default_photo_no);
                }
            }

        } catch (Exception e) {
            // A missing or undecodable temp file ends here and is only printed; the ImageView and
            // byteimgArr keep their earlier contents.
            e.printStackTrace();
        }
    }


    /***
     * 提交
     */
    protected void submit() {
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                Bundle bl = new Bundle();
                String strRet = null;
                try {
                    // Set before anything can throw, so a failure also reaches the handler's
                    // LOAD_SUBMIT case.
                    msg.what = LOAD_SUBMIT;
                    String jpfilename = "picturename.png";//文件名称
                    String jpfiletype = "image/png";//文件类型
                    String jpfile = "";
                    // Without a photo the field is an empty string rather than left out, because
                    // Hashtable rejects null values.
                    if (byteimgArr != null && byteimgArr.length != 0) {
                        jpfile = JavaBase64.encode(byteimgArr, 0, byteimgArr.length);//文件
                    }
                    Hashtable<String, String> paras = new Hashtable<String, String>();
                    paras.put("functiontype", "updateBfjhBack");
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    String session_username = settings.getString("username", "");//用户id
                    paras.put("session_username", session_username);
                    // Each of these fields is Base64 of the value's GB2312 bytes; session_username
                    // and functiontype go as plain text.
                    paras.put("id", JavaBase64.encode(plan_id.getBytes("gb2312"), 0, plan_id
                            .getBytes("gb2312").length));//记录id
                    paras.put("visit_remark", JavaBase64.encode(content_et.getText().toString()
                            .getBytes("gb2312"), 0, content_et.getText().toString().getBytes("gb2312").length));//反馈内容
                    paras.put("function_code", JavaBase64.encode("3121".getBytes("gb2312"), 0,
                            "3121".getBytes("gb2312").length));

                    paras.put("filename1", JavaBase64.encode(jpfilename.getBytes("gb2312"), 0,
                            jpfilename.getBytes("gb2312").length));
                    paras.put("filetype1", JavaBase64.encode(jpfiletype.getBytes("gb2312"), 0,
                            jpfiletype.getBytes("gb2312").length));
                    // Already Base64 of the JPEG bytes, so it is not encoded again.
                    paras.put("filedata1", jpfile);
                    HttpCommunication httpc = new HttpCommunication();
                    strRet = httpc.communication("LnwqServlet",
                            paras, 90000);
                    // A network error, a non-JSON reply, or a reply lacking updateBfjhBack,
                    // resultCode or resultMsg throws and goes to the catch.
                    JSONObject json = new JSONObject(strRet);

                    JSONObject updateBfjhBack = json.getJSONObject("updateBfjhBack");
                    bl.putString("resultCode", updateBfjhBack.getString("resultCode"));
                    bl.putString("resultMsg", updateBfjhBack.getString("resultMsg"));
                    msg.setData(bl);

                } catch (Exception ex) {
                    // The handler shows its generic toast for -1, so ex.getMessage(), which may be
                    // null, is never displayed.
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
