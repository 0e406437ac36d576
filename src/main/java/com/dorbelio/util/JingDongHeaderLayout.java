package com.dorbelio.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbelio.feizhu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * 下拉刷新的头部 / 上拉加载的底部: a text that says pull, release or refreshing, and a small
 * progress spinner while refreshing. The header keeps its content at its bottom edge and the
 * footer at its top edge, so the content comes into view first as the layout grows with the pull.
 */
public class JingDongHeaderLayout extends LoadingLayout {

    private TextView tv_jingdong_header;
    private ProgressBar pb_jingdong_header;

    public JingDongHeaderLayout(Context context) {
        this(context, PullToRefreshBase.Mode.PULL_FROM_START);
    }

    public JingDongHeaderLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        View _view = LayoutInflater.from(context).inflate(R.layout.layout_jingdong_header, this, false);
        FrameLayout.LayoutParams _params = (FrameLayout.LayoutParams) _view.getLayoutParams();
        _params.gravity = isFooter() ? Gravity.TOP : Gravity.BOTTOM;
        addView(_view, _params);
        tv_jingdong_header = (TextView) _view.findViewById(R.id.tv_jingdong_header);
        pb_jingdong_header = (ProgressBar) _view.findViewById(R.id.pb_jingdong_header);
        reset();
    }

    private boolean isFooter() {
        return getMode() == PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public void pullToRefresh() {
        tv_jingdong_header.setText(isFooter() ? "上拉加载更多" : "下拉刷新");
        pb_jingdong_header.setVisibility(View.GONE);
    }

    @Override
    public void releaseToRefresh() {
        tv_jingdong_header.setText(isFooter() ? "释放加载更多" : "释放立即刷新");
        pb_jingdong_header.setVisibility(View.GONE);
    }

    @Override
    public void refreshing() {
        tv_jingdong_header.setText(isFooter() ? "正在加载..." : "正在刷新...");
        pb_jingdong_header.setVisibility(View.VISIBLE);
    }

    @Override
    public void reset() {
        pullToRefresh();
    }
}
