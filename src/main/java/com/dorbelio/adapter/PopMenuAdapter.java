/*
 * Binds VpItemModel entries to rows holding one text view, reading the name field directly and
 * marking focused entries with a highlight color. Rows are recycled with a holder stored in the
 * row tag. getCount and getItem read the caller's list live, so changes to it need
 * notifyDataSetChanged.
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

public class PopMenuAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<VpItemModel> myList;
	private int layoutRes;

	public PopMenuAdapter(Context context, List<VpItemModel> list, int layoutId, File fileCache) {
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
		return position;
	}

	/**
	 * Holds the row's text view so a reused row is bound without another findViewById.
	 */
	private final class DataWrapper {
		public TextView tv_hlist_item_name;

		public DataWrapper(TextView tvHListItemName) {
			tv_hlist_item_name = tvHListItemName;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*获取列表项*/
		final View _convertView;
		final DataWrapper _dataWrapper;

		if (convertView == null) {
			_convertView = layoutInflater.inflate(layoutRes, null);
			TextView tv_hlist_item_name = (TextView) _convertView.findViewById(R.id.tv_hlist_item_name);

			_dataWrapper = new DataWrapper(tv_hlist_item_name);
			_convertView.setTag(_dataWrapper);
		} else {
			_convertView = convertView;
			// A recycled row must carry a DataWrapper in its tag; this cast assumes every row came
			// from this adapter's inflation branch.
			_dataWrapper = (DataWrapper) _convertView.getTag();
		}

		VpItemModel myInfo = myList.get(position);

			_dataWrapper.tv_hlist_item_name.setText(myInfo.item_name);

		// Set in both cases, since a reused row otherwise keeps the color from the item it showed
		// before.
		if(myInfo.isItem_focus()){
			_dataWrapper.tv_hlist_item_name.setTextColor(Color.parseColor("#C40000"));
		}else{
			_dataWrapper.tv_hlist_item_name.setTextColor(Color.parseColor("#333333"));
		}

		return _convertView;
	}
}
