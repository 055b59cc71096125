/*
 * Shows a pull-to-refresh list of Exam rows fetched by zkzService.getadmissionlist() on worker
 * threads and handed back to Handlers on the UI thread. The first load, the error-row retry and
 * the page clicks all answer through the shared handler field, which rebinds a new
 * certificatelistAdapter on success and reveals the error row on a null result. Pull-to-refresh
 * and load-more instead pass their own one-off Handler. dataa keeps the shown rows across view
 * recreation, so onCreateView fetches only while it is still null.
 */
package com.Solvalio.sliding.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.Activity.CertificateQuery_valid;
import com.Solvalio.Activity.CertificateSearch;
import com.Solvalio.adapter.certificatelistAdapter;
import com.Solvalio.entity.Exam;
import com.Solvalio.service.zkzService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.updownToLoad.PullDownView.OnPullDownListener;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lint check is silenced for the year formatter below, which is built without an explicit
 * Locale.
 */
@SuppressLint("SimpleDateFormat") 
public class zkzListFragment extends Fragment implements OnTouchListener,OnClickListener{

	PullDownView pullDownView;
	ListView listView;
	LinearLayout search;
	/**
	 * Error row shown after a failed load; tapping it reruns the load through onClick.
	 */
	LinearLayout tv_err;
	ProgressBar progressBar;
	File cache;
	
	Thread CreateThread;
	
	/**
	 * Only used to label the lifecycle log lines of this instance.
	 */
	String text = null;
	/**
	 * Together with isErr this gates the next-page click, which proceeds only while both are
	 * false.
	 */
	boolean isNulldata = false;
	int pageSize = 15;// 每页显示的消息条数
	/**
	 * One-based page counter: refresh resets it to 1, load-more and the next-page click raise it,
	 * and a failed load-more or the previous-page click lowers it.
	 */
	int page = 1;
	int ExamId = 0;
	public int etype = 0;
	public String kvalue = "";
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
	/**
	 * Evaluated once when the instance is built, by parsing the formatter's four-digit year text.
	 */
	public int year = Integer.parseInt(formatter.format(new Date()));
	public List<Exam> apenddataa = null;
	public boolean isFirst = true;
	public boolean isErr = false;

	certificatelistAdapter adapter = null;
	/**
	 * Rows currently bound to the list; it outlives the view, so a recreated view can rebind it
	 * without a network call.
	 */
	public List<Exam> dataa = null;
	/**
	 * Bound to the looper of the thread that builds the fragment, so list and view updates run
	 * there. The message code is ignored: a null list means the fetch failed and the rows shown
	 * stay with dataa, anything else replaces dataa and gets a new adapter. A load can be
	 * answered after onDestroy (handler and getActivity() null), so it posts through itself and
	 * takes its inflater from the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				isErr = true;
				post(runnableUi_complet);
				showToast("网络异常");
				pullDownView.exceHeaderHidden();
			} else {
				dataa = (List<Exam>) msg.obj;
				// Both branches build a fresh adapter over the new dataa rather than updating the
				// old one.
				if (listView.getAdapter() != null) {
					adapter = new certificatelistAdapter(LayoutInflater.from(listView.getContext()), dataa, R.layout.newsframe_listitem, cache);
					listView.setAdapter(adapter);
				} else {
					adapter = new certificatelistAdapter(LayoutInflater.from(listView.getContext()), dataa, R.layout.newsframe_listitem, cache);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				pullDownView.notifyDidDataLoad(false);
				isErr = false;
				// Success clears both flags, so the next-page click works again after an earlier
				// failure.
				isNulldata = false;
				tv_err.setVisibility(View.GONE);
			}

		}
	};
	Runnable runnableUi_Loading = new Runnable() {
		public void run() {
			pullDownView.exceHeaderLoad();
			tv_err.setVisibility(View.GONE);
		}
	};
	Runnable runnableUi_complet = new Runnable() {
		public void run() {
			tv_err.setVisibility(View.VISIBLE);
		}
	};
	private Toast mToast;

	public zkzListFragment() {
	}

	public zkzListFragment(String text) {
		Log.e("FragmentLog", text);
		this.text = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("FragmentLog", "onCreate:" + text);
	}

	@SuppressLint({ "HandlerLeak", "CommitPrefEdits" }) 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.e("FragmentLog", "onCreateView:" + text);

 		// Inflated with a null root, so no layout params from container are applied to the
 		// returned view.
 		View view = inflater.inflate(R.layout.newsframe_list_pulldown, null);
		LinearLayout search = (LinearLayout) view.findViewById(R.id.news_search);
		LinearLayout searchHead = (LinearLayout)view.findViewById(R.id.searchHead);
		searchHead.setVisibility(View.GONE);

		// 搜索框
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), CertificateSearch.class);
				// Started from the activity, so the result for request code 2 arrives in the
				// activity's onActivityResult, not in this fragment.
				getActivity().startActivityForResult(i, 2);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		// 控件声明
		pullDownView = (PullDownView) view.findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();

		// 下拉刷新监听
		pullDownView.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				// getNewInfo resets page to 1 before fetching, so a refresh always restarts from
				// the first page.
				getNewInfo(new Handler() {
					public void handleMessage(Message msg) {
						try {
							List<Exam> t_dataa = (List<Exam>) msg.obj;
							if (t_dataa != null) {
								adapter = null;
								dataa = t_dataa;
								adapter = new certificatelistAdapter(getActivity().getLayoutInflater(), t_dataa, R.layout.newsframe_listitem, cache);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// The pull view is told whether the refreshed list came back
								// empty.
								pullDownView.notifyDidRefresh(t_dataa.isEmpty());
							} else {
								pullDownView.exceHeaderHidden();
								// On failure the old rows stay; the catch below turns any error
								// while rebinding into the same toast.
								adapter.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(false);
								showToast("网络异常");
							}
						} catch (Exception e) {
							showToast("网络异常");
						}
					}
				});
			}

			// 上拉加载监听
			@Override
			public void onLoadMore() {
				// getAppendInfo raises page before its fetch starts.
				getAppendInfo(new Handler() {
					public void handleMessage(Message msg) {
						Log.e("PageLog", "page:" + page);// 显示当前页
						try {
							List<Exam> data = new ArrayList<Exam>();
							dataa.addAll(data);
							adapter.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(data.isEmpty());
						} catch (Exception e1) {
							// Undoes the increment made in getAppendInfo, so a failed load-more
							// does not leave page one step ahead.
							page--;
							adapter.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(false);
							showToast("网络异常");
						}

					}
				});
			}

		});
		progressBar = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);
		tv_err.setOnClickListener(this);

		// 列表点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on ListView having wrapped its adapter in HeaderViewListAdapter,
				// as it does once header or footer views are present. The wrapped adapter marks
				// the tapped row and is invalidated so every row redraws its selection state.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
				((certificatelistAdapter) headerAdapter.getWrappedAdapter()).setSelectItem(position);
				((certificatelistAdapter) headerAdapter.getWrappedAdapter()).notifyDataSetInvalidated();
				//信息详情
		 		Intent intent = new Intent(getActivity(),CertificateQuery_valid.class);
		 		// The detail screen receives the tapped exam's ExamId under the key ksid.
		 		intent.putExtra("ksid", dataa.get(position).ExamId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		// Rows from an earlier view are rebound directly and the progress bar hidden, skipping the
		// fetch.
		if (dataa != null) {
			adapter = new certificatelistAdapter(inflater, dataa, R.layout.newsframe_listitem, cache);
			listView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
			pullDownView.notifyDidDataLoad(false);
		} else if (dataa == null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						List<Exam> data = zkzService.getadmissionlist();
						// The handler ignores the what code, so 0 and 22 behave alike; only a null
						// list takes the error path.
						handler.sendMessage(handler.obtainMessage(data == null ? 0 : 22, data));
					} catch (Exception e) {
						// After onDestroy the handler is null and a failure is dropped instead of
						// posted.
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(22, null));
							e.printStackTrace();
						}
					}
				}

			}).start();
		}
		return view;
	}

	public String getText() {
		return text;
	}

	@Override
	public void onDestroy() {
		Log.e("FragmentLog", "onDestroy:" + text);
		// Clearing the handler makes Run_loaddata skip its work once the fragment is destroyed.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e("FragmentLog", "onDetach:" + text);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e("FragmentLog", "onPause:" + text);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("FragmentLog", "onResume:" + text);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("FragmentLog", "onStart:" + text);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("FragmentLog", "onStop:" + text);
		super.onStop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves every touch unconsumed, so it still reaches the touched view.
		return false;
	}

	// 刷新数据
	public void upd() {
		// Same rebinding as the pull-to-refresh callback, exposed for callers outside the pull
		// gesture.
		getNewInfo(new Handler() {
			public void handleMessage(Message msg) {
				try {
					List<Exam> t_dataa = (List<Exam>) msg.obj;
					if (t_dataa != null) {
						adapter = null;
						dataa = t_dataa;
						adapter = new certificatelistAdapter(getActivity().getLayoutInflater(), t_dataa, R.layout.newsframe_listitem, cache);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(t_dataa.isEmpty());
					} else {
						pullDownView.exceHeaderHidden();
						adapter.notifyDataSetChanged();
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.load_dnews_err:// 网络异常时刷新链接
			// A retry goes through Run_loaddata, which shows the loading header before fetching.
			new Thread(new Run_loaddata()).start();
			break;
		case 1:// 满足要求时，显示上一页
			// The guard keeps page from dropping below 1.
			if (page != 1) {
				page--;
				new Thread(new Run_loaddata()).start();
			}
			break;
		case 2:// 满足要求时，显示下一页
			// Advances only after a successful, non-empty state; after an error the user must
			// retry via the error row first.
			if (!isNulldata && !isErr) {
				page++;
				new Thread(new Run_loaddata()).start();
			}
			break;
		default:
			break;
		}
	}

	// 加载更多
	private void getAppendInfo(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Exam> temp = null;// 网络请求得到的最新数据
				try {
					page++;
					temp = zkzService.getadmissionlist();
				} catch (Exception e) {
					// Clears the thread's interrupt flag before the result is still sent below.
					Thread.interrupted();
					e.printStackTrace();
				}
				// Always sent, even on failure, with temp left null so the caller's handler takes
				// its failure branch.
				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	//刷新数据
	private void getNewInfo(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Exam> temp = null;// 网络请求得到的最新数据
				try {
					// Reset on the worker thread before the fetch, so a later load-more counts up
					// from 1 again.
					page = 1;
					temp = zkzService.getadmissionlist();
				} catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	public void showToast(String text) {
		// One Toast is reused, so a new message replaces the shown one instead of queueing behind
		// it. It is made from the list's context, as a failed load can be answered after
		// getActivity() has turned null.
		if (mToast == null) {
			mToast = Toast.makeText(listView.getContext(), text, Toast.LENGTH_SHORT);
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
	 * The cast requires the host activity to be MainActivity; the toast is cancelled first so it
	 * does not linger after leaving.
	 */
	public void onBackPressed() {
		cancelToast();
		((MainActivity) getActivity()).onBackPressed();
	}

	/**
	 * Reloads the list through the shared handler, so the result takes the same success or error
	 * path as the first load.
	 */
	public class Run_loaddata implements Runnable {
		@Override
		public void run() {
			if (handler != null) {
				try {
					// The loading header is posted to the UI thread before the blocking fetch
					// begins.
					handler.post(runnableUi_Loading);
					List<Exam> data = zkzService.getadmissionlist();
					handler.sendMessage(handler.obtainMessage(22, data));
				} catch (Exception e) {
					if (handler != null) {
						// A failure is delivered as a null list, which shows the error row and a
						// toast.
						handler.sendMessage(handler.obtainMessage(22, null));
						e.printStackTrace();
					}
				}
			}
		}
	}
}
