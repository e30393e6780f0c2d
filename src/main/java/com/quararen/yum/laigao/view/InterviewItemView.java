/*
 * A swipeable list row for one InterviewModle. setData shows the title, a description shortened by
 * StringUtils.subStringCN with 60, a thumbnail and a status icon. It sends the row tap, edit and
 * delete to an InterviewAdapter.OnClickListener. The delete callback also receives delHandler, and
 * any message sent through it closes the swipe menu.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.InterviewAdapter;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_interview)
public class InterviewItemView extends LinearLayout {
    @ViewById(R.id.iv_icon)
    protected ImageView ivIcon;
    @ViewById(R.id.tv_name)
    protected TextView tvName;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;
    @ViewById(R.id.iv_status)
    protected ImageView mIvStatus;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;
    @ViewById(R.id.rl_main)
    protected LinearLayout mRlMain;
    @ViewById(R.id.sl_root)
    protected SwipeMenuLayout mSlRoot;
    @ViewById(R.id.btn_del)
    protected Button mBtnDel;
    @ViewById(R.id.btn_edit)
    protected Button mBtnEdit;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Because it uses the no-argument constructor, it handles messages on the looper of the thread
     * that built the view. It ignores what the message holds and only closes the menu.
     */
    private Handler delHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSlRoot.quickClose();
        }
    };
    private DisplayImageOptions options = Options.getListOptions();

    public InterviewItemView(Context context) {
        super(context);
    }

    public void setData(final InterviewAdapter.OnClickListener listener, final InterviewModle interviewModle) {
        tvName.setText(interviewModle.getTitle());
        tvDesc.setText(StringUtils.subStringCN(interviewModle.getDesc(), 60));

        // A thumbnail that is empty or ends in "default.png" shows the bundled placeholder instead
        // of being loaded.
        if (!StringUtils.isEmpty(interviewModle.getThumb()) && !interviewModle.getThumb().endsWith("default.png")) {
            imageLoader.displayImage(interviewModle.getThumb(), ivIcon, options);
        } else {
            ivIcon.setImageResource(R.drawable.small_image_holder_listpage);
        }

        // Status values 0 to 3 each pick a drawable: unrespond, doing, refused, over. Any other
        // value leaves the previous drawable in place, and the icon is still made visible below.
        if(interviewModle.getStatus()==0){
            mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.unrespond));
        }else if(interviewModle.getStatus()==1){
            mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.doing));
        }else if(interviewModle.getStatus()==2){
            mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.refused));
        }else if(interviewModle.getStatus()==3){
            mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.over));
        }
        mIvStatus.setVisibility(View.VISIBLE);
        // Listeners are replaced on each call, and each one captures this call's interviewModle.
        mRlMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClickMain(interviewModle);
                }
            }
        });
        mBtnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Unlike ArticleItemView, edit here does not close the swipe menu first.
               if(listener != null){
                   listener.onClickEdit(interviewModle);
               }
            }
        });
        mBtnDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The delete listener gets the model and delHandler together, so it can close
                    // this row's menu.
                    listener.onClickDel(interviewModle,delHandler);
                }
            }
        });
    }
}
