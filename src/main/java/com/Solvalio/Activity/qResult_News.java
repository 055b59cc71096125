/*
 * Shows a paged list of news items for the category id and key value passed in the launching
 * Intent. NewsService is called on background threads, and each result reaches the UI thread
 * through a Handler message whose obj is a List<News>, or null when the fetch failed. onCreate
 * loads page 1, pull-to-refresh resets to page 1 and replaces dataa, and load-more raises page and
 * appends to dataa. The page counter, dataa and the adapter lvn are shared by every path, and a
 * row click reads dataa by position.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.adapter.lvNewsAdapter;
import com.Solvalio.entity.News;
import com.Solvalio.service.NewsService;
import com.Solvalio.updownToLoad.PullDownView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class qResult_News extends Activity implements View.OnClickListener {

	ProgressBar pb;

	ImageButton img_test;
	
	TextView qr_news_pre;

	TextView qr_news_next;

	LinearLayout tv_err;

	Thread CreateThread;

	String text = null;

	/**
	 * Handles results from the first load and from Run_loaddata. On success it builds a new
	 * lvNewsAdapter over the fetched list in either branch, so the list shows exactly that page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null list means the fetch failed: show the error text and hide the pull header
			// instead of touching the adapter; the rows shown stay with dataa.
			if (msg.obj == null)
			{
				isErr = true;
				post(runnableUi_complet);
				Toast toast = Toast.makeText(qResult_News.this, "数据加载异常",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				pullDownView.exceHeaderHidden();
			}
			else
			{
				dataa = (List<News>) msg.obj;
				if(listView.getAdapter()!=null){
					lvn = new lvNewsAdapter(getLayoutInflater(), dataa,
							R.layout.newsframe_listitem, cache);
					listView.setAdapter(lvn);
					lvn.notifyDataSetChanged();
				}else {
				lvn = new lvNewsAdapter(getLayoutInflater(), dataa,
						R.layout.newsframe_listitem, cache);
				listView.setAdapter(lvn);
				lvn.notifyDataSetChanged();
				}			
				pullDownView.notifyDidDataLoad(false);
				isErr = false;
				isNulldata = false;
				tv_err.setVisibility(View.GONE);			
			}
		}
	};

	/**
	 * Page size sent to NewsService; page is 1-based and shared by the first load, refresh,
	 * load-more and Run_loaddata.
	 */
	int ln = 15;

	int page = 1;

	public int nid;

	/**
	 * Stays 0 here and is passed unchanged on every fetch.
	 */
	int ExamId = 0;

	public String kvalue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.qr_newsframe_list);
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ListView inside PullDownView carries header views, so its adapter is a
				// HeaderViewListAdapter and the lvNewsAdapter must be unwrapped to mark the chosen
				// row.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView
						.getAdapter();
				((lvNewsAdapter) headerAdapter.getWrappedAdapter())
						.setSelectItem(position);
				((lvNewsAdapter) headerAdapter.getWrappedAdapter())
						.notifyDataSetInvalidated();
				Intent intent = new Intent(qResult_News.this, NewsDetail.class);
				// position is used as an index into dataa, so the rows shown must follow dataa's
				// order.
				intent.putExtra("nId", dataa.get(position).Id);
				intent.putExtra("title", dataa.get(position).Tit);
				intent.putExtra("npath", dataa.get(position).Url);
				startActivity(intent);
				// 设置切页出入动画
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		pullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						getNewInfo(new Handler() {
							@SuppressWarnings("unchecked")
							@Override
							public void handleMessage(Message msg) {
								try {
									List<News> t_dataa = (List<News>) msg.obj;
									// On success the fetched list replaces dataa and gets a fresh
									// adapter; notifyDidRefresh is told whether the page came back
									// empty.
									if(t_dataa!=null){
									lvn = null;
									dataa = t_dataa;
									lvn = new lvNewsAdapter(getLayoutInflater(),
											t_dataa, R.layout.newsframe_listitem,
											cache);
									listView.setAdapter(lvn);
									lvn.notifyDataSetChanged();
									pullDownView.notifyDidRefresh(t_dataa
											.isEmpty());
									}
									else{
										pullDownView.exceHeaderHidden();
										lvn.notifyDataSetChanged();
										pullDownView.notifyDidRefresh(false);
										showToast("网络异常");
									}
								} catch (Exception e) {
									showToast("网络异常");
								}
							}
						});
					}

					@Override
					public void onLoadMore() {
						getAppendInfo(new Handler() {
							@SuppressWarnings("unchecked")
							@Override
							public void handleMessage(Message msg) {
								Log.e("tanml", "page:" + page);
								try {
									List<News> data = (List<News>) msg.obj;
									// A failed fetch delivers null, so addAll throws and the catch
									// runs and steps page back. For example, page 3 fails:
									// getAppendInfo set page to 3, the catch sets it to 2, and the
									// next load-more asks for 3 again.
									dataa.addAll(data);
									lvn.notifyDataSetChanged();
									pullDownView.notifyDidLoadMore(data
											.isEmpty());
								} catch (Exception e) {
									page--;
									lvn.notifyDataSetChanged();
									pullDownView.notifyDidLoadMore(false);
									showToast("网络异常");
								}
							}
						});
					}
				});
		pb = (ProgressBar) findViewById(R.id.load_dnews_progress_qr);

		tv_err = (LinearLayout) findViewById(R.id.load_dnews_err_qr);
		tv_err.setOnClickListener(this);

		img_test = (ImageButton) findViewById(R.id.imb_nqr_back);
		img_test.setOnClickListener(this);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Assumes the extras exist and hold "categoryId" and "Kvalue".
		nid = bundle.getInt("categoryId");
		kvalue = bundle.getString("Kvalue");

		// First fetch of page 1, off the UI thread; the field handler receives the result.
		Thread t_l = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<News> data = NewsService.getNewsByCategory(nid, ln,
							page, kvalue, ExamId);
					// The handler branches on obj only, so the what code 0 or 22 does not change
					// the outcome.
					handler.sendMessage(handler.obtainMessage(
							data == null ? 0 : 22, data));
				} catch (Exception e) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(22, null));
						e.printStackTrace();
					}
				}
			}
		});
		t_l.start();

	}

	/**
	 * Reloads whatever page currently holds. It first posts runnableUi_Loading, which shows the
	 * loading header and hides the error view, then sends the list or null to handler.
	 */
	public class Run_loaddata implements Runnable {
		public void run() {
			if (handler != null) {
				try {
					handler.post(runnableUi_Loading);
					List<News> data = NewsService.getNewsByCategory(nid, ln,
							page, kvalue, ExamId);
					handler.sendMessage(handler.obtainMessage(22, data));
				} catch (Exception e) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(22, null));
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e("tanml", "qResult_newsonDestroy:" + text);
		// Run_loaddata and the first load's failure path check handler for null before sending, so
		// clearing it stops those messages once the Activity is gone.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Cases 2 and 1 step page forward or back and reload. Back stops at page 1, and forward
		// runs only when the last load neither failed nor was empty.
		case 2:
			if (!isNulldata && !isErr) {
				page++;
				Thread t_ln = new Thread(new Run_loaddata());
				t_ln.start();
			}
			break;
		// Retry after a failure reruns the same page without changing page.
		case R.id.load_dnews_err_qr:
			Thread t_ln = new Thread(new Run_loaddata());
			t_ln.start();
			break;
		case R.id.imb_nqr_back:
			finish();
			// 设置切页动画
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case 1:
			if (page != 1) {
				page--;
				Thread t_lp = new Thread(new Run_loaddata());
				t_lp.start();
			}
			break;
		default:
			break;
		}
	}

	File cache;

	/**
	 * page is raised on the worker thread before the fetch, so it already names the new page when
	 * the result arrives. An exception leaves temp null, and the caller's handler treats that as
	 * failure.
	 */
	private void getAppendInfo(final Handler handler) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<News> temp = null;
				try {
					page++;
					temp = NewsService.getNewsByCategory(nid, ln, page, kvalue,
							ExamId);
				} catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				}

				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	/**
	 * Always restarts at page 1, so a later load-more continues from page 2.
	 */
	private void getNewInfo(final Handler handler) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<News> temp = null;
				try {
					page = 1;
					temp = NewsService.getNewsByCategory(nid, ln, page, kvalue,
							ExamId);
				} catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	PullDownView pullDownView;

	ListView listView;

	public boolean isFirst = true;

	public boolean isErr = false;

	boolean isNulldata = false;

	public List<News> dataa = null;

	public List<News> apenddataa = null;

	lvNewsAdapter lvn = null;

	/**
	 * Posted before a reload: it shows the loading header and hides any earlier error view.
	 */
	Runnable runnableUi_Loading = new Runnable() {
		public void run() {
			pullDownView.exceHeaderLoad();
			tv_err.setVisibility(View.GONE);
		};
	};

	/**
	 * Posted on a failed load to show the tappable error view that retries.
	 */
	Runnable runnableUi_complet = new Runnable() {
		public void run() {
			tv_err.setVisibility(View.VISIBLE);
		};
	};

	Runnable runnableUi_complet_nullData = new Runnable() {
		public void run() {
			tv_err.setVisibility(View.VISIBLE);
		};
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 设置切页动画
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return super.onKeyUp(keyCode, event);
		}
		return false;

	}

	private Toast mToast;

	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels any visible toast so it does not linger after the screen closes.
		cancelToast();
		super.onBackPressed();
	}

}
