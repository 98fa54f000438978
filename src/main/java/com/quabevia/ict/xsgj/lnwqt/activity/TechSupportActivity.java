/*
 * Lets the user enter a title and content, optionally take one photo with the camera app, preview
 * a shrunken copy, and post everything to the server. The camera writes to a fixed file on
 * external storage, which onActivityResult decodes into compressed JPEG bytes kept in byteimgArr.
 * Publishing shows a progress dialog and starts a worker thread that builds the request and parses
 * the reply. The thread hands the result code and message to mHandler, which shows a toast, closes
 * the screen on success and always dismisses the dialog.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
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
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 发布技术求助
 * 
 *
 */
@SuppressLint("HandlerLeak")
public class TechSupportActivity extends Activity 
{
	/**
	 * Preferences file holding the logged-in username, read at submit time and sent as
	 * session_username.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	// 头部控件
	private ImageButton btn_back;
	private Button btn_publish;
	private TextView title_name;
	// 中间拍照主要控件
	private RelativeLayout rl_list;
	private RelativeLayout rl_default;
	private Button btn_photo;
	private EditText notice_title;
	private ListView signin_listphotoshow;
	private ImageView signin_photoshow;
	private EditText notice_content;
	// 弹出提示控件
	private Button dailypublish_ok;
	// 拍照相关变量
	private String flag = "";
	private Bitmap bitmap = null;//拍照图片
	/**
	 * Stays null until a photo is taken; the submit thread sends it Base64-encoded, or an empty
	 * filedata when null or empty.
	 */
	private byte[] byteimgArr = null;//压缩后的图片字节流
	private ArrayList<HashMap<String, Object>> listItems;
	// 等待框
	private Dialog myDialog;
	/**
	 * Message what code shared by the submit thread and mHandler.
	 */
	private final int LOAD_SUBMIT = 0;
	// 全局变量
	private pubApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.technicalpro_publishlayout);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_publish_technicalpro));
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_photo = (Button) findViewById(R.id.technicalpro_publish_photograph);
		rl_list = (RelativeLayout) findViewById(R.id.rl_list);
		rl_default = (RelativeLayout) findViewById(R.id.rl_default);
		signin_listphotoshow = (ListView) findViewById(R.id.technicalpro_publish_listphotoshow);
		notice_title = (EditText) findViewById(R.id.notice_title);
		notice_content = (EditText) findViewById(R.id.notice_content);
		//限制标题和内容的最大长度
		notice_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		notice_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

		// 点击返回按钮，关闭原始窗口
		btn_back.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View btn_back) 
			{
				finish();
			}
		});
		// 点击拍照按钮，转到拍照功能画面
		btn_photo.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera saves the full-size image to this fixed path; onActivityResult reads
				// the same path, and request code 0 is checked there.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xsgj_temp.jpg")));
				startActivityForResult(intent, 0);
			}
		});

		// 点击发布按钮，提交后台数据
		btn_publish.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View btn_publish) 
			{
				// Title and content must both be non-empty; the photo is optional.
				if (!"".equals(notice_title.getText().toString()) && !"".equals(notice_content.getText().toString()))
				{
					// 进度框
					myDialog = MyProgressDialog.createLoadingDialog(TechSupportActivity.this, "正在发布技术求助");
					myDialog.setCancelable(true);
					myDialog.show();
					LoadSubmitThread();
				} 
				else 
				{
					Toast.makeText(TechSupportActivity.this, "请填写数据完整", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A fresh list on every result means the preview holds one photo at most, the latest.
		listItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (resultCode == RESULT_OK && requestCode == 0)
		{
			// 获取拍照后的图片，然后页面返回刷新
			try
			{
				// 拿到屏幕高度、宽度
				int dw = getWindowManager().getDefaultDisplay().getWidth();
				// Half the screen height is the target, so a portrait photo is sampled down less
				// aggressively.
				int dh = getWindowManager().getDefaultDisplay().getHeight() / 2;
				// 取得图片大小
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// First pass reads only the dimensions, without allocating pixels.
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/xsgj_temp.jpg", bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;
				// 大小处理
				int scaleFactor = Math.min(photoW / dw, photoH / dh);
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true;

				// 转化为bitmap，得到图片流
				bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/xsgj_temp.jpg", bmOptions);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The upload bytes are taken here, at quality 75 from the sampled bitmap, before
				// the half-size scaling below.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);

				// 矩阵调整，完成压缩
				Matrix matrix = new Matrix();
				matrix.postScale(0.5f, 0.5f);
				// The half-size bitmap is used only for the on-screen preview.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				byteimgArr = baos.toByteArray();
				map.put("photo", bitmap);
				listItems.add(map);
				SimpleAdapter listItemAdapter = new SimpleAdapter(TechSupportActivity.this, listItems, R.layout.listviewitem_photo, new String[] { "photo" }, new int[] { R.id.photoshow });
				listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() 
				{
					// SimpleAdapter cannot put a Bitmap into an ImageView by itself; returning
					// true marks the view as bound, while false leaves it to the default binding.
					public boolean setViewValue(View view, Object data,
							String textRepresentation) 
					{
						boolean r = false;
						if (view instanceof ImageView && data instanceof Bitmap) 
						{
							ImageView iv = (ImageView) view;
							iv.setImageBitmap((Bitmap) data);// 给控件设置图象
							r = true;
						}
						return r;
					}
				});
				signin_listphotoshow.setAdapter(listItemAdapter);
				rl_list.setVisibility(View.VISIBLE);
				rl_default.setVisibility(View.GONE);
			} 
			catch (Exception e) 
			{
				// On any failure the previous preview and byteimgArr are left unchanged.
				e.printStackTrace();
			}
		}
	}

	protected void LoadSubmitThread() 
	{
		Thread mThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				try 
				{
					// Set first so the handler sees LOAD_SUBMIT even when the catch branch fills
					// the bundle.
					msg.what = LOAD_SUBMIT;
					//message_add(title,content,mess_type,is_location,filename,filetype,filedata)
					//是将技术求助存放到消息信箱表中,返回状态码和消息提示字符串
					String title = notice_title.getText().toString();
					String content = notice_content.getText().toString();
					String jpfilename = "picturename.png";
					String jpfiletype = "image/png";
					String jpfile = ""; 					
					if(byteimgArr != null && byteimgArr.length != 0)
					{
						jpfile = JavaBase64.encode(byteimgArr, 0, byteimgArr.length);
					}
					application = (pubApplication) getApplication();
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "message_add");
					// 获取登录用户名
					SharedPreferences mysharedpreferences = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
					String session_username = mysharedpreferences.getString("username", "");
					paras.put("session_username", session_username);
					// Every text field except session_username is converted to GB2312 bytes and
					// then Base64-encoded before it is sent.
					paras.put("function_code", JavaBase64.encode("3002".getBytes("gb2312"), 0,"3002".getBytes("gb2312").length));
					paras.put("title", JavaBase64.encode(title.getBytes("gb2312"), 0,title.getBytes("gb2312").length));
					paras.put("content", JavaBase64.encode(content.getBytes("gb2312"), 0,content.getBytes("gb2312").length));
					paras.put("mess_type", JavaBase64.encode("".getBytes("gb2312"), 0, "".getBytes("gb2312").length));
					paras.put("is_location", JavaBase64.encode("N".getBytes("gb2312"), 0, "N".getBytes("gb2312").length));
					paras.put("filename", JavaBase64.encode(jpfilename.getBytes("gb2312"), 0, jpfilename.getBytes("gb2312").length));
					paras.put("filetype", JavaBase64.encode(jpfiletype.getBytes("gb2312"), 0, jpfiletype.getBytes("gb2312").length));
					// Already Base64 text, or empty when no photo was taken, so it is not encoded
					// again.
					paras.put("filedata", jpfile);
					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("ServerServlet", paras, 10 * 1000);
					JSONObject json = new JSONObject(strRet);
					// The reply nests message_add as a JSON string, which is parsed a second time
					// to read resultCode and resultMsg.
					JSONObject message_add = new JSONObject(json.getString("message_add"));
					String resultCode = message_add.getString("resultCode");//判断提交是否成功
					String resultMsg = message_add.getString("resultMsg");
					bundle.putString("resultCode", resultCode);
					bundle.putString("resultMsg", resultMsg);
					msg.setData(bundle);
				} 
				catch (Exception e)
				{
					// Any failure in building, sending or parsing becomes code "-1", which the
					// handler reports as a failed submission.
					bundle.putString("resultCode", "-1");
					bundle.putString("resultMsg", e.getMessage());
					msg.setData(bundle);
				}
				mHandler.sendMessage(msg);
			}
		});
		// Priority 9, just below Thread.MAX_PRIORITY (10).
		mThread.setPriority(9);
		mThread.start();
	}

	// 异步处理消息传递
	private Handler mHandler = new Handler()
	{
		// The handler is created on the main thread with the activity, so toasts and finish() run
		// there. Only code "00" counts as success: the server's message is shown and the screen
		// closes. Any other code gets a generic retry message.
		public void handleMessage(Message msg) 
		{
			Bundle bundle;
			switch (msg.what)
			{
				case LOAD_SUBMIT:
					bundle = msg.getData();
					String resultCode = bundle.getString("resultCode");
					String resultMsg = bundle.getString("resultMsg");
					if("00".equals(resultCode))
					{
						Toast.makeText(TechSupportActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
						finish();
					}
					else
					{
						Toast.makeText(TechSupportActivity.this, "可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
			// Runs for every message; myDialog is always created before the submit thread starts,
			// so it is set by now.
			myDialog.dismiss();
		}
	};
}
