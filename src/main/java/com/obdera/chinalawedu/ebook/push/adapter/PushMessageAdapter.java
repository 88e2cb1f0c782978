/*
 * Binds PushMessage items to rows of a caller-supplied layout, showing the content and the
 * formatted receive time; unread messages are drawn bold.
 */
package com.obdera.chinalawedu.ebook.push.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.push.entity.PushMessage;
import com.obdera.lib.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 消息列表，未读的消息加粗
 */
public class PushMessageAdapter extends ArrayAdapter<PushMessage> {

	/**
	 * Layout inflated for new rows; it must contain the push_msg_content and push_msg_time views.
	 */
	private final int layoutRes;

	public PushMessageAdapter(Context context, int layoutRes, List<PushMessage> messages) {
		super(context, layoutRes, messages);
		this.layoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false as attachToRoot uses the parent for layout params without adding the
			// row; the list adds it itself.
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		}
		PushMessage message = getItem(position);
		TextView content = (TextView) convertView.findViewById(R.id.push_msg_content);
		content.setText(message.getContent());
		// The typeface is set on every bind, so a recycled row that was bold is reset to normal
		// for a read message.
		content.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) convertView.findViewById(R.id.push_msg_time)).setText(DateUtils.formatDate(new Date(message.getTime())));
		return convertView;
	}
}
