/*
 * A Robolectric test of the FAQ detail screen builds Faq objects, stores them through
 * FaqController and opens FaqDetailActivity with the faq as an intent extra. It checks that an
 * answered faq shows its answer and is marked read, and that the quote opens ReadActivity or
 * ExamPagerActivity depending on the faq type. It also checks that follow-up questions and
 * re-uploads are posted to the server's FaqApi.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;
import com.obdera.standin.FaqApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaqDetailTest {

	/**
	 * Builds a faq with both an oid and a questionId, so the quote can open either the reader or
	 * an exam page depending on the type passed in.
	 */
	static Faq faq(String faqId, String type) {
		Faq faq = new Faq();
		faq.setFaqId(faqId);
		faq.setFaqType(type);
		faq.setIsFirstAsk("1");
		faq.setEbookId("1001");
		faq.setBookName("民法精要");
		faq.setChapterId("c1001");
		faq.setChapterName("第一章 自然人");
		faq.setSectionName("第一章 自然人");
		faq.setContent("以自己的劳动收入为生的十六周岁未成年人算成年人吗？");
		faq.setQuoteContent("十六周岁以上的未成年人，以自己的劳动收入为主要生活来源的，视为完全民事行为能力人。");
		faq.setOid("o-1");
		faq.setQuestionId("q1001");
		faq.setCreateTime("2016-03-12 20:15:00");
		return faq;
	}

	static String text(FaqDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static FaqDetailActivity open(Faq faq) {
		return Robolectric.buildActivity(FaqDetailActivity.class, new Intent().putExtra("faq", faq)).setup().get();
	}

	@Test
	public void detailShowsTheAnswerOpensTheQuoteAndSendsQuestions() {
		final FaqApi api = StandIn.server().area(FaqApi.class);
		PageExtra.setUserId("u1001");
		FaqController dao = new FaqController(RuntimeEnvironment.getApplication());
		// Answer status 1 with read status 0 is expected to show the answer and to be stored as
		// read status 2 once the screen opens.
		Faq answered = faq("f-read", "2");
		answered.setAnswerStatus("1");
		answered.setTeacherName("王老师");
		answered.setAnswerTime("2016-03-13 09:30:00");
		answered.setAnswerContent("<p>视为完全民事行为能力人。</p>");
		answered.setReadStatus("0");
		dao.save(answered);
		final FaqDetailActivity a = open(answered);
		assertEquals(answered.getContent(), text(a, R.id.faq_detail_content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.faq_detail_answer_fl).getVisibility());
		assertEquals("视为完全民事行为能力人。", text(a, R.id.faq_detail_answer_content).trim());
		// The create time is shown without seconds and with a trailing space.
		assertEquals("2016-03-12 20:15 ", text(a, R.id.faq_detail_create_time));
		assertEquals("2", dao.findById("f-read").getReadStatus());
		a.findViewById(R.id.faq_detail_quote_ll).performClick();
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("faq", read.getStringExtra("from"));
		assertEquals("o-1", read.getStringExtra("oid"));

		// Counting posted faqs first lets the follow-up be found at index before.
		final int before = api.faqs.size();
		a.findViewById(R.id.iv_title_right).performClick();
		((EditText) a.findViewById(R.id.content_ask)).setText("十六周岁以下的呢？");
		// The title button reveals the ask box. Sending posts the content with the opened faq as
		// parent and isFirstAsk 0, and the wait also requires the ask box to leave the layout.
		a.findViewById(R.id.send_ask).performClick();
		StandIn.waitFor(() -> api.faqs.size() == before + 1 && a.findViewById(R.id.content_ask) == null);
		Map<String, String> reply = api.faqs.get(before);
		assertEquals("十六周岁以下的呢？", reply.get("content"));
		assertEquals("f-read", reply.get("parentID"));
		assertEquals("0", reply.get("isFirstAsk"));

		// A faq with a null id and type 1 is expected to open the exam page for q1001 from its
		// quote and to offer a re-upload button.
		Faq draft = faq(null, "1");
		dao.save(draft);
		final FaqDetailActivity b = open(draft);
		b.findViewById(R.id.faq_detail_quote_ll).performClick();
		Intent exam = shadowOf(b).getNextStartedActivity();
		assertEquals(ExamPagerActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("q1001", exam.getStringExtra("questionID"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.faq_detail_repeat_upload_tv).getVisibility());
		// Re-uploading posts the faq as the next entry, hides the button and shows the create
		// time. The faqID sent to the server is then found locally with upload status 0.
		b.findViewById(R.id.faq_detail_repeat_upload_tv).performClick();
		StandIn.waitFor(() -> b.findViewById(R.id.faq_detail_repeat_upload_tv).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, b.findViewById(R.id.faq_detail_create_time).getVisibility());
		assertEquals("0", dao.findById(api.faqs.get(before + 1).get("faqID")).getUploadStatus());
	}
}
