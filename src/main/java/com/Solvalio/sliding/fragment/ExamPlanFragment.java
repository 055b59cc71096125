/*
 * Shows the exam plan for the current year in a plain list, with a progress bar and a tap-to-retry
 * error row. ExamPlanService.getContacts runs on a background thread, and its list, or null on
 * failure, goes to a Handler that onCreateView builds around the current inflater and views. The
 * instance is retained across configuration changes. As a result, dataa, isErr and isFirst decide
 * whether a rebuilt view shows cached rows, the error row or the first fetch. onDestroy clears
 * handler, which the retry thread checks before posting.
 */
package com.Solvalio.sliding.fragment;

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

import com.Solvalio.adapter.ExamPlanAdapter;
import com.Solvalio.entity.Exam;
import com.Solvalio.service.ExamPlanService;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 说明：考试计划Fragment
 * */
public class ExamPlanFragment extends Fragment implements  View.OnTouchListener{

	public ExamPlanFragment(){
		super();
	}
	/**
	 * handler stays null until onCreateView creates it, and CreateThread reads this field when it
	 * sends, so the thread must not start before that.
	 */
	String text = null;Handler handler;File cache;ProgressBar pb; ListView listView;
	
	LinearLayout search;
	Thread CreateThread ;
	public boolean isFirst=true;public boolean isErr = false;
	public List<Exam> dataa = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The thread is only built here; onCreateView starts it once handler exists.
		CreateThread = new Thread(new Runnable() {					
			@Override
			public void run() {
				try { 
					    // The year is taken from the device clock at fetch time.
					    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy"); 
	 		    		int year = Integer.parseInt(formatter.format(new Date()));
	 		    		List<Exam> data = ExamPlanService.getContacts(year); 
	 		    		  handler.sendMessage(handler.obtainMessage(22, data));
				} catch (Exception e) {
					if(handler!=null){handler.sendMessage(handler.obtainMessage(22, null)); e.printStackTrace();}
				}  
			}
		}); 
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps dataa, isErr and isFirst across activity recreation, so a
		// rotated screen reuses the loaded list.
		this.setRetainInstance(true);
		Log.e("Krislq", "onCreate:"+text);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.e("Krislq", "onCreateView:"+text);
		View view = inflater.inflate(R.layout.newsframe_list, null);
		listView = (ListView) view.findViewById(R.id.lv_news);
		pb = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);
		LinearLayout searchHead = (LinearLayout) view.findViewById(R.id.searchHead);
		searchHead.setVisibility(View.GONE);
		// isErr carries a failed load over to a recreated view, which then opens on the error row
		// instead of the spinner.
		if(!isErr) {pb.setVisibility(View.VISIBLE); tv_err.setVisibility(View.GONE);}
		else {pb.setVisibility(View.GONE); tv_err.setVisibility(View.VISIBLE);} 
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
			}
		});
		
		if(dataa!=null){
			listView.setAdapter(new ExamPlanAdapter( inflater, dataa,R.layout.examframe_listitem, cache));
			pb.setVisibility(View.GONE);
		}else if(dataa==null){
			// A new handler is built for each view, so replies update the current views and
			// inflater.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					dataa = (List<Exam>) msg.obj;
					if(dataa==null) {
						// A null list means the fetch threw; the error row is made clickable here,
						// or on a recreated view that finds no data.
						Toast toast = Toast.makeText(inflater.getContext(), "数据加载异常", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
						isErr = true;
						tv_err.setOnClickListener(lv_errClick);tv_err.setVisibility(View.VISIBLE);pb.setVisibility(View.GONE);
					}else {
						listView.setAdapter(new ExamPlanAdapter( inflater, dataa,R.layout.examframe_listitem, cache));
						isErr =false; tv_err.setVisibility(View.GONE); pb.setVisibility(View.GONE); 
					}
				}
		    };
			// Cleared as the thread starts, so a recreated view wires the retry click instead of
			// starting this thread again.
			if(isFirst) {isFirst = false; CreateThread.start();}
		 	else tv_err.setOnClickListener(lv_errClick);
		}
		
		return view;
	}
	/**
	 * Retries the fetch on a new thread, first showing the spinner through runnableUi_Loading
	 * posted to the handler's thread.
	 */
	View.OnClickListener lv_errClick = new View.OnClickListener() {
		public void onClick(View v) {
			new Thread(new Runnable() {					
				@Override
				public void run() {
					// Skips the retry once onDestroy has cleared handler.
					if(handler!=null){
						try { 
								handler.post(runnableUi_Loading);
								SimpleDateFormat formatter = new SimpleDateFormat ("yyyy"); 
								int year = Integer.parseInt(formatter.format(new Date()));
				 		    	List<Exam> data = null; 
				 		    	
				 		    	data = ExamPlanService.getContacts(year);
				 					handler.sendMessage(handler.obtainMessage(22, data));
						} catch (Exception e) {
							if(handler!=null){
					 	 		handler.sendMessage(handler.obtainMessage(22, null));
					 	 		 e.printStackTrace();
							}
						}
						}
				}
			}).start();
		}};
	public String getText(){
		return text;
	}
	
	@Override
	public void onDestroy() {
		Log.e("Krislq", "onDestroy:"+text);
		this.handler = null;
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		Log.e("Krislq", "onDetach:"+text);
		super.onDetach();
	}
	@Override
	public void onPause() {
		Log.e("Krislq", "onPause:"+text);
		super.onPause();
	}
	@Override
	public void onResume() {
		Log.e("Krislq", "onResume:"+text);
		super.onResume();
	}
	@Override
	public void onStart() {
		Log.e("Krislq", "onStart:"+text);
		super.onStart();
	}
	@Override
	public void onStop() {
		Log.e("Krislq", "onStop:"+text);
		super.onStop();
	}

    LinearLayout tv_err;
	Runnable runnableUi_Loading=new  Runnable(){    
		public void run() {  pb.setVisibility(View.VISIBLE);tv_err.setVisibility(View.GONE);}}; 
	Runnable runnableUi_complet=new  Runnable(){    
		public void run() { pb.setVisibility(View.GONE);tv_err.setVisibility(View.VISIBLE); }}; 
 	 
    /**
     * Converts dp to pixels, rounding to nearest: scale 1.5 and 10 dp give 15 + 0.5 = 15.5,
     * truncated to 15.
     */
    public static int dip2px(float scale, float dpValue) { 
        return (int) (dpValue * scale + 0.5f); 
    } 
    /**
     * Reverses dip2px: 16 px at scale 1.5 gives 10.67 + 0.5 = 11.17, truncated to 11.
     */
    public static int px2dip(float scale, float pxValue) { 
        return (int) (pxValue / scale + 0.5f); 
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
 		return false;
	}
}
