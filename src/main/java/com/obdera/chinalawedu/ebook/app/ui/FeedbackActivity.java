/*
 * Collects a feedback text and an optional phone number, checks them, and sends them through
 * FeedbackSender when the device is online, showing a tip for each refusal. The views are found
 * through the base class hooks. initTitle needs headTitleView, so findViews must already have run
 * when onCreate calls it after super.onCreate.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.frame.feedback.FeedbackSender;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends AppBaseActivity implements
		View.OnClickListener {
	private EditText ideaEditText;
	private EditText phoneEditText;
	private Button confirmButton;
	private Button headLeftButton;
	private TextView headTitleView;
	private FeedbackActivity activity;
	private String ideaText;
	private String phoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		initTitle();
	}
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.setting_feedback_layout);
	}

	@Override
	protected void findViews() {
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		ideaEditText = (EditText) findViewById(R.id.ideaEditText);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		headLeftButton = (Button) findViewById(R.id.head_left);
		headTitleView = (TextView) findViewById(R.id.head_title);
	}

	public void initTitle() {
		headTitleView.setText(R.string.feedback);
	}

	@Override
	protected void bindViewListeners() {
		confirmButton.setOnClickListener(this);
		headLeftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_left:
			finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;
		case R.id.confirm_btn:
			submitFeedback();
			// The keyboard is hidden after every submit attempt, including ones stopped by a
			// validation tip.
			hideKeyboard(view.getWindowToken());
			break;
		}
	}

	/**
	 * 提交意见反馈
	 */
	private void submitFeedback() {
		boolean isNetWork = NetworkUtils.isConnected(context);
		if (isNetWork) {
			// Both fields are trimmed, so feedback made only of whitespace counts as empty.
			ideaText = ideaEditText.getText().toString().trim();
			phoneText = phoneEditText.getText().toString().trim();

			// Length is the char count of the trimmed text. Valid feedback has 6 to 300 characters
			// inclusive: 5 characters gets content_few, and 301 gets content_more.
			int length = this.ideaText.length();
			if (!HttpUtils.isNotEmpty(ideaText)) {
				TipHelper.showTip(this.context, R.drawable.tips_warning,
						R.string.feedback_warning);
				return;
			}

			if (300 < length) {
				TipHelper.showTip(this.context, R.drawable.tips_warning,
						R.string.content_more);
				return;
			}

			if (6 > length) {
				TipHelper.showTip(this.context, R.drawable.tips_warning,
						R.string.content_few);
				return;
			}

			// An empty phone field sends the text alone; otherwise text and phone go together. The
			// phone value itself is not checked.
			if (HttpUtils.isEmpty(phoneText)) {
				new FeedbackSender(context).send(ideaText);
			} else {
				new FeedbackSender(context).sendWithPhone(ideaText, phoneText);
			}

		} else {
			TipHelper.showTip(this.context, R.drawable.tips_warning,
					R.string.please_check_network);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			rs = true;
		} else
			rs = super.onKeyDown(keyCode, event);
		return rs;
	}

	private void hideKeyboard(IBinder token) {
		// A null token means the view has no window, so there is no keyboard to hide.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	protected void prepareData() {
		
		
	}
	@Override
	protected void fillViews() {
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
