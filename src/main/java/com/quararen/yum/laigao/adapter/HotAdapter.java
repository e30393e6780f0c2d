/*
 * Shows HotModle items in two row layouts: list type 1 gets a title over three images, and any
 * other list type gets a title with an optional left image. getRealView picks or builds a view
 * holder for the layout, and setCommon fills the title, source, time and flag views that both
 * holders share. The layout-specific images are then loaded through the shared ImageLoader. Each
 * branch sets visibility explicitly, because recycled rows would otherwise keep the state of an
 * earlier item.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.HotModle;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.androidannotations.annotations.EBean;

@EBean
public class HotAdapter extends ListBaseAdapter {

    /**
     * One loader instance and one options set are shared by every image this adapter displays.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = Options.getListOptions();

    @Override
    public int getItemViewType(int position) {
        // Returns 0, the plain layout, for a null item or when reading it throws, such as on an
        // out-of-range position.
        int type = 0;
        try {
            HotModle news = (HotModle) _data.get(position);
            if (news != null) {
                type = news.getListType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two layouts that getRealView builds.
        return 2;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolderNomal vieHolderNomal = null;
        ViewHolderImages viewHolderImages = null;
        HotModle item = (HotModle) _data.get(position);
        int newsType = getItemViewType(position);
        // A tagged view came from an earlier call, and its tag is the holder for the type being
        // shown, since the list hands back only views of the same view type. The holder for the
        // other layout stays null.
        if (convertView != null && convertView.getTag() != null) {
            switch (newsType) {
                case 1:
                    viewHolderImages = (ViewHolderImages) convertView.getTag();
                    break;
                default:
                    vieHolderNomal = (ViewHolderNomal) convertView.getTag();
                    break;
            }
        } else {
            switch (newsType) {
                case 1:
                    convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_news_images, null);
                    viewHolderImages = new ViewHolderImages();
                    // Each holder caches its child lookups, so recycled rows skip findViewById.
                    viewHolderImages.titleItem = (TextView) convertView.findViewById(R.id.item_title);
                    viewHolderImages.item_image0 = (ImageView) convertView.findViewById(R.id.item_image_0);
                    viewHolderImages.item_image1 = (ImageView) convertView.findViewById(R.id.item_image_1);
                    viewHolderImages.item_image2 = (ImageView) convertView.findViewById(R.id.item_image_2);
                    viewHolderImages.sourceItem = (TextView) convertView.findViewById(R.id.news_source);
                    viewHolderImages.timeItem = (TextView) convertView.findViewById(R.id.news_time);
                    viewHolderImages.flagItem = (TextView) convertView.findViewById(R.id.icon_flag);
                    convertView.setTag(viewHolderImages);
                    break;
                default:
                    convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_news_nomal, null);
                    vieHolderNomal = new ViewHolderNomal();
                    vieHolderNomal.titleItem = (TextView) convertView.findViewById(R.id.item_title);
                    vieHolderNomal.leftImage = (ImageView) convertView.findViewById(R.id.left_image);
                    vieHolderNomal.sourceItem = (TextView) convertView.findViewById(R.id.news_source);
                    vieHolderNomal.timeItem = (TextView) convertView.findViewById(R.id.news_time);
                    vieHolderNomal.flagItem = (TextView) convertView.findViewById(R.id.icon_flag);
                    convertView.setTag(vieHolderNomal);
                    break;
            }
        }
        switch (newsType) {
            case 1:
                this.setCommon(viewHolderImages, item);
                // This layout reads images 0 to 2 unconditionally, so a list type 1 item needs at
                // least three image URLs.
                imageLoader.displayImage(item.getImages().get(0), viewHolderImages.item_image0, options);
                imageLoader.displayImage(item.getImages().get(1), viewHolderImages.item_image1, options);
                imageLoader.displayImage(item.getImages().get(2), viewHolderImages.item_image2, options);
                break;
            default:
                this.setCommon(vieHolderNomal, item);
                // The left image shows only when the first URL exists and is non-empty. A URL
                // ending in default.png uses the bundled placeholder drawable instead of a network
                // load. Otherwise the view is hidden, so a recycled row doesn't keep an old
                // picture.
                if (item.getImages().size() > 0 && !StringUtils.isEmpty(item.getImages().get(0))) {
                    vieHolderNomal.leftImage.setVisibility(View.VISIBLE);
                    if (item.getImages().get(0).endsWith("default.png")) {
                        vieHolderNomal.leftImage.setImageResource(R.drawable.list_photo_default_image);
                    } else {
                        imageLoader.displayImage(item.getImages().get(0), vieHolderNomal.leftImage, options);
                    }
                } else {
                    vieHolderNomal.leftImage.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Fills the four views every holder has, so both layouts share this code.
     */
    private void setCommon(ViewHolder holder, HotModle item) {
        holder.titleItem.setText(item.getTitle());
        // Only an empty username hides the source view; a null one does not equal the empty
        // string, so the source view is still shown.
        if (!"".equals(item.getUsername())) {
            holder.sourceItem.setText(item.getUsername());
            holder.sourceItem.setVisibility(View.VISIBLE);
        } else {
            holder.sourceItem.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(item.getPtime())) {
            // The publish time is read as seconds and multiplied by 1000L into the milliseconds
            // Date expects, so 1500000000 becomes 1500000000000. The result goes through
            // DateUtil.dateToString and then StringUtils.friendly_time before being shown.
            String date = DateUtil.dateToString(new Date(StringUtils.toLong(item.getPtime()) * 1000L), "");
            holder.timeItem.setText(StringUtils.friendly_time(date));
            holder.timeItem.setVisibility(View.VISIBLE);
        } else {
            holder.timeItem.setVisibility(View.GONE);
        }
        // Item types 1 to 5 each pick a flag background and show the flag; any other type hides
        // it.
        if (item.getType() == 1) {
            holder.flagItem.setBackgroundResource(R.drawable.flag_article_icon);
            holder.flagItem.setVisibility(View.VISIBLE);
        } else if (item.getType() == 2) {
            holder.flagItem.setBackgroundResource(R.drawable.flag_live_icon);
            holder.flagItem.setVisibility(View.VISIBLE);
        } else if (item.getType() == 3) {
            holder.flagItem.setBackgroundResource(R.drawable.flag_interview_icon);
            holder.flagItem.setVisibility(View.VISIBLE);
        } else if (item.getType() == 4) {
            holder.flagItem.setBackgroundResource(R.drawable.flag_daiyan_icon);
            holder.flagItem.setVisibility(View.VISIBLE);
        } else if (item.getType() == 5) {
            holder.flagItem.setBackgroundResource(R.drawable.flag_study_icon);
            holder.flagItem.setVisibility(View.VISIBLE);
        } else {
            holder.flagItem.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views both layouts share, letting setCommon take either holder.
     */
    class ViewHolder {
        TextView titleItem;
        TextView sourceItem;
        TextView timeItem;
        TextView flagItem;
    }

    class ViewHolderNomal extends ViewHolder {
        ImageView leftImage;
    }

    class ViewHolderImages extends ViewHolder {
        ImageView item_image0;
        ImageView item_image1;
        ImageView item_image2;
    }

}
