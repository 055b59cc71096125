/*
 * Shows a list of news items, loaded once on a background thread, or taken from a list kept on the
 * application object when one exists. onCreate builds the loader thread. onCreateView inflates the
 * layout, creates the Handler the thread sends to, and starts the thread only on the first view
 * creation. The Handler's message carries the list or null, and either fills the list through
 * lvNewsAdapter or shows the error panel, whose tap runs lv_errClick to fetch again. onDestroy
 * clears the handler so later background results are dropped.
 */
package com.Solvalio.sliding.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.Activity.NewsDetail;
import com.Solvalio.Activity.NewsSearch;
import com.Solvalio.adapter.lvNewsAdapter;
import com.Solvalio.application.myapp;
import com.Solvalio.entity.News;
import com.Solvalio.service.NewsService;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class NewsFragment extends Fragment implements View.OnTouchListener {
	/**
	 * Built in onCreate but started only from onCreateView, because it sends to handler, which
	 * exists only once a view has been created.
	 */
	Thread CreateThread;
	String text = null;
	myapp myapp = null;
	ListView listView;
	public boolean isFirst = true;
	/**
	 * Remembers that the last load failed, so a recreated view shows the error panel instead of
	 * the spinner.
	 */
	public boolean isErr = false;
	/**
	 * The loaded list; once non-null, onCreateView reuses it directly and item clicks index into
	 * it by position.
	 */
	public List<News> dataa = null;
	File cache;
	Handler handler;
	LinearLayout search;
	ProgressBar pb;
	LinearLayout tv_err;

	public NewsFragment() {

	}

	public NewsFragment(String text) {
		Log.e("Fragdev", text);
		this.text = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		myapp = (myapp) getActivity().getApplicationContext();
		CreateThread = new Thread(new Runnable() {
			public void run() {
				try {
					List<News> data;
					// The application-level list acts as a shared cache: NewsService is called
					// only when it is null, and the result is stored so later loads skip the
					// fetch.
					if (myapp.getNewsList() == null) {
						data = NewsService.getContacts();
						myapp.setNewsList(data);
					} else {
						data = myapp.getNewsList();
					}
					// The message's obj is the list; handleMessage reads only obj and never checks
					// the what value 22.
					handler.sendMessage(handler.obtainMessage(22, data));
				} catch (Exception e) {
					// A null handler means onDestroy has already run, so the failure is dropped
					// without a message or stack trace.
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(22, null));
						e.printStackTrace();
					}
				}
			}
		});
		super.onCreate(savedInstanceState);
		Log.e("Fragdev", "onCreate:" + text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("Fragdev", "onCreateView:" + text);
		View view;
		view = inflater.inflate(R.layout.newsframe_list, null);
		search = (LinearLayout) view.findViewById(R.id.news_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), NewsSearch.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		listView = (ListView) view.findViewById(R.id.lv_news);
		pb = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);
		TextView tv = (TextView)view.findViewById(R.id.searchHead_te);
		tv.setText("更多.....");
		if (!isErr) {
			pb.setVisibility(View.VISIBLE);
			tv_err.setVisibility(View.GONE);
		} else {
			pb.setVisibility(View.GONE);
			tv_err.setVisibility(View.VISIBLE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the tapped position as selected on the adapter and invalidates the list
				// before opening NewsDetail with the item's Id, Tit and Url under the keys nId,
				// title and npath.
				Intent intent = new Intent(getActivity(), NewsDetail.class);
				intent.putExtra("nId", dataa.get(position).Id);
				intent.putExtra("title", dataa.get(position).Tit);
				intent.putExtra("npath", dataa.get(position).Url);
				((lvNewsAdapter) listView.getAdapter()).setSelectItem(position);
				((lvNewsAdapter) listView.getAdapter())
						.notifyDataSetInvalidated();
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// With data already held, for example when the view is recreated after a successful load,
		// the adapter is set at once and no handler or thread is involved.
		if (dataa != null) {
			listView.setAdapter(new lvNewsAdapter(inflater, dataa,
					R.layout.newsframe_listitem, cache));
			pb.setVisibility(View.GONE);
		} else {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Runs on the main thread because the Handler was created there; a null obj
					// means the fetch threw.
					dataa = (List<News>) msg.obj;
					if (dataa == null) {
						Toast toast = Toast.makeText(inflater.getContext(), "数据加载异常",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						isErr = true;
						// The retry listener is attached on failure, or when a later view is
						// created while isFirst is already false.
						tv_err.setOnClickListener(lv_errClick);
						tv_err.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
					} else {
						listView.setAdapter(new lvNewsAdapter(inflater,
								dataa,
								R.layout.newsframe_listitem, cache));
						isErr = false;
						tv_err.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
					}
				}
			};
			// Cleared as the thread starts, so a view recreated before or while this fetch runs
			// does not start the thread a second time; it wires the retry tap instead.
			if (isFirst) {
				isFirst = false;
				CreateThread.start();
			} else {
				tv_err.setOnClickListener(lv_errClick);
			}
		}
		return view;
	}

	public class Lv_NewsAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * Posted by lv_errClick so the spinner appears on the main thread before the retry fetch
	 * begins.
	 */
	Runnable runnableUi_Loading = new Runnable() {
		public void run() {
			/* 更新界面 */
			pb.setVisibility(View.VISIBLE);
			tv_err.setVisibility(View.GONE);
		}
	};
	Runnable runnableUi_complet = new Runnable() {
		public void run() {
			/* 更新界面 */
			pb.setVisibility(View.GONE);
			tv_err.setVisibility(View.VISIBLE);
		}
	};

	public String getText() {
		return text;
	}

	@Override
	public void onDestroy() {
		Log.e("Fragdev", "onDestroy:" + text);
		// Background threads check handler for null, so clearing it makes them drop results
		// instead of sending them to a destroyed fragment.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e("Fragdev", "onDetach:" + text);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e("Fragdev", "onPause:" + text);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("Fragdev", "onResume:" + text);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("Fragdev", "onStart:" + text);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("Fragdev", "onStop:" + text);
		super.onStop();
	}

	/**
	 * 根据手机的分辨率_从 dip 的单位_转成 px(像素)
	 */
	public static int dip2px(float scale, float dpValue) {
		// Example: scale 1.5, dpValue 11 gives 16.5 + 0.5 = 17.0, cast to 17 px; for non-negative
		// values the cast after adding 0.5 rounds half up.
		return (int) (dpValue * scale + 0.5f); // +0.5 四舍五入
	}

	/**
	 * 根据手机的分辨率_从 px(像素)的单位_转成 dip
	 */
	public static int px2dip(float scale, float pxValue) {
		// Example: scale 1.5, pxValue 25 gives 16.67 + 0.5 = 17.17, cast to 17 dip.
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the touch unconsumed, so the view's normal handling still runs.
		return false;
	}

	View.OnClickListener lv_errClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike CreateThread, a retry always calls NewsService and never writes the result to
			// the application cache.
			new Thread(new Runnable() {
				public void run() {
					if (handler != null) {
						try {
							handler.post(runnableUi_Loading);
							List<News> data = NewsService.getContacts();
							handler.sendMessage(handler.obtainMessage(22, data));
						} catch (Exception e) {
							if (handler != null) {
								handler.sendMessage(handler.obtainMessage(22,
										null));
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	};
}
