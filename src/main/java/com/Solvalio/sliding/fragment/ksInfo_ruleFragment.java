/*
 * Shows a paged list of Rule entries for one ExamId, filtered by the keyword in the search box,
 * and opens RuleDetail for a tapped row. Every load runs RuleInfoService.getRuleByCategory on a
 * new background thread with the current ln, page, kvalue and ExamId. The resulting List<Rule>
 * comes back through a Handler on the main thread, and a null list marks a failed request. The
 * first page loads when the fragment becomes visible with no rows; pull-to-refresh and searches
 * reload from page 1 and replace dataa with a new adapter, while load-more adds the next page to
 * dataa. page, kvalue and dataa are shared between the UI thread and these loader threads without
 * locking.
 */
package com.Solvalio.sliding.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.Activity.RuleDetail;
import com.Solvalio.adapter.RuleAdapter;
import com.Solvalio.entity.Rule;
import com.Solvalio.service.RuleInfoService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.updownToLoad.PullDownView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ksInfo_ruleFragment extends Fragment implements
		android.view.View.OnTouchListener, View.OnClickListener {

	ListView listView;
	Thread CreateThread;
	ProgressBar pb;

	String text = null;
	LinearLayout tv_err;
	boolean isNulldata = false;

	public int nid = 0;
	/**
	 * ln is passed as the second argument of every getRuleByCategory call; page is the page
	 * number, starting at 1 and set back to 1 by getNewInfo.
	 */
	public int ln = 15;
	public int page = 1;
	public int ExamId = 0;
	public int etype = 0;

	private Context parentAc = null;
	/**
	 * The keyword sent with each request; it changes only when the search button is pressed or an
	 * editor action fires, not as the user types.
	 */
	public String kvalue = "";

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
	/**
	 * The four-digit current year, read once when the fragment object is built.
	 */
	public int year = Integer.parseInt(formatter.format(new Date()));

	public List<Rule> apenddataa = null;

	public boolean isFirst = true;
	PullDownView pullDownView;
	public boolean isErr = false;
	RuleAdapter lvn = null;
	/**
	 * The rows behind the current adapter; it is null until the first successful load, which is
	 * what setUserVisibleHint and onCreateView test.
	 */
	public List<Rule> dataa = null;

	EditText search;
	File cache;

	public ksInfo_ruleFragment() {
	}

	/**
	 * text is kept only in the field, so a fragment rebuilt by the system has text null and its
	 * lifecycle logs show "null".
	 */
	public ksInfo_ruleFragment(String text, int nid) {
		Log.e("Rowanby", text);
		this.text = text;
		ExamId = nid;
		// Also kept as an argument: the system rebuilds the fragment through the empty constructor.
		Bundle args = new Bundle();
		args.putInt("ExamId", nid);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ExamId is restored on both creation paths, and the argument wins over whatever the
		// constructor set.
		if (getArguments() != null)
			ExamId = getArguments().getInt("ExamId");
		Log.e("Rowanby", "onCreate:" + text);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.e("Rowanby", "onCreateView:" + text);
		parentAc = this.getActivity();
		// parentAc is captured here and used later for the keyboard service and for toasts.
		View view = inflater.inflate(R.layout.newsframe_newsstatus_list_pulldown, null);

		search = (EditText) view.findViewById(R.id.searchHead_te);

		search.addTextChangedListener(new TextWatcher() {

			// 监听文本框内容变化
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Typing only prints the text; filtering waits for the editor action or the search
				// button.
				System.out.println(s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				System.out.println(s);

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action runs the search, whatever actionId is, and returning false
				// leaves the default handling of the action in place.
				onKeyUp_enter();
				return false;
			}
		});
		ImageButton imgbtn = (ImageButton) view.findViewById(R.id.searchHead_sure);
		imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This takes the same path as onKeyUp_enter but leaves the keyboard open.
				kvalue = search.getText().toString().trim();
				upd();
			}
		});
		pullDownView = (PullDownView) view.findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();

		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {

				// Refresh goes through getNewInfo, which sets page back to 1. On success the list
				// gets a new adapter over the returned list, and notifyDidRefresh is told whether
				// that list is empty; an exception in either branch ends in the same toast.
				getNewInfo(new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public void handleMessage(android.os.Message msg) {

						try {
							List<Rule> t_dataa = (List<Rule>) msg.obj;
							if (t_dataa != null) {

								lvn = null;
								dataa = t_dataa;
								lvn = new RuleAdapter(getActivity()
										.getLayoutInflater(), t_dataa,
										R.layout.newsframe_listitem);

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
							/* 发生异常 */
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
					public void handleMessage(android.os.Message msg) {
						// A failed request sends null, so addAll throws and the catch undoes the
						// page step. For example, with page 2 shown, getAppendInfo raises page to
						// 3, the request fails and page-- returns it to 2, so the next load-more
						// asks for page 3 again.
						List<Rule> data = (List<Rule>) msg.obj;
						Log.e("Pelkin", "page:" + page);
						try {
							dataa.addAll(data);
							lvn.notifyDataSetChanged();
							// An empty page is reported to notifyDidLoadMore as true.
							pullDownView.notifyDidLoadMore(data.isEmpty());
						} catch (Exception e1) {
							page--;
							lvn.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(false);
							showToast("网络异常");
						}
					}

				});
			}
		});
		pb = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);
		tv_err.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A ListView wraps its adapter in a HeaderViewListAdapter when it has header or
				// footer views, and this cast relies on that; the selected row is marked and the
				// rows redrawn before RuleDetail opens.
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView
						.getAdapter();
				((RuleAdapter) (adapter.getWrappedAdapter()))
						.setSelectItem(position);
				((RuleAdapter) (adapter.getWrappedAdapter()))
						.notifyDataSetInvalidated();
				Intent intent = new Intent(getActivity(), RuleDetail.class);
				// position indexes dataa directly, and the Id, Tit and RuleFile of that Rule go to
				// RuleDetail as rId, title and npath.
				intent.putExtra("rId", dataa.get(position).Id);
				intent.putExtra("title", dataa.get(position).Tit);
				intent.putExtra("npath", dataa.get(position).RuleFile);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		/* 绘制默认UI */
		if (dataa != null) {
			// When the view is rebuilt while dataa is still held, the kept rows are shown at once
			// and no request is made.
			lvn = new RuleAdapter(inflater, dataa,
					R.layout.newsframe_listitem);
			listView.setAdapter(lvn);
			pb.setVisibility(View.GONE);// 关闭进度条
			pullDownView.notifyDidDataLoad(false);// 有数据加载.
		}
		return view;
	}

	public String getText() {
		return text;
	}

	@Override
	public void onDestroy() {
		Log.e("Rowanby", "onDestroy:" + text);
		// Only the handler field is cleared. Run_loaddata and the first-page loader in
		// setUserVisibleHint check it, but the handlers passed to getNewInfo and getAppendInfo are
		// separate objects and still receive their answers.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e("Rowanby", "onDetach:" + text);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e("Rowanby", "onPause:" + text);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("Rowanby", "onResume:" + text);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("Rowanby", "onStart:" + text);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("Rowanby", "onStop:" + text);
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches passed here are never consumed.
		return false;
	}

	/**
	 * The same reload as pull-to-refresh: page goes back to 1 with the current kvalue, and on
	 * success dataa and the adapter are replaced.
	 */
	public void upd() {
		getNewInfo(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(android.os.Message msg) {

				try {
					List<Rule> t_dataa = (List<Rule>) msg.obj;
					if (t_dataa != null) {

						lvn = null;
						dataa = t_dataa;
						lvn = new RuleAdapter(
								getActivity().getLayoutInflater(), t_dataa,
								R.layout.newsframe_listitem);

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
					/* 发生异常 */
					showToast("网络异常");
				}

			}
		});
	}

	/**
	 * Runs on the looper of the thread that builds the fragment. It is set to null in onDestroy so
	 * background loaders stop posting to it; an answer already queued then still runs, so it posts
	 * through itself and takes its inflater from the list.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			// A null list means the request failed. The error panel is shown and the header is
			// hidden; the rows shown stay with dataa.
			if (msg.obj == null) {
				// isErr blocks the next-page click (id 2) in onClick until a later load succeeds.
				isErr = true;
				post(runnableUi_complet);
				showToast("网络异常");
				pullDownView.exceHeaderHidden();
			} else {
				dataa = (List<Rule>) msg.obj;
				// Each successful load gets an adapter over its own list, as a refresh does.
				if (listView.getAdapter() != null) {
					lvn = new RuleAdapter(LayoutInflater.from(listView.getContext()),
							dataa, R.layout.newsframe_listitem);
					listView.setAdapter(lvn);
				} else {
					lvn = new RuleAdapter(LayoutInflater.from(listView.getContext()),
							dataa, R.layout.newsframe_listitem);
					listView.setAdapter(lvn);
					lvn.notifyDataSetChanged();
				}
				pullDownView.notifyDidDataLoad(false);// 有数据加载.
				// Clearing both flags lets the next-page click in onClick load again.
				isErr = false;
				isNulldata = false;
				tv_err.setVisibility(View.GONE);// 隐藏加载错误
			}
		}
	};

	Runnable runnableUi_Loading = new Runnable() {
		@Override
		public void run() {
			// Posted at the start of each Run_loaddata run to show the header's loading state and
			// hide the error panel.
			pullDownView.exceHeaderLoad();
			tv_err.setVisibility(View.GONE);
		}
	};
	Runnable runnableUi_complet = new Runnable() {
		@Override
		public void run() {
			tv_err.setVisibility(View.VISIBLE);// 显示加载错误
		}
	};

	/**
	 * Reloads the current page without changing it, so a retry asks for the same page that failed,
	 * and the result always reaches the handler field with what 22. handler is checked again in
	 * the catch because onDestroy may clear it while the request runs.
	 */
	public class Run_loaddata implements Runnable {
		@Override
		public void run() {
			/* 后台线程加载数据时候 如果activity destroy 那么就不需要执行handle */
			if (handler != null) {
				try {
					handler.post(runnableUi_Loading);
					List<Rule> data = RuleInfoService
							.getRuleByCategory(0, ln, page, kvalue, ExamId);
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
	public void onClick(View v) {
		switch (v.getId()) {
		// A view with id 1 steps page back by one, never below 1, and reloads.
		case 1:
			if (page != 1) {
				page--;
				new Thread(new Run_loaddata()).start();// 开启线程添加数据
			}
			break;
		case 2:
			if (!isNulldata) {// isNulldata为true时表示已经没有最新数据了
				if (!isErr) {// isErr为true时表示服务器发生错误
					page++;
					new Thread(new Run_loaddata()).start();// 开启线程添加数据
				}
			}
			break;

		// Tapping the error panel retries with page unchanged.
		case R.id.load_dnews_err:
			new Thread(new Run_loaddata()).start();// 开启线程添加数据

			break;
		default:
			break;
		}
	}

	/**
	 * page is raised on the loader thread before the request, so it already names the new page
	 * when the answer arrives. A failed request still posts, with a null list, to the handler
	 * passed in.
	 */
	private void getAppendInfo(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Rule> temp = null;
				try {
					page++;
					temp = RuleInfoService.getRuleByCategory(0, ln, page,
							kvalue, ExamId);
				} catch (Exception e) {
					// Thread.interrupted() clears this thread's interrupt flag, and the null temp
					// is then sent like any other result.
					Thread.interrupted();
					e.printStackTrace();
				}

				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	private void getNewInfo(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Rule> temp = null;
				try {
					// page is reset to 1 before the request, so refresh and search always start
					// from the first page and load-more continues from there.
					page = 1;
					temp = RuleInfoService.getRuleByCategory(0, ln, page,
							kvalue, ExamId);
				} catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				}

				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	public void onKeyUp_enter() {

		kvalue = search.getText().toString().trim();

		// The keyboard is hidden through parentAc before the reload from page 1.
		InputMethodManager imm = (InputMethodManager) parentAc
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		upd();
	}

	private Toast mToast;

	public void showToast(String text) {
		// A single Toast is reused, so repeated network errors replace the shown text instead of
		// queuing more toasts. It is made from parentAc, as a failed load can be answered after
		// getActivity() has turned null.
		if (mToast == null) {
			mToast = Toast.makeText(parentAc, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Dismisses the shared toast, but only if one was ever made.
	 */
	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	public void onBackPressed() {
		// The showing toast is cancelled first, then the back press goes to the host, which must
		// be a MainActivity or the cast throws ClassCastException.
		cancelToast();
		((MainActivity) getActivity()).onBackPressed();
	}

	/* 界面可见且还没有数据时在后台线程加载第一页 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Only a visit with no rows yet starts a load; later visits keep dataa as it is.
			if (dataa == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<Rule> data = RuleInfoService
									.getRuleByCategory(0, ln, page, kvalue, ExamId);
							// what is 0 for a null list and 22 otherwise, but the handler field
							// reads only obj. If onDestroy has already cleared handler, this call
							// throws NullPointerException, and the null check in the catch then
							// drops the result.
							handler.sendMessage(handler.obtainMessage(
									data == null ? 0 : 22, data));
						} catch (Exception e) {
							if (handler != null) {
								handler.sendMessage(handler
										.obtainMessage(22, null));
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}
	}

}
