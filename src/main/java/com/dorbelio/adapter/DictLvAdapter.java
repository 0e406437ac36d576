/*
 * Binds a caller-owned list of HlistModel to list rows, writing each entry's item_name into the
 * row's tv_lv_item. A DataWrapper stored as the row tag caches the looked-up view, so recycled
 * rows skip findViewById and are only rebound.
 */
package com.dorbelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbelio.feizhu.R;
import com.dorbelio.model.HlistModel;

import java.io.File;
import java.util.List;

public class DictLvAdapter extends BaseAdapter{

	private List<HlistModel> myList;
	
	private int layoutRes;
	
	private LayoutInflater layoutInflater;
	
	public DictLvAdapter(Context myContext, List<HlistModel> myList
			, int layoutId, File cache){
		// The list is kept by reference, so the adapter always reflects the caller's current
		// contents.
		this.myList = myList;
		this.layoutRes = layoutId;
		layoutInflater = (LayoutInflater) myContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return this.myList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_lv_del = null;
		DataWrapper dataWrapper;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// attached as the tag. Otherwise that earlier tag is cast back, which only works because
		// every row comes from this branch.
		if(convertView == null){
			convertView = layoutInflater.inflate(this.layoutRes, null);
			TextView tv_lv_item = (TextView)convertView.findViewById(R.id.tv_lv_item);
			
			dataWrapper = new DataWrapper(tv_lv_item, tv_lv_del);
			convertView.setTag(dataWrapper);
		}else {
			dataWrapper = (DataWrapper)convertView.getTag();
		}
		
		HlistModel myInfo = myList.get(position);
		
		// Text is set on every call, so a reused row never keeps an earlier item's name.
		dataWrapper.tv_lv_item.setText(myInfo.item_name);
		
		return convertView;
	}
	
	private final class DataWrapper{
		public TextView tv_lv_item;
		
		public TextView tv_lv_del;
		
		public DataWrapper(TextView tv_lv_item, TextView tv_lv_del){
			this.tv_lv_item = tv_lv_item;
			this.tv_lv_del = tv_lv_del;
		}
	}
}
