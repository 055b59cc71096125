/*
 * Binds a list of zhiwei records to rows of a list widget. Each row shows a code header, ten
 * label/value pairs and two buttons that open an SMS compose screen. getView inflates the row
 * layout the first time and keeps its TextViews in a DataWrapper tag, so a recycled row skips the
 * view lookups. The row at selectItem gets a different background. The caller's list backs
 * getCount and getItem directly, and the layout passed in must contain every view id that getView
 * looks up.
 */
package com.Solvalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.Solvalio.entity.zhiwei;
import com.hzlh.Solvalio.R;

import java.util.List;

public class zwAdapter extends BaseAdapter {
	/**
	 * Position of the highlighted row. Positions start at 0, so the initial -1 matches no row and
	 * nothing is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;
	LayoutInflater layoutInflater;

	/**
	 * Kept as the caller's own list reference, so any later change to that list shows up the next
	 * time the widget asks for counts or rows.
	 */
	private List<zhiwei> data;

	/**
	 * Layout resource inflated for each new row; it must hold all the TextView and Button ids used
	 * in getView, or the lookups return null.
	 */
	private int listviewItem;
	/**
	 * Used only to start the SMS activity from the row buttons.
	 */
	private Context context;

	public zwAdapter(LayoutInflater layoutInflater, List<zhiwei> data,
			int listviewItem, Context context) {
		this.data = data;
		this.listviewItem = listviewItem;
		this.context = context;
		this.layoutInflater = layoutInflater;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The id is just the position, so ids shift whenever items are inserted or removed before a
	 * row.
	 */
	public long getItemId(int position) {
		return position;
	}

	// 为每个条目设置数据
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView zw_name, zw_name_v, zw_me, zw_me_v, zw_jiashi, zw_jiashi_v, 
		zw_xueli, zw_xueli_v, zw_kaikaoP,zw_kaikaoP_v, zw_bmfy, zw_bmfy_v, zw_fwdx, zw_fwdx_v,zw_zy, zw_zy_v,
		zw_other, zw_other_v, zw_bak, zw_bak_v;
		TextView zhiweinum;
		// A new row looks up all 21 TextViews once and stores them in the tag. A recycled row
		// takes the same views back from that tag instead of searching again.
		if (convertView == null) {
			convertView = layoutInflater.inflate(listviewItem, null);
			zhiweinum= (TextView) convertView.findViewById(R.id.zhiweinum);
			zw_name = (TextView) convertView.findViewById(R.id.zw_name);
			zw_name_v = (TextView) convertView.findViewById(R.id.zw_name_v);

			zw_me = (TextView) convertView.findViewById(R.id.zw_me);
			zw_me_v = (TextView) convertView.findViewById(R.id.zw_me_v);

			zw_jiashi = (TextView) convertView.findViewById(R.id.zw_jiashi);
			zw_jiashi_v = (TextView) convertView.findViewById(R.id.zw_jiashi_v);

			zw_xueli = (TextView) convertView.findViewById(R.id.zw_xueli);
			zw_xueli_v = (TextView) convertView.findViewById(R.id.zw_xueli_v);

			zw_kaikaoP = (TextView) convertView.findViewById(R.id.zw_kaikaoP);
			zw_kaikaoP_v = (TextView) convertView.findViewById(R.id.zw_kaikaoP_v);

			zw_bmfy = (TextView) convertView.findViewById(R.id.zw_bmfy);
			zw_bmfy_v = (TextView) convertView.findViewById(R.id.zw_bmfy_v);

			zw_fwdx = (TextView) convertView.findViewById(R.id.zw_fwdx);
			zw_fwdx_v = (TextView) convertView.findViewById(R.id.zw_fwdx_v);

			zw_zy = (TextView) convertView.findViewById(R.id.zw_zy);
			zw_zy_v = (TextView) convertView.findViewById(R.id.zw_zy_v);

			zw_other = (TextView) convertView.findViewById(R.id.zw_other);
			zw_other_v = (TextView) convertView.findViewById(R.id.zw_other_v);

			zw_bak = (TextView) convertView.findViewById(R.id.zw_bak);
			zw_bak_v = (TextView) convertView.findViewById(R.id.zw_bak_v);

			convertView.setTag(new DataWrapper(zw_name, zw_name_v, zw_me,
					zw_me_v, zw_jiashi, zw_jiashi_v, zw_xueli, zw_xueli_v,
					zw_kaikaoP, zw_kaikaoP_v, zw_bmfy, zw_bmfy_v, zw_fwdx, zw_fwdx_v,
					zw_zy, zw_zy_v, zw_other, zw_other_v, zw_bak, zw_bak_v,zhiweinum));
		} else {
			// The cast holds only because the branch above is the only place that sets a tag, so
			// every recycled view handed back here came from this adapter.
			DataWrapper dataWrapper = (DataWrapper) convertView.getTag();
			zhiweinum= dataWrapper.zhiweinum;
			zw_name = dataWrapper.zw_name;
			zw_name_v = dataWrapper.zw_name_v;

			zw_me = dataWrapper.zw_me;
			zw_me_v = dataWrapper.zw_me_v;

			zw_jiashi = dataWrapper.zw_jiashi;
			zw_jiashi_v = dataWrapper.zw_jiashi_v;

			zw_xueli = dataWrapper.zw_xueli;
			zw_xueli_v = dataWrapper.zw_xueli_v;

			zw_kaikaoP = dataWrapper.zw_kaikaoP;
			zw_kaikaoP_v = dataWrapper.zw_kaikaoP_v;

			zw_bmfy = dataWrapper.zw_bmfy;
			zw_bmfy_v = dataWrapper.zw_bmfy_v;

			zw_fwdx = dataWrapper.zw_fwdx;
			zw_fwdx_v = dataWrapper.zw_fwdx_v;

			zw_zy = dataWrapper.zw_zy;
			zw_zy_v = dataWrapper.zw_zy_v;

			zw_other = dataWrapper.zw_other;
			zw_other_v = dataWrapper.zw_other_v;

			zw_bak = dataWrapper.zw_bak;
			zw_bak_v = dataWrapper.zw_bak_v;

		}
		zhiwei zw = data.get(position);
		// Both branches set the background because a recycled view may still carry the highlight
		// from its previous position. For example, with selectItem 3, a view moved from position 3
		// to position 10 is reset to list_bg_up.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.drawable.list_bg_down);
		} else {
			convertView.setBackgroundResource(R.drawable.list_bg_up);
		}
		// The labels are fixed text but are written on every bind along with the values from the
		// current zhiwei.
		zhiweinum.setText("职位编码:"+zw.ZwCode);
		zw_name.setText("职位名");
		zw_name_v.setText(zw.ZwName);
		zw_me.setText("名额");
		zw_me_v.setText(zw.LitNum);
		zw_jiashi.setText("加试内容");
		zw_jiashi_v.setText(zw.AddEx);
		zw_xueli.setText("学历学位");
		
		zw_xueli_v.setText(zw.Degree);
		zw_kaikaoP.setText("开考人数");
		zw_kaikaoP_v.setText(zw.ExamUserNum);
		zw_bmfy.setText("报名费");
		zw_bmfy_v.setText(zw.Pay);
		zw_fwdx.setText("招收范围及对象");
		zw_fwdx_v.setText(zw.UserArea);
		zw_zy.setText("专业");
		zw_zy_v.setText(zw.UserPost);
		zw_other.setText("其他条件");
		zw_other_v.setText(zw.Other);
		zw_bak.setText("备注");
		zw_bak_v.setText(zw.Con);
		
		// The buttons are looked up on each bind, not cached in DataWrapper. Setting new listeners
		// replaces the ones left from the view's previous position. Both send the same fixed body
		// whatever the position.
		Button jfq = (Button)convertView.findViewById(R.id.zw_jfQuery);
		Button shq = (Button)convertView.findViewById(R.id.zw_shQuery);
		jfq.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto: URI opens a messaging app with the sms_body extra
				// filled in; the user still sends the message.
				Uri uri = Uri.parse("smsto:10628281");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "zw#2334#44");
				context.startActivity(it); 
			}
			
		});
		
		shq.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:10628281");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "zw#2334#44");
				context.startActivity(it); 				
			}
			
		});
		
		
		return convertView;
	}

	/**
	 * Only stores the position. The highlight appears the next time getView runs for the rows, for
	 * example after the widget is refreshed.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	// 存放控件
	private final class DataWrapper {
		/**
		 * Holds the views of one inflated row for reuse. The constructor takes them in field
		 * order, with zhiweinum last.
		 */
		public TextView zw_name, zw_name_v, zw_me, zw_me_v, zw_jiashi, zw_jiashi_v, 
		zw_xueli, zw_xueli_v, zw_kaikaoP,zw_kaikaoP_v, zw_bmfy, zw_bmfy_v, zw_fwdx, zw_fwdx_v,zw_zy, zw_zy_v,
		zw_other, zw_other_v, zw_bak, zw_bak_v;
		public TextView zhiweinum;
		public DataWrapper(TextView zw_name, TextView zw_name_v,
				TextView zw_me, TextView zw_me_v, TextView zw_jiashi,
				TextView zw_jiashi_v, TextView zw_xueli, TextView zw_xueli_v,
				TextView zw_kaikaoP, TextView zw_kaikaoP_v, TextView zw_bmfy,
				TextView zw_bmfy_v, TextView zw_fwdx, TextView zw_fwdx_v,
				TextView zw_zy, TextView zw_zy_v, TextView zw_other,
				TextView zw_other_v, TextView zw_bak, TextView zw_bak_v,TextView zhiweinum) {
			this.zw_name = zw_name;
			this.zw_name_v = zw_name_v;
			this.zw_me = zw_me;
			this.zw_me_v = zw_me_v;
			this.zw_jiashi = zw_jiashi;
			this.zw_jiashi_v = zw_jiashi_v;
			this.zw_xueli = zw_xueli;
			this.zw_xueli_v = zw_xueli_v;
			this.zw_kaikaoP = zw_kaikaoP;
			this.zw_kaikaoP_v = zw_kaikaoP_v;
			this.zw_bmfy = zw_bmfy;
			this.zw_bmfy_v = zw_bmfy_v;
			this.zw_fwdx = zw_fwdx;
			this.zw_fwdx_v = zw_fwdx_v;
			this.zw_zy = zw_zy;
			this.zw_zy_v = zw_zy_v;
			this.zw_other = zw_other;
			this.zw_other_v = zw_other_v;
			this.zw_bak = zw_bak;
			this.zw_bak_v = zw_bak_v;
			this.zhiweinum=zhiweinum;
		}
	}
}
