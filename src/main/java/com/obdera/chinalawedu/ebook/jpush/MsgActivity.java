/*
 * Shows the push message history in a list fragment and keeps it in step with the history
 * provider. onCreate places or recovers the fragment in the container and registers a content
 * observer on historyUri, which onDestroy unregisters. Long-pressing an item opens a context menu
 * whose delete and execute actions are forwarded to the fragment by list position.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.frame.jpush.observer.JPushHistoryObserver;
import com.obdera.frame.jpush.history.MsgListFragment;

/**********************************
 * 应用程序名：用于显示JPush的所有消息的界面<br>
 * 功能说明：用于显示JPush的所有消息
 * 
 */
public class MsgActivity extends FragmentActivity {
	// 消息列表的Fragment
	MsgListFragment listFragment;
	// JPush数据库监听
	private JPushHistoryObserver historyObserver;
	// handler消息预处理
	private Handler handler = new MsgHandler(this);

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// 创建长按<删除> <执行操作>按钮
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_msg, menu);
		menu.setHeaderTitle("请选择操作");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取AdapterContextMenuInfo对象对应的消息的位置
		boolean state = false;
		// The cast assumes the menu was opened from an AdapterView item; position is that item's
		// index and is passed unchanged to the fragment.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.action_delete:
			// 删除
			listFragment.deleteMessage(menuInfo.position);
			state = true;
			break;
		case R.id.action_exe:
			// 执行操作
			listFragment.executeMessage(menuInfo.position);
			state = true;
			break;
		default:
			state = super.onContextItemSelected(item);
			break;
		}
		return state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg);
		// A fresh instance is made on every create but is kept only on first creation; after
		// recreation it is dropped in favour of the fragment found in the container, so
		// listFragment refers to the one actually on screen.
		listFragment = new MsgListFragment();
		// 如果savedInstanceState为空，则添加fragment，不为空时FragmentManager自动放入
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, listFragment).commit();
		} else {
			listFragment = (MsgListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		initHeader();
		// 初始化JPush数据库监听，注册数据库观察者
		historyObserver = new JPushHistoryObserver(handler);
		// notifyForDescendants is true, so row URIs produced by the provider's insert, such as
		// historyUri/7, reach this observer as well as changes on historyUri itself.
		getContentResolver().registerContentObserver(
				JPushHistoryContentProvider.historyUri, true, historyObserver);
	}

	@Override
	protected void onDestroy() {
		// 注消数据库观察者
		if (historyObserver != null) {
			getContentResolver().unregisterContentObserver(historyObserver);
		}
		super.onDestroy();
	}

	private void initHeader() {
		// 设置头部
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("消息");
		findViewById(R.id.head_left)
				.setOnClickListener(new HeaderBackListener(this));
	}
}
