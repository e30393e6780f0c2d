/*
 * Shows one titled section of up to three item cells from a FindModle, each with a thumbnail,
 * title, source and distance. bindData saves the model and schedules a message on the Handler
 * created in the constructor. When the message fires, bindDataDelay resolves the children through
 * init, sets each cell's visibility from the list size and fills the shown cells. A tap on a cell
 * starts DaiyanActivity_ with the item's id as an int under live_id, and a tap on item_more starts
 * SearchDaiyanActivity_. Because the model lives in a field, the last one given before the message
 * runs is the one displayed.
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
import com.quararen.yum.laigao.activity.DaiyanActivity_;
import com.quararen.yum.laigao.activity.SearchDaiyanActivity_;
import com.quararen.yum.laigao.bean.FindModle;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Created through the inflation constructor. Every id that init looks up must sit inside this
 * view's subtree, since findViewById searches nowhere else.
 */
public class FindItemGoods extends LinearLayout {
    /**
     * Written by bindData and read when the delayed message is handled, so a newer model replaces
     * an older one that was never drawn.
     */
    FindModle findModle;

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
     * Singleton loader; displayImage fetches each thumbnail asynchronously into its ImageView with
     * the list display options.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = Options.getListOptions();
    int count = 0;
    Context mContext;

    public FindItemGoods(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;

        // With no Looper passed, this Handler uses the Looper of the constructing thread, normally
        // the UI thread, which is where bindDataDelay then touches the views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                bindDataDelay();
            }
        };
    }

    /**
     * Each child is searched for only while its field is null. Later binds reuse the stored
     * references, and a view not found yet is searched for again next time. A view still missing
     * at bind time leaves its field null, and the later call on it throws.
     */
    void init() {
        if (item_name == null)
            item_name = (TextView) findViewById(R.id.item_name);

        if (item_more == null)
            item_more = (TextView) findViewById(R.id.item_more);

        if (find_cell_one == null)
            find_cell_one = (RelativeLayout) findViewById(R.id.find_cell_one);

        if (item_image_one == null)
            item_image_one = (ImageView) findViewById(R.id.item_image_one);
        if (item_title_one == null)
            item_title_one = (TextView) findViewById(R.id.item_title_one);
        if (item_source_one == null)
            item_source_one = (TextView) findViewById(R.id.item_source_one);
        if (item_view_one == null)
            item_view_one = (TextView) findViewById(R.id.item_view_one);
        if (item_distance_one == null)
            item_distance_one = (TextView) findViewById(R.id.item_distance_one);

        if (find_cell_two == null)
            find_cell_two = (RelativeLayout) findViewById(R.id.find_cell_two);

        if (item_image_two == null)
            item_image_two = (ImageView) findViewById(R.id.item_image_two);
        if (item_title_two == null)
            item_title_two = (TextView) findViewById(R.id.item_title_two);
        if (item_source_two == null)
            item_source_two = (TextView) findViewById(R.id.item_source_two);
        if (item_view_two == null)
            item_view_two = (TextView) findViewById(R.id.item_view_two);
        if (item_distance_two == null)
            item_distance_two = (TextView) findViewById(R.id.item_distance_two);

        if (find_cell_three == null)
            find_cell_three = (RelativeLayout) findViewById(R.id.find_cell_three);

        if (item_image_three == null)
            item_image_three = (ImageView) findViewById(R.id.item_image_three);
        if (item_title_three == null)
            item_title_three = (TextView) findViewById(R.id.item_title_three);
        if (item_source_three == null)
            item_source_three = (TextView) findViewById(R.id.item_source_three);
        if (item_view_three == null)
            item_view_three = (TextView) findViewById(R.id.item_view_three);
        if (item_distance_three == null)
            item_distance_three = (TextView) findViewById(R.id.item_distance_three);
    }

    /**
     * Created in the constructor and used by bindData under message what 0.
     */
    Handler mHandler;

    /**
     * Requires a non-null findModle with a non-null item list, or this throws. At most the first
     * three items are shown and any further items are ignored. Cells with no matching item are
     * hidden.
     */
    public void bindDataDelay() {
        init();
        List<NewsModle> listData = findModle.getNewsModles();
        // Visibility comes from the list size on every bind, which hides cells kept from a longer
        // earlier list. Example: three items show all cells; one item shows only cell one; an
        // empty list hides all three and skips every cell block below.
        find_cell_one.setVisibility(listData.size() > 0 ? View.VISIBLE : View.GONE);
        find_cell_two.setVisibility(listData.size() > 1 ? View.VISIBLE : View.GONE);
        find_cell_three.setVisibility(listData.size() > 2 ? View.VISIBLE : View.GONE);

        // A null name leaves the header text and the item_more listener from the previous bind in
        // place, or unset on the first bind.
        if (findModle.getName() != null) {
            item_name.setText(findModle.getName());
            count++;
            item_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SearchDaiyanActivity_.class);
                    mContext.startActivity(intent);
                }
            });
        }


        if (listData.size() > 0) {
            // Final so the click listener can capture it; every bind replaces the cell's listener
            // with one bound to the current item.
            final NewsModle newsModle = listData.get(0);

            find_cell_one.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromHtml", true);
                    // The id is stored as an int, not converted to text, so the target screen must
                    // read live_id with an int getter. fromHtml is true for every cell.
                    bundle.putInt("live_id", newsModle.getDocid());
                    Intent intent = new Intent(mContext, DaiyanActivity_.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            item_title_one.setText(newsModle.getTitle());

            // An empty thumbnail hides the image. One ending in default.png shows the bundled
            // placeholder without loading anything. Any other value is loaded by the image loader.
            // Making the view VISIBLE first reverses a GONE from an earlier bind.
            if (!StringUtils.isEmpty(newsModle.getThumb())) {
                item_image_one.setVisibility(View.VISIBLE);
                if(newsModle.getThumb().endsWith("default.png")){
                    item_image_one.setImageResource(R.drawable.list_photo_default_image);
                }else{
                    imageLoader.displayImage(newsModle.getThumb(), item_image_one, options);
                }
            } else {
                item_image_one.setVisibility(View.GONE);
            }

            item_source_one.setText(newsModle.getUsername());
            item_source_one.setVisibility(View.VISIBLE);

            // The view count is set but its TextView stays GONE, so it is never shown, while
            // source and distance are always made VISIBLE.
            item_view_one.setText(newsModle.getViews());
            item_view_one.setVisibility(View.GONE);

            item_distance_one.setText(newsModle.getDistance());
            item_distance_one.setVisibility(View.VISIBLE);

            // The second cell is filled only with two or more items, and the third only inside
            // that branch with three or more, matching the visibility rules above.
            if (listData.size() > 1) {

                final NewsModle newsModle1 = listData.get(1);

                find_cell_two.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromHtml", true);
                        bundle.putInt("live_id", newsModle1.getDocid());
                        Intent intent = new Intent(mContext, DaiyanActivity_.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });


                item_title_two.setText(newsModle1.getTitle());

                if (!StringUtils.isEmpty(newsModle1.getThumb())) {
                    item_image_two.setVisibility(View.VISIBLE);
                    if(newsModle1.getThumb().endsWith("default.png")){
                        item_image_two.setImageResource(R.drawable.list_photo_default_image);
                    }else{
                        imageLoader.displayImage(newsModle1.getThumb(), item_image_two, options);
                    }
                } else {
                    item_image_two.setVisibility(View.GONE);
                }

                item_source_two.setText(newsModle1.getUsername());
                item_source_two.setVisibility(View.VISIBLE);

                item_view_two.setText(newsModle1.getViews());
                item_view_two.setVisibility(View.GONE);

                item_distance_two.setText(newsModle1.getDistance());
                item_distance_two.setVisibility(View.VISIBLE);

                if (listData.size() > 2) {
                    final NewsModle newsModle2 = listData.get(2);

                    find_cell_three.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromHtml", true);
                            bundle.putInt("live_id", newsModle2.getDocid());
                            Intent intent = new Intent(mContext, DaiyanActivity_.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });


                    item_title_three.setText(newsModle2.getTitle());

                    if (!StringUtils.isEmpty(newsModle2.getThumb())) {
                        item_image_three.setVisibility(View.VISIBLE);
                        if(newsModle2.getThumb().endsWith("default.png")){
                            item_image_three.setImageResource(R.drawable.list_photo_default_image);
                        }else{
                            imageLoader.displayImage(newsModle2.getThumb(), item_image_three, options);
                        }
                    } else {
                        item_image_three.setVisibility(View.GONE);
                    }

                    item_source_three.setText(newsModle2.getUsername());
                    item_source_three.setVisibility(View.VISIBLE);

                    item_view_three.setText(newsModle2.getViews());
                    item_view_three.setVisibility(View.GONE);

                    item_distance_three.setText(newsModle2.getDistance());
                    item_distance_three.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Keeps the model now and changes the views only when the handler delivers the message.
     */
    public void bindData(FindModle findModle) {
        this.findModle = findModle;
        // collapse rapid rebinds into a single delayed bind
        mHandler.removeMessages(0);
        // Example: three calls 5 ms apart each cancel the previous pending message, so
        // bindDataDelay runs once, 30 ms after the third call, showing the third model.
        mHandler.sendEmptyMessageDelayed(0, 30);
    }
}
