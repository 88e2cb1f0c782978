/*
 * Shows the About screen: the app's version name from the package manager, a body text read from
 * the about.txt asset, and a row that calls the company phone number taken from AppConfig. Work is
 * split across the base class hooks: prepareData stores the phone number and the self reference,
 * findViews locates the views and sets the version line, bindViewListeners routes clicks to
 * onClick, and fillViews sets the title and text.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 关于界面
 */
public class AboutActivity extends AppBaseActivity {
	private TextView versionText;
	private TextView aboutText;
	private Button headLeftButton;
	private TextView headTitleView;
	private View callCompanyView;
	private String companyPhone;
	private AboutActivity activity;

	@Override
	public void onClick(View v) {
		// The header back button and the hardware back key both finish with the same transition.
		// The call row starts ACTION_CALL, which places the call directly instead of opening the
		// dialer.
		switch (v.getId()) {
		default:
			break;
		case R.id.head_left:
			finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;
		case R.id.ll_call_company:
			Intent intentPhone = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + companyPhone));
			startActivity(intentPhone);
			break;
		}
		// Every click, whether or not it matched a case above, is also passed on to the base
		// class.
		super.onClick(v);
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

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.setting_about_layout);
	}

	@Override
	protected void prepareData() {
		activity = this;
		companyPhone = AppConfig.getCompanyPhone();
	}

	@Override
	protected void findViews() {
		versionText = (TextView) findViewById(R.id.version_info);
		aboutText = (TextView) findViewById(R.id.about_text);
		headLeftButton = (Button) findViewById(R.id.head_left);
		headTitleView = (TextView) findViewById(R.id.head_title);

		callCompanyView = findViewById(R.id.ll_call_company);

		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

			String version = info.versionName;
			// version_info is a format string, and its placeholder receives versionName.
			versionText.setText(String.format(getResources().getString(
					R.string.version_info), version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void bindViewListeners() {
		headLeftButton.setOnClickListener(this);
		callCompanyView.setOnClickListener(this);

	}

	@Override
	protected void fillViews() {
		headTitleView.setText(R.string.aboutus);

		// 从资源文件里面读取 关于 信息
		try (InputStream inputStream = getResources().getAssets().open(
					"about.txt")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the asset into memory one byte at a time. toString decodes those bytes with
			// the platform default charset, so about.txt must be stored in that encoding for its
			// characters to show correctly.
			int i = inputStream.read();
			while (i != -1) {
				bos.write(i);
				i = inputStream.read();
			}
			aboutText.setText(bos.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
