/*
 * Gives a pager one page per pull-to-refresh list view in the given list, reusing those views
 * rather than inflating new ones. Each page view is its own key: instantiateItem attaches and
 * returns it, isViewFromObject matches it by identity, and destroyItem detaches it.
 */
package com.dorbelio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

//页眉滑动适配器

public class MallPageAdapter extends PagerAdapter {
	private Context myContext;
	private List<PullToRefreshListView> myListView;
	private LayoutInflater layoutInflater;
	private int layoutRes;

	public MallPageAdapter(Context context, List<PullToRefreshListView> listView, int layoutId) {
		myContext = context;
		myListView = listView;
		layoutRes = layoutId;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so attaching the stored view here relies on destroyItem
		// having removed it first.
		container.addView(myListView.get(position),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return myListView.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return myListView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
