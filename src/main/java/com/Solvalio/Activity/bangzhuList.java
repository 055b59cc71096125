/*
 * Shows a pull-down list of ksInfo_Exam entries and opens bangzhuDetail for a tapped row.
 * Background threads take the list from the app-wide cache in myapp and call
 * bangzhuService.getRcList only when that cache is null, storing the result for later loads. Each
 * thread returns its list to the main thread as a Handler message's obj, and a null obj means the
 * load failed. The fields dataa, lvn and page are shared between those threads and the handlers. A
 * pull-to-refresh rebuilds the adapter, load-more appends to dataa, and the error view starts a
 * new load.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.adapter.ksInfoAdapter;
import com.Solvalio.application.myapp;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.service.bangzhuService;
import com.Solvalio.updownToLoad.PullDownView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class bangzhuList extends Activity implements OnClickListener {
	Thread CreateThread;
	File cache;
	public String kvalue;
	public int rid;
	PullDownView pullDownView;
	ListView listView;
	String text = null;
	ProgressBar pb;
	LinearLayout tv_err;
	ImageButton img_test;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread because the Handler is built there; null obj means the load
			// failed and shows the retry view; the rows shown stay with dataa.
			if (msg.obj == null) {
				isErr = true;
				post(runnableUi_complet);
				Toast t = Toast.makeText(bangzhuList.this, "数据加载异常",
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.BOTTOM, 0, 0);
				t.show();
				pullDownView.exceHeaderHidden();
			} else {
				dataa = (List<ksInfo_Exam>) msg.obj;
				if (listView.getAdapter() != null) {
					lvn.notifyDataSetChanged();
				} else {
					lvn = new ksInfoAdapter(getLayoutInflater(), dataa,
							R.layout.newsframe_listitem, null);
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
	private Toast mToast;
	int ln = 15;
	/**
	 * page is set to 1 by a refresh, incremented by getAppendInfo and onClick id 2, and
	 * decremented by id 1 and by a failed load-more. The cache lookups here take no page argument.
	 */
	int page = 1,ExamId=0;
	public boolean isFirst = true, isErr=false;
	boolean isNulldata = false;
	public List<ksInfo_Exam> dataa = null;
	public List<ksInfo_Exam> apenddataa = null;
	ksInfoAdapter lvn = null;
	/**
	 * Shows the header's loading state and hides the error view before a retry fetch.
	 */
	Runnable runnableUi_Loading = new Runnable() {
		public void run() {
			pullDownView.exceHeaderLoad();
			tv_err.setVisibility(View.GONE);
		}
	};
	/**
	 * Reveals the error view, which doubles as the retry button through onClick.
	 */
	Runnable runnableUi_complet = new Runnable() {
		public void run() {
			tv_err.setVisibility(View.VISIBLE);
		}
	};
	Runnable runnableUi_complet_nullData = new Runnable() {
		public void run() {
			tv_err.setVisibility(View.VISIBLE);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_newsframe_list);
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(bangzhuList.this, bangzhuDetail.class);
				// The cast expects the list's adapter to wrap a ksInfoAdapter. The extras are read
				// from dataa at the raw position, so rows must line up with dataa indexes.
				HeaderViewListAdapter HVLA = (HeaderViewListAdapter) listView
						.getAdapter();
				i.putExtra("nId", dataa.get(position).ExamId);
				i.putExtra("title", dataa.get(position).ExamName);
				((ksInfoAdapter) HVLA.getWrappedAdapter()).setSelectItem(position);
				((ksInfoAdapter) HVLA.getWrappedAdapter())
						.notifyDataSetInvalidated();
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// A refresh replaces both dataa and the adapter with the fetched list. It tells
				// the view whether that list came back empty, and a null list keeps the old rows
				// and shows a network toast.
				getNewInfo(new Handler() {
					public void handleMessage(Message msg) {
						try {
							List<ksInfo_Exam> t_dataa = (List<ksInfo_Exam>) msg.obj;
							if (t_dataa != null) {
								lvn = null;
								dataa = t_dataa;
								lvn = new ksInfoAdapter(getLayoutInflater(),
										t_dataa, R.layout.newsframe_listitem,
										null);
								listView.setAdapter(lvn);
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(t_dataa.isEmpty());
							} else {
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
				// The appended rows are added to dataa and the view is told whether they were
				// empty. If an exception is thrown, page steps back by one to undo the increment
				// made in getAppendInfo.
				getAppendInfo(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						List<ksInfo_Exam> data = new ArrayList();
						Log.e("tanml", "page:"+page);
						try {
							dataa.addAll(data);
							lvn.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(data.isEmpty());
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

		// Runs the first load off the main thread. The what code is 22 or 0, but the handler
		// checks only obj, so a null list or an exception both lead to the error path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<ksInfo_Exam> rdata = null;
					if (myapp.getInstance().getBangZhuList() == null) {
						rdata = bangzhuService.getRcList();
						myapp.getInstance().setBangZhuList(rdata);
					} else {
						rdata = myapp.getInstance().getBangZhuList();
					}

					int w = 22;
					if (rdata == null) {
						w = 0;
					}
					handler.sendMessage(handler.obtainMessage(w, rdata));
				} catch (Exception e) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(22, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Clearing handler lets the background loaders that check it skip posting to a destroyed
	 * screen.
	 */
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	/**
	 * Posts the loading UI first, then does the same cache-or-service lookup and sends the result
	 * as obj, or null on an exception. Both the retry view and the page buttons start it.
	 */
	public class Run_loaddata implements Runnable {
		public void run() {
			if (handler != null) {
				try {
					handler.post(runnableUi_Loading);
					List<ksInfo_Exam> rdata = null;
					if (myapp.getInstance().getBangZhuList() == null) {
						rdata = bangzhuService.getRcList();
						myapp.getInstance().setBangZhuList(rdata);
					} else {
						rdata = myapp.getInstance().getBangZhuList();
					}
					handler.sendMessage(handler.obtainMessage(22, rdata));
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
	public void onClick(View v) {
		// Ids 1 and 2 step page back and forward. page never goes below 1, and forward is refused
		// while the last load failed or found no data. The error view reloads and the back button
		// closes the screen.
		switch (v.getId()) {
		case 1:
			if (page == 1) {
				break;
			} else {
				page--;
				new Thread(new Run_loaddata()).start();
			}
			break;
		case 2:
			if (isNulldata || isErr) {
				break;
			} else {
				page++;
				new Thread(new Run_loaddata()).start();
			}
			break;
		case R.id.load_dnews_err_qr:
			new Thread(new Run_loaddata()).start();
			break;
		case R.id.imb_nqr_back:
			finish();
			break;
		}
	}

	/**
	 * page is raised before the lookup. An exception leaves rdata null, but the message is still
	 * sent, so the caller's handler gets one message per call. Thread.interrupted() clears the
	 * thread's interrupt flag.
	 */
	private void getAppendInfo(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ksInfo_Exam> rdata = null;
				try {
					page = page + 1;
					if (myapp.getInstance().getBangZhuList() == null) {
						rdata = bangzhuService.getRcList();
						myapp.getInstance().setBangZhuList(rdata);
					} else {
						rdata = myapp.getInstance().getBangZhuList();
					}
				} catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, rdata).sendToTarget();
			}
		}).start();
	}

	/**
	 * Resets page to 1 and then fetches the same way as getAppendInfo. The result, or null, goes
	 * to the given handler.
	 */
	private void getNewInfo(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ksInfo_Exam> rdata = null;
				try {
					page = 1;
					if (myapp.getInstance().getBangZhuList() == null) {
						rdata = bangzhuService.getRcList();
						myapp.getInstance().setBangZhuList(rdata);
					} else {
						rdata = myapp.getInstance().getBangZhuList();
					}
				} catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, rdata).sendToTarget();
			}
		}).start();
	}

	private void getexaminfolist() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queueing behind it.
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

	/**
	 * Cancels any visible toast so it does not stay on screen after the activity closes.
	 */
	@Override
	public void onBackPressed() {
		cancelToast();
		super.onBackPressed();
	}

}
