/*
 * Shows the list of RuleType categories from RuleInfoService.getContacts and opens ksInfoList for
 * the tapped category. The first fetch runs on CreateThread, which onCreate makes and the first
 * onCreateView starts. Results come back through handler, which onCreateView creates only while
 * dataa is still null. A failed load shows the error panel, and tapping it fetches again on a new
 * thread through lv_errClick. Once dataa is held, a recreated view shows it without fetching.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.Activity.ksInfoList;
import com.Solvalio.adapter.RuleTypeAdapter;
import com.Solvalio.entity.RuleType;
import com.Solvalio.service.RuleInfoService;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class ksInfoFragment extends Fragment implements OnTouchListener {
	String text = null;
	File cache;
	Handler handler;
	ListView listView;
	ProgressBar pb;
	LinearLayout tv_err;
	Thread CreateThread;
	LinearLayout search;
	public ksInfoFragment(String text) {
    	Log.e("FragTrace",text);
    	this.text=text;
	}
    /**
     * Cleared as CreateThread is started, so the first fetch runs at most once per fragment
     * object.
     */
    public boolean isFirst = true;
    /**
     * Decides whether a rebuilt view opens on the progress bar or on the error panel.
     */
    public boolean isErr = false;
    public ksInfoFragment(){}
    /** 数据源 **/
	public List<RuleType> dataa = null;
	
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
	 * Retry: posts the loading state, fetches again on a new thread, and sends the list, or null
	 * on failure, to handler with what 22; it does nothing once onDestroy has nulled handler.
	 */
	OnClickListener lv_errClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					if (handler != null) {
						try {
							handler.post(runnableUi_Loading);
							List<RuleType> data =RuleInfoService.getContacts();
							handler.sendMessage(handler.obtainMessage(22, data));
						} catch (Exception e) {
							if (handler != null) {
								handler.sendMessage(handler.obtainMessage(22, null));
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
		// Created here but started only from onCreateView, which sets isFirst to false as it starts
		// it, so a recreated view never calls start again; a Thread may be started only once.
		CreateThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					List<RuleType> data =RuleInfoService.getContacts();
					// handler is assigned in onCreateView before this thread starts; if it has
					// been nulled since, the send throws and the check in the catch drops the
					// result.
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
		Log.e("FragTrace","onCreate:"+text);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("FragTrace","onCreateView:"+text);
		View layout = inflater.inflate(R.layout.ruletypeframe_list, null);
		listView = (ListView) layout.findViewById(R.id.lv_news);
		pb = (ProgressBar) layout.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) layout.findViewById(R.id.load_dnews_err);
		// isErr, left from an earlier failed load, decides which of the two views shows in a
		// rebuilt layout.
		if(!isErr){
			pb.setVisibility(View.VISIBLE);
			tv_err.setVisibility(View.GONE);
		}else{
			pb.setVisibility(View.GONE);
			tv_err.setVisibility(View.VISIBLE);
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((RuleTypeAdapter)listView.getAdapter()).setSelectItem(position);
				((RuleTypeAdapter)listView.getAdapter()).notifyDataSetInvalidated();
				Intent intent = new Intent();
				intent.setClass(getActivity(), ksInfoList.class);
				// The adapter is read as a RuleTypeAdapter directly; the next screen gets the
				// tapped category's id and an empty keyword.
				intent.putExtra("categoryId", dataa.get(position).id);
				intent.putExtra("Kvalue", "");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		if (dataa != null) {
			listView.setAdapter(new RuleTypeAdapter(inflater, dataa, R.layout.ruletypeframe_listitem, cache));
			pb.setVisibility(View.GONE);
		} else {
			// The handler uses this call's inflater for its toast and adapter; a null list counts
			// as a failure and wires up the retry tap.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					dataa = (List<RuleType>) msg.obj;
					if (dataa == null) {
						Toast toast = Toast.makeText(inflater.getContext(), "数据加载异常", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						isErr = true;
						tv_err.setOnClickListener(lv_errClick);
						tv_err.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
					} else {
						listView.setAdapter(new RuleTypeAdapter(inflater, dataa, R.layout.ruletypeframe_listitem, cache));
						isErr = false;
						tv_err.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
					}
				}
			};
			
			if(isFirst){
				isFirst = false;
				CreateThread.start();
			}else{
				// On later views with no data, the fetch is not restarted, and tapping the error
				// panel is the only way to load again.
				tv_err.setOnClickListener(lv_errClick);
			}
			
		}
		return layout;
	}
	
	public String getText() {
		return text;
	}

	public void onDestroy() {
		Log.e("FragTrace","onDestroy:"+text);
		// Stops lv_errClick from starting work and makes later results be dropped.
		handler=null;
		super.onDestroy();
	}
	public void onDetach(){
		Log.e("FragTrace","onDetach:"+text);
		super.onDetach();
	}
	public void onPause(){
		Log.e("FragTrace","onPause:"+text);
		super.onPause();
	}
	public void onResume(){
		Log.e("FragTrace","onResume:"+text);
		super.onResume();
	}
	public void onStart(){
		Log.e("FragTrace","onStart:"+text);
		super.onStart();
	}
	public void onStop(){
		Log.e("FragTrace","onStop:"+text);
		super.onStop();
	}
	/**
	 * Rounds half up for non-negative values: 3 dp at scale 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static  int dip2px(float scale, float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}  
	
	/**
	 * Inverse of dip2px with the same rounding: 5 px at scale 1.5 gives 3.33 + 0.5, which
	 * truncates to 3 dp.
	 */
	public static  int px2dip(float scale, float pxValue) {
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
