/*
 * Lets the user enter a title and content, optionally pick a file, and submits them to LnwqServlet
 * as a "wdgl_add" request. The file picker only writes the chosen path into filename_tv. The
 * upload button checks the text fields, shows a progress dialog and starts LoadSubmitThread, which
 * reads that path and the fields back, sends the request and posts one LOAD_SUBMIT message to
 * mHandler. The handler runs on the thread that created it, shows the result, dismisses the dialog
 * and closes the screen on success.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.FilePickerDialog;
import com.quabevia.ict.xsgj.lnwqt.view.FilePickerDialog.OnFileSelectListener;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONObject;

public class DocUploadActivity extends Activity {

	private static final String PREFS_NAME = "MyUserInfo";
	private TextView filename_tv, title_name;
	private Button choosefile_btn;
	private Button upload_btn;
	private byte[] byteimgArr;
	private EditText title_et;
	private EditText content_et;
	private Dialog myDialog;
	/**
	 * Message tag for the submit result; the handler acts only on messages that carry it.
	 */
	private final int LOAD_SUBMIT = 0;
	private ImageButton btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_upload);
		initWidget();
	}

	private void initWidget() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("文档管理");
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		title_et=(EditText) findViewById(R.id.et_upload_title);
		content_et=(EditText) findViewById(R.id.et_upload_content);
		
		filename_tv=(TextView)findViewById(R.id.upload_filename);
		upload_btn =(Button)findViewById(R.id.btn_upload);
		choosefile_btn=(Button)findViewById(R.id.file_upload_choose_file);

		upload_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Title and content must both be non-empty; the file is optional, so no path is
				// checked here.
				if(title_et.getText().toString().length()==0||content_et.getText().toString().length()==0){
					Toast.makeText(DocUploadActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}
				else{
				// The dialog is stored in myDialog before the thread starts because mHandler
				// dismisses it when the result arrives.
				myDialog=MyProgressDialog.createLoadingDialog(DocUploadActivity.this, "正在提交");
				myDialog.setCancelable(true);
				myDialog.show();
				LoadSubmitThread();
				}				
			}
		});

		choosefile_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					chooseFile();
			}
		});
	}

	public void chooseFile(){
		FilePickerDialog fileDialog=new FilePickerDialog(this,R.style.AppTheme_Dialog);
		fileDialog.setOnFileSelectListener(new OnFileSelectListener() {

			@Override
			public void onFileSelect(File currentFile) {
				// The selected path lives only in this label; LoadSubmitThread turns its text back
				// into a File.
				filename_tv.setText(currentFile.getPath());
			}
		});
		fileDialog.show();
	}
	

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode, resultMsg;
			resultCode = bundle.getString("resultCode");
			resultMsg = bundle.getString("resultMsg");
			switch (msg.what) {
			case LOAD_SUBMIT:
				// Code "00" shows the server message and closes the screen. Any other non-null
				// code, including "-1" from a caught exception, only shows the message and leaves
				// the form open for another try. A missing code shows a generic network-failure
				// text.
				if (resultCode != null && "00".equals(resultCode)) {
					Toast.makeText(DocUploadActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					DocUploadActivity.this.finish();
				}else if(resultCode != null && "01".equals(resultCode)){
					Toast.makeText(DocUploadActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				}else if(resultCode != null){
					Toast.makeText(DocUploadActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(DocUploadActivity.this, "可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			// Dismissed for every message, whatever the outcome.
			myDialog.dismiss();
		}

	};

	protected void LoadSubmitThread() {
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = LOAD_SUBMIT;

					Hashtable<String, String> paras = new Hashtable<String, String>();
					// If the label's text does not name an existing file, a placeholder name
					// upload.doc with empty data is sent, so both branches put filename1,
					// filetype1 and filedata1.
					File file=new File(filename_tv.getText().toString());
					if(!file.exists()){
						String filename="upload.doc";
						String filetype=".doc";
						String filedata="";
						// Text values are turned into GB2312 bytes and then Base64, so the server
						// must reverse both steps; functiontype and session_username go as plain
						// text.
						paras.put("filename1",
								JavaBase64.encode(filename.getBytes("gb2312"), 0, filename.getBytes("gb2312").length));
						paras.put("filetype1",
								JavaBase64.encode(filetype.getBytes("gb2312"), 0, filetype.getBytes("gb2312").length));
						paras.put("filedata1", filedata);
					}
					else{
						InputStream in = new FileInputStream(file);					
						byte[] b = new byte[(int)file.length()];
						in.read(b);
						in.close();
						
						String filename=file.getName();
						// The type is sent as .doc whatever the picked file's extension is; only
						// the name comes from the file.
						String filetype=".doc";
						String filedata="";
						// An empty file leaves filedata as an empty string rather than encoding
						// zero bytes.
						if(b!=null&&b.length!=0)
							filedata = JavaBase64.encode(b, 0, b.length);
						paras.put("filename1",
								JavaBase64.encode(filename.getBytes("gb2312"), 0, filename.getBytes("gb2312").length));
						paras.put("filetype1",
								JavaBase64.encode(filetype.getBytes("gb2312"), 0, filetype.getBytes("gb2312").length));
						paras.put("filedata1", filedata);
					}
					paras.put("functiontype", "wdgl_add");
					paras.put("function_code",
							JavaBase64.encode("3119".getBytes("gb2312"), 0, "3119".getBytes("gb2312").length));
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					paras.put("title",
							JavaBase64.encode(title_et.getText().toString().getBytes("gb2312"), 0, title_et.getText().toString().getBytes("gb2312").length));
					paras.put("content",
							JavaBase64.encode(content_et.getText().toString().getBytes("gb2312"), 0, content_et.getText().toString().getBytes("gb2312").length));
										
					HttpCommunication httpC = new HttpCommunication();
					String strRet = httpC.communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					// The reply must hold its result under the "wdgl_add" key; a missing key or an
					// unparsable body throws, and the catch turns that into code "-1" with the
					// exception message.
					JSONObject wdgl_add = json.getJSONObject("wdgl_add");
					bl.putString("resultCode", wdgl_add.getString("resultCode"));
					bl.putString("resultMsg", wdgl_add.getString("resultMsg"));
					msg.setData(bl);

				} catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				// One message is sent per run, whether the request completes or throws an
				// Exception, so the handler gets to dismiss the dialog.
				mHandler.sendMessage(msg);
			}
		});
		// Priority 9 sits just below Thread.MAX_PRIORITY (10).
		mThread.setPriority(9);
		mThread.start();
	}

}
