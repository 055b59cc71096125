/*
 * Shows the rule types returned by RuleInfoService.getContacts() and opens RuleList for the tapped
 * type. The fetch runs on a background thread and returns the list in a message to the handler
 * made in onCreateView. That handler either installs a RuleTypeAdapter or shows a toast and a
 * tap-to-retry layout. The first fetch uses CreateThread, built in onCreate, while each retry tap
 * starts a new thread through lv_errClick. dataa and isErr outlive the view, and they decide
 * whether a recreated view reuses the list or waits for a load, and whether the progress bar or
 * the retry layout shows first.
 */
package com.Solvalio.sliding.fragment;

import android.content.Intent;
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
import android.widget.Toast;

import com.Solvalio.Activity.RuleList;
import com.Solvalio.adapter.RuleTypeAdapter;
import com.Solvalio.entity.RuleType;
import com.Solvalio.service.RuleInfoService;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class RuleFragment extends Fragment implements View.OnTouchListener {
	public RuleFragment() {

	}

	public RuleFragment(String text) {
		Log.e("Krislq", text);
		this.text = text;
	}

	String text = null;
	Thread CreateThread;
	LinearLayout search;
	File cache;
	/**
	 * Assigned only in onCreateView while dataa is null, and set to null in onDestroy.
	 */
	Handler handler;

	ListView listView;
	ProgressBar pb;
	LinearLayout tv_err;

	public boolean isFirst = true;
	public boolean isErr = false;
	public List<RuleType> dataa = null;

	/**
	 * Posted by lv_errClick before each retry, so the progress bar replaces the retry layout
	 * during the request.
	 */
	Runnable runnableUi_Loading = new Runnable() {
		@Override
		public void run() {
			pb.setVisibility(View.VISIBLE);
			tv_err.setVisibility(View.GONE);
		}
	};
	Runnable runnableUi_complet = new Runnable() {
		@Override
		public void run() {
			pb.setVisibility(View.GONE);
			tv_err.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * Each tap starts a new thread. It skips everything if handler is null, and sends null on
	 * failure so the handler shows the error state again.
	 */
	View.OnClickListener lv_errClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						try {
							handler.post(runnableUi_Loading);
							List<RuleType> data = RuleInfoService
									.getContacts();
							handler.sendMessage(handler
									.obtainMessage(22, data));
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

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Created here but started in onCreateView, after handler has been assigned, because run()
		// sends to handler. isFirst is cleared when it is started so a recreated view never starts
		// this Thread a second time, which would throw IllegalThreadStateException.
		CreateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<RuleType> data = RuleInfoService.getContacts();
					handler.sendMessage(handler.obtainMessage(22, data));
				} catch (Exception e) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(22, null));
						e.printStackTrace();
					}
				}
			}
		});

		super.onCreate(savedInstanceState);
		Log.e("Krislq", "onCreate:" + text);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("Krislq", "onCreateView:" + text);
		View view = inflater.inflate(R.layout.ruletypeframe_list, null);
		listView = (ListView) view.findViewById(R.id.lv_news);

		pb = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);

		// isErr is kept from an earlier view, so a recreated view shows the retry layout instead
		// of a spinner that has no load behind it.
		if (!isErr) {
			pb.setVisibility(View.VISIBLE);
			tv_err.setVisibility(View.GONE);
		} else {
			pb.setVisibility(View.GONE);
			tv_err.setVisibility(View.VISIBLE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				((RuleTypeAdapter) listView.getAdapter())
						.setSelectItem(position);
				((RuleTypeAdapter) listView.getAdapter())
						.notifyDataSetInvalidated();
				Intent intent = new Intent(getActivity(), RuleList.class);
				// The tapped row's id is sent as "categoryId".
				intent.putExtra("categoryId", dataa.get(position).id);
				intent.putExtra("Kvalue", "");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// 读取当前已经有的数据
		if (dataa != null) {
			listView.setAdapter(new RuleTypeAdapter(inflater, dataa,
					R.layout.ruletypeframe_listitem, cache));
			pb.setVisibility(View.GONE);
		} else {
			// Made anew for each view built while dataa is null. It captures this view's inflater
			// for both the adapter and the toast context.
			handler = new Handler() {
				@Override
				@SuppressWarnings("unchecked")
				public void handleMessage(Message msg) {
					// A failed load leaves dataa null, so the next onCreateView takes this fetch
					// branch again.
					dataa = (List<RuleType>) msg.obj;
					if (dataa == null) {
						Toast toast = Toast.makeText(inflater.getContext(), "数据加载异常",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						isErr = true;
						// The retry listener is attached only after a failure, so the retry layout
						// does nothing before then.
						tv_err.setOnClickListener(lv_errClick);
						tv_err.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
					} else {
						listView.setAdapter(new RuleTypeAdapter(inflater,
								dataa,
								R.layout.ruletypeframe_listitem, cache));
						isErr = false;
						tv_err.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
					}
				}
			};

			// When the view is recreated after the first fetch has started and dataa is still
			// null, no new fetch runs and only the retry tap is wired.
			if (isFirst) {
				isFirst = false;
				CreateThread.start();
			} else {
				tv_err.setOnClickListener(lv_errClick);
			}
		}
		return view;
	}

	public String getText() {
		return text;
	}

	@Override
	public void onDestroy() {
		Log.e("Krislq", "onDestroy:" + text);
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

	/**
	 * Multiplies by scale and adds 0.5 so the int cast rounds non-negative results to the nearest
	 * value, e.g. scale 1.5 and 3 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(float scale, float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Divides by scale and rounds the same way, e.g. 5 at scale 1.5 gives 3.33 + 0.5 = 3.83, which
	 * becomes 3.
	 */
	public static int px2dip(float scale, float pxValue) {
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Returning false leaves the event to other listeners and the view's default handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
