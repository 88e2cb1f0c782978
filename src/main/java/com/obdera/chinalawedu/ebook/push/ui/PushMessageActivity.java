/*
 * Lists stored push messages read through PushDao and marks them all read once they are shown. The
 * AppBaseActivity hooks set up the DAO, the views and the back button, and onResume reloads the
 * list each time the screen comes to the front, so messages saved while it was hidden appear. An
 * empty result shows a toast and clears the list instead.
 */
package com.obdera.chinalawedu.ebook.push.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.push.adapter.PushMessageAdapter;
import com.obdera.chinalawedu.ebook.push.entity.PushMessage;
import com.obdera.chinalawedu.ebook.push.dao.PushDao;
import com.obdera.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**********************************
 * 功能说明：	消息列表
 */
public class PushMessageActivity extends AppBaseActivity {
	
	private PushMessageActivity activity;
	//标题
	private TextView titleView;
	//返回键
	private Button backButton;
	//消息列表
	private ListView listView;
	//消息列表数据集合
	private List<PushMessage> messages;
	//数据库操作类
	private PushDao messageManager;
	//消息列表适配器
	private PushMessageAdapter adapter;
	
	@Override
	protected void onResume() {
		super.onResume();
		// loadMessages relies on initData and findViews having already set messageManager,
		// activity and listView.
		loadMessages();
	}
	
	/**
	 * 初始化消息列表适配器
	 */
	private void setupAdapter(){
		adapter = new PushMessageAdapter(activity,R.layout.activity_push_message_item,messages);
		listView.setAdapter(adapter);
		// Marking read comes after the adapter is set and any exception is only printed, so a
		// failure here still leaves the list on screen.
		try {
			messageManager.markAllRead();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有消息
	 */
	private void loadMessages(){
		messages=messageManager.getAllMessages();
		if(messages!=null&&messages.size()>0){
			setupAdapter();
		}else{
			ToastUtils.show(activity,"没有系统消息");
			// Clearing the adapter removes rows left from an earlier visit when the store is now
			// empty.
			listView.setAdapter(null);
		}
	}
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_push_message);
	}

	@Override
	protected void initData() {
		activity=this;
		messageManager=new PushDao(activity);
		messages=new ArrayList<PushMessage>();
	}

	@Override
	protected void findViews() {
		listView=(ListView)findViewById(R.id.msgListView);
		//标题
		backButton=(Button)findViewById(R.id.head_left);
		titleView=(TextView)findViewById(R.id.head_title);
		titleView.setText("消息");
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		
	}

	@Override
	protected void initCallbacks() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			/** 返回*/
			finish();
			activity.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		currentActivity.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
	}

}
