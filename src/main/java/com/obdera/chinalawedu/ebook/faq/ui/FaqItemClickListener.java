/*
 * Opens the detail screen by class name for the tapped row and passes the Faq as the serializable
 * "faq" extra.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinalawedu.ebook.faq.entity.Faq;

/**
 * 点击一条答疑：打开答疑详情
 */
class FaqItemClickListener implements AdapterView.OnItemClickListener {
	private final FaqListAct act;

	FaqItemClickListener(FaqListAct act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表有头部，按位置向列表要数据
		open(act, (Faq) parent.getItemAtPosition(position));
	}

	static void open(Context context, Faq faq) {
		// A null item, such as a header row without data, opens nothing.
		if (faq != null) {
			context.startActivity(new Intent().setClassName(context,
					"com.obdera.chinalawedu.ebook.faq.ui.FaqDetailActivity").putExtra("faq", faq));
		}
	}
}
