package com.obdera.chinalawedu.ebook.faq.data;

import android.content.Context;

import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;

import java.util.List;

/**
 * 服务器取回的答疑存入本地库
 */
public class FaqDataManager {

	/** 逐条存入（同一faqId的更新）；本地已读还未同步的（"2"）保持"2"，待上传 */
	public static void saveServerList(Context context, List<Faq> list) {
		FaqController dao = new FaqController(context);
		for (Faq faq : list) {
			Faq old = dao.findById(faq.getFaqId());
			if (old != null && "2".equals(old.getReadStatus()) && !"1".equals(faq.getReadStatus())) {
				faq.setReadStatus("2");
			}
			dao.save(faq);
		}
	}
}
