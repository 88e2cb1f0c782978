/*
 * Inflates the exam list layout and exposes it through getView rather than adding it as a child of
 * this group, which is why onLayout does nothing. It registers itself as both callbacks of the
 * BaseExamXList inside. Each refresh completion and each adapter change therefore switches between
 * the list and the empty-state layout. Callers can set the empty-state texts, start a refresh,
 * read an item, and hear about finished refreshes through ListRefreshCompleteCallback.
 */
package com.obdera.chinalawedu.ebook.exam.model.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.exam.model.holder.Holder;
import com.obdera.chinalawedu.ebook.exam.model.view.callback.AdapterChangedCallback;
import com.obdera.chinalawedu.ebook.exam.model.view.callback.ListRefreshCompleteCallback;
import com.obdera.chinalawedu.ebook.exam.model.view.callback.RefreshCompleteCallback;

public class ExamXListHolder extends ViewGroup implements Holder, RefreshCompleteCallback, AdapterChangedCallback {

    private View rootView;
    private LinearLayout listContainer;
    private RelativeLayout noQuesLayout;
    private TextView tipText;
    private TextView tipText1;
    protected BaseExamXList listView;
    private ListRefreshCompleteCallback listRefreshCallback;

    /**
     * Read by initView during construction, before any subclass field initializers run, so a
     * subclass field initializer that assigns another layout does not affect this inflation.
     */
    protected int layoutRes = R.layout.holder_exam_list;
    protected Context context;

    public ExamXListHolder(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ExamXListHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExamXListHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        rootView = View.inflate(getContext(), layoutRes, null);


        // The inflated layout must hold a BaseExamXList under this id, or the cast fails.
        listView = (BaseExamXList) rootView.findViewById(R.id.exam_xlist);
        listView.setRefreshCompleteCallback(this);
        listView.setSetOrNotifyAdapterCallback(this);

        listContainer = (LinearLayout) rootView.findViewById(R.id.exam_list_container);

        noQuesLayout = (RelativeLayout) rootView.findViewById(R.id.exam_no_ques);
        tipText = (TextView) rootView.findViewById(R.id.exam_tv_no_ques);
        tipText1 = (TextView) rootView.findViewById(R.id.exam_tv_no_ques1);
        // The list shows until the first refresh or data change decides otherwise.
        showList();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void setListRefreshCompleteCallback(ListRefreshCompleteCallback callback) {
        this.listRefreshCallback = callback;
    }

    @Override
    public void onRefreshComplete() {
        // The view is switched first, and then the outer callback is told, whether or not the list
        // is empty.
        if (listView.isListEmpty()) {
            showNoQues();
        } else {
            showList();
        }

        if (listRefreshCallback != null) {
            listRefreshCallback.onListRefreshComplete();
        }
    }

    // 在试卷、收藏、错误时，显示没试卷、收藏、错误
    public void setTip(String tip) {
        tipText.setText(tip);
    }

    // 显示那行小字
    public void setTip1(String tip) {
        tipText1.setText(tip);
    }

    public void showList() {
        listContainer.setVisibility(View.VISIBLE);
        noQuesLayout.setVisibility(View.GONE);
    }

    public void showNoQues() {
        // The list container turns INVISIBLE, so it keeps its space in the layout while the
        // empty-state layout shows.
        listContainer.setVisibility(View.INVISIBLE);
        noQuesLayout.setVisibility(View.VISIBLE);
    }

    public void refreshList() {
        // Takes the same path as a user pull: prepare the refresh, then the subclass's loadData.
        listView.onRefresh();
    }

    @Override
    public void onDataChanged() {
        if (listView.isListEmpty()) {
            showNoQues();
        } else {
            showList();
        }
    }

    public Object getItem(int position) {
        return listView.getItemAtPosition(position);
    }

}
