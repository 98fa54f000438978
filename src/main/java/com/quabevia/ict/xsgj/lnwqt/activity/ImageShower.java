/*
 * Displays a single image, downloaded from the "url" intent extra, while a loading dialog is
 * shown. onCreate opens the dialog and runs LoadImageThread on a new thread. That thread stores
 * the downloaded picture in the bitmap field and then messages MyHandler, which shows the bitmap
 * on success and always dismisses the dialog. Any touch on the screen closes the activity.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;

public class ImageShower extends Activity{
	private String url;
	private ImageView imageview;
	LoadImageThread loadImageThread;
	MyHandler myHandler;
	/**
	 * Written by LoadImageThread and read in MyHandler only after the message arrives.
	 */
	private Bitmap bitmap;
	ImageLoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imageshower);
		
		imageview = (ImageView)findViewById(R.id.imageshower_image);
		//取出传入url
		url = getIntent().getStringExtra("url");

		myHandler = new MyHandler();
		dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		//显示进度环
		dialog.show();
		//开启线程获取图片
		loadImageThread = new LoadImageThread();
		Thread thread = new Thread(loadImageThread);
		thread.start();	
	}
	//点击图片，退出
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event, not just a tap on the image, ends the activity.
		this.finish();
		return true;
	}

	class MyHandler extends Handler{

		/**
		 * The no-argument constructor binds to the creating thread's looper, and the handler is
		 * built in onCreate, so handleMessage runs on the UI thread.
		 */
		public MyHandler() {
			super();
		}

		public MyHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			String result = msg.getData().getString("result");//得到通讯结果
			
			// The failure path stores its code under "resultCode", not "result", so result is null
			// then; the null check keeps that from throwing and leaves the image empty.
			if(result!=null&&result.equals("00")){//请求成功
				imageview.setImageBitmap(bitmap);
			}
			// Runs on both outcomes, so the loading dialog never stays open after the thread
			// reports.
			dialog.dismiss();
		}
	}
	
	class LoadImageThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bl = new Bundle();
			try {
				// bitmap is assigned before the message is sent, which is what lets the handler
				// read it safely afterwards.
				bitmap = new HttpCommunication().getImage(url);//获得图片
				bl.putString("result", "00");//通讯成功设置代码
				msg.setData(bl);
			} catch (Exception e) {
				//错误处理代码
				bl.putString("resultCode", "-1");//通讯失败设置代码
				msg.setData(bl);
				e.printStackTrace();
			}
			myHandler.sendMessage(msg);
		}
	}
}
