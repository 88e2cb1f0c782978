/*
 * Shows one question-and-answer record, passed in through the launching intent under "faq", and
 * lets the user follow up on it. onCreate fills the page with bindFaq (question, quote, earlier
 * question, any teacher answer) and then markFaqRead stores that a received answer has been seen.
 * The title bar's right icon opens an inflated ask panel; its send button builds a follow-up
 * record with buildReply and passes it to submitQuestion, while the resend text submits the shown
 * record itself. Overlays are added to and removed from rootView, and the back key closes them
 * before the page itself.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.app.widget.LoadingDialog;
import com.obdera.chinalawedu.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinalawedu.ebook.faq.cache.FaqCacheCleaner;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.util.DateFormatter;
import com.obdera.chinalawedu.ebook.faq.util.FaqRequest;
import com.obdera.chinalawedu.ebook.read.data.Book;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;
import com.obdera.lib.util.StringUtil;

import java.util.Map;

/**
 * 问答详情页<br>
 */
public class FaqDetailActivity extends AppBaseActivity {

    /** 提问详情 */
    private LinearLayout askView;
    /** 问题输入框 */
    EditText askEditText;
    /** 引用内容 */
    private TextView inbookText;
    /** 问题类型 */
    private TextView faqTypeText;
    /**
     * Tells the user in the ask panel whether the quoted place leads to the reader or to the exam
     * pager.
     */
    private TextView faqTypeContent;
    /** 确认对话框 */
    private LinearLayout dialogLayout;
    private TextView cancelText;
    private TextView sureText;
    private FrameLayout rootView;
    private RelativeLayout titleBar;
    private ImageView leftIcon;
    ImageView rightIcon;
    private TextView titleText;

    private TextView userNameText;
    private TextView chapterNameText;
    private TextView contentText;
    private LinearLayout oldContentLayout;
    private TextView oldContentText;
    private LinearLayout quoteLayout;
    private TextView quoteContentText;
    private TextView readOrExamText;
    TextView createTimeText;
    /** 提问不完整，重新发表 */
    TextView repeatUploadText;
    /** 答疑布局 */
    private FrameLayout answerLayout;
    private TextView answerTeacherText;
    private TextView answerChapterText;
    private TextView answerContentText;
    private TextView answerCreateTimeText;
    Animation exitAnim;
    Animation enterAnim;
    /** 上传服务器返回监听 */
    Response.Listener<Map<String, Object>> responseListener = new SendResponseListener(this);
    /** 上传失败监听 */
    Response.ErrorListener errorListener = new SendErrorListener(this);
    /** app对象 */
    private ModelApplication app;
    /** Faq数据库操作对象 */
    FaqController faqDao;
    boolean isSending = false;
    /**
     * The record on display; bindFaq and markFaqRead change it in place (upload status, old
     * content, chapter and book fields, read status).
     */
    Faq faq;
    /**
     * Last mode given to submitQuestion: "0" when the shown record is resent, any other value when
     * replyFaq is sent.
     */
    String sendMode;
    /**
     * Follow-up built from the ask panel text; replaced on every send.
     */
    Faq replyFaq;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        enterAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        // Without this extra there is nothing to show, so the activity finishes before any binding
        // happens.
        faq = (Faq) getIntent().getSerializableExtra("faq");
        if (faq == null) {
            this.finish();
        } else {
            // bindFaq and markFaqRead use the views and faqDao assigned in findViews and initData,
            // so those hooks must already have run by this point.
            bindFaq(faq);
            markFaqRead();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setContentLayout() {
        super.setContentLayout();
        setContentView(R.layout.activity_faq_detail);
    }

    @Override
    protected void initData() {
        super.initData();
        app = (ModelApplication) getApplication();
        faqDao = new FaqController(this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        rootView = (FrameLayout) findViewById(R.id.rootview);
        titleBar = (RelativeLayout) findViewById(R.id.faq_detail_title);
        leftIcon = (ImageView) titleBar.findViewById(R.id.iv_title_left);
        rightIcon = (ImageView) titleBar.findViewById(R.id.iv_title_right);
        titleText = (TextView) titleBar.findViewById(R.id.tv_title_middle);
        // Shown by default; bindFaq hides it again for a record that has no server id.
        rightIcon.setVisibility(View.VISIBLE);
        titleText.setText(R.string.faq_answer);

        userNameText = (TextView) findViewById(R.id.faq_detail_user_name);
        chapterNameText = (TextView) findViewById(R.id.faq_detail_chapter_name);
        contentText = (TextView) findViewById(R.id.faq_detail_content);
        oldContentLayout = (LinearLayout) findViewById(R.id.faq_detail_old_content_ll);
        oldContentText = (TextView) findViewById(R.id.faq_detail_old_content);
        quoteLayout = (LinearLayout) findViewById(R.id.faq_detail_quote_ll);
        quoteContentText = (TextView) findViewById(R.id.faq_detail_quote_content);
        readOrExamText = (TextView) findViewById(R.id.faq_detail_read_or_exam);
        createTimeText = (TextView) findViewById(R.id.faq_detail_create_time);
        repeatUploadText = (TextView) findViewById(R.id.faq_detail_repeat_upload_tv);
        answerLayout = (FrameLayout) findViewById(R.id.faq_detail_answer_fl);
        answerTeacherText = (TextView) findViewById(R.id.faq_detail_answer_teacher_name);
        answerChapterText = (TextView) findViewById(R.id.faq_detail_answer_chapter_name);
        answerContentText = (TextView) findViewById(R.id.faq_detail_answer_content);
        answerCreateTimeText = (TextView) findViewById(R.id.faq_detail_answer_create_time);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // All four clicks go to this activity's onClick, which dispatches on the view id.
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        quoteLayout.setOnClickListener(this);
        repeatUploadText.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void release() {
        super.release();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_title_left:
            finish();
            break;
        case R.id.iv_title_right:
            showAskPanel();
            break;
        case R.id.faq_detail_quote_ll:
            Intent intent = null;
            // Type "1" opens the exam pager at the quoted question with source type 13 and the
            // chapter and section ids; type "2" opens the reader at the record's oid, marked as
            // coming from "faq".
            if ("1".equals(faq.getFaqType())) { // 练习问答使用
                intent = new Intent(this, ExamPagerActivity.class);
                intent.putExtra("questionID", faq.getQuestionId());
                intent.putExtra("source_type", 13);
                intent.putExtra("ebookID", faq.getEbookId());
                intent.putExtra("chapterID", faq.getChapterId());
                intent.putExtra("subjectName", faq.getChapterName());
                intent.putExtra("sectionID", faq.getSectionId());
                intent.putExtra("sectionName", faq.getSectionName());
            } else if ("2".equals(faq.getFaqType())) { // 在线阅读问答使用
                intent = new Intent(this, ReadActivity.class);
                intent.putExtra("from", "faq");
                intent.putExtra("oid", faq.getOid());
                intent.putExtra("bookName", faq.getBookName());
            }
            startActivity(intent);
            break;
        // Resubmits the displayed record itself (mode "0") behind a sending dialog.
        case R.id.faq_detail_repeat_upload_tv:// 提问不完整，重新上传布局中重新上传按钮的点击事件
            loadingDialog = new LoadingDialog(this, R.string.sending,
                    android.R.style.Theme_Translucent_NoTitleBar);
            loadingDialog.show();
            submitQuestion("0");
            break;
        }
    }

    /**
     * 将传递过来的faq实体绑定到对应的控件上
     * 
     * @param faq
     *            传递过来的FAQ实体
     */
    public void bindFaq(Faq faq) {
        if (faq == null) {
            return;
        }
        userNameText.setText(PageExtra.getUserName());
        // Only the chapter is shown when the section repeats it or is the literal text "null"; for
        // chapter "Ch1" and section "Sec2" the label becomes the prefix plus "Ch1 Sec2".
        if (faq.getChapterName().equals(faq.getSectionName())) {
            chapterNameText.setText(getResources().getString(
                    R.string.chatper_section)
                    + faq.getChapterName());
        } else if ("null".equals(faq.getSectionName())) {
            chapterNameText.setText(getResources().getString(
                    R.string.chatper_section)
                    + faq.getChapterName());
        } else {
            chapterNameText.setText(getResources().getString(
                    R.string.chatper_section)
                    + faq.getChapterName() + " " + faq.getSectionName());
        }

        contentText.setText(faq.getContent());
        // Removes every literal "null" substring from the quote, so "null第一条" is shown as "第一条".
        if (!StringUtil.isEmpty(faq.getQuoteContent()) && faq.getQuoteContent().contains("null")) {
            quoteContentText.setText(faq.getQuoteContent().replace("null", ""));
        } else {
            quoteContentText.setText(faq.getQuoteContent());
        }

        // A follow-up is a record whose first-ask flag is not "1" and that has a parent id. Its
        // earlier question comes from the record, or else from the parent found in the local
        // store, which is then written back with update so the lookup is not repeated; with no
        // parent found the section is hidden and the old content becomes "".
        if (!"1".equals(faq.getIsFirstAsk()) && !StringUtil.isEmpty(faq.getParentId())) { // 不是第一次提问
            oldContentLayout.setVisibility(View.VISIBLE);
            String content = "";
            if (StringUtil.isEmpty(faq.getOldContent())) {
                Faq oldFaq = faqDao.findById(faq.getParentId());
                if (oldFaq != null) {
                    content = oldFaq.getContent();
                    faq.setOldContent(content);
                    faqDao.update(faq);
                } else {
                    oldContentLayout.setVisibility(View.GONE);
                }
            } else {
                content = faq.getOldContent();
            }
            faq.setOldContent(content);
            oldContentText.setText(content);
        }
        // An empty faq id marks a question the server never accepted: the follow-up icon and time
        // are hidden, the resend text is shown, and the upload status is set to "1" in memory
        // only.
        if (StringUtil.isEmpty(faq.getFaqId())) {
            rightIcon.setVisibility(View.GONE);
            repeatUploadText.setVisibility(View.VISIBLE);
            createTimeText.setVisibility(View.GONE);
            faq.setUploadStatus("1");
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            createTimeText.setVisibility(View.VISIBLE);
            repeatUploadText.setVisibility(View.GONE);
            String createTime = DateFormatter.format(faq.getCreateTime());
            createTimeText.setText(createTime + " ");
        }
        // Answer status "1" means a teacher reply exists; its content is rendered as HTML and both
        // times go through DateFormatter.
        if ("1".equals(faq.getAnswerStatus())) { // 本条提问已有答复
            String answerTime = DateFormatter.format(faq.getAnswerTime());
            answerTeacherText.setText(faq.getTeacherName());
            answerChapterText.setText(faq.getChapterName());
            answerContentText.setText(Html.fromHtml(faq.getAnswerContent()));
            answerLayout.setVisibility(View.VISIBLE);
            answerCreateTimeText.setText(answerTime + " ");
        } else { // 没有答复
            answerLayout.setVisibility(View.GONE);
        }
        // For reading questions the book is reloaded by oid and its chapter, section and book
        // fields overwrite the record's, so the reader intent and any follow-up carry them. The
        // chapter label above was already set from the values passed in.
        if ("2".equals(faq.getFaqType())) { // 在线阅读
            Book book = loadBook(faq.getOid());
            if (book != null) {
                faq.setChapterName(book.chapterName);
                faq.setChapterId(String.valueOf(book.chapterId));
                faq.setSectionName(book.sectionName);
                faq.setSectionId(String.valueOf(book.sectionId));
                faq.setBookId(book.bookId);
                faq.setBookName(book.bookName);
            }
            readOrExamText.setText(R.string.to_read);
        } else {
            readOrExamText.setText(R.string.to_exam);
        }
    }

    /**
     * 提交问题
     */
    private void submitQuestion(String mode) {
        // Both modes use the same listeners; only the record sent differs. replyFaq's upload
        // status becomes "1" once the send has been requested.
        sendMode = mode;
        if (sendMode.equals("0")) {
            FaqRequest.send(this, faq, responseListener, errorListener);
        } else {
            FaqRequest.send(this, replyFaq, responseListener, errorListener);
            if (replyFaq != null) {
                replyFaq.setUploadStatus("1");
            }
        }
    }

    /**
     * 将已回复未读状态改为已回复已读
     */
    private void markFaqRead() {
        // Runs whenever an answer exists and the read status is anything other than "1", setting
        // it to "2", saving it, and clearing the FAQ cache keyed by this record's ebook id and
        // again with null.
        if ("1".equals(faq.getAnswerStatus()) && !"1".equals(faq.getReadStatus())) {
            faq.setReadStatus("2");
            faqDao.update(faq);
            FaqCacheCleaner.clear(getApplicationContext(),
                    faq.getEbookId());
            FaqCacheCleaner.clear(getApplicationContext(),
                    null);
        }
    }

    /**
     * Inflates and wires the panel only once per instance; a reused panel is first detached,
     * because a view that still has a parent cannot be added again. Each opening clears the text,
     * then focuses the input and forces the soft keyboard up.
     */
    private void showAskPanel() {
        if (askView == null) {
            askView = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.view_ask, null);
            askView.findViewById(R.id.cancel_ask).setOnClickListener(
                    askClickListener);
            askView.findViewById(R.id.send_ask)
                    .setOnClickListener(askClickListener);
            askEditText = (EditText) askView.findViewById(R.id.content_ask);
            askEditText.setOnClickListener(askClickListener);
            inbookText = (TextView) askView.findViewById(R.id.content_inbook);
            inbookText.setOnClickListener(askClickListener);
            faqTypeText = (TextView) askView.findViewById(R.id.faq_type_text);
            inbookText.setText(faq.getQuoteContent());
            faqTypeText.setText(R.string.faq_zw_ask);
            faqTypeText.setVisibility(View.VISIBLE);
            faqTypeContent = (TextView) askView
                    .findViewById(R.id.faq_type_content);
            if ("2".equals(faq.getFaqType())) {
                faqTypeContent.setText(R.string.to_read);
            } else {
                faqTypeContent.setText(R.string.to_exam);
            }
        } else if (askView.getParent() != null) {
            rootView.removeView(askView);
        }
        askEditText.setText("");
        rootView.addView(askView);
        askEditText.requestFocus();// 弹框，弹出键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(askEditText,
                InputMethodManager.SHOW_FORCED);
    }

    /**
     * Dropping the reference means the next showAskPanel inflates a fresh panel.
     */
    final void hideAskPanel() {
        if (askView != null && askView.getParent() != null) {
            rootView.removeView(askView);
            askView = null;
        }
    }

    /**
     * Hides whichever keyboard is attached to the given view's window.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    View.OnClickListener askClickListener = new View.OnClickListener() {
        /** 提问 */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.cancel_ask:
                hideKeyboard(askEditText);
                hideAskPanel();
                break;
            case R.id.send_ask:
                // Input that is empty or only whitespace shows a tip and sends nothing.
                if (askEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(FaqDetailActivity.this, R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The trimmed text becomes the follow-up's content.
                replyFaq = buildReply(askEditText.getText().toString().trim());
                loadingDialog = new LoadingDialog(FaqDetailActivity.this,
                        R.string.sending, android.R.style.Theme_Translucent_NoTitleBar);
                loadingDialog.show();
                submitQuestion("1");
                break;
            }
        }
    };

    /**
     * 追问：同一本书、同一处引用，父提问为本条
     */
    private Faq buildReply(String content) {
        // The follow-up keeps the type, question, book, chapter, section and quote of this record,
        // takes this record's content as its old content, and points at it as parent; if this faq
        // id is "42", the reply's parent id is "42" and its first-ask flag "0", so bindFaq treats
        // it as a follow-up.
        Faq reply = new Faq();
        reply.setParentId(faq.getFaqId());
        reply.setIsFirstAsk("0");
        reply.setFaqType(faq.getFaqType());
        reply.setQuestionId(faq.getQuestionId());
        reply.setOid(faq.getOid());
        reply.setEbookId(faq.getEbookId());
        reply.setBookId(faq.getBookId());
        reply.setBookName(faq.getBookName());
        reply.setChapterId(faq.getChapterId());
        reply.setChapterName(faq.getChapterName());
        reply.setSectionId(faq.getSectionId());
        reply.setSectionName(faq.getSectionName());
        reply.setQuoteContent(faq.getQuoteContent());
        reply.setOldContent(faq.getContent());
        reply.setContent(content);
        return reply;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the confirm dialog first, then the ask panel, consuming the key each time;
        // only with neither open does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialogLayout != null && dialogLayout.getParent() != null) {
                rootView.removeView(dialogLayout);
                return true;
            }
            if (askView != null && askView.getParent() != null) {
                rootView.removeView(askView);
                askView = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses any existing dialog, creating one only when none has been made yet.
     */
    final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.string.sending,
                    android.R.style.Theme_Translucent_NoTitleBar);
        }
        loadingDialog.show();
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inflates and wires the dialog once, and detaches it before re-adding so that addView does
     * not get a view that already has a parent.
     */
    final void showDialog() {
        if (dialogLayout == null) {
            dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.view_my_dialog, null);
            cancelText = (TextView) dialogLayout.findViewById(R.id.cancel_tv);
            sureText = (TextView) dialogLayout.findViewById(R.id.sure_tv);
            cancelText.setOnClickListener(dialogClickListener);
            sureText.setOnClickListener(dialogClickListener);
        } else if (dialogLayout.getParent() != null) {
            rootView.removeView(dialogLayout);
        }
        rootView.addView(dialogLayout);
    }

    /**
     * Clearing the field makes the next showDialog inflate a fresh layout.
     */
    final void hideDialog() {
        if (dialogLayout.getParent() != null) {
            rootView.removeView(dialogLayout);
            dialogLayout = null;
        }
    }

    /**
     * 加载所点击的图书，以便相关数据的设置
     * 
     * @param oid
     *            所点击图书的oid
     */
    private Book loadBook(String oid) {
        // Loads by the current user's id together with the oid; a null result leaves the record's
        // fields unchanged in bindFaq.
        BookLoader loader = new BookLoader();
        return loader.load( PageExtra
                .getUserId(), oid);
    }

    /**
     * Cancel removes the confirm dialog from rootView.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.cancel_tv:
                hideDialog();
                break;
            case R.id.sure_tv:
                break;
            }
        }
    };
}
