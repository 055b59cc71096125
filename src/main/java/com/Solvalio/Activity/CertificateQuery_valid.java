/*
 * Collects a name and an ID card number for a certificate check and hands them, with a parameter
 * list fetched from the server, to DynaResult. onCreate builds the screen, reads the "ksid" extra
 * and calls init. init shows a progress dialog and fetches the list on a worker thread, and the
 * handler stores the result in dataa on the main thread. The query button forwards whatever dataa
 * holds when it is tapped, so after a failed load it sends null as "plist".
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.Solvalio.service.Parameter;
import com.Solvalio.service.dynaValidService;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.ssDBManager;
import com.hzlh.Solvalio.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 证书验证查询的activity
 */
public class CertificateQuery_valid extends Activity {

	/**
	 * Created in onCreate before init runs; both init and the handler call it without a null
	 * check.
	 */
	private ProgressDialog progDialog = null;

	private ssDBManager dbManager;

	private SQLiteDatabase database;

	private String province = null;
	private String city = null;
    private EditText nameInput=null;
    private EditText cardInput=null;
	

	// 搜索框是否点击
	boolean etPressed = false;

	Fragment map = null;
	Fragment list = null;

	public int t1 = 1;


	private ArrayList<HashMap<String, Object>> ValidData;
	
	//搜索关键字
    EditText searchInput;


	private Toast mToast;

	//查询参数列表
	public List<Parameter> dataa = null;

	// 加载数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message is read as a result, and the what code 22 is not checked; a null obj
			// means the fetch threw.
			dataa = (List<Parameter>) msg.obj;
			progDialog.dismiss();
			if (dataa == null) {
				Toast toast = Toast.makeText(CertificateQuery_valid.this, "数据加载异常",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);// 设置toast在屏幕中央显示 
				toast.show();
			}
		}
	};

	
		/**
	 * 
	 · 查询参数列表 
	 * 
	 */
	public void init(final int eid) {
		try {
			progDialog.setProgressStyle(4);
            progDialog.setIndeterminate(false);

			// Not cancelable, so the dialog stays up until the handler dismisses it when the fetch
			// succeeds or fails.
			progDialog.setCancelable(false);
			progDialog.setMessage("正在加载数据");
			progDialog.show();
			
			// The network call runs off the main thread, and its result comes back only through
			// handler, so dataa and the dialog are touched only on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// eid, the "ksid" extra, goes into the request URL built by BuildUrl.
						List<Parameter> dataitems = dynaValidService.getPars(BuildUrl.cartificate_q_vaild(eid));
						handler.sendMessage(handler.obtainMessage(22,
								dataitems));
					} catch (Exception e) {
						// On failure null is still posted, so the handler dismisses the dialog and
						// shows the error toast instead of leaving the dialog up.
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(22,
									null));
							e.printStackTrace();
						}
					}
				}
			}).start();
		} catch (Exception e) {
		}

	}
	
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before init(eid) at the end of onCreate, which calls show() on it.
		progDialog = new ProgressDialog(this);
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before setContentView; Android refuses window
		// features requested after content is set.
		setContentView(R.layout.certificate_query_validate);


        nameInput=(EditText)(this.findViewById(R.id.et_name));
        cardInput=(EditText)(this.findViewById(R.id.et_card));
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_640x1136);
		BitmapDrawable bmpDraw = new BitmapDrawable(bm);
		bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bmpDraw.setDither(true);

		ScrollView searchScroll = (ScrollView) this
				.findViewById(R.id.cSearch_sv);
		searchScroll.setBackgroundDrawable(bmpDraw);

		// 查询按钮
		Button btn = (Button) findViewById(R.id.C_valid_query);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 这里添加跳转页面
				Intent intent = new Intent(CertificateQuery_valid.this,
						DynaResult.class);

                // DynaResult reads this back with getSerializable("plist") and appends its key
                // parameters to it.
                intent.putExtra("plist",( Serializable)dataa);
                // Both values are trimmed here; DynaResult puts them into the request as key1 and
                // key2.
                intent.putExtra("name",nameInput.getText().toString().trim());
                intent.putExtra("cardid",cardInput.getText().toString().trim());
                //得到InputMethodManager的实例 
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                //隐藏软键盘  
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 


				// Unlike the back button, this does not finish the activity, so returning from
				// DynaResult shows this form again with its fields filled.
				startActivity(intent);

				CertificateQuery_valid.this.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

			} // onClick()
		}); // btn.setOnClickListener()

		ImageButton bb = (ImageButton) findViewById(R.id.imb_nq_back);
		bb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				//得到InputMethodManager的实例 
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                //隐藏软键盘  
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

				CertificateQuery_valid.this.finish();
				CertificateQuery_valid.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});

        Intent intent=this.getIntent();
        // getExtras() must be non-null or this throws; getInt returns 0 when "ksid" is missing.
        int eid=intent.getExtras().getInt("ksid");
        init(eid);


	}// onCreate()


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys other than back return false without calling super; back finishes first, then
		// passes the event on.
		boolean ret= false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CertificateQuery_valid.this.finish();
			CertificateQuery_valid.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			
			ret= super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	
	
	/**
	 * 使用信息提示按照新的信息更新替换
	 * @param text
	 */
	public void showToast(String text) {
		// One Toast is kept and reused, so a new call replaces the text on screen instead of
		// queuing another toast.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

   
	

}// CertificateQuery_valid
