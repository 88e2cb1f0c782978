/*
 * Merges one page of server questions into the local table one record at a time through
 * FaqController. A record the device has already marked read keeps that mark unless the server
 * also reports it read.
 */
package com.obdera.chinalawedu.ebook.faq.data;

import android.content.Context;

import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;

import java.util.List;

/**
 * 服务器取回的答疑存入本地库
 */
public class FaqDataManager {

	/**
	 * 逐条存入（同一faqId的更新）；本地已读的（"2"待上传，"1"已上传）不因服务器说未读（可能是上传前的回复）改回，
	 * 服务器说已读时为"1"
	 */
	public static void saveServerList(Context context, List<Faq> list) {
		FaqController dao = new FaqController(context);
		for (Faq faq : list) {
			Faq old = dao.findById(faq.getFaqId());
			// Example: the local row is "2" and the server sends "0". The record is saved with
			// "2", so it is still uploaded later. A server "1" always wins.
			if (old != null && ("1".equals(old.getReadStatus()) || "2".equals(old.getReadStatus()))
					&& !"1".equals(faq.getReadStatus())) {
				faq.setReadStatus(old.getReadStatus());
			}
			dao.save(faq);
		}
	}
}
