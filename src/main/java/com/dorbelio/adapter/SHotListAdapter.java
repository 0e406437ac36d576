/*
 * Lists DictModel entries as rows showing only each entry's sVal text, reusing row views through a
 * holder stored in the row's tag. Item ids are the positions, and the list given to the
 * constructor is used directly, not copied.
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
import com.dorbelio.model.DictModel;

import java.util.List;

public class SHotListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<DictModel> myList;
	private int layoutRes;

	public SHotListAdapter(Context context, List<DictModel> list,
			int layoutId) {
		myList = list;
		layoutRes = layoutId;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		// First use of a row: inflate it with no parent, which is why the lint warning is
		// suppressed, and tag it with a holder for its text view. A reused row just reads that
		// holder back.
		if (convertView == null) {
			_convertView = layoutInflater.inflate(layoutRes, null);
			TextView _tv_item_name = (TextView) _convertView.findViewById(R.id.tv_item_name);

			_dataWrapper = new DataWrapper(_tv_item_name);
			_convertView.setTag(_dataWrapper);
		} else {
			_convertView = convertView;
			_dataWrapper = (DataWrapper) _convertView.getTag();
		}

		DictModel myInfo = myList.get(position);

		// Only the text is set, so a reused row has no other state that needs resetting.
		_dataWrapper.tv_item_name.setText(myInfo.sVal);

		return _convertView;
	}
}
