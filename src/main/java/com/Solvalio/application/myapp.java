/*
 * Application subclass that keeps shared in-memory lists for other screens and starts the Baidu
 * map engine when the process starts. onCreate stores the instance in a static field before
 * calling initEngineManager, because the failure toast and MyGeneralListener reach the application
 * context through getInstance. The lists start out null and stay null until their setters are
 * called.
 */
package com.Solvalio.application;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.Solvalio.entity.News;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.entity.ksInfo_ExamType;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.List;

public class myapp extends Application {  

	private List<News> NewsList = null;
    public void setNewsList(List<News> newsL) {
		this.NewsList = newsL;
	}

  	public  List<News> getNewsList() {
	    return NewsList;
	}  
	
	private List<ksInfo_ExamType> ksInfo_ExamTypeList = null;
	private List<ksInfo_Exam> bangzhuList = null;
    public void setksInfo_ExamTypeList(List<ksInfo_ExamType> examL) {
		this.ksInfo_ExamTypeList = examL;
	}
    
    public  List<ksInfo_Exam> getBangZhuList() {
	    return bangzhuList;
	}
    
    public void setBangZhuList(List<ksInfo_Exam> examL) {
		this.bangzhuList = examL;
	}

  	public  List<ksInfo_ExamType> getksInfo_ExamTypeList() {
	    return ksInfo_ExamTypeList;
	}  
	
    public static final String strKey = "YOUR_BAIDU_MAP_KEY";

    /**
     * Set in onCreate, so getInstance returns null to any code that runs before it.
     */
    private static myapp mInstance = null;
    
    public  boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initEngineManager, whose failure branch calls getInstance.
		mInstance = this;
		initEngineManager(this);
		
		}
	
    public void initEngineManager(Context context) {
		// An existing manager is reused, so a repeated call only runs init again.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// A false result only shows a long toast. There is no retry, and m_bKeyRight is left as it
		// is.
		if (!mBMapManager.init(strKey,
				new MyGeneralListener())) {
			Toast.makeText(myapp.getInstance()
					.getApplicationContext(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}
	}

	public static myapp getInstance() {
		return mInstance;
	}
	
	
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a toast; other codes are ignored.
			if (iError == 2) {
				Toast.makeText(myapp.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			}
			else if (iError == 3) {
				Toast.makeText(myapp.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 clears m_bKeyRight, and nothing here sets it back to true.
			if (iError == 300) {
				//授权Key错误：
				Toast.makeText(myapp.getInstance().getApplicationContext(),
						"请在 DemoApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				myapp.getInstance().m_bKeyRight = false;
			}
		}
	}

}
