/*
 * Lists the rules of one category page by page and opens a tapped rule in RuleDetail. Each fetch
 * runs RuleInfoService.getRuleByCategory on a new thread with the category ID and Kvalue from the
 * Intent, ln rows per page and the current page. The list comes back through a Handler so the
 * adapter changes on the main thread. The first load and retries use the handler field, which
 * replaces the list. Refresh resets page to 1 and replaces it too, while load more raises page and
 * appends to dataa.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.adapter.RuleAdapter;
import com.Solvalio.entity.Rule;
import com.Solvalio.service.RuleInfoService;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.updownToLoad.ScrollOverListView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class RuleList extends Activity implements View.OnClickListener{
	PullDownView pullDownView;
	ScrollOverListView listView ;
	ImageButton img_test;
	Thread CreateThread;
	File cache;
	public  int rid;
	public  String kvalue;
	String text=null;
	
	Handler handler = new  Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// The handler reads only msg.obj, so a null list means failure whatever what holds.
			// Failure shows the retry layout, shows a long toast at the bottom and hides the
			// header, leaving the current rows in place.
			if(msg.obj == null){
				isErr = true ;
				post(runnableUi_complet) ;
				Toast toast = Toast.makeText(RuleList.this, "数据加载异常", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				pullDownView.exceHeaderHidden() ;
				return ;
			}
			dataa=(List<Rule>)msg.obj;
			// Both branches build a fresh adapter over the new list, so the outcome does not
			// depend on whether an adapter was already set.
			if (listView.getAdapter() != null) {
				lvn = new RuleAdapter(getLayoutInflater(),dataa,R.layout.newsframe_listitem) ;
				listView.setAdapter(lvn);
				lvn.notifyDataSetChanged();
					
			} else {
				lvn = new RuleAdapter(getLayoutInflater(),dataa,R.layout.newsframe_listitem) ;
				
				listView.setAdapter(lvn);
				lvn.notifyDataSetChanged();
			}
			pullDownView.notifyDidDataLoad(false);
			// A good load clears both flags, which lets the page-forward case in onClick proceed
			// again.
			isErr = false ;
			isNulldata = false ;
			tv_err.setVisibility(View.GONE);
		}
	};
	ProgressBar pb;
	LinearLayout tv_err;
	/**
	 * Rows per page sent to the service; page starts at 1.
	 */
	int ln=15;
	int page=1;
	int ExamId=0;
	
	public boolean isFirst = true;
	public boolean isErr = false ;
	boolean isNulldata = false ;

	public List<Rule> dataa = null  ;
	public List<Rule> apenddataa = null;
	RuleAdapter lvn = null ;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_newsframe_list);
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		
		listView = pullDownView.getListView();
		//点击条目要执行的操作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// The list returns a HeaderViewListAdapter wrapping the RuleAdapter, so the cast
				// unwraps it to mark the selected row.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
				((RuleAdapter) headerAdapter.getWrappedAdapter()).setSelectItem(position);
				((RuleAdapter) headerAdapter.getWrappedAdapter()).notifyDataSetInvalidated();
						
				Intent intent = new Intent(RuleList.this, RuleDetail.class);
				// The click position indexes dataa directly, and the extras use the keys
				// RuleDetail reads: rId, title and npath.
				intent.putExtra("rId", dataa.get(position).Id);
				intent.putExtra("title",dataa.get(position).Tit);
				intent.putExtra("npath",dataa.get(position).RuleFile);
				
				startActivity(intent);
				overridePendingTransition(  R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				
				getNewInfo(new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							List<Rule> t_dataa = (List<Rule>) msg.obj;
							// A non-null list replaces dataa and the adapter, and an empty one is
							// reported as such. A null list keeps the old rows and shows a toast;
							// any exception in either branch ends in the same toast.
							if (t_dataa != null) {
								lvn=null;
								dataa = t_dataa;
								lvn = new RuleAdapter(getLayoutInflater(), t_dataa ,R.layout.newsframe_listitem);
								listView.setAdapter(lvn);
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(t_dataa.isEmpty());
							} else {
								pullDownView.exceHeaderHidden() ;
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(false);
								showToast("网络异常");
							}
						} catch (Exception ex) {
							showToast("网络异常");
						}
					}
				});
			}

			@Override
			public void onLoadMore() {
				getAppendInfo(new Handler() {
					public void handleMessage(android.os.Message msg) {
						Log.e("pageLog", "page:" + page);
						try {
							List<Rule> data = (List<Rule>) msg.obj;
							// A null result makes addAll throw, and the catch undoes the page bump
							// from getAppendInfo. For example, on page 2 a request goes out for
							// page 3, fails, and page is set back to 2.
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
		
		pb= (ProgressBar) findViewById(R.id.load_dnews_progress_qr);
		tv_err= (LinearLayout) findViewById(R.id.load_dnews_err_qr);
		tv_err.setOnClickListener(this);
		img_test=(ImageButton) findViewById(R.id.imb_nqr_back);
		img_test.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		rid = bundle.getInt("categoryId");
		kvalue = bundle.getString("Kvalue");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Rule> data = RuleInfoService.getRuleByCategory(rid, ln,
							page,kvalue);
					// what is 0 for a null list and 22 otherwise; the handler looks only at obj.
					int what = 22 ;
					if( data == null ){
						what = 0 ;
					}
					handler.sendMessage(handler.obtainMessage(what, data));
				} catch (Exception e) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(22,
								null));
						e.printStackTrace();
					}
				}
			}
		}
		).start(); 
	}
	@Override
	public void onDestroy() {  
		// Once the handler is cleared, Run_loaddata skips its work and its catch sends nothing.
		handler = null;
   	 	super.onDestroy();  
   	} 
	//监听系统“后退键”
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				overridePendingTransition(  R.anim.in_from_left,R.anim.out_to_right);
				return super.onKeyUp(keyCode, event);
			}
			return false;
		}
		//单击事件
		@Override
		public void onClick(View v) {
			// Case 1 steps back a page unless page is already 1. Case 2 steps forward unless the
			// last load failed or flagged no data. Each reloads through Run_loaddata.
			switch (v.getId()) {
			case 1:
				if(page==1)
					;
				else{
					page--;
					new Thread(new Run_loaddata()).start();
				}
				break;
			case 2:
				if(isNulldata||isErr)
					;
				else{	
					page++;
					new Thread(new Run_loaddata()).start();
				}
				break;
			// Tapping the error layout reloads the current page.
			case R.id.load_dnews_err_qr:
				new Thread(new Run_loaddata()).start();
				break;
			case R.id.imb_nqr_back:
					this.finish();
					overridePendingTransition(  R.anim.in_from_left,R.anim.out_to_right);
				break;
			default:
				break;
			}
		}
		//运行线程，加载数据
		public class Run_loaddata implements Runnable {
			@Override
			public void run() {
				if(handler != null)
				{
					try {
						// Posts the loading state first, then fetches and sends the list. On an
						// exception it sends null, which the handler treats as failure.
						handler.post(runnableUi_Loading);
						List<Rule> data = RuleInfoService.getRuleByCategory(rid,ln,page,kvalue);
						handler.sendMessage(handler.obtainMessage(22,data));
					} catch (Exception e) {
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(22,null));
							e.printStackTrace();
						}
					}
				}
			}
		}
		//加载下一页数据
		private void getAppendInfo(final Handler handler) {
			new Thread(new Runnable() { 
				@Override
				public void run() {
					List<Rule> temp = null;
					try {
						// page is raised on this worker thread before the request; only the
						// load-more handler's catch lowers it again.
						page++;
						temp = RuleInfoService.getRuleByCategory(rid,ln,page,kvalue);
						
					} catch (Exception e) {
						// Thread.interrupted clears this thread's interrupt flag. After any
						// exception temp stays null and is still sent with what 0.
						Thread.interrupted();
						e.printStackTrace();
					}
					
					handler.obtainMessage(0, temp).sendToTarget();
				}
			}).start();
		}
		//刷新listview重新获取Item
		private void getNewInfo(final Handler handler){
			new Thread(new Runnable(){
				@Override
				public void run() {
					List<Rule> temp = null;
					try {
						// Refresh restarts from page 1, so a later load more continues from page
						// 2.
						page = 1;
						temp = RuleInfoService.getRuleByCategory(rid,ln,page,kvalue);
						
					} catch (Exception e) {
						Thread.interrupted();
						e.printStackTrace();
					}
					
					handler.obtainMessage(0, temp).sendToTarget();
				}
			}).start();
		}
		Runnable runnableUi_Loading = new  Runnable(){  
	        @Override  
	        public void run() {  //更新界面
	        	pullDownView.exceHeaderLoad() ;
	        	tv_err.setVisibility(View.GONE);
	        }               
	    };
	    Runnable runnableUi_complet = new  Runnable(){  
	        @Override  
	        public void run() {  //更新界面
	        	// Shows the tap-to-retry layout after a failed load.
	        	tv_err.setVisibility(View.VISIBLE);
	        }               
	    };   
	    Runnable runnableUi_complet_nullData = new  Runnable(){  
	        @Override  
	        public void run() {  //更新界面
	        	tv_err.setVisibility(View.VISIBLE);
	        }               
	    };      
		 public void showToast(String text){  
	  	      // One Toast is kept and reused, so a new message replaces the text of the current
	  	      // toast instead of queueing another.
	  	      if(mToast == null){  
		  	       mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);  
		  	     }  
		  	else{  
		  	      mToast.setText(text);  
		  	      mToast.setDuration(Toast.LENGTH_SHORT);  
		  	     }  
		  	    mToast.show();  
		  	}  
		  	  public void cancelToast(){  
		  	     if(mToast != null){  
		  	       mToast.cancel();  
		  	     }  
		  	   }  
		  	 @Override  
		  	  public void onBackPressed() {  
		  	     // Hides the kept toast before the default back handling runs.
		  	     cancelToast();  
		  	     super.onBackPressed();  
		  	  }   
}
