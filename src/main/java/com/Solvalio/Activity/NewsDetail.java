/*
 * Shows one news item in a WebView and lets the user share it or save it to favourites. onCreate
 * reads nId, title and npath from the extras, wires the buttons, opens newsDBAdapter and starts
 * UpdateNewsThread. That thread builds the content URL from mNid and hands it to mHandler, which
 * loads it on the main thread with a progress bar and error page. The adapter stays open from
 * onCreate until onDestroy closes it.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.mWebViewClient;
import com.Solvalio.util.newsDBAdapter;
import com.hzlh.Solvalio.R;

/**
 * 新闻详细资料页面
 * 
 * */

public class NewsDetail extends Activity {
	private TextView tv;
	private WebView webview;
	private ProgressBar pb;

	private TextView mNewsBody;

	// 新闻表单id
	private int mNid;
	// 新闻详细页面的网址
	private String mUrl;
	// 新闻题目
	private String mTitle;

	// 数据库对象
	private newsDBAdapter dbAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// nId picks the content page and the favourites row; npath is used only in the share text
		// and the saved record.
		mNid = bundle.getInt("nId");
		mTitle = bundle.getString("title");
		mUrl = bundle.getString("npath");

		// 退回上层
		ImageButton ib = (ImageButton) this.findViewById(R.id.imb_nq_back);
		ib.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// 转发
		ImageButton top_icon_zhuanfa = (ImageButton) this.findViewById(R.id.top_icon_zhuanfa);
		top_icon_zhuanfa.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain"); // 纯文本

				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				// The shared text is title;npath plus a suffix, not the URL built by
				// BuildUrl.newscontent.
				intent.putExtra(Intent.EXTRA_TEXT, mTitle + ";" + mUrl + "；来自示例手机客户端");
				startActivity(Intent.createChooser(intent, getTitle()));

			}
		});

		// 数据库
		dbAdapter = new newsDBAdapter(this);
		dbAdapter.open();

		// 收藏新闻
		ImageButton collectbtn = (ImageButton) findViewById(R.id.top_icon_collect);
		collectbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				com.Solvalio.entity.News_collect news = new com.Solvalio.entity.News_collect();
				news.NewsId = mNid;
				news.NewsName=mTitle;
				news.URL=mUrl;
				news.NewsType=0;
				news.NewsCat=1;
				// A duplicate is detected by NewsId alone: any saved row with it gives the
				// "already saved" toast. An insert returning -1 shows no message.
				com.Solvalio.entity.News_collect[] saved = dbAdapter.queryOneData(news.NewsId);
				if (saved != null && saved.length > 0) {
					showToast("已经收藏了的新闻，请到收藏夹中查看");
				} else {
					if (dbAdapter.insert(news) != -1)
						showToast("收藏成功");
				}
			}

		});

		// 开启新线程加载数据
		new UpdateNewsThread().start();

	}

	@Override
	public void onDestroy() {
		dbAdapter.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	// 显示提示消息
	private void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 返回新闻内容页面的网址 */
	private String getNewsUrl() {
		// If BuildUrl.newscontent throws, this message text is returned instead of a URL and is
		// what mHandler passes to loadUrl.
		String retStr = "网络连接失败，请返回再试";
		try {
			retStr = BuildUrl.newscontent(mNid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * 更新线程
	 * 
	 */
	private class UpdateNewsThread extends Thread {
		public void run() {

			try {
				// Waits 500 ms before building the URL; an interrupt only skips the rest of the
				// wait.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 获取新闻内容网址
			String newsUrl = getNewsUrl();

			Message msg = mHandler.obtainMessage();
			// FINISH is the only case handleMessage acts on.
			msg.arg1 = FINISH;
			msg.obj = newsUrl;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 由主线程将解析到的新闻内容显示 所有有关UI的操作都写在主线程内
	 */
	final private int FINISH = 0;
	/**
	 * Created with the activity on the main thread, so the WebView and progress views are used
	 * there and not on UpdateNewsThread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("Handler:" + Thread.currentThread().getId());
			switch (msg.arg1) {
			case FINISH:
				webview = (WebView) NewsDetail.this.findViewById(R.id.WebView01);// 取得这个组件
				pb = (ProgressBar) NewsDetail.this.findViewById(R.id.load_news_progress);
				tv = (TextView) NewsDetail.this.findViewById(R.id.load_news_pt);

				// 载入url网页
				webview.getSettings().setJavaScriptEnabled(true);// 支持JavaScript

				webview.loadUrl(msg.obj.toString());

				mWebViewClient mwv = new mWebViewClient();// 创建web包装器
				mwv.ctx = NewsDetail.this;// 设置包装器的上下文
				mwv.setErrorhtml("<html><body style='text-align:center'><div style='height:100%;display:inline-block;vertical-align:middle;'>网络异常，请重试</div></body></html>");// 设置错误页面，当加载网页错误后会显示错误页面

				// 在webview加载WebChromeClient方法，可以检测web页面的加载进度
				webview.setWebChromeClient(new WebChromeClient() {
					// 重写加载方法
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);

						// Progress 0 shows the bar and its number, each update writes the
						// percentage, and 100 hides both again.
						if (newProgress == 0) {
							// 将进度条显示出来
							pb.setVisibility(View.VISIBLE);
							tv.setVisibility(View.VISIBLE);

						}

						tv.setText("" + newProgress);
						tv.postInvalidate();

						// 将目前进度更新到进度条
						pb.setProgress(newProgress);
						pb.postInvalidate();

						if (newProgress == 100) {
							// 加载完成，将进度条去掉
							tv.setVisibility(View.GONE);
							pb.setVisibility(View.GONE);

						}

					}
				});

				// 再webView中调用页面不会再另外调用系统默认浏览器，并且加载时候的错误页面也会显示到webview上来
				webview.setWebViewClient(mwv);

				break;
			default:
				break;
			}
		}
	};
}
