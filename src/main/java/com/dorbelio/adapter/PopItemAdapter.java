/*
 * Binds a list of VpItemModel entries to rows with one text view each, coloring focused entries
 * with a highlight color and the rest with a plain one. getView recycles rows through a holder
 * kept in each row's tag, and the list passed in is held by reference.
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

public class PopItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<VpItemModel> myList;
	private int layoutRes;

	public PopItemAdapter(Context context, List<VpItemModel> list, int layoutId, File fileCache) {
		myList = list;
		layoutRes = layoutId;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a particular item.
		return position;
	}

	private final class DataWrapper {
		public TextView tv_item_name;

		public DataWrapper(TextView tvItemName) {
			tv_item_name = tvItemName;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*获取列表项*/
		final View _convertView;
		final DataWrapper _dataWrapper;

		// No recycled row: inflate without a parent, then cache the TextView in a holder on the
		// tag so later reuse skips findViewById.
		if (convertView == null) {
			_convertView = layoutInflater.inflate(layoutRes, null);
			TextView tv_item_name = (TextView) _convertView.findViewById(R.id.tv_item_name);

			_dataWrapper = new DataWrapper(tv_item_name);
			_convertView.setTag(_dataWrapper);
		} else {
			_convertView = convertView;
			_dataWrapper = (DataWrapper) _convertView.getTag();
		}

		VpItemModel myInfo = myList.get(position);
		_dataWrapper.tv_item_name.setText(myInfo.getItem_name());
		// Both branches set a color because a recycled row keeps the last color it was given,
		// which would let one item's highlight show on another.
		if(myInfo.isItem_focus()){
			_dataWrapper.tv_item_name.setTextColor(Color.parseColor("#C40000"));
		}else{
			_dataWrapper.tv_item_name.setTextColor(Color.parseColor("#333333"));
		}
		return _convertView;
	}
}
