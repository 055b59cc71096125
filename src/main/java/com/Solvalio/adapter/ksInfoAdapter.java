/*
 * Lists ksInfo_Exam entries and, for any layout other than newsframe_listitem, shows a
 * subscribe/unsubscribe toggle per row. The toggle state lives in itemStatus, one flag per
 * position. Each bind of such a row opens dbAdapter, queries it by ExamId, sets the flag when a
 * stored row exists and closes it again. coledListener writes to the same database and flags, then
 * calls notifyDataSetChanged so getView redraws the toggle. With newsframe_listitem the rows show
 * only a title, their other text views are hidden and no holder is stored.
 */
package com.Solvalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Solvalio.Activity.ksInfoList;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.util.Funcs;
import com.Solvalio.util.ksinfoDBAdapter;
import com.hzlh.Solvalio.R;

import java.util.List;

public class ksInfoAdapter extends BaseAdapter{
	private List<ksInfo_Exam> data;
	/**
	 * Sized to data.size() once in the constructor, so positions beyond the list's original length
	 * fall outside the array. getView only ever sets a flag to true, and only coledListener clears
	 * it.
	 */
	boolean[] itemStatus;
	private int listviewItem;
	private ksinfoDBAdapter dbAdapter;
	LayoutInflater layoutInflater;
	private Context ccontext;
	private int selectItem = -1;
	public ksInfoAdapter(LayoutInflater layoutInflater,List<ksInfo_Exam> data,int listviewItem,Context context) {
		this.data = data;
		this.listviewItem = listviewItem;
		this.layoutInflater = layoutInflater;
		this.itemStatus=new boolean[data.size()];
		// With a null context dbAdapter and ccontext stay null, so a null context works only with
		// newsframe_listitem; the toggle layouts call dbAdapter in getView and in the listener.
		if(context!=null){
			this.ccontext=context;
			dbAdapter = new ksinfoDBAdapter(context);
		}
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
		ViewHolderOrder viewHolder = null;
		TextView textView = null;
		TextView ttv = null;
		TextView tdate = null;
		TextView tpub = null;
		LinearLayout tv_item_col = null;
		LinearLayout tv_item_coled = null;
		if(convertView==null){

			convertView = layoutInflater.inflate(listviewItem, null);
			textView = (TextView) convertView.findViewById(R.id.tv_newslvitem);
			// The minimum height comes from passing the display density and 65.0 to Funcs.dip2px.
			int minHeight = Funcs.dip2px(convertView.getResources().getDisplayMetrics().density, 65.0F);
			textView.setMinHeight(minHeight);
			ksInfo_Exam exam=data.get(position);
			textView.setText(exam.ExamName);
			ttv = (TextView) convertView.findViewById(R.id.tv_newsLvitem_categ);
			ttv.setVisibility(TextView.GONE);
			// The layout id picks the mode: toggle rows get a holder and a database lookup, and
			// newsframe_listitem rows get neither.
			if(listviewItem != R.layout.newsframe_listitem){
				viewHolder=new ViewHolderOrder();
				viewHolder.titleText=textView;
				viewHolder.cateText=ttv;
				// The database is opened and closed around each single lookup, so no connection
				// stays open between binds.
				dbAdapter.open();
				ksInfo_Exam[] subscriptions=dbAdapter.queryOneData(exam.ExamId);
				if(subscriptions != null && subscriptions.length>0) this.itemStatus[position]=true;
				dbAdapter.close();
				tv_item_col=(LinearLayout)convertView.findViewById(R.id.tv_item_col);
				tv_item_coled = (LinearLayout)convertView.findViewById(R.id.tv_item_coled);
				viewHolder.col=tv_item_col;
				viewHolder.coled=tv_item_coled;
				// Both toggles share one listener type, which chooses insert or delete from the
				// clicked view's id.
				viewHolder.col.setOnClickListener(new coledListener(position,this));
				viewHolder.coled.setOnClickListener(new coledListener(position,this));
				convertView.setTag(viewHolder);
			}else{
				tdate = (TextView) convertView.findViewById(R.id.tv_newslv_date_item);
				tpub = (TextView) convertView.findViewById(R.id.tv_newslv_pub_item);
				tdate.setVisibility(TextView.GONE);
				tpub.setVisibility(TextView.GONE);
			}
		}else{
			if(listviewItem != R.layout.newsframe_listitem){
				ksInfo_Exam exam=data.get(position);
				dbAdapter.open();
				ksInfo_Exam[] subscriptions=dbAdapter.queryOneData(exam.ExamId);
				if(subscriptions != null && subscriptions.length>0)this.itemStatus[position]=true;
				dbAdapter.close();
				// Only the title is refreshed here; the category view stays hidden from when the
				// row was first inflated.
				viewHolder=(ViewHolderOrder)convertView.getTag();
				viewHolder.titleText.setText(exam.ExamName);
				// Fresh listeners replace the old ones so a click acts on the position now shown,
				// not the one the view was first built for.
				viewHolder.col.setOnClickListener(new coledListener(position,this));
				viewHolder.coled.setOnClickListener(new coledListener(position,this));
			}else{
				textView = (TextView) convertView.findViewById(R.id.tv_newslvitem);
				int minHeight = Funcs.dip2px(convertView.getResources().getDisplayMetrics().density, 65.0F);
				textView.setMinHeight(minHeight);
				ksInfo_Exam exam=data.get(position);
				textView.setText(exam.ExamName);
				ttv = (TextView) convertView.findViewById(R.id.tv_newsLvitem_categ);
				ttv.setVisibility(TextView.GONE);
				tdate = (TextView) convertView.findViewById(R.id.tv_newslv_date_item);
				tpub = (TextView) convertView.findViewById(R.id.tv_newslv_pub_item);
				tdate.setVisibility(TextView.GONE);
				tpub.setVisibility(TextView.GONE);
			}
		}
		
		if (position == selectItem) {
			convertView.setBackgroundResource(R.drawable.list_bg_down);
		} else {
			convertView.setBackgroundResource(R.drawable.list_bg_up);
		}
		// viewHolder is non-null here because both toggle-layout branches assign it. The flag
		// picks which toggle shows: coled when subscribed, col otherwise.
		if(listviewItem != R.layout.newsframe_listitem){
			if(this.itemStatus[position]==true){
				viewHolder.coled.setVisibility(LinearLayout.VISIBLE);
				viewHolder.col.setVisibility(LinearLayout.GONE);
			}else{
				viewHolder.coled.setVisibility(LinearLayout.GONE);
				viewHolder.col.setVisibility(LinearLayout.VISIBLE);
			}
		}
		return convertView;
	}
	/**
	 * Holder for toggle rows, stored as the row view's tag.
	 */
	static class ViewHolderOrder{
		LinearLayout col;
		LinearLayout coled;
		TextView titleText;
		TextView cateText;
	}
	/**
	 * Handles taps on either toggle. col inserts the entry and coled deletes it by ExamId, with -1
	 * from either call reported as failure. The flag is changed before the database result is
	 * known and set back when the insert fails, and ccontext must be a ksInfoList because toasts go
	 * through a cast to it.
	 */
	class coledListener implements View.OnClickListener{
		int position;
		BaseAdapter adp;
		coledListener(int position,BaseAdapter adapter){
			this.position=position;
			this.adp=adapter;
		}
		public void onClick(View v) {
			// Opened once before either branch and closed at the end, so insert and delete share
			// one open connection.
			dbAdapter.open();
			if(v.getId()== R.id.tv_item_col){
				itemStatus[position]=true;
				long rowId=dbAdapter.insert(data.get(position));
				if(rowId==-1){
					itemStatus[position]=false;
					((ksInfoList)ccontext).showToast("考试信息订阅失败");
				}else{
					((ksInfoList)ccontext).showToast("考试信息订阅成功");
				}
				// The rebind re-queries the database: after a successful insert the stored row is
				// found and the flag stays true, so coled is shown.
				adp.notifyDataSetChanged();
			}else if(v.getId()== R.id.tv_item_coled){
				// The flag is cleared before the delete runs; getView never sets it back to false,
				// so this is what hides coled.
				itemStatus[position]=false;
				long result=dbAdapter.deleteOneData(data.get(position).ExamId);
				if(result==-1){
					((ksInfoList)ccontext).showToast("考试信息订阅删除失败");
				}else{
					((ksInfoList)ccontext).showToast("考试信息订阅删除成功");
				}
				adp.notifyDataSetChanged();
			}
			dbAdapter.close();
		}
		
	}
	/**
	 * Stores the index; rows pick it up the next time getView runs.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
