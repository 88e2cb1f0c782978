/*
 * Shows the result of a book-card check. The header title is fixed, the body text comes from the
 * starting intent's "msg" extra, and the header's left button closes the screen.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.view.View;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

/**
 * 图书卡验证结果：显示服务器的说明。参数："code"、"msg"
 */
public class ValidateResultActivity extends BaseActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_validate_result);
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.head_title)).setText("验证结果");
		((TextView) findViewById(R.id.validate_msg)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.head_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this screen from the app-wide activity list when it is destroyed.
		BaseApplication.getInstance().getActivityManager().removeActivity(this);
	}
}
