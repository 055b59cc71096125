/*
 * Shows one help entry whose body arrives as HTML, with the share and collect buttons hidden.
 * onCreate reads the entry ID from the nId extra and starts a worker thread. That thread waits 500
 * ms, fetches the entry through bangzhuService and sends a Rule to mHandler on the main thread.
 * The handler renders the Rule's RuleFile text as HTML in the WebView and shows load progress.
 * onDestroy sets isAli so that a late result is dropped.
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

import com.Solvalio.entity.Rule;
import com.Solvalio.service.bangzhuService;
import com.Solvalio.util.mWebViewClient;
import com.hzlh.Solvalio.R;

import java.util.List;

//显示文章详细信息的Activity
public class bangzhuDetail extends Activity {
	private int mNid;//文章ID
	/**
	 * 0 while the page is shown; once onDestroy sets it to -1, the handler returns without
	 * touching any view.
	 */
	private int isAli=0;//是否离开页面，如果离开禁止加载数据
	private TextView mNewsBody;
	private String mTitle;//文章标题
	private String mUrl;//文章链接
	private final int FINISH = 0;
	private WebView webview;
	private ProgressBar pb;
	private TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);
		isAli=0;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The ID key here is nId, not the rId that RuleDetail reads.
		mNid = bundle.getInt("nId");
		mTitle = bundle.getString("title");
		mUrl = bundle.getString("npath");
		ImageButton zhuanfaBtn = (ImageButton) findViewById(R.id.top_icon_zhuanfa);
		zhuanfaBtn.setVisibility(View.GONE);
		ImageButton collectBtn = (ImageButton) findViewById(R.id.top_icon_collect);
		collectBtn.setVisibility(View.GONE);
		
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
			}
		});
		// 启动线程查询新闻
		new UpdateNewsThread().start();
	}

	// 处理线程发过来的消息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case FINISH: {
				// The worker thread can finish after the user has left, so this check drops that
				// result.
				if(isAli!=0)
				{
					return;
				}
				webview = (WebView) findViewById(R.id.WebView01);
				pb=(ProgressBar)findViewById(R.id.load_news_progress);
				tv=(TextView) findViewById(R.id.load_news_pt);
				webview.getSettings().setJavaScriptEnabled(true);
				
				
				// getNewsBody returns either the fetched Rule or a placeholder whose RuleFile is
				// an error message, so both go through the same rendering path.
				Rule r=(Rule) msg.obj;
				// RuleFile is loaded as HTML markup in UTF-8 rather than fetched as a URL.
				webview.loadDataWithBaseURL(null,r.RuleFile, "text/html", "UTF-8", null);
				mWebViewClient mwv=new mWebViewClient();
				mwv.ctx=bangzhuDetail.this;
				mwv.setErrorhtml("<html><body style='text-align:center'><div style='height:100%;display:inline-block;vertical-align:middle;'>网络异常，请重试</div></body></html>");
				webview.setWebChromeClient(new WebChromeClient(){
					 public void onProgressChanged(WebView view, int newProgress) {  
						 super.onProgressChanged(view, newProgress); 
						 // Same progress handling as RuleDetail: 0 shows the bar and its number,
						 // and 100 hides them.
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
	protected void onDestroy() {
		// Marks the page as left before teardown, so a pending result is ignored.
		isAli=-1;
		super.onDestroy();
	};
	
	//监听系统“后退键”
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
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
		Toast toast = Toast.makeText(bangzhuDetail.this, msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	// 获取文章内容
	private Rule getNewsBody() {
		Rule rule;
		try {
			List<Rule> rules= bangzhuService.getRcInfo(mNid);
			// A null or empty list, or any exception, yields a placeholder Rule. When the list has
			// items, element 0 is taken from a second getRcInfo call.
			if(rules!=null && rules.size()>0)
			{
				rule = bangzhuService.getRcInfo(mNid).get(0);
			}
			else
			{
				Rule r=new Rule();
				r.RuleFile="网络异常，请返回重试";
				rule=r;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Rule r=new Rule();
			r.RuleFile="网络异常，请返回重试";
			rule=r;
		}
		return rule;
	}

	// 查询新闻内容的线程
	private class UpdateNewsThread extends Thread {
		@Override
		public void run() {
			try {
				// The 500 ms wait comes before the fetch; an interrupt ends it early and the fetch
				// still runs.
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Rule newsBody = getNewsBody();
			Message msg = mHandler.obtainMessage();
			msg.arg1 = FINISH;
			msg.obj = newsBody;
			mHandler.sendMessage(msg);
		}
	}
}
