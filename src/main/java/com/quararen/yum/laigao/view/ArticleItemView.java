/*
 * A swipeable list row for one NewsModle. setData fills in the title, thumbnail, private badge,
 * author, relative publish time and view count. It sends the row tap, the edit button and the
 * delete button to an ArticleAdapter.OnClickListener. This class never assigns its @ViewById
 * fields; ArticleItemView_ binds them after inflation, so setData needs an instance that has
 * already been built that way.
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

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.ArticleAdapter;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_article)
public class ArticleItemView extends RelativeLayout {
    @ViewById(R.id.left_image)
    protected ImageView leftImage;
    @ViewById(R.id.item_title)
    protected TextView itemTitle;
    @ViewById(R.id.news_time)
    protected TextView itemTime;
    @ViewById(R.id.news_source)
    protected TextView itemSource;
    @ViewById(R.id.news_view)
    protected TextView itemViews;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;
    @ViewById(R.id.rl_main)
    protected RelativeLayout mRlMain;
    @ViewById(R.id.sl_root)
    protected SwipeMenuLayout mSlRoot;
    @ViewById(R.id.btn_del)
    protected Button mBtnDel;
    @ViewById(R.id.btn_edit)
    protected Button mBtnEdit;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Any message sent to this handler closes the swipe menu. The delete listener receives it, so
     * it can close the row. Because it uses the no-argument constructor, it runs on the looper of
     * the thread that created the view.
     */
    private Handler delHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSlRoot.quickClose();
        }
    };
    protected DisplayImageOptions options = Options.getListOptions();

    public ArticleItemView(Context context) {
        super(context);
    }

    public void setData(final ArticleAdapter.OnClickListener listener, final NewsModle newsModle) {
        itemTitle.setText(newsModle.getTitle());

        // A thumbnail that is empty or ends in "default.png" shows the bundled default image
        // instead of being loaded.
        if (!StringUtils.isEmpty(newsModle.getThumb()) && !newsModle.getThumb().endsWith("default.png")) {
            imageLoader.displayImage(newsModle.getThumb(),leftImage,options);
        } else {
            leftImage.setImageResource(R.drawable.list_photo_default_image);
        }
        // The badge appears only when isOpen is 0 and the article's uid is the logged-in user's.
        // Each branch sets the visibility, so a row reused for another item keeps no earlier
        // badge.
        if(newsModle.getIsOpen()==0&&newsModle.getUid()==App.instance().getLoginUid()){
            mIvTip.setVisibility(View.VISIBLE);
            mIvTip.setImageResource(R.drawable.ic_private);
        }else{
            mIvTip.setVisibility(View.GONE);
        }
        // An empty username hides the source view.
        if(!"".equals(newsModle.getUsername())){
            // A null username is not equal to "", so it also takes this branch.
            itemSource.setText(newsModle.getUsername());
            itemSource.setVisibility(View.VISIBLE);
        }else{
            itemSource.setVisibility(View.GONE);
        }
        //根据发布时间
        String timeString = DateUtil.dateToString(new Date(StringUtils.toLong(newsModle.getPtime()) * 1000), "");
        itemTime.setText(StringUtils.friendly_time(timeString));
        itemTime.setVisibility(View.VISIBLE);
        // The view count is shown only when it is non-empty.
        if (!StringUtils.isEmpty(newsModle.getViews())) {
            itemViews.setText(newsModle.getViews());
            itemViews.setVisibility(View.VISIBLE);
        } else {
            itemViews.setVisibility(View.GONE);
        }
        // Listeners are replaced on each call, and each one captures this call's newsModle.
        mRlMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickMain(newsModle);
                }
            }
        });
        mBtnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the edit callback. Delete leaves the menu open and passes
                // delHandler instead.
                mSlRoot.quickClose();
                if (listener != null) {
                    listener.onClickEdit(newsModle);
                }
            }
        });
        mBtnDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickDel(newsModle, delHandler);
                }
            }
        });
    }
}
