/*
 * Renders a row of VpItemModel labels in which entries can be flagged as focused. A focused entry
 * gets a distinct text color and a bordered drawable background, while the rest get a plain color
 * and a plain background. getView recycles rows through a tag holder and reads the list live, so a
 * changed focus flag only shows after the adapter redraws.
 */
package com.dorbelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbelio.feizhu.R;
import com.dorbelio.model.VpItemModel;

import java.io.File;
import java.util.List;

public class HlistAdapter extends BaseAdapter{

	private List<VpItemModel> myList;
	
	private int layoutRes;
	
	private LayoutInflater layoutInflater;
	
	public HlistAdapter(Context myContext, List<VpItemModel> myList
			, int layoutId, File cache){
		// Stored by reference, so focus flags toggled on these model objects are what getView
		// reads.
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
		
		DataWrapper dataWrapper;
		if(convertView == null){
			// Inflating with a null parent means the row root's layout params are not resolved
			// against the list; the lint warning for that is suppressed above.
			convertView = layoutInflater.inflate(this.layoutRes, null);
			TextView tv_hlist_item_name = (TextView)convertView.findViewById(R.id.tv_hlist_item_name);
			
			dataWrapper = new DataWrapper(tv_hlist_item_name);
			convertView.setTag(dataWrapper);
		}else {
			dataWrapper = (DataWrapper)convertView.getTag();
		}
		
		VpItemModel myInfo = myList.get(position);
		
		dataWrapper.tv_hlist_item_name.setText(myInfo.item_name);
		
		// Both branches set text color and background, so a view that was focused when last used
		// is fully restyled when recycled for an unfocused item. Leaving either branch incomplete
		// would carry stale styling across rows.
		if(myInfo.isItem_focus()){
			dataWrapper.tv_hlist_item_name.setTextColor(Color.parseColor("#C40000"));
			dataWrapper.tv_hlist_item_name.setBackgroundResource(R.drawable.border_bottom_red_2);
		}else{
			dataWrapper.tv_hlist_item_name.setTextColor(Color.parseColor("#333333"));
			dataWrapper.tv_hlist_item_name.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		
		return convertView;
	}
	
	private final class DataWrapper{
		
		public TextView tv_hlist_item_name;
		
		public DataWrapper(TextView tv_hlist_item_name){
			this.tv_hlist_item_name = tv_hlist_item_name; 
		}
	}
}
