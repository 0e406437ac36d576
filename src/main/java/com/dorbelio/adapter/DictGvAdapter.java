/*
 * Shows a caller-owned list of HlistModel in a grid, one cell per entry, each cell displaying the
 * entry's item_name. getCount, getItem and getItemId all index that same list. getView inflates a
 * cell only when no recycled one is passed in, and keeps the cell's TextView in a tag holder so
 * the lookup runs once per inflated cell.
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

public class DictGvAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied, so the caller's later edits appear at the next getCount once
	 * the adapter is told the data changed.
	 */
	private List<HlistModel> myList;
	
	private int layoutRes;
	
	private LayoutInflater layoutInflater;
	
	public DictGvAdapter(Context myContext, List<HlistModel> myList
			, int layoutId, File cache){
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
		// The position doubles as the id, so an item's id shifts whenever entries before it are
		// inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapper dataWrapper;
		if(convertView == null){
			convertView = layoutInflater.inflate(this.layoutRes, null);
			TextView tv_gv_item = (TextView)convertView.findViewById(R.id.tv_gv_item);
			
			dataWrapper = new DataWrapper(tv_gv_item);
			convertView.setTag(dataWrapper);
		}else {
			dataWrapper = (DataWrapper)convertView.getTag();
		}
		
		HlistModel myInfo = myList.get(position);
		
		dataWrapper.tv_gv_item.setText(myInfo.item_name);
		
		return convertView;
	}
	
	private final class DataWrapper{
		public TextView tv_gv_item;
		
		public DataWrapper(TextView tv_gv_item){
			this.tv_gv_item = tv_gv_item;
		}
	}
}
