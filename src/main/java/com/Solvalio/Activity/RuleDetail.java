/*
 * Shows one article in a WebView and lets the user share or bookmark it. onCreate reads the
 * article ID, title and link from the Intent extras, wires the back, share and collect buttons,
 * opens the database adapter and starts a worker thread. That thread waits 500 ms, builds the
 * content URL from the ID through BuildUrl and sends it to mHandler, which runs on the main thread
 * and loads the URL into the WebView with a progress bar. The adapter stays open from onCreate
 * until onDestroy.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.entity.News_collect;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.mWebViewClient;
import com.Solvalio.util.newsDBAdapter;
import com.hzlh.Solvalio.R;

//显示文章详细信息的Activity
public class RuleDetail extends Activity {
	private int mNid;//文章ID
	private TextView mNewsBody;
	private String mTitle;//文章标题
	private String mUrl;//文章链接
	/**
	 * Value the worker thread puts in Message.arg1; it is the only case handleMessage acts on.
	 */
	private final int FINISH = 0;
	private newsDBAdapter dbAdapter;//数据库实例
	private WebView webview;
	private ProgressBar pb;
	private TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must pass the keys rId, title and npath, since getExtras returns null when no
		// extras were sent.
		mNid = bundle.getInt("rId");
		mTitle = bundle.getString("title");
		mUrl = bundle.getString("npath");
		ImageButton ib = (ImageButton) findViewById(R.id.imb_nq_back);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		ImageButton top_icon_zhuanfa = (ImageButton) findViewById(R.id.top_icon_zhuanfa);
		top_icon_zhuanfa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				// The shared text is the title and the link joined by a semicolon, with a fixed
				// suffix.
				sendIntent.putExtra(Intent.EXTRA_TEXT, mTitle
						+ ";" + mUrl + "；来自示例平台手机客户端");
				startActivity(Intent.createChooser(sendIntent, getTitle()));
			}
		});
		// 保存新闻
		dbAdapter = new newsDBAdapter(this);
		dbAdapter.open();
		ImageButton collectbtn = (ImageButton) findViewById(R.id.top_icon_collect);
		collectbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				News_collect rule = new News_collect();
				rule.NewsId = mNid;
				rule.NewsName = mTitle;
				rule.NewsType = 0;
				rule.NewsCat = 0;
				rule.URL = mUrl;
				
				// Duplicate check by article ID: if any stored row has this ID, nothing is
				// inserted.
				News_collect[] saved = dbAdapter.queryOneData(rule.NewsId);
				if (saved != null && saved.length > 0) {
					showToast("已经收藏了的政策法规，请到收藏夹中查看");
				} else {
					long id = dbAdapter.insert(rule);
					if (id != -1) {
						showToast("收藏成功");
					}
				}
			}
		});
		// 启动线程查询新闻
		new UpdateNewsThread().start();
	}

	// 处理线程发过来的消息
	private Handler mHandler = new Handler() {
		// The handler is created as a field while the Activity is constructed, so it is bound to
		// the main thread's Looper and handleMessage may touch views.
		@Override
		public void handleMessage(Message msg) {
			System.out.println("Handler:" + Thread.currentThread().getId());
			switch (msg.arg1) {
			case FINISH: {
				webview = (WebView) findViewById(R.id.WebView01);
				pb=(ProgressBar)findViewById(R.id.load_news_progress);
				tv=(TextView) findViewById(R.id.load_news_pt);
				webview.getSettings().setJavaScriptEnabled(true);
				// msg.obj is the string from getRuleUrl, which is either the built URL or the
				// fallback message text.
				webview.loadUrl(msg.obj.toString());
				mWebViewClient mwv=new mWebViewClient();
				mwv.ctx=RuleDetail.this;
				// The client gets this Activity and an inline HTML page with a centered network
				// error message.
				mwv.setErrorhtml("<html><body style='text-align:center'><div style='height:100%;display:inline-block;vertical-align:middle;'>网络异常，请重试</div></body></html>");
				webview.setWebChromeClient(new WebChromeClient(){
					 public void onProgressChanged(WebView view, int newProgress) {  
						 super.onProgressChanged(view, newProgress); 
						 // Progress drives the bar and the number beside it: 0 shows both, each
						 // value is written out, and 100 hides both. For example, 45 sets the text
						 // to 45 and the bar to 45.
						 if(newProgress==0)
						 {
							 pb.setVisibility(View.VISIBLE);
							 tv.setVisibility(View.VISIBLE);
						 }
						 tv.setText(newProgress+"");
						 tv.postInvalidate();
						 pb.setProgress(newProgress);
						 pb.postInvalidate();
						 if(newProgress==100)
						 {
						 
							 tv.setVisibility(View.GONE);
							 pb.setVisibility(View.GONE);
						 }
					 }  
			      });
				webview.setWebViewClient(mwv);
				break;
			}
			}
		}
	};

	@Override
	public void onDestroy() {
		dbAdapter.close();
		super.onDestroy();
	}

	//监听系统“后退键”
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the Activity with the same slide animation as the back button; other keys
		// return false and are left unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	// 显示短时Toast
	private void showToast(CharSequence msg) {
		Toast toast = Toast.makeText(RuleDetail.this, msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	// 获取文章内容
	private String getRuleUrl() {
		String retStr = "网络连接失败，请返回再试";
		try {
			// If building the URL throws, the fallback message text is returned instead and is
			// later passed to loadUrl unchanged.
			retStr = BuildUrl.rulecontent(mNid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	// 查询新闻内容的线程
	private class UpdateNewsThread extends Thread {
		@Override
		public void run() {
			try {
				// An interrupt only cuts the 500 ms wait short; the URL is still built.
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String ruleUrl = getRuleUrl();
			Message msg = mHandler.obtainMessage();
			msg.arg1 = FINISH;
			msg.obj = ruleUrl;
			// The result goes back through the handler because the WebView must be changed on the
			// main thread.
			mHandler.sendMessage(msg);
		}
	}
}
