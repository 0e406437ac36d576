/*
 * Shows DictModel entries as rows with the entry's sVal text and a clear control, recycling rows
 * through a holder in each row's tag. Pressing clear passes the row's position to the
 * application-wide search helper's dropItem.
 */
package com.dorbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.feizhu.R;
import com.dorbelio.model.DictModel;

import java.util.List;

public class SLogListAdapter extends BaseAdapter {
    private List<DictModel> myList;
    private int layoutRes;
    private LayoutInflater layoutInflater;

    public SLogListAdapter(Context context, List<DictModel> dictModels, int layoutId) {
        myList = dictModels;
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
     * Caches both text views of a row so rebinding a reused row skips findViewById.
     */
    private final class DataWrapper {
        public TextView tv_item_name;
        public TextView tv_item_clear;

        public DataWrapper(TextView tv_item_name, TextView tv_item_clear) {
            this.tv_item_name = tv_item_name;
            this.tv_item_clear = tv_item_clear;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        /*获取列表项*/
        final View _convertView;
        final DataWrapper _dataWrapper;

        if (convertView == null) {
            _convertView = layoutInflater.inflate(layoutRes, null);
            TextView tv_item_name = (TextView) _convertView.findViewById(R.id.tv_item_name);
            TextView tv_item_clear = (TextView) _convertView.findViewById(R.id.tv_item_clear);

            _dataWrapper = new DataWrapper(tv_item_name,tv_item_clear);
            _convertView.setTag(_dataWrapper);
        } else {
            _convertView = convertView;
            _dataWrapper = (DataWrapper) _convertView.getTag();
        }

        DictModel myInfo = myList.get(position);

        _dataWrapper.tv_item_name.setText(myInfo.sVal);
        // The tags embed the entry key, so an entry with key 7 gives its views the tags name_7 and
        // btn_7.
        _dataWrapper.tv_item_name.setTag("name_" + myInfo.getiKey());
        _dataWrapper.tv_item_clear.setTag("btn_" + myInfo.getiKey());
        // The listener is replaced on every bind so it captures this call's position. A reused row
        // would otherwise keep the listener, and the position, of the entry it showed earlier.
        _dataWrapper.tv_item_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops by position rather than by key, so it names the entry bound here only as
                // long as the list has not changed since that bind.
                FzApplication.searchUtil.dropItem(position);
            }
        });

        return _convertView;
    }
}
