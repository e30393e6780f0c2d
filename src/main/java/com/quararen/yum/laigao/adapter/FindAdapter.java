/*
 * Shows FindModle items in three row layouts chosen by each item's type: 1 for live, 2 for goods,
 * and anything else for article. getItemViewType reads the type. getRealView then reuses the
 * recycled view only when it is already the matching row class, inflating a fresh one otherwise,
 * and binds the item to it.
 */
package com.quararen.yum.laigao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.FindModle;
import com.quararen.yum.laigao.view.find.FindItemArticle;
import com.quararen.yum.laigao.view.find.FindItemGoods;
import com.quararen.yum.laigao.view.find.FindItemLive;

import org.androidannotations.annotations.EBean;

@EBean
public class FindAdapter extends ListBaseAdapter {

    @Override
    public int getItemViewType(int position) {
        // Falls back to 0, the article layout, when the item is null or reading it throws, for
        // example on a wrong element class or an out-of-range position.
        int type = 0;
        try {
            FindModle news = (FindModle) _data.get(position);
            if (news != null) {
                type = news.getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        FindModle item = (FindModle) _data.get(position);
        int newsType = getItemViewType(position);
        switch (newsType) {
        case 1:
            // A recycled view is reused only when its class matches, so a goods or article row is
            // never rebound as a live row. The inflated layout's root must be a FindItemLive for
            // the cast to succeed.
            if (convertView == null
                    || convertView.getClass() != FindItemLive.class) {
                convertView = (FindItemLive) LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_find_live, null);
            }
            ((FindItemLive) convertView).bindData(item);
            break;
        case 2:
            if (convertView == null
                    || convertView.getClass() != FindItemGoods.class) {
                convertView = (FindItemGoods) LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_find_goods, null);
            }
            ((FindItemGoods) convertView).bindData(item);
            break;
        default:
            if (convertView == null
                    || convertView.getClass() != FindItemArticle.class) {
                convertView = (FindItemArticle) LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_find_article, null);
            }
            ((FindItemArticle) convertView).bindData(item);
            break;
        }
        return convertView;
    }
}
