/*
 * Drives the exam practice screens: papers answered and handed in, a paper with no questions,
 * collecting, redoing questions the user already answered, question details with the recycle bin,
 * the list of collected questions, and asking a teacher. login() marks one book as bought for a
 * user, and the bought check decides whether wrong answers are kept and whether collect or ask
 * opens the buy page instead. Questions come from the server's exam area or from ExamRecordDao and
 * CollectRepository. Flows are awaited until their adapter is set, and the current page is read
 * through page(), answered through answer() and moved on with settle(). What was handed in is read
 * back from exam.records, filtered by user id.
 */
package com.obdera.chinalawedu.ebook.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.manager.ExamManager;
import com.obdera.chinalawedu.ebook.exam.ui.AnswerCardActivity;
import com.obdera.chinalawedu.ebook.exam.ui.ExamCollectActivity;
import com.obdera.chinalawedu.ebook.exam.ui.ExamDoQuesAct;
import com.obdera.chinalawedu.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinalawedu.ebook.exam.ui.ExamShowQuesAct;
import com.obdera.chinalawedu.ebook.exam.view.ExamListView;
import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.standin.ExamApi;
import com.obdera.standin.FaqApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExamPracticeScreensTest {

	/**
	 * ExamAdapter.submitted is static and is set by a hand-in, so it is cleared after each test;
	 * the choreographer is unpaused because paperWithoutQuestionsClosesWithTip pauses it outside
	 * of waitFor.
	 */
	@After
	public void handInReset() {
		ExamAdapter.submitted = false;
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void paperFromBookAnswersSwipesAndHandsIn() {
		// The exam area keeps the records and collects sent by the screens, so tests can inspect
		// what arrived.
		final ExamApi exam = StandIn.server().area(ExamApi.class);
		// u2001 owns eb101, the book of the paper opened below, so this paper counts as bought.
		login("u2001", "eb101");
		ExamPagerActivity pager = Robolectric.buildActivity(ExamPagerActivity.class, paperIntent("eb101")).setup()
				.get();
		final ViewFlow flow = (ViewFlow) pager.findViewById(R.id.viewFlipper);
		// The questions come back from the server, and the flow gets its adapter only once they
		// have arrived.
		StandIn.waitFor(() -> flow.getAdapter() != null);
		assertEquals(3, flow.getAdapter().getCount());
		assertEquals("1", text(pager, R.id.exam_title_index));
		// The title shows the current index and the count separately: 1 and /3.
		assertEquals("/3", text(pager, R.id.exam_title_pagesum));
		assertEquals("单选题", text(pager, R.id.exam_title_questype));
		assertTrue(text(page(flow), R.id.content).startsWith("1.十六周岁以上不满十八周岁"));

		// a single choice moves on to the next question
		answer(page(flow), 0);
		// Runs one second of looper time so the page turn after the answer can finish.
		settle();
		assertEquals("2", text(pager, R.id.exam_title_index));
		assertTrue(text(page(flow), R.id.content).startsWith("2.下列组织中"));
		// Answering question 2 leaves the index at 2, so this answer does not move the page on.
		answer(page(flow), 1);
		settle();
		assertEquals("2", text(pager, R.id.exam_title_index));

		// A drag of 260 px to the left turns to question 3, which has a different question type.
		swipeLeft(pager);
		settle();
		assertEquals("3", text(pager, R.id.exam_title_index));
		assertEquals("判断题", text(pager, R.id.exam_title_questype));

		// The parent of tv_analysis is the footer that holds the analysis; it stays hidden until
		// analysis_tv is tapped.
		View foot = (View) page(flow).findViewById(R.id.tv_analysis).getParent();
		assertEquals(View.GONE, foot.getVisibility());
		pager.findViewById(R.id.analysis_tv).performClick();
		assertEquals(View.VISIBLE, ((View) page(flow).findViewById(R.id.tv_analysis).getParent()).getVisibility());

		pager.findViewById(R.id.answer_card_tv).performClick();
		Intent card = shadowOf(pager).getNextStartedActivity();
		assertEquals(AnswerCardActivity.class.getName(), card.getComponent().getClassName());
		// The answer card gets all three questions, and fromType 1 when it is opened from a paper.
		assertEquals(3, ((List<?>) card.getSerializableExtra("questions")).size());
		assertEquals(1, card.getIntExtra("fromType", 0));

		pager.findViewById(R.id.commit_paper_tv).performClick();
		// TipDialog.instance is a static handle to the dialog that is showing; the right button
		// confirms the hand-in.
		TipDialog confirm = TipDialog.instance;
		assertTrue(confirm.isShowing());
		assertEquals("是否交卷?", text(confirm.findViewById(R.id.tip_message)));
		confirm.findViewById(R.id.tip_button_right).performClick();
		assertTrue(ExamAdapter.submitted);
		// Only the two answered questions are sent, one record each for u2001; question 3 was
		// never answered.
		StandIn.waitFor(() -> records(exam, "u2001").size() == 2);
		List<Map<String, String>> sent = records(exam, "u2001");
		// Each record joins id, user answer and state: q1001 answered A gives state 3, q1002
		// answered B gives state 4.
		assertEquals("q1001:A:3", sent.get(0).get("questionID") + ":" + sent.get(0).get("userAnswer") + ":"
				+ sent.get(0).get("state"));
		assertEquals("q1002:B:4", sent.get(1).get("questionID") + ":" + sent.get(1).get("userAnswer") + ":"
				+ sent.get(1).get("state"));
		assertEquals("eb101", sent.get(0).get("ebookID"));
		ExamRecordDao records = new ExamRecordDao(pager);
		// Since eb101 is bought, the wrong B for q1002 is kept as an error record, and q1001 is
		// not marked done by the hand-in.
		assertEquals("B", records.getErrorRecords("q1002", "u2001").get(0).get("user_answer"));
		assertFalse(records.isDone("u2001", "q1001"));
	}

	@Test
	public void lastAnswerOffersHandInAndWrongAnswersAreKeptOnlyForBoughtBooks() {
		final ExamApi exam = StandIn.server().area(ExamApi.class);
		// u2002 owns only eb999, so the eb101 question below counts as unbought.
		login("u2002", "eb999");
		// Without paperID and with questionID, the screen loads this one question only.
		Intent one = paperIntent("eb101").putExtra("paperID", (String) null).putExtra("questionID", "q1001");
		ExamPagerActivity pager = Robolectric.buildActivity(ExamPagerActivity.class, one).setup().get();
		final ViewFlow flow = (ViewFlow) pager.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow.getAdapter() != null);
		assertEquals(1, flow.getAdapter().getCount());
		// Answering the last question opens the finish dialog; its commit button closes it and
		// brings up the hand-in confirmation.
		answer(page(flow), 2);
		Dialog finish = ShadowDialog.getLatestDialog();
		assertTrue(finish.isShowing());
		finish.findViewById(R.id.exam_finish_commit).performClick();
		assertFalse(finish.isShowing());
		TipDialog.instance.findViewById(R.id.tip_button_right).performClick();
		StandIn.waitFor(() -> records(exam, "u2002").size() == 1);
		// The record is still sent with state 4, but no error record is kept because the book is
		// not bought.
		assertEquals("4", records(exam, "u2002").get(0).get("state"));
		assertTrue(new ExamRecordDao(pager).getErrorRecords("q1001", "u2002").isEmpty());
	}

	@Test
	public void paperWithoutQuestionsClosesWithTip() {
		StandIn.server();
		login("u2008", "eb101");
		// the loading spinner turns until the screen closes: frames run only when the clock moves
		ShadowChoreographer.setPaused(true);
		final ExamPagerActivity pager = Robolectric.buildActivity(ExamPagerActivity.class,
				paperIntent("eb101").putExtra("paperID", "p9999")).setup().get();
		StandIn.waitFor(pager::isFinishing);
		assertEquals("暂无题目", StandIn.lastTip());
	}

	@Test
	public void collectOnBoughtBookIsSavedWhenLeavingAndUnboughtOpensBuyPage() {
		final ExamApi exam = StandIn.server().area(ExamApi.class);
		login("u2003", "eb101");
		// The controller is kept so the lifecycle can be driven by hand; the collect is saved when
		// the screen is destroyed.
		ActivityController<ExamPagerActivity> controller = Robolectric.buildActivity(ExamPagerActivity.class,
				paperIntent("eb101")).setup();
		ExamPagerActivity pager = controller.get();
		final ViewFlow flow = (ViewFlow) pager.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow.getAdapter() != null);
		pager.findViewById(R.id.collect).performClick();
		assertEquals("已收藏", text(pager, R.id.collect_tv));
		controller.pause().stop().destroy();
		assertTrue(new CollectRepository(pager).isCollected("q1001", "u2003"));
		// The collect reaches the server as well, under the user id, in exam.collects.
		StandIn.waitFor(() -> exam.collects.containsKey("u2003") && exam.collects.get("u2003").contains("q1001"));

		// tapped while the questions still load: nothing happens
		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
		// With the request queue stopped the questions stay loading, so the ask and collect taps
		// below land before any question exists.
		queue.stop();
		controller = Robolectric.buildActivity(ExamPagerActivity.class, paperIntent("eb101")).setup();
		ExamPagerActivity again = controller.get();
		again.findViewById(R.id.ask_tv).performClick();
		again.findViewById(R.id.collect).performClick();
		// Restarting the queue lets the load finish; the question then shows as collected because
		// of the saved collect from before.
		queue.start();
		final ViewFlow flow3 = (ViewFlow) again.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow3.getAdapter() != null);
		// a collected question uncollected and collected again stays collected
		assertEquals("已收藏", text(again, R.id.collect_tv));
		again.findViewById(R.id.collect).performClick();
		// Two taps uncollect and collect again, so the label and the saved state end where they
		// began.
		again.findViewById(R.id.collect).performClick();
		assertEquals("已收藏", text(again, R.id.collect_tv));
		controller.pause().stop().destroy();
		assertTrue(new CollectRepository(again).isCollected("q1001", "u2003"));

		ExamPagerActivity unbought = Robolectric.buildActivity(ExamPagerActivity.class, paperIntent("eb102"))
				.setup().get();
		final ViewFlow flow2 = (ViewFlow) unbought.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow2.getAdapter() != null);
		// eb102 is not bought by u2003, so collect opens ReadBuyActivity for that book instead of
		// collecting.
		unbought.findViewById(R.id.collect).performClick();
		Intent buy = shadowOf(unbought).getNextStartedActivity();
		assertEquals(ReadBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("eb102", buy.getStringExtra("bookid"));
		// The label must still read as collected after the buy page opens.
		assertEquals("已收藏", text(unbought, R.id.collect_tv));
	}

	@Test
	public void redoMyQuestionsWithTimerErrorRecordsAndHandIn() {
		login("u2004", "eb101");
		ExamRecordDao records = new ExamRecordDao(RuntimeEnvironment.getApplication());
		// Stored answers, both wrong: q1001 with B against A, and q1002 with B against AC.
		records.saveRecord("u2004", 1, answered(question("q1001", 1, "A", "单选题", "甲"), 1));
		records.saveRecord("u2004", 1, answered(question("q1002", 2, "AC", "多选题", "乙"), 1));
		// These entries carry only ids, as a caller passes them; the screen has to fill in the
		// rest from the local records.
		ArrayList<Question> mine = new ArrayList<Question>();
		mine.add(question("q1001", 1, "A", "单选题", null));
		mine.add(question("q1002", 2, "AC", "多选题", null));
		ExamDoQuesAct redo = Robolectric.buildActivity(ExamDoQuesAct.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamDoQuesAct.class).putExtra("questions", mine))
				.setup().get();
		final ViewFlow flow = (ViewFlow) redo.findViewById(R.id.viewFlow);
		StandIn.waitFor(() -> flow.getAdapter() != null);
		assertEquals("/2", text(redo, R.id.exam_title_pagesum));
		assertEquals("单选题", text(redo, R.id.exam_title_questype));
		// Runs one second of looper time; the timer then shows one second.
		settle();
		assertEquals("00:00:01", text(redo, R.id.exam_title_time));

		redo.findViewById(R.id.ask_tv).performClick();
		assertEquals("甲", text(redo, R.id.content_inbook));
		// Back closes the ask panel first; the activity stays and the draft field is gone.
		redo.onBackPressed();
		assertNull(redo.findViewById(R.id.content_ask));

		redo.findViewById(R.id.analysis_tv).performClick();
		assertEquals(View.VISIBLE, ((View) page(flow).findViewById(R.id.tv_analysis).getParent()).getVisibility());

		redo.findViewById(R.id.error_record_tv).performClick();
		AlertDialog errors = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) errors.findViewById(R.id.exam_lv_error_record);
		// The first error row starts with the stored wrong answer B.
		assertTrue(text(list.getAdapter().getView(0, null, list)).startsWith("B("));
		// The negative button clears the error records of q1001; the looper idle lets the dialog's
		// handling run before the check.
		errors.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(records.getErrorRecords("q1001", "u2004").isEmpty());

		// A is right for q1001, so the page moves on to 2 after settle; A for q1002 is wrong
		// against AC.
		answer(page(flow), 0);
		settle();
		assertEquals("2", text(redo, R.id.exam_title_index));
		answer(page(flow), 0);

		redo.findViewById(R.id.commit_paper_tv).performClick();
		assertEquals("否", text(TipDialog.instance.findViewById(R.id.tip_button_left)));
		// The left button cancels the hand-in and leaves submitted false; the right one confirms
		// it.
		TipDialog.instance.findViewById(R.id.tip_button_left).performClick();
		assertFalse(ExamAdapter.submitted);
		redo.findViewById(R.id.commit_paper_tv).performClick();
		TipDialog.instance.findViewById(R.id.tip_button_right).performClick();
		assertTrue(ExamAdapter.submitted);
		// q1002 now has two error records, the stored B and the new A, with the new one first.
		assertEquals(2, records.getErrorRecords("q1002", "u2004").size());
		assertEquals("A", records.getErrorRecords("q1002", "u2004").get(0).get("user_answer"));
		assertTrue(records.isDone("u2004", "q1001"));

		redo.findViewById(R.id.exam_title_answercard).performClick();
		Intent card = shadowOf(redo).getNextStartedActivity();
		// The timer counted two seconds, one from each settle call, and the answer card gets it
		// with fromType 2.
		assertEquals(2, card.getLongExtra("timeInSec", 0));
		assertEquals(2, card.getIntExtra("fromType", 0));
	}

	@Test
	public void questionDetailRecyclesRestoresAndDeletes() {
		login("u2005", "eb101");
		ExamRecordDao records = new ExamRecordDao(RuntimeEnvironment.getApplication());
		// Options 0 and 2 are selected, which is A and C, the right answer.
		records.saveRecord("u2005", 1, answered(question("q1002", 2, "AC", "多选题", "乙"), 0, 2));
		Question stored = records.getExamRecords("u2005").get(0);

		ExamShowQuesAct detail = Robolectric.buildActivity(ExamShowQuesAct.class, detailIntent(stored, 0)).setup()
				.get();
		assertEquals("多选题", text(detail, R.id.exam_title_questype));
		ExamListView list = (ExamListView) detail.findViewById(R.id.exam_list_view);
		// The screen's exam field carries the options with their selected flags restored from the
		// stored record.
		List<Question.Option> options = detail.exam.options;
		assertTrue(options.get(0).selected && !options.get(1).selected && options.get(2).selected);
		assertTrue(text(list, R.id.content).startsWith("1.乙"));
		detail.findViewById(R.id.ask_tv).performClick();
		assertEquals("乙", text(detail, R.id.content_inbook));
		detail.onBackPressed();
		// delete_tv reveals the recycle button; recycling finishes the screen, clears done and
		// adds the question to ExamManager.recycledQuestions.
		detail.findViewById(R.id.delete_tv).performClick();
		detail.findViewById(R.id.exam_recycle).performClick();
		final Activity recycling = detail;
		StandIn.waitFor(recycling::isFinishing);
		assertFalse(records.isDone("u2005", "q1002"));
		assertEquals("q1002", ExamManager.getInstance().recycledQuestions.get(0).questionId);

		ExamShowQuesAct recover = Robolectric.buildActivity(ExamShowQuesAct.class, detailIntent(stored, 1)).setup()
				.get();
		// Recovering asks for confirmation; yes returns RESULT_OK, marks the question done again
		// and empties the bin list.
		recover.findViewById(R.id.exam_title_recover).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否还原,加入到练习中?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recover.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recover).getResultCode());
		assertTrue(records.isDone("u2005", "q1002"));
		assertTrue(ExamManager.getInstance().recycledQuestions.isEmpty());

		// in the recycle bin (showType 1) a question can be deleted but not recycled again
		ExamShowQuesAct delete = Robolectric.buildActivity(ExamShowQuesAct.class, detailIntent(stored, 1)).setup()
				.get();
		delete.findViewById(R.id.delete_tv).performClick();
		delete.findViewById(R.id.delete_tv).performClick();
		// In the recycle bin view there is no recycle button; exam_kill with confirmation removes
		// the question's location record.
		assertNull(delete.findViewById(R.id.exam_recycle));
		delete.findViewById(R.id.exam_kill).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Activity deleting = delete;
		StandIn.waitFor(deleting::isFinishing);
		assertTrue(records.getQuestionLocation("u2005", "q1002").isEmpty());

		// a question never answered goes into the bin, and comes back still not done
		ExamShowQuesAct undone = Robolectric.buildActivity(ExamShowQuesAct.class,
				detailIntent(question("q1005", 1, "A", "单选题", "丙"), 0)).setup().get();
		// q1005 was never answered, yet it can still be put in the bin; restoring it leaves it
		// neither recycled nor done.
		undone.findViewById(R.id.delete_tv).performClick();
		undone.findViewById(R.id.exam_recycle).performClick();
		StandIn.waitFor(undone::isFinishing);
		assertTrue(records.isRecycled("u2005", "q1005"));
		records.restoreQuestion("u2005", "q1005");
		assertFalse(records.isRecycled("u2005", "q1005") || records.isDone("u2005", "q1005"));
	}

	@Test
	public void collectedQuestionsCancelOneByOneUntilTip() {
		login("u2006", "eb101");
		CollectRepository collects = new CollectRepository(RuntimeEnvironment.getApplication());
		// Collected in order q1001 then q1002; the screen must show q1002 first.
		collects.addCollect(question("q1001", 1, "A", "单选题", "甲"), "u2006");
		collects.addCollect(question("q1002", 2, "AC", "多选题", "乙"), "u2006");
		ExamCollectActivity screen = Robolectric.buildActivity(ExamCollectActivity.class).setup().get();
		final ViewFlow flow = (ViewFlow) screen.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow.getAdapter() != null);
		assertEquals("试题收藏", text(screen, R.id.head_title));
		assertEquals(2, flow.getAdapter().getCount());
		assertTrue(text(page(flow), R.id.content).startsWith("1.乙"));

		// Cancelling removes the current question from both the repository and the flow, leaving
		// q1001.
		screen.findViewById(R.id.cancle_collect).performClick();
		assertEquals("已取消收藏", StandIn.lastTip());
		assertFalse(collects.isCollected("q1002", "u2006"));
		assertEquals(1, flow.getAdapter().getCount());
		assertTrue(text(page(flow), R.id.content).startsWith("1.甲"));

		// Cancelling the last one hides the flow and shows the all-cancelled tip.
		screen.findViewById(R.id.cancle_collect).performClick();
		assertFalse(collects.isCollected("q1001", "u2006"));
		assertEquals(View.INVISIBLE, flow.getVisibility());
		assertEquals("收藏的题目已全部取消", StandIn.lastTip());
	}

	@Test
	public void askTeacherQuotesQuestionKeepsDraftAndSends() throws Exception {
		final FaqApi faqApi = StandIn.server().area(FaqApi.class);
		login("u2007", "eb101");
		FaqController faqs = new FaqController(RuntimeEnvironment.getApplication());
		// A saved draft for q1001; the ask panel must open with its content already in the edit
		// field.
		Faq draft = new Faq();
		draft.setFaqType("1");
		draft.setQuestionId("q1001");
		draft.setContent("原来的问题");
		faqs.save(draft);
		// source_type 13 with a section, unlike paperIntent, which uses 11 and no paper section.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamPagerActivity.class)
				.putExtra("questionID", "q1001").putExtra("source_type", 13).putExtra("ebookID", "eb101")
				.putExtra("chapterID", "c101").putExtra("subjectName", "第一章 民法总则").putExtra("sectionID", "s1011")
				.putExtra("sectionName", "第一节 自然人");
		ExamPagerActivity pager = Robolectric.buildActivity(ExamPagerActivity.class, intent).setup().get();
		final ViewFlow flow = (ViewFlow) pager.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow.getAdapter() != null);

		pager.findViewById(R.id.ask_tv).performClick();
		assertTrue(text(pager, R.id.content_inbook).startsWith("十六周岁以上不满十八周岁"));
		assertEquals("练习题", text(pager, R.id.faq_type_content));
		EditText edit = (EditText) pager.findViewById(R.id.content_ask);
		assertEquals("原来的问题", edit.getText().toString());

		// faqApi.faqs is shared across tests, so the count before marks where the new question
		// will land.
		int before = faqApi.faqs.size();
		Thread.sleep(600);
		edit.setText("");
		pager.findViewById(R.id.send_ask).performClick();
		// An empty question is refused at once with a tip and nothing is sent.
		assertEquals("请输入您的问题", StandIn.lastTip());
		Thread.sleep(600);
		edit.setText("为什么视为完全民事行为能力人？");
		pager.findViewById(R.id.send_ask).performClick();
		// Sending closes the ask panel at once; the success tip comes after the server answers.
		assertNull(pager.findViewById(R.id.content_ask));
		StandIn.waitFor(() -> "提问成功，老师会尽快为您解答".equals(StandIn.lastTip()));
		assertEquals(before + 1, faqApi.faqs.size());
		Map<String, String> sent = faqApi.faqs.get(before);
		assertEquals("u2007", sent.get("uid"));
		assertEquals("q1001", sent.get("questionID"));
		assertEquals("为什么视为完全民事行为能力人？", sent.get("content"));
		assertEquals("c101", sent.get("chapterID"));
		assertEquals("第一节 自然人", sent.get("sectionName"));
		assertTrue(sent.get("quoteContent").startsWith("十六周岁以上"));
		// The local FAQ takes the faqID the server received, with upload status 0;
		// getAllFaqList("10") then holds just this one.
		Faq saved = faqs.getFaqByQuestionId("q1001");
		assertEquals(sent.get("faqID"), saved.getFaqId());
		assertEquals("0", saved.getUploadStatus());
		assertEquals(1, faqs.getAllFaqList("10").size());

		// The same question in eb102, which u2007 does not own: ask shows a tip, opens the buy
		// page and shows no draft field.
		Intent other = new Intent(intent).putExtra("ebookID", "eb102");
		ExamPagerActivity unbought = Robolectric.buildActivity(ExamPagerActivity.class, other).setup().get();
		final ViewFlow flow2 = (ViewFlow) unbought.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow2.getAdapter() != null);
		unbought.findViewById(R.id.ask_tv).performClick();
		assertEquals("请先购买本书", StandIn.lastTip());
		Intent buy = shadowOf(unbought).getNextStartedActivity();
		assertEquals(ReadBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("eb102", buy.getStringExtra("bookid"));
		assertNull(unbought.findViewById(R.id.content_ask));
	}

	private static void login(String userId, String boughtBookId) {
		// Sets the current user and saves one shelf book with isBuy 1; the bought checks in the
		// screens read this shelf entry.
		PageExtra.setUserId(userId);
		ShelfBook book = new ShelfBook();
		book.setBookId(boughtBookId);
		book.setIsBuy(1);
		new ShelfBookChecker(RuntimeEnvironment.getApplication()).saveBooks(userId, Collections.singletonList(book));
	}

	/** As the reader starts a paper of a book. */
	private static Intent paperIntent(String ebookId) {
		// Paper p1011 of chapter c101 with source_type 11 and empty section fields.
		return new Intent(RuntimeEnvironment.getApplication(), ExamPagerActivity.class).putExtra("chapterID", "c101")
				.putExtra("sectionID", "").putExtra("paperID", "p1011").putExtra("subjectName", "第一章 民法总则")
				.putExtra("ebookID", ebookId).putExtra("sectionName", "").putExtra("source_type", 11);
	}

	private static Intent detailIntent(Question question, int showType) {
		// showType 0 opens a question normally and 1 opens it in the recycle bin; quesType is
		// always 1 here.
		return new Intent(RuntimeEnvironment.getApplication(), ExamShowQuesAct.class).putExtra("questionBean", question)
				.putExtra("showType", showType).putExtra("quesType", 1);
	}

	private static List<Map<String, String>> records(ExamApi exam, String uid) {
		// exam.records holds the records of every test in the JVM, so they are filtered by uid to
		// keep each test apart.
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : exam.records) {
			if (uid.equals(r.get("uid"))) {
				mine.add(r);
			}
		}
		return mine;
	}

	/** A question as the local bank keeps it; content null: only its id (as a caller passes it). */
	private static Question question(String id, int typeId, String answer, String typeName, String content) {
		// With content it becomes a full question with four options, A to D, each named by its
		// letter; typeOrder copies typeId.
		Question q = new Question();
		q.questionId = id;
		if (content == null) {
			return q;
		}
		q.typeId = typeId;
		q.quesTypeName = typeName;
		q.typeOrder = typeId;
		q.chapterNo = "c101";
		q.ebookId = "eb101";
		q.rightAnswer = answer;
		q.analysis = "解析";
		q.content = content;
		for (int i = 0; i < 4; i++) {
			Question.Option option = new Question.Option();
			option.name = String.valueOf((char) ('A' + i));
			option.content = "选项" + option.name;
			q.options.add(option);
		}
		return q;
	}

	private static Question answered(Question q, int... chosen) {
		for (int i : chosen) {
			// Marks options by index: answered(q, 0, 2) selects A and C.
			q.options.get(i).selected = true;
		}
		return q;
	}

	private static ExamListView page(ViewFlow flow) {
		// The selected view of the flow is the list of the question now on screen.
		return (ExamListView) flow.getSelectedView();
	}

	private static void answer(ExamListView page, int option) {
		// Header rows shift the positions: with one header, option 0 sits at position 1.
		int position = option + page.getHeaderViewsCount();
		page.performItemClick(page.getAdapter().getView(position, null, page), position, position);
	}

	private static void swipeLeft(Activity activity) {
		long t = SystemClock.uptimeMillis();
		// Down at x 300, moves at 250 and 150, up at 40: 260 px to the left over 60 ms, at y 240.
		float[] xs = { 300, 250, 150, 40 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 240, 0));
		}
	}

	/** Lets page turns and the timer run for a second. */
	private static void settle() {
		// Runs one second of main looper time, enough for a page turn and one timer tick.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(View view) {
		// Reads any TextView, EditText included, as a plain String.
		return ((TextView) view).getText().toString();
	}
}
