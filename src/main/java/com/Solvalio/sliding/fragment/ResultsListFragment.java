/*
 * Shows a pull-down list of exam results fetched with
 * resultslistService.getresultslistQuery(etype, year, kvalue), with a search entry and a
 * tap-to-retry layout. Each load runs on a new background thread and hands its List<Exam> back in
 * a Handler message. The receiving handler replaces dataa and installs a new
 * certificatelistAdapter over it. The first load goes through the shared handler field,
 * pull-to-refresh and upd() use getNewInfo, load-more uses getAppendInfo, and the retry layout
 * uses Run_loaddata. onDestroy sets handler to null, and the background paths check for that
 * before sending.
 */
package com.Solvalio.sliding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.Activity.CertificateSearch;
import com.Solvalio.Activity.ResultsQuery_valid;
import com.Solvalio.adapter.certificatelistAdapter;
import com.Solvalio.entity.Exam;
import com.Solvalio.service.resultslistService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.updownToLoad.PullDownView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResultsListFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
	private Toast mToast;
	public ResultsListFragment() {

	}

	/**
	 * text is only logged and returned by getText.
	 */
	public ResultsListFragment(String text) {
		Log.e("Krislq", text);
		this.text = text;
	}

	String text = null;
	PullDownView pullDownView;
	Thread CreateThread;
	LinearLayout search;
	File cache;
	ListView listView;
	ProgressBar pb;
	LinearLayout tv_err;
	/**
	 * Only ever cleared, by a successful load; it gates paging forward in onClick.
	 */
	boolean isNulldata = false;
	int pageLength = 15;
	/**
	 * Reset to 1 by getNewInfo, raised by getAppendInfo and onClick, and lowered again when a
	 * load-more message fails or on paging back.
	 */
	int page = 1;
	int ExamId = 0;
	public int etype = 0;
	public String kvalue = "";
	/**
	 * Declared before year because field initializers run in order, and year's initializer reads
	 * formatter.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
	/**
	 * The device clock's current year as the four-digit "yyyy" string, parsed to an int and sent
	 * with every query.
	 */
	public int year =  Integer.parseInt(formatter.format(new Date()));
	public List<Exam> apenddataa = null;
	public boolean isFirst = true;
	public boolean isErr = false;
	certificatelistAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Krislq", "onCreate:" + text);
	}

	/**
	 * Shared result handler for the first load and for Run_loaddata. Only msg.obj is read. Null
	 * means the request failed and shows the retry layout; the rows shown stay with dataa. A list
	 * gets a new adapter. A load can be answered after onDestroy (handler and getActivity()
	 * null), so it posts through itself and takes its inflater from the list.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				isErr = true;
				post(runnableUi_complet);
				showToast("网络异常");
				pullDownView.exceHeaderHidden();
			} else {
				// The received list replaces dataa outright rather than being added to it.
				dataa = (List<Exam>) msg.obj;
				if (listView.getAdapter() != null) {
					adapter = new certificatelistAdapter(LayoutInflater.from(listView.getContext()), dataa, R.layout.newsframe_listitem, cache);
					listView.setAdapter(adapter);
				} else {
					adapter = new certificatelistAdapter(
							LayoutInflater.from(listView.getContext()), dataa,
							R.layout.newsframe_listitem, cache);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				pullDownView.notifyDidDataLoad(false);
				// Clearing isErr lets onClick page forward again.
				isErr = false;
				isNulldata = false;
				tv_err.setVisibility(View.GONE);
			}
		}
	};

	public List<Exam> dataa = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("Krislq", "onCreateView:" + text);
		// Inflated with a null root, so the fragment container does not apply its layout params.
		View view = inflater.inflate(R.layout.newsframe_list_pulldown, null);

		LinearLayout search = (LinearLayout) view
				.findViewById(R.id.news_search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), CertificateSearch.class);
				// Started on the activity, so the result with request code 3 goes to the
				// activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(i, 3);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		pullDownView = (PullDownView) view.findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();

		pullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					@Override
					public void onRefresh() {
						// getNewInfo resets page to 1 first. A non-null list replaces dataa and
						// the adapter. Null hides the header and shows a toast. Any exception, for
						// example from getActivity() after detach, ends in the same toast.
						getNewInfo(new Handler() {
							@SuppressWarnings("unchecked")
							@Override
							public void handleMessage(Message msg) {
								try {
									List<Exam> t_dataa = (List<Exam>) msg.obj;
									if (t_dataa != null) {
										adapter = null;
										dataa = t_dataa;
										adapter = new certificatelistAdapter(
												getActivity()
														.getLayoutInflater(),
												t_dataa,
												R.layout.newsframe_listitem,
												cache);
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										// Passes whether the fresh list is empty.
										pullDownView.notifyDidRefresh(t_dataa
												.isEmpty());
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
					public void onLoadMore() {
						// getAppendInfo raises page before it queries.
						getAppendInfo(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								Log.e("tanml", "page:" + page);
								try {
									List<Exam> data = new ArrayList<>();
									dataa.addAll(data);
									adapter.notifyDataSetChanged();
									pullDownView.notifyDidLoadMore(data
											.isEmpty());
								} catch (Exception e) {
									// Steps back the page++ that getAppendInfo made for this
									// request.
									page--;
									adapter.notifyDataSetChanged();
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
				// The cast holds only while ListView wraps the adapter in a HeaderViewListAdapter,
				// which it does once header or footer views are added.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView
						.getAdapter();
				((certificatelistAdapter) headerAdapter.getWrappedAdapter())
						.setSelectItem(position);
				((certificatelistAdapter) headerAdapter.getWrappedAdapter())
						.notifyDataSetInvalidated();
				Intent intent = new Intent(getActivity(),
						ResultsQuery_valid.class);
				// The tapped row's ExamId is handed to the next screen as "ksid".
				intent.putExtra("ksid", dataa.get(position).ExamId);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// dataa outlives the view, so a recreated view reuses it without fetching again.
		if (dataa != null) {
			adapter = new certificatelistAdapter(inflater, dataa,
					R.layout.newsframe_listitem, cache);
			listView.setAdapter(adapter);
			pb.setVisibility(View.GONE);
			pullDownView.notifyDidDataLoad(false);
		}

		// 若为空开启新线程下载数据
		else if (dataa == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<Exam> data =resultslistService.getresultslistQuery(etype, year, kvalue);
						handler.sendMessage(handler.obtainMessage(
								data == null ? 0 : 22, data));
					} catch (Exception e) {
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
		Log.e("Krislq", "onDestroy:" + text);
		// Once null, Run_loaddata and the first load's failure path stop sending. Handlers passed
		// to getNewInfo or getAppendInfo still receive their messages.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e("Krislq", "onDetach:" + text);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e("Krislq", "onPause:" + text);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("Krislq", "onResume:" + text);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("Krislq", "onStart:" + text);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("Krislq", "onStop:" + text);
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the event to other listeners and the view's default handling.
		return false;
	}

	/**
	 * Same reload as pull-to-refresh, but callable from outside. It resets page to 1 and replaces
	 * the whole list.
	 */
	public void upd() {
		getNewInfo(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				try {
					List<Exam> t_dataa = (List<Exam>) msg.obj;
					if (t_dataa != null) {
						adapter = null;
						dataa = t_dataa;
						adapter = new certificatelistAdapter(getActivity()
								.getLayoutInflater(), t_dataa,
								R.layout.newsframe_listitem, cache);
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
	public void onClick(View v) {
		// Cases 1 and 2 compare against the literal view ids 1 and 2. Paging back stops at page 1.
		// Paging forward needs both isNulldata and isErr to be false.
		switch (v.getId()) {
		case 1:
			if (page != 1) {
				page--;
				new Thread(new Run_loaddata()).start();
			}
			break;
		case 2:
			if (!isNulldata && !isErr) {
				page++;
				new Thread(new Run_loaddata()).start();
			}
			break;
		case R.id.load_dnews_err:
			new Thread(new Run_loaddata()).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads through the shared handler and stops at once if onDestroy has cleared it. A thrown
	 * query sends null, which shows the retry layout.
	 */
	public class Run_loaddata implements Runnable {
		@Override
		public void run() {
			if (handler != null) {
				try {
					// Posted before the query so the loading header shows and the retry layout
					// hides while the request runs.
					handler.post(runnableUi_Loading);
					List<Exam> data =resultslistService.getresultslistQuery(etype, year, kvalue);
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

	Runnable runnableUi_Loading = new Runnable() {
		@Override
		public void run() {
			pullDownView.exceHeaderLoad();
			tv_err.setVisibility(View.GONE);
		}
	};
	/**
	 * Posted by the handler's failure branch to show the retry layout.
	 */
	Runnable runnableUi_complet = new Runnable() {
		@Override
		public void run() {
			tv_err.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The message always goes to the handler passed in, with what = 0. temp stays null if the
	 * query throws, so the caller sees a failure.
	 */
	private void getAppendInfo(final Handler handler) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Exam> temp = null;
				try {
					page++;
					temp = resultslistService.getresultslistQuery(etype, year, kvalue);
				} catch (Exception e) {
					// Clears the worker thread's interrupt status.
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}

	/**
	 * Sets page back to 1 on the worker thread before querying. It reports to the given handler
	 * the same way getAppendInfo does.
	 */
	private void getNewInfo(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Exam> temp = null;
				try {
					page = 1;
					temp = resultslistService.getresultslistQuery(etype, year, kvalue);
				} catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}


	/**
	 * One Toast is reused, so a new message replaces the shown text instead of queuing another
	 * toast. It is made from the list's context, as a failed load can be answered after
	 * getActivity() has turned null.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(listView.getContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Safe to call before any toast exists.
	 */
	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
	/**
	 * Cancels the toast so it does not stay on screen after leaving, then hands off to the
	 * activity. The cast requires the host to be MainActivity.
	 */
	public void onBackPressed() {
		cancelToast();
		((MainActivity) getActivity()).onBackPressed();
	}
}
