/*
 * Fills a message list row with the message's title, a relative time and its content.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MsgModle;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.StringUtils;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_message)
public class MsgItemView extends LinearLayout{

	@ViewById(R.id.tv_message_list_lv_item_title)
	protected TextView nameItem;
	@ViewById(R.id.tv_message_list_lv_item_time)
	protected TextView timeItem;
    @ViewById(R.id.tv_message_list_lv_item_content)
	protected TextView contentItem;

	public MsgItemView(Context context) {
		super(context);
	}

	public void setData(MsgModle msg) {
		nameItem.setText(msg.getTitle());
        // The time field holds seconds. It is parsed with StringUtils.toLong and multiplied by
        // 1000 because Date takes milliseconds, so "1500000000" becomes 1500000000000 ms. DateUtil
        // then formats it and friendly_time turns it into relative text.
        timeItem.setText(StringUtils.friendly_time(DateUtil.dateToString(new Date(StringUtils.toLong(msg.getTime()) * 1000), "")));
        contentItem.setText(msg.getContent());

	}
}
