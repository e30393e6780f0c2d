/*
 * Fills one row of the news list from a NewsModle: the title, a description cut to 60 by
 * StringUtils.subStringCN, and a thumbnail. The views are injected from item_new by
 * AndroidAnnotations, so setTexts only works after that binding.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 新听闻 资讯 列表页下的View
 */
@EViewGroup(R.layout.item_new)
public class NewItemView extends LinearLayout {

  @ViewById(R.id.item_title)
  protected TextView itemTitle;

  @ViewById(R.id.item_comment)
  protected TextView itemComment;

  @ViewById(R.id.item_content)
  protected TextView itemContent;

  @ViewById(R.id.left_image)
  protected ImageView leftImage;

  @ViewById(R.id.tag_live)
  protected ImageView tagLive;

  /**
   * Shared ImageLoader; each row loads through it using the list display options.
   */
  protected ImageLoader imageLoader = ImageLoader.getInstance();

  protected DisplayImageOptions options = Options.getListOptions();

  public NewItemView(Context context) {
    super(context);
  }

  /**
   * Call only after the views are injected, as the fields are null before that.
   */
  public void setTexts(NewsModle newsModle) {
     itemTitle.setText(newsModle.getTitle());
      itemContent.setText(StringUtils.subStringCN(newsModle.getDesc(),60));
      // An empty thumb or one ending in "default.png" shows the bundled placeholder with no
      // network load.
      if(StringUtils.isEmpty(newsModle.getThumb()) || newsModle.getThumb().endsWith("default.png")){
          leftImage.setImageResource(R.drawable.list_photo_default_image);
      }else {
          // Loads asynchronously into leftImage, using the list options.
          imageLoader.displayImage(newsModle.getThumb(), leftImage, options);
      }
  }
}
