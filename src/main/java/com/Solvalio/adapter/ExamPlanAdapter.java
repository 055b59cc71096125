/*
 * Binds a list of Exam records to list rows, filling each row with the exam name, its enrollment
 * window and its exam window, and showing a category label only when the exam has a type. A row
 * layout is inflated only when no recycled view is passed in, and a holder is then stored as the
 * view's tag. On reuse, getView still finds each text view by id rather than reading it from the
 * holder. A static helper turns two dates into a whole-day difference.
 */
package com.Solvalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solvalio.entity.Exam;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ExamPlanAdapter extends BaseAdapter {
	/**
	 * Backing list; getCount, getItem and getView all index into it directly, so positions must
	 * stay below its size.
	 */
	private List<Exam> data;
	private int listviewItem;
	private File cache;
	LayoutInflater layoutInflater;

	public ExamPlanAdapter(LayoutInflater layoutInflater, List<Exam> data, int listviewItem, File cache) {
		this.data = data;
		this.listviewItem = listviewItem;
		this.cache = cache;
		this.layoutInflater = layoutInflater;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapper dataWrapper = null;
		TextView textView = null;
		TextView ttv = null;
		TextView bmdate = null;
		TextView djtime = null;
		TextView etime = null;
		TextView sytime = null;
		// No recycled view yet: inflate the row layout and look up its text views, and keep a
		// holder on the new view's tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(listviewItem, null);
			textView = (TextView) convertView.findViewById(R.id.tv_examPlanlvitem);
			ttv = (TextView) convertView.findViewById(R.id.tv_examPlanLvitem_categ);
			bmdate = (TextView) convertView.findViewById(R.id.tv_elv_bmdate_item);
			etime = (TextView) convertView.findViewById(R.id.tv_elv_etime_item);
			dataWrapper = new DataWrapper(textView, ttv, bmdate, djtime, etime, sytime);
			convertView.setTag(dataWrapper);
		} else {
			dataWrapper = (DataWrapper) convertView.getTag();
			textView = (TextView) convertView.findViewById(R.id.tv_examPlanlvitem);
			ttv = (TextView) convertView.findViewById(R.id.tv_examPlanLvitem_categ);
			bmdate = (TextView) convertView.findViewById(R.id.tv_elv_bmdate_item);
			etime = (TextView) convertView.findViewById(R.id.tv_elv_etime_item);
		}
		// Each line of text is overwritten on every bind, so a recycled row never keeps a previous
		// exam's values.
		Exam exam = data.get(position);
		textView.setText(exam.ExamName);
		// 报名时间跟考试时间
		bmdate.setText("报名时间: " + exam.EnterBDate + "  \u2014  " + exam.EnterEDate);
		etime.setText("考试时间: " + exam.ExamBDate + "  \u2014  " + exam.ExamEDate);
		// The label is set visible or GONE in both branches because a recycled row may still show
		// an earlier exam's type.
		if (exam.et != null) {
			ttv.setVisibility(TextView.VISIBLE);
			ttv.setText(exam.et.ExamTypeName);
		} else {
			ttv.setVisibility(TextView.GONE);
		}
		return convertView;
	}

	/**
	 * Holder kept as the row view's tag; it holds references to the row's child views.
	 */
	private final class DataWrapper {
		public ImageView imageView;
		public TextView textView;
		public TextView ttv;
		public TextView bmdate;
		public TextView djtime;
		public TextView etime;
		public TextView sytime;

		public DataWrapper(ImageView imageView, TextView textView) {
			super();
			this.imageView = imageView;
			this.textView = textView;
		}
		
		public DataWrapper(TextView textView, TextView ttv, TextView bmdate, TextView djtime,TextView etime, TextView sytime) {
			super();
			this.textView = textView;
			this.ttv = ttv;
			this.bmdate = bmdate;
			this.djtime = djtime;
			this.etime = etime;
			this.sytime = sytime;
		}

	}
	
	/**
	 * 计算两个日期之间相差的天数
	 * @param begin
	 * @param end
	 * @return
	 */
	
	public static int getDifferDays(Date begin, Date end){
        // Both calls need non-null dates, otherwise getTime throws NullPointerException.
        long a=begin.getTime();  
        long b=end.getTime();  
        long count=0;  
        // Integer division by 86,400,000 ms truncates toward zero: 36 hours gives 1, and end 36
        // hours before begin gives -1.
        count=(b-a)/(1000*60*60*24);  
        return (int)count;
	}

}
