/*
 * Shows a titled section with up to three tappable cells, filled from the news list of a
 * FindModle. bindData stores the model and schedules bindDataDelay about 30 ms later through
 * mHandler, and a newer call replaces one still pending. bindDataDelay first calls init to look up
 * the child views, then shows or hides the cells and fills their text and images. Tapping a cell
 * opens LiveActivity_ with that item's docid, and tapping the "more" view opens
 * SearchLiveActivity_.
 */
package com.quararen.yum.laigao.view.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.LiveActivity_;
import com.quararen.yum.laigao.activity.SearchLiveActivity_;
import com.quararen.yum.laigao.bean.FindModle;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindItemLive extends LinearLayout {

    Context mContext;
    /**
     * Created in the constructor without a Looper argument, so it delivers on the constructing
     * thread's looper. bindDataDelay therefore runs there, whichever thread called bindData.
     */
    Handler mHandler;
    /**
     * Written by bindData and read only when the delayed message fires, so each bind uses the most
     * recently stored model.
     */
    FindModle findModle;

    /**
     * Used for every network thumbnail, with the display settings held in options. Thumbnails
     * ending in "default.png" skip it and use a local drawable.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = Options.getListOptions();

    public FindItemLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // handleMessage ignores msg.what and the payload, so any message runs a full rebind.
        // bindData only ever posts what 0, which is why removeMessages(0) there can cancel the
        // pending rebind.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                bindDataDelay();
            }
        };
    }

    private TextView item_name;
    private TextView item_more;

    private RelativeLayout find_cell_one;
    private ImageView item_image_one;
    private TextView item_title_one;
    private TextView item_source_one;
    private TextView item_view_one;
    private TextView item_distance_one;

    private RelativeLayout find_cell_two;
    private ImageView item_image_two;
    private TextView item_title_two;
    private TextView item_source_two;
    private TextView item_view_two;
    private TextView item_distance_two;

    private RelativeLayout find_cell_three;
    private ImageView item_image_three;
    private TextView item_title_three;
    private TextView item_source_three;
    private TextView item_view_three;
    private TextView item_distance_three;

    /**
     * Resolves each child view once and caches it in its field. A lookup that returns null is
     * retried on the next call. It runs at the start of every bindDataDelay, so the views are
     * looked up after the layout has its children.
     */
    void init(){

        if(null == item_name){item_name = (TextView) findViewById(R.id.item_name);}
        if(null == item_more){item_more = (TextView) findViewById(R.id.item_more);}

        if(null == find_cell_one){find_cell_one = (RelativeLayout) findViewById(R.id.find_cell_one);}
        if(null == item_image_one){item_image_one = (ImageView) findViewById(R.id.item_image_one);}
        if(null == item_title_one){item_title_one = (TextView) findViewById(R.id.item_title_one);}
        if(null == item_source_one){item_source_one = (TextView) findViewById(R.id.item_source_one);}
        if(null == item_view_one){item_view_one = (TextView) findViewById(R.id.item_view_one);}
        if(null == item_distance_one){item_distance_one = (TextView) findViewById(R.id.item_distance_one);}

        if(null == find_cell_two){find_cell_two = (RelativeLayout) findViewById(R.id.find_cell_two);}
        if(null == item_image_two){item_image_two = (ImageView) findViewById(R.id.item_image_two);}
        if(null == item_title_two){item_title_two = (TextView) findViewById(R.id.item_title_two);}
        if(null == item_source_two){item_source_two = (TextView) findViewById(R.id.item_source_two);}
        if(null == item_view_two){item_view_two = (TextView) findViewById(R.id.item_view_two);}
        if(null == item_distance_two){item_distance_two = (TextView) findViewById(R.id.item_distance_two);}

        if(null == find_cell_three){find_cell_three = (RelativeLayout) findViewById(R.id.find_cell_three);}
        if(null == item_image_three){item_image_three = (ImageView) findViewById(R.id.item_image_three);}
        if(null == item_title_three){item_title_three = (TextView) findViewById(R.id.item_title_three);}
        if(null == item_source_three){item_source_three = (TextView) findViewById(R.id.item_source_three);}
        if(null == item_view_three){item_view_three = (TextView) findViewById(R.id.item_view_three);}
        if(null == item_distance_three){item_distance_three = (TextView) findViewById(R.id.item_distance_three);}
    }
    int count = 0;
    /**
     * findModle must already be set by bindData, and its news list must be non-null. Cells past
     * the list length are hidden; items past the third are ignored.
     */
    public void bindDataDelay(){
        init();

        List<NewsModle> listData = findModle.getNewsModles();
        // Visibility is reset on every bind from the list size. For example, a list of 2 shows
        // cells one and two and hides cell three. A cell hidden this way keeps its old text and
        // listener, but it cannot be seen or tapped.
        find_cell_one.setVisibility(listData.size() > 0 ? View.VISIBLE : View.GONE);
        find_cell_two.setVisibility(listData.size() > 1 ? View.VISIBLE : View.GONE);
        find_cell_three.setVisibility(listData.size() > 2 ? View.VISIBLE : View.GONE);
        // When the name is null, the header text and the "more" listener from any earlier bind
        // stay as they were.
        if(null != findModle.getName()){
            item_name.setText(findModle.getName());
            count++;
            // setOnClickListener replaces the listener from the previous bind, so repeated binds
            // do not stack handlers.
            item_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SearchLiveActivity_.class);
                    mContext.startActivity(intent);
                }
            });

        }

        // The blocks are nested, so cell two is filled only inside the size > 0 branch and cell
        // three only inside size > 1. This matches the visibility checks above.
        if(listData.size() > 0) {
            // Held in a final local so the anonymous listener can capture it. Each click then uses
            // the item from the bind that set the listener.
            final NewsModle newsModle1 = listData.get(0);
            find_cell_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh Bundle and Intent are built on each click. The extras carry the key
                    // "fromHtml" set to true and the key "live_id" set to the item's docid.
                    Bundle bundle = new Bundle();
                    // open the live page for this item
                    bundle.putBoolean("fromHtml", true);
                    bundle.putInt("live_id", newsModle1.getDocid());
                    Intent intent = new Intent(mContext, LiveActivity_.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            item_title_one.setText(newsModle1.getTitle());

            // There are three outcomes. An empty thumb hides the image. A thumb such as
            // "img/default.png" shows the bundled placeholder drawable without loading anything.
            // Any other thumb is loaded asynchronously by imageLoader.
            if (!StringUtils.isEmpty(newsModle1.getThumb())) {
                item_image_one.setVisibility(View.VISIBLE);

                if(newsModle1.getThumb().endsWith("default.png")){
                    item_image_one.setImageResource(R.drawable.list_photo_default_image);
                }else{
                    imageLoader.displayImage(newsModle1.getThumb(), item_image_one, options);
                }

            } else {
                item_image_one.setVisibility(View.GONE);
            }
            item_source_one.setText(newsModle1.getUsername());

            item_source_one.setVisibility(View.VISIBLE);


            // The view count is set but the view is hidden right after, so it never shows.
            // Distance and source are shown.
            item_view_one.setText(newsModle1.getViews());

            item_view_one.setVisibility(View.GONE);

            item_distance_one.setText(newsModle1.getDistance());
            item_distance_one.setVisibility(View.VISIBLE);

            if( listData.size() > 1) {
                // Same pattern as cell one, applied to the second list item and the second set of
                // views.
                final NewsModle newsModle2 = listData.get(1);
                find_cell_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // open the live page for this item
                        bundle.putBoolean("fromHtml", true);
                        bundle.putInt("live_id", newsModle2.getDocid());
                        Intent intent = new Intent(mContext, LiveActivity_.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
                item_title_two.setText(newsModle2.getTitle());

                if (!StringUtils.isEmpty(newsModle2.getThumb())) {
                    item_image_two.setVisibility(View.VISIBLE);
                    if(newsModle2.getThumb().endsWith("default.png")){
                        item_image_two.setImageResource(R.drawable.list_photo_default_image);
                    }else{
                        imageLoader.displayImage(newsModle2.getThumb(), item_image_two, options);
                    }
                } else {
                    item_image_two.setVisibility(View.GONE);
                }
                item_source_two.setText(newsModle2.getUsername());

                item_source_two.setVisibility(View.VISIBLE);


                item_view_two.setText(newsModle2.getViews());

                item_view_two.setVisibility(View.GONE);

                item_distance_two.setText(newsModle2.getDistance());
                item_distance_two.setVisibility(View.VISIBLE);

                if( listData.size() > 2) {
                    // Same pattern again for the third item. Any items past index 2 are never
                    // read.
                    final NewsModle newsModle3 = listData.get(2);
                    find_cell_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // open the live page for this item
                            bundle.putBoolean("fromHtml", true);
                            bundle.putInt("live_id", newsModle3.getDocid());
                            Intent intent = new Intent(mContext, LiveActivity_.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                    item_title_three.setText(newsModle3.getTitle());
                    if (!StringUtils.isEmpty(newsModle3.getThumb())) {
                        item_image_three.setVisibility(View.VISIBLE);

                        if(newsModle3.getThumb().endsWith("default.png")){
                            item_image_three.setImageResource(R.drawable.list_photo_default_image);
                        }else{
                            imageLoader.displayImage(newsModle3.getThumb(), item_image_three, options);
                        }

                    } else {
                        item_image_three.setVisibility(View.GONE);
                    }
                    item_source_three.setText(newsModle3.getUsername());

                    item_source_three.setVisibility(View.VISIBLE);

                    item_view_three.setText(newsModle3.getViews());

                    item_view_three.setVisibility(View.GONE);

                    item_distance_three.setText(newsModle3.getDistance());
                    item_distance_three.setVisibility(View.VISIBLE);
                }
            }
        }

    }
    /**
     * Stores the model, then cancels any pending what-0 message before posting a new one 30 ms
     * out. For example, bindData(a) at 0 ms and bindData(b) at 10 ms give one bindDataDelay at
     * about 40 ms, which binds b.
     */
    public void bindData(FindModle findModle){
        this.findModle =  findModle;
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 30);
    }

}
