/*
 * Turns each object of the reply's data array into a Faq by copying server keys such as "faqID"
 * into the matching fields; the caller fills the parameters before queueing. Local-only fields
 * such as rowId, time, oldContent, bookId and uploadStatus stay unset, so FaqController.save
 * matches stored rows by faqId.
 */
package com.obdera.chinalawedu.ebook.faq.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问及其答复，分页：getQueListByUid，POST（参数由调用方放入getParams()）
 */
public class FaqListRequest extends FaqReplyRequest<List<Faq>> {

	public FaqListRequest(String url, Response.Listener<List<Faq>> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	@Override
	protected List<Faq> parse(JSONObject reply) throws JSONException {
		JSONArray array = data(reply);
		List<Faq> list = new ArrayList<Faq>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Faq faq = new Faq();
			// A missing key becomes "" through optString; with an empty faqId, save() skips the
			// lookup and inserts a new row.
			faq.setFaqId(o.optString("faqID"));
			faq.setParentId(o.optString("parentID"));
			faq.setIsFirstAsk(o.optString("isFirstAsk"));
			faq.setFaqType(o.optString("faqType"));
			faq.setQuestionId(o.optString("questionID"));
			faq.setEbookId(o.optString("ebookID"));
			faq.setBookName(o.optString("bookName"));
			faq.setChapterId(o.optString("chapterID"));
			faq.setChapterName(o.optString("chapterName"));
			faq.setSectionId(o.optString("sectionID"));
			faq.setSectionName(o.optString("sectionName"));
			faq.setOid(o.optString("oid"));
			faq.setContent(o.optString("content"));
			faq.setQuoteContent(o.optString("quoteContent"));
			faq.setCreateTime(o.optString("createTime"));
			faq.setAnswerStatus(o.optString("answerStatus"));
			faq.setAnswerTime(o.optString("answerTime"));
			faq.setTeacherName(o.optString("teacherName"));
			faq.setAnswerContent(o.optString("answerContent"));
			// Raw server flag; FaqDataManager.saveServerList may swap in the locally stored value.
			faq.setReadStatus(o.optString("readStatus"));
			list.add(faq);
		}
		return list;
	}
}
