/*
 * Lets the user pick a province and a city from the local ssDBManager database and type a keyword,
 * then returns the three texts to the caller. The province spinner is filled once in onCreate, and
 * each province selection reruns initCity, which refills the city spinner for that province. Both
 * queries share the one open SQLiteDatabase, which is closed in onDestroy. Only the search button
 * sets RESULT_OK; the back button and the back key finish with no result, which the caller sees as
 * cancelled.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.Solvalio.util.ssDBManager;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 考点查询条件：省份、城市、关键字，返回 province、city、kvalue
 */
public class mapSearch extends Activity {

	private ssDBManager dbManager;
	private SQLiteDatabase database;

	private Spinner provinceSpinner = null;
	private Spinner citySpinner = null;
	private EditText searchInput;

	// 省份id，与省份下拉框一一对应
	private List<Integer> provinceIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapsearch);

		provinceSpinner = (Spinner) findViewById(R.id.spinner_province);
		citySpinner = (Spinner) findViewById(R.id.spinner_city);
		searchInput = (EditText) findViewById(R.id.et_mapsearch);

		// 数据库复制到 DB_PATH，目录不存在时先建立
		new File(ssDBManager.DB_PATH).mkdirs();
		dbManager = new ssDBManager(this);
		dbManager.openDatabase();
		database = dbManager.getDatabase();

		List<String> provinces = new ArrayList<String>();
		// Rows come back ordered by id, and ids and names are appended in the same loop, so
		// provinceIds.get(i) is the id of spinner entry i.
		Cursor c = database.rawQuery("select id, name from province order by id", null);
		while (c.moveToNext()) {
			provinceIds.add(c.getInt(0));
			provinces.add(c.getString(1));
		}
		c.close();
		provinceSpinner.setAdapter(spinnerAdapter(provinces));
		// A Spinner reports its initial selection after layout, so the first province's cities
		// load without an explicit initCity call.
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				initCity(provinceIds.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		Button btn = (Button) findViewById(R.id.btn_mapsearch);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Names, not ids, are returned; when a spinner has no entries it has no selection
				// and that extra is null.
				intent.putExtra("province", (String) provinceSpinner.getSelectedItem());
				intent.putExtra("city", (String) citySpinner.getSelectedItem());
				intent.putExtra("kvalue", searchInput.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ImageButton ib = (ImageButton) findViewById(R.id.imb_mapsearch_back);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	// 按省份重新填充城市
	private void initCity(int provinceId) {
		List<String> cities = new ArrayList<String>();
		// The province id is bound as a query argument instead of being concatenated into the SQL.
		Cursor c = database.rawQuery("select name from city where province_id = ? order by id",
				new String[] { String.valueOf(provinceId) });
		while (c.moveToNext())
			cities.add(c.getString(0));
		c.close();
		citySpinner.setAdapter(spinnerAdapter(cities));
	}

	private ArrayAdapter<String> spinnerAdapter(List<String> items) {
		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		// The closed spinner uses simple_spinner_item, and the opened list uses the larger
		// dropdown rows.
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return a;
	}

	@Override
	public void onDestroy() {
		dbManager.closeDatabase();
		super.onDestroy();
	}

	// 后退事件实现
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
}
