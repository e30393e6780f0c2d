/*
 * A list row for a reporter that shows the name, the introduction shortened through
 * StringUtils.subStringCN with 60, and an avatar. In multi-select mode a checkbox shows whether
 * the reporter's uid is among SearchUserActivity.mSelectReporters. The fields are bound from
 * item_list_user through the @ViewById annotations, so setTexts needs the binding to have run
 * first.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.SearchUserActivity;
import com.quararen.yum.laigao.bean.Reporter;
import com.quararen.yum.laigao.utils.ReporterUtil;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_list_user)
public class ReporterItemView extends LinearLayout {

    @ViewById(R.id.iv_icon)         protected ImageView ivIcon;
    @ViewById(R.id.tv_name)         protected TextView tvName;
    @ViewById(R.id.tv_desc)         protected TextView tvDesc;
    @ViewById(R.id.cb_select)       protected CheckBox cbSelect;

    public ReporterItemView(Context context) {
        super(context);
    }

    /**
     * The checkbox is set both ways on every call, so a reused row never keeps a previous
     * reporter's check state.
     */
    public void setTexts(Reporter reporter, boolean multSelect){
        if(multSelect) {
            // The selected ids are compared as strings, so the numeric uid is converted before the
            // lookup.
            List<String> selectReporterIds = ReporterUtil.getReporterIds(SearchUserActivity.mSelectReporters);
            if (selectReporterIds.contains(String.valueOf(reporter.getUid())))
                cbSelect.setChecked(true);
            else
                cbSelect.setChecked(false);
            cbSelect.setVisibility(View.VISIBLE);
        } else {
            cbSelect.setVisibility(View.GONE);
        }
        tvName.setText(reporter.getUsername());
        tvDesc.setText(StringUtils.subStringCN(reporter.getIntroduce(), 60));
        // An empty face URL or one ending in "default.png" shows the local default avatar instead
        // of loading it through ImageLoader.
        if (!StringUtils.isEmpty(reporter.getFace()) && !reporter.getFace().endsWith("default.png")){
            ImageLoader.getInstance().displayImage(reporter.getFace(), ivIcon);
        } else {
            ivIcon.setImageResource(R.drawable.ic_default_avatar);
        }
    }
}
