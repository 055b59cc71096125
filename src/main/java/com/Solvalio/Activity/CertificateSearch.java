/*
 * Lets the user pick an exam year and an exam type and type a keyword, then returns them to the
 * calling activity as a result. The year spinner is filled at once from the current date. The type
 * spinner is filled from RuleInfoService on a worker thread, and the handler builds its adapter on
 * the main thread. The query button reads both spinners and the text field, sets RESULT_OK with
 * "year", "etype" and "kvalue", and finishes. The back button and back key finish without setting
 * a result, so the caller sees RESULT_CANCELED.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.Solvalio.entity.RuleType;
import com.Solvalio.entity.YearListItem;
import com.Solvalio.service.RuleInfoService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.util.ssDBManager;
import com.hzlh.Solvalio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设置证书查询条件的activity
 */
public class CertificateSearch extends Activity {
 
	private ProgressDialog progDialog = null;

	private ssDBManager dbManager;

	private SQLiteDatabase database;

	private String province = null;
	/**
	 * Both spinner listeners write this field, so it holds whichever selection changed last.
	 */
	private String selectedName = null;
	
	//考试年份 Spinner
	private Spinner  yearSpinner = null;
	//考试类型 Spinner
	private Spinner typeSpinner = null;

	// 搜索框是否点击
	boolean etPressed = false;

	Fragment map = null;
	Fragment list = null;

	public int t1 = 1;

	
	//搜索关键字
    EditText searchInput;
	
	//考试类型列表
	public List<RuleType> dataa = null;

	// 加载数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The what code 22 is not checked; obj is null only when the worker thread's fetch
			// threw.
			dataa = (List<RuleType>) msg.obj;
			progDialog.dismiss();
			if (dataa == null) {
				Toast toast = Toast.makeText(CertificateSearch.this, "数据加载异常",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);// 设置toast在屏幕中央显示 
				toast.show();
			} else {
				ArrayAdapter<RuleType> myaAdapter = new ArrayAdapter<RuleType>(
						CertificateSearch.this,
						android.R.layout.simple_spinner_item, dataa);
				myaAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The type spinner has a selection only from here on; the query button falls back
				// to type 0 before this.
				typeSpinner.setAdapter(myaAdapter);
				typeSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView,
									View view, int position, long id) {
								// Both spinners' listeners write selectedName, so it holds whichever
								// selection changed last. The query button reads the spinners
								// directly and not this field.
								selectedName = ((RuleType) adapterView
										.getItemAtPosition(position)).name;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		}
	};
	
     /**
      * 初始化考试年份列表
      */
	public void  initSpinner1()
	{
		//java 设置显示当前的年份
		SimpleDateFormat   formatter   =   new   SimpleDateFormat ("yyyy");
		// Formats the current date in the device's default time zone, so the year follows local
		// time.
		String   currentYear  =  formatter.format(new  Date());
	
		//java将得到的表示当前年份的字符数字转换为int类型
	    int   year=Integer.parseInt(currentYear);
	    	
	    //初始化年份列表容器
		List<YearListItem> list_year = new ArrayList<YearListItem>();
	    	
	    //获取年份列表
	    for(int i=year-3;i<year+1;i++)
	    {
	    	// For a current year Y the loop adds Y-3 through Y, four items; the line below adds
	    	// Y+1, giving five in all.
	    	list_year.add(new YearListItem(i,String.valueOf(i)));
	    }
	    //设置最后一项为+1的年份项
	    list_year.add(new YearListItem(year+1,String.valueOf(year+1)));
	    
		ArrayAdapter<YearListItem> myaAdapter = new ArrayAdapter<YearListItem>(this,
				android.R.layout.simple_spinner_item, list_year);
		myaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(myaAdapter);
		
		// The initial setSelection below points at the second-to-last item, the current year Y, so
		// selectedName starts as Y's text.
		yearSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					
					   @Override
					   public void onItemSelected(AdapterView<?> adapterView,
								View view, int position, long id) {
							// Only the text name is kept; the query button reads the spinner
							// directly instead of this field.
							selectedName = ((YearListItem) adapterView
									.getItemAtPosition(position)).name;
						    
					  }
					  
					  @Override
					  public void onNothingSelected(AdapterView<?> parent) 
					  {
					  }
       });
	
	     
		//设置在初始加载的时候下拉框显示当前年份(倒数第二项)
		yearSpinner.setSelection(list_year.size()-2);
	}
	
	/**
	 * 
	 · 初始化Spinner 
	 * 
	 */
	public void initSpinner2() {
		try {
			progDialog.setProgressStyle(4);
            progDialog.setIndeterminate(false);

			progDialog.setCancelable(false);
			progDialog.setMessage("正在加载数据");
			// The dialog is not cancelable, so it stays up until the handler dismisses it after
			// success or failure.
			progDialog.show();
			
			// RuleInfoService is called off the main thread; the list comes back only through
			// handler, so the spinner is built on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<RuleType> dataitems = RuleInfoService
								.getContacts();
						// "全部" is put at index 0 with id 0, so the first item stands for all
						// types; the button also sends 0 when nothing is selected.
						dataitems.add(0, new RuleType(0, "全部"));
						handler.sendMessage(handler.obtainMessage(22,
								dataitems));
					} catch (Exception e) {
						// Null is still posted on failure, so the handler dismisses the dialog and
						// shows the error toast.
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
		// Must exist before initSpinner2 runs at the end of onCreate.
		progDialog = new ProgressDialog(this);
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.certificate_query);


		//绑定下拉列表
		yearSpinner = (Spinner) findViewById(R.id.spinner_Cyear);
		typeSpinner = (Spinner) findViewById(R.id.spinner_Ctype);
		
		// These prompts appear as the title of each spinner's dropdown when it opens as a dialog.
		yearSpinner.setPrompt("年度");
		typeSpinner.setPrompt("类别");
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_640x1136);
		BitmapDrawable bmpDraw = new BitmapDrawable(bm);
		bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bmpDraw.setDither(true);

		ScrollView searchScroll = (ScrollView) this
				.findViewById(R.id.cSearch_sv);
		searchScroll.setBackgroundDrawable(bmpDraw);

		// 查询按钮
		Button btn = (Button) findViewById(R.id.C_query);

		// 为搜索内容添加 OnTouchListener

		searchInput = (EditText) findViewById(R.id.tv_Csearchval);
		// etPressed is true only while a finger is down on the search box; returning false lets
		// the EditText handle the touch itself, for focus and cursor.
		searchInput.setOnTouchListener(new EditText.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					etPressed = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					etPressed = false;
				}
				return false;
			}

		});

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                 
				//根据Spiner的ID获取选中的内容值(考试年度和考试类型)
				YearListItem yearItem=(YearListItem)yearSpinner.getSelectedItem();
				// name holds the year as text, so it is parsed back. The type spinner has a
				// selection only after initSpinner2 succeeded; before that getSelectedItem() is
				// null and the query asks for every type (0, as "全部").
				int year=Integer.parseInt(yearItem.name);
				int type=typeSpinner.getSelectedItem()==null?0:((RuleType)typeSpinner.getSelectedItem()).id;

				// 这里添加跳转页面
				Intent intent = new Intent(CertificateSearch.this,
						MainActivity.class);
                
                //利用intent 将数据传递给接受方
                intent.putExtra("year", year);
                intent.putExtra("etype",type);
                // Sent as typed, without trimming, unlike the fields in the certificate-check
                // form.
                intent.putExtra("kvalue",searchInput.getText().toString());
                //设定返回码 
                CertificateSearch.this.setResult(RESULT_OK, intent);
                // The extras reach the caller's onActivityResult only if this activity was started
                // for a result.
                CertificateSearch.this.finish();

			} // onClick()
		}); // btn.setOnClickListener()

		ImageButton bb = (ImageButton) findViewById(R.id.imb_nq_back);
		bb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED, so the caller
				// gets no query values.
				CertificateSearch.this.finish();
				CertificateSearch.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// 初始化下拉框
		initSpinner1();
		// The year spinner is filled at once; this call returns right away, and the type list
		// arrives later through handler.
		initSpinner2();
	}// onCreate()
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up prints its key code to standard output.
		System.out.println(keyCode);
		boolean ret= false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CertificateSearch.this.finish();
			CertificateSearch.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			
			ret= super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	
	
	/**
	 * Builds a new Toast on each call, so messages queue rather than replace each other.
	 */
	private void showToast(CharSequence msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	
}// CertificateSearch
