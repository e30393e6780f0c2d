/*
 * Builds one swipeable row in a list of lives. setData fills the title, a shortened description,
 * the thumbnail, and flags for privacy, type and status from a LiveModle, then routes taps on the
 * main area and on the edit and delete buttons to the adapter's listener. The delete callback also
 * receives delHandler, and any message sent to that handler closes this row's swipe menu. Fields
 * bound with @ViewById are null until the layout has been inflated, so setData must run after
 * that.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.LiveAdapter;
import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_live)
public class LiveItemView extends RelativeLayout {
    @ViewById(R.id.item_title)
    protected TextView itemTitle;
    @ViewById(R.id.left_image)
    protected ImageView leftImage;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;
    @ViewById(R.id.iv_tip_type)
    protected ImageView mIvTipType;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;
    @ViewById(R.id.btn_edit)
    protected Button     mBtnEdit;
    @ViewById(R.id.btn_del)
    protected Button     mBtnDel;
    @ViewById(R.id.sl_root)
    protected SwipeMenuLayout mSlRoot;
    @ViewById(R.id.rl_main)
    protected RelativeLayout     mRlMain;
    @ViewById(R.id.iv_status)
    protected ImageView     mIvStatus;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;


    private Context context;
    /**
     * Created on the thread that builds the view, so messages are handled there. The message
     * content is ignored; any message snaps the swipe menu shut, for example after the listener
     * finishes a delete.
     */
    private Handler delHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSlRoot.quickClose();
        }
    };

    public LiveItemView(Context context) {
        super(context);
        this.context = context;
        options = Options.getListOptions();
    }

    public void setData(final LiveAdapter.OnClickListener listener, final LiveModle liveModle) {
        itemTitle.setText(liveModle.getTitle());
        // The description is passed through subStringCN with 60 as the limit, so long descriptions
        // are shortened in the list.
        tvDesc.setText(StringUtils.subStringCN(liveModle.getDesc(), 60));
        // An empty thumbnail, or one whose path ends in default.png, shows the bundled placeholder
        // instead of being loaded.
        if (StringUtils.isEmpty(liveModle.getThumb()) || liveModle.getThumb().endsWith("default.png")) {
            leftImage.setImageResource(R.drawable.list_photo_default_image);
        } else {
            imageLoader.displayImage(liveModle.getThumb(), leftImage, options);
        }
        // The private marker is hidden only when isOpen is exactly 1; every other value shows the
        // private icon.
        if (liveModle.getIsOpen() == 1)
            mIvTip.setVisibility(View.GONE);
        else {
            mIvTip.setVisibility(View.VISIBLE);
            mIvTip.setImageResource(R.drawable.ic_private);
        }

        // A positive goods id takes priority over the type, so a live with goods and type 1 shows
        // only the goods flag.
        if (liveModle.getGoodsId() > 0) {
            mIvTipType.setImageDrawable(getResources().getDrawable(R.drawable.flag_daiyan_icon));
            mIvTipType.setVisibility(VISIBLE);
        } else if (liveModle.getType() == 1) {
            mIvTipType.setImageDrawable(getResources().getDrawable(R.drawable.flag_study_icon));
            mIvTipType.setVisibility(VISIBLE);
        } else {
            mIvTipType.setVisibility(GONE);
        }
        // The status icon is shown only when isXb() is true. A status of 1 shows playing, 2 shows
        // refused, and any other value shows inviting.
        if (liveModle.isXb()) {
            if (liveModle.getXb_status() == 1) {
                mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.playing));
            } else if (liveModle.getXb_status() == 2) {
                mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.refused));
            } else {
                mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.inviteing));
            }
            mIvStatus.setVisibility(VISIBLE);
        } else {
            mIvStatus.setVisibility(GONE);
        }

        mRlMain.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // The listener is checked when the tap happens, so a null listener makes all three
                // taps do nothing instead of failing.
                if (listener != null) {
                    listener.onClickMain(liveModle);
                }
            }
        });


        mBtnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickEdit(liveModle);
                }
            }
        });

        mBtnDel.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The handler is passed along so the listener can close the swipe menu once it
                    // has acted on the delete.
                    listener.onClickDel(liveModle, delHandler);
                }

            }
        });

    }
}
