/*
 * An XListView that is its own refresh listener, with pull-to-refresh on, load-more off, and a
 * transparent selector and divider. A pull calls onRefresh, which prepares the refresh and then
 * calls loadData, a hook that subclasses fill in. Subclasses call setOrNotifyAdapter when data
 * arrives and notifyRefreshComplete afterwards. Those two calls reach the optional callbacks that
 * an outer holder can register.
 */
package com.obdera.chinalawedu.ebook.exam.model.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.obdera.chinalawedu.ebook.exam.model.view.callback.AdapterChangedCallback;
import com.obdera.chinalawedu.ebook.exam.model.view.callback.RefreshCompleteCallback;
import com.obdera.chinalawedu.ebook.view.xlist.XListView;

/**
 * 考试列表控件
 *
 */
public class BaseExamXList extends XListView implements XListView.XListViewListener {
    protected Context context;
    private RefreshCompleteCallback refreshCallback;
    private AdapterChangedCallback adapterCallback;
    private BaseAdapter adapter;

    public BaseExamXList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public BaseExamXList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseExamXList(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        setXListViewListener(this);
        setPullLoadEnable(false);
        setPullRefreshEnable(true);
        setFootHintViewVisi(View.GONE);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setBackgroundColor(Color.WHITE);

        initState();
    }


    @Override
    public void onRefresh() {
        prepareRefresh();
        loadData();
    }

    @Override
    public void onLoadMore() {
    }

    public void loadData() {
    }

    protected void notifyRefreshComplete() {
        // The new Handler binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread; the load-complete runnable runs 500 ms later while
        // the callback fires at once.
        new Handler().postDelayed(new LoadCompleteRunnable(this), 500);
        if (refreshCallback != null) {
            refreshCallback.onRefreshComplete();
        }
    }

    public void setRefreshCompleteCallback(RefreshCompleteCallback callback) {
        this.refreshCallback = callback;
    }

    public void setOrNotifyAdapter(BaseAdapter adapter) {
        // The first call stores and attaches the adapter; later calls only notify the one passed
        // in and never replace the stored one, so callers keep passing the same instance.
        if (!isAdapterNull())
            adapter.notifyDataSetChanged();
        else {
            this.adapter = adapter;
            setAdapter(adapter);
        }

        // Fires on both the attach and the notify path.
        if (adapterCallback != null)
            adapterCallback.onDataChanged();
    }

    public void setSetOrNotifyAdapterCallback(AdapterChangedCallback callback) {
        this.adapterCallback = callback;
    }

    protected boolean isAdapterNull() {
        return adapter == null;
    }

    // 数据列表为空
    public boolean isListEmpty() {
        // Counts as empty both before any adapter is attached and when the adapter has no rows.
        return (adapter == null || adapter.getCount() <= 0);
    }
}
