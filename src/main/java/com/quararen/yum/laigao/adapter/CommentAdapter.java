/*
 * Binds Comment items from _data to list rows. getRealView reuses a row whose tag holds a
 * ViewHolder; otherwise it inflates a row and caches its child views in a new holder. It then
 * fills the face, author, time, text, image and replies. Because rows are reused, every value,
 * visibility and the reply list is set again for each position, so nothing carries over from the
 * comment the row showed before.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.Comment;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.view.AvatarView;

import java.util.Date;

/**
 * Comment rows: face, author, time, text, an optional image and the replies under it.
 */
public class CommentAdapter extends ListBaseAdapter {

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        AvatarView face;
        TextView author;
        TextView time;
        TextView content;
        ImageView image;
        LinearLayout replies;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag is not reused; a new row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.comment_adapter_item, parent, false);
            holder = new ViewHolder();
            holder.face = (AvatarView) convertView.findViewById(R.id.comment_face);
            holder.author = (TextView) convertView.findViewById(R.id.comment_author);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.image = (ImageView) convertView.findViewById(R.id.comment_image);
            holder.replies = (LinearLayout) convertView.findViewById(R.id.comment_replies);
            convertView.setTag(holder);
        }
        Comment comment = (Comment) _data.get(position);
        holder.face.setAvatarUrl(comment.getFace());
        holder.author.setText(comment.getAuthor());
        // dp_time is in Unix seconds.
        holder.time.setText(StringUtils.friendly_time(DateUtil.dateToString(
                new Date(StringUtils.toLong(comment.getPubDate()) * 1000L), "")));
        holder.content.setText(comment.getContent());
        // GONE makes rows without an image take no space. VISIBLE is set again because a recycled
        // row may have hidden the image for an earlier comment.
        if (StringUtils.isEmpty(comment.getImage())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(comment.getImage(), holder.image);
        }
        // Removes the reply views added for the comment this row showed before.
        holder.replies.removeAllViews();
        if (comment.getReplies() != null) {
            for (Comment.Reply reply : comment.getReplies()) {
                TextView text = new TextView(parent.getContext());
                // Each reply becomes one TextView built from the comment_reply format string, with
                // its author and content as arguments.
                text.setText(parent.getContext().getString(R.string.comment_reply, reply.rauthor, reply.rcontent));
                holder.replies.addView(text);
            }
        }
        // A null or empty reply list leaves no children, which hides the container.
        holder.replies.setVisibility(holder.replies.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
