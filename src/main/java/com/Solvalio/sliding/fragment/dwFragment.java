/*
 * Shows one paged, searchable list of ksInfo_Exam rows fetched by ksInfoService.getDw for the id
 * nid, inside a PullDownView. Every fetch runs on a new background thread and returns to the main
 * thread through a Handler. The shared field handler serves the first load and the error-panel
 * retry, and one-off handlers serve pull-to-refresh, search and load-more. Refresh and search
 * reset page to 1 and replace dataa and the adapter, while load-more raises page first, appends to
 * dataa and lowers page again when the page fails. The fields page, kvalue, nid and ln are the
 * query state that each fetch reads when its thread runs.
 */
package com.Solvalio.sliding.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.Activity.zwList;
import com.Solvalio.adapter.ksInfoAdapter;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.service.ksInfoService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.updownToLoad.PullDownView.OnPullDownListener;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class dwFragment extends Fragment implements OnTouchListener, OnClickListener {
	String text = null;
	File cache;
	ListView listView;
	ProgressBar pb;
	boolean isNulldata = false;
	public int nid = 0;
	/**
	 * Page size, passed as the row count of every getDw call.
	 */
	public int ln=15;
	/**
	 * 1-based page number: getNewInfo sets it back to 1, getAppendInfo raises it by one before
	 * fetching, and the previous-page case of onClick never lowers it below 1.
	 */
	public int page=1;
	public int ExamId=0;
	public int etype=0;
	Thread CreateThread;
	private Context parentAc = null;
	/**
	 * Search keyword sent with every fetch; it is set only from the search box and trimmed, so an
	 * empty box sends an empty keyword.
	 */
	public String kvalue = "";
	EditText search;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
	/**
	 * Current four-digit calendar year, read once when the fragment object is built.
	 */
	public int year = Integer.parseInt(formatter.format(new Date()));
    private Toast mToast;
    public List<ksInfo_Exam> apenddataa = null;
    /**
     * Keeps the title text for the lifecycle log lines and getText; text is not put in the
     * arguments, so it is null in an instance rebuilt through the empty constructor.
     */
    public dwFragment(String text, int nid) {
    	Log.e("FragTrace",text);
    	this.text=text;
    	this.nid=nid;
    	// Also kept as an argument: the system rebuilds the fragment through the empty constructor.
    	Bundle args = new Bundle();
    	args.putInt("nid", nid);
    	setArguments(args);
	}
    public boolean isFirst = true;
    public boolean isErr = false;
    LinearLayout tv_err;
    PullDownView pullDownView;
    /**
     * Adapter currently set on listView; it is replaced on each full load and notified in place
     * when load-more appends to dataa.
     */
    ksInfoAdapter lvn = null;
    public dwFragment(){}
    /** 数据源 **/
	public List<ksInfo_Exam> dataa = null;
	/**
	 * Shared result handler. msg.what is ignored and only msg.obj matters; a null list means the
	 * load failed and brings up the error panel, and the rows shown stay with dataa. A load can
	 * be answered after onDestroy (handler and getActivity() null), so it posts through itself
	 * and takes its inflater from the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.obj==null){
				
				// isErr blocks the next-page case of onClick until a later load through this
				// handler succeeds.
				isErr=true;
				post(runnableUi_complet);
				showToast("网络异常");
				pullDownView.exceHeaderHidden();
			}else{
				dataa = (List<ksInfo_Exam>) msg.obj;
				// Each successful load gets an adapter over its own list, as a refresh does.
				if(listView.getAdapter()!=null){
					lvn=new ksInfoAdapter(LayoutInflater.from(listView.getContext()), dataa, R.layout.newsframe_listitem, null);
					listView.setAdapter(lvn);
				}else{
					lvn=new ksInfoAdapter(LayoutInflater.from(listView.getContext()), dataa,
						R.layout.newsframe_listitem, null);
					listView.setAdapter(lvn);
					lvn.notifyDataSetChanged();
				}
				pullDownView.notifyDidDataLoad(false);
				isErr=false;
				isNulldata = false;
				tv_err.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Posted by Run_loaddata before its fetch, so the header shows loading and the error panel
	 * hides while the retry runs.
	 */
	Runnable runnableUi_Loading = new Runnable() {
		@Override
		public void run() {
			pullDownView.exceHeaderLoad();
			tv_err.setVisibility(View.GONE);
		}
	};
	Runnable runnableUi_complet = new Runnable() {
		@Override
		public void run() {
			tv_err.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
     	super.onCreate(savedInstanceState);
     	// Reads nid back from the arguments, so both constructors end up with the same id.
     	if (getArguments() != null)
     		nid = getArguments().getInt("nid");
		Log.e("FragTrace","onCreate:"+text);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("FragTrace","onCreateView:"+text);
		// Kept so that onKeyUp_enter and showToast have a Context without calling getActivity().
		parentAc = getActivity();
		View layout = inflater.inflate(
				R.layout.newsframe_newsstatus_list_pulldown, null);
		
		search = (EditText) layout.findViewById(R.id.searchHead_te);
		// The watcher only prints the text; a search starts from the editor action or the button.
		search.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				System.out.println(s);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				System.out.println(s);
			}
            public void afterTextChanged(Editable e)
            {
            } 
		});
		// Any editor action starts a search, whatever its actionId; returning false leaves the
		// default action handling in place.
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				onKeyUp_enter();
				return false;
			}
		});
		ImageButton imgbtn = (ImageButton) layout.findViewById(R.id.searchHead_sure);
		imgbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Does what onKeyUp_enter does, minus hiding the keyboard: takes the trimmed
				// keyword, then reloads from page 1.
				kvalue = search.getText().toString().trim();
				upd();
			}
		});
		
		// PullDownView 用来装ListView
		pullDownView = (PullDownView) layout.findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		// listview是ListView
		listView = pullDownView.getListView();
		pullDownView.setOnPullDownListener(new OnPullDownListener() {
			@Override
			public void onRefresh() {
				// getNewInfo resets page to 1 and fetches with the current keyword; on success the
				// list and adapter are replaced, and notifyDidRefresh gets true when page 1 came
				// back empty.
				getNewInfo(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try{
							List<ksInfo_Exam> t_dataa = (List<ksInfo_Exam>) msg.obj;
							if (t_dataa != null) {
								lvn=null;
								dataa=t_dataa;
								lvn = new ksInfoAdapter(getActivity()
										.getLayoutInflater(), t_dataa,
										R.layout.newsframe_listitem, null);
								listView.setAdapter(lvn);
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(t_dataa.isEmpty());
							} else {
								pullDownView.exceHeaderHidden();
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(false);
								showToast("网络异常");		
							}
						}catch(Exception e){
							// Any exception in the update, such as getActivity() returning null
							// after the fragment has left its activity, ends in the same network
							// toast.
							showToast("网络异常");
						}
					}
				});
			}

			@Override
			public void onLoadMore() {
				// getAppendInfo has already raised page when this runs. A failed fetch arrives as
				// a null list, so addAll throws and the catch lowers page again. Starting from
				// page 1, a failed load-more goes to 2 and back to 1, so the next pull asks for
				// page 2 again.
				getAppendInfo(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						List<ksInfo_Exam> data = (List<ksInfo_Exam>) msg.obj;
						Log.e("LoadTrace","page:" +page);
						try{
							dataa.addAll(data);
							lvn.notifyDataSetChanged();
							// Passes true to the view when the appended page was empty.
							pullDownView.notifyDidLoadMore(data.isEmpty());
						}catch(Exception e1){
							page--;
							lvn.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(false);
							showToast("网络异常");
						}
					}
				});
			}

		});

		pb = (ProgressBar) layout.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) layout.findViewById(R.id.load_dnews_err);
		// The error panel's id sends its taps to the load_dnews_err case of onClick, which is a
		// retry at the current page.
		tv_err.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's adapter is cast to HeaderViewListAdapter, so it must be the wrapped
				// form; the ksInfoAdapter inside takes the selection mark before the next screen
				// starts.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
				((ksInfoAdapter)headerAdapter.getWrappedAdapter()).setSelectItem(position);
				((ksInfoAdapter)headerAdapter.getWrappedAdapter()).notifyDataSetInvalidated();
				Intent intent = new Intent();
				intent.setClass(getActivity(), zwList.class);
				// The next screen gets this fragment's nid and the ExamId of the tapped row in
				// dataa.
				intent.putExtra("ksinfoId", nid);
				intent.putExtra("DwId", dataa.get(position).ExamId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// A view rebuilt while dataa is still held shows the kept rows at once and starts no
		// fetch.
		if (dataa != null) {
			lvn = new ksInfoAdapter(inflater, dataa, R.layout.newsframe_listitem, null);
			listView.setAdapter(lvn);
			pb.setVisibility(View.GONE);
			pullDownView.notifyDidDataLoad(false);
		}
		return layout;
	}
	
	public String getText() {
		return text;
	}

	public void onDestroy() {
		Log.e("FragTrace","onDestroy:"+text);
		// With the field nulled, Run_loaddata skips its work, and late sends from
		// setUserVisibleHint throw inside their try, so their results are dropped; the one-off
		// handlers of refresh, search and load-more are not affected.
		handler = null;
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
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * Reloads page 1 with the current kvalue and replaces dataa and the adapter, handling the
	 * result the same way onRefresh does.
	 */
	public void upd(){
		getNewInfo(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					List<ksInfo_Exam> t_dataa = (List<ksInfo_Exam>) msg.obj;
					if (t_dataa != null) {
						lvn=null;
						dataa=t_dataa;
						lvn = new ksInfoAdapter(getActivity().getLayoutInflater(), t_dataa, R.layout.newsframe_listitem, null);
						listView.setAdapter(lvn);
						lvn.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(t_dataa.isEmpty());
					} else {
						pullDownView.exceHeaderHidden();
						lvn.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(false);
						showToast("网络异常");		
					}
				}catch(Exception e){
					showToast("网络异常");
				}
			}
		});
	}
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches only when the page becomes visible with no data yet; later visits keep dataa.
        // The fetch uses page as it stands, not page 1.
        if (isVisibleToUser) {
            if(dataa==null){
            	new Thread(new Runnable(){
        			@Override
        			public void run() {
        				try {
        					List<ksInfo_Exam> data = ksInfoService.getDw(nid, 0,page, ln,"",kvalue);
        					// msg.what is 0 for null data and 22 otherwise. If handler is already
        					// null, this send throws, and the catch skips its own send, so nothing
        					// reaches the UI.
        					handler.sendMessage(handler.obtainMessage(data==null?0:22, data));
        				} catch (Exception e) {
        					if (handler != null) {
        						handler.sendMessage(handler.obtainMessage(22, null));
        						e.printStackTrace();
        					}
        				}
        			}
        		}).start();
            }
        }
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // Ids 1 and 2 are literal view ids for the previous and next page; both refetch through
        // Run_loaddata, whose result replaces the list instead of appending to it.
        case 1:// 上一页
            if (page == 1)
                break;
            page--;
            new Thread(new Run_loaddata()).start();
            break;
        case 2: // 下一页
        	// The next page is blocked while the last load failed (isErr) or isNulldata is set.
        	if (isNulldata||isErr)
                break;
            page++;
            new Thread(new Run_loaddata()).start();
            break;
        case R.id.load_dnews_err:
			new Thread(new Run_loaddata()).start();
			break;
		default:
			break;
		}
	}
	// 加载新数据
	public class Run_loaddata implements Runnable {
		@Override
		public void run() {
			// If onDestroy nulls handler while getDw runs, the send in the try throws and the
			// check in the catch drops the result.
			if (handler != null) {
				try {
					handler.post(runnableUi_Loading);
					List<ksInfo_Exam> data = ksInfoService.getDw(nid, 0,page, ln,"",kvalue);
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
	private void getAppendInfo(final Handler handler) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				List<ksInfo_Exam> temp = null;
				try {
					// page is raised on this worker thread before the fetch, and the load-more
					// handler's catch lowers it again when the result is null.
					page++;
					temp = ksInfoService.getDw(nid, 0,page, ln,"",kvalue);
				} catch (Exception e) {
					// Thread.interrupted() clears this thread's interrupt flag; temp stays null
					// and is still sent, which is how the caller's handler learns of the failure.
					Thread.interrupted();
					e.printStackTrace();
				}
				// handler here is the parameter, not the field, so it still delivers after
				// onDestroy.
				handler.obtainMessage(0, temp).sendToTarget();
			}
		}).start();
	}
	private void getNewInfo(final Handler handler) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				List<ksInfo_Exam> temp = null;
				try {
					// Refresh and search always start again from page 1, so the next load-more
					// asks for page 2.
					page=1;
					temp = ksInfoService.getDw(nid, 0,page, ln,"",kvalue);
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
		//收起键盘
		InputMethodManager imm = (InputMethodManager)parentAc.getSystemService(Context.INPUT_METHOD_SERVICE);
		// parentAc, captured in onCreateView, supplies the InputMethodManager that hides the
		// keyboard before upd reloads.
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		upd();
	}
	/**
	 * Reuses one Toast so repeated messages replace the text instead of queueing. It is made from
	 * parentAc, as a failed load can be answered after getActivity() has turned null.
	 */
	public void showToast(String text){
		if (mToast == null){
		    mToast = Toast.makeText(parentAc, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		    mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	public void cancelToast(){
		if (mToast != null){
			mToast.cancel();
		}
	}
    /**
     * The cast requires the host activity to be MainActivity; the toast is cancelled first.
     */
    public void onBackPressed(){
    	cancelToast();
    	((MainActivity) getActivity()).onBackPressed();
    }
}
