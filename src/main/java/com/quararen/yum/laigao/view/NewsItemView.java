/*
 * Fills a news list row from one news record: the title, a thumbnail, a private badge, the author
 * name, a relative publish time and the view count. The badge, author and view count are shown or
 * hidden on every call, so a reused row keeps no values from the record it showed before.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_news_nomal)
public class NewsItemView extends RelativeLayout{

    @ViewById(R.id.item_title)
    protected TextView itemTitle;
    @ViewById(R.id.left_image)
    protected ImageView leftImage;
    @ViewById(R.id.news_source)
    protected TextView itemSource;
    @ViewById(R.id.news_time)
    protected TextView itemTime;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;

    @ViewById(R.id.news_view)
    protected TextView itemViews;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();
	public NewsItemView(Context context) {
		super(context);
	}
	
	public void setTexts(NewsModle aNews) {
		itemTitle.setText(aNews.getTitle());

        // An empty thumbnail URL, or one ending in "default.png", shows the bundled placeholder
        // instead of loading the URL.
        if(StringUtils.isEmpty(aNews.getThumb()) || aNews.getThumb().endsWith("default.png")){
            leftImage.setImageResource(R.drawable.list_photo_default_image);
        } else{
            imageLoader.displayImage(aNews.getThumb(), leftImage, options);
        }

        // The private badge appears only when isOpen is 0 and the item's uid matches the logged-in
        // uid; every other case hides it.
        if(aNews.getIsOpen() == 0 && aNews.getUid() == App.instance().getLoginUid()){
            mIvTip.setVisibility(View.VISIBLE);
            mIvTip.setImageResource(R.drawable.ic_private);
        }else{
            mIvTip.setVisibility(View.GONE);
        }

        // Source and view count show only when a value is present, and are hidden otherwise.
        if(!("".equals(aNews.getUsername()))){
            itemSource.setText(aNews.getUsername());
            itemSource.setVisibility(View.VISIBLE);
        }else{
            itemSource.setVisibility(View.GONE);
        }

        // ptime is in seconds and is multiplied by 1000 for Date's milliseconds. The time view is
        // always made visible.
        itemTime.setText(StringUtils.friendly_time( DateUtil.dateToString(new Date(StringUtils.toLong(aNews.getPtime()) * 1000), "")));
        itemTime.setVisibility(View.VISIBLE);

        // The view count appears only when StringUtils.isEmpty reports it non-empty.
        if(!StringUtils.isEmpty(aNews.getViews())) {
            itemViews.setText(aNews.getViews());
            itemViews.setVisibility(View.VISIBLE);
        }else{
            itemViews.setVisibility(View.GONE);
        }
	}
}
