/*
 * Shows NewsModle items as list rows. Each row is an ArticleItemView that also serves as its own
 * view tag, so a recycled row is reused without being rebuilt. The listener given to the
 * constructor is passed to every row along with its item, and OnClickListener carries the edit,
 * delete and main-tap callbacks back out.
 */
package com.quararen.yum.laigao.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.view.ArticleItemView;
import com.quararen.yum.laigao.view.ArticleItemView_;

public class ArticleAdapter extends ListBaseAdapter {

    /**
     * Set once by the constructor and shared by every row.
     */
    private OnClickListener mListener;

    public ArticleAdapter(OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        ArticleItemView articleItemView;
        if (convertView != null && convertView.getTag() != null) {
            articleItemView = (ArticleItemView) convertView.getTag();
        } else {
            convertView = articleItemView = ArticleItemView_
                    .build(parent.getContext());
            convertView.setTag(articleItemView);
        }
        NewsModle item = (NewsModle) _data.get(position);
        articleItemView.setData(mListener, item);
        return convertView;
    }


    public interface OnClickListener {

        public void onClickEdit(NewsModle item);

        public void onClickDel(NewsModle item,Handler handler);

        public void onClickMain(NewsModle item);
    }

}
