/*
 * Builds one row of a live feed. setData binds a LiveDataModle into the views of the item_livedata
 * layout: author, time, text, an image strip, a voice clip, a video, a position label, and edit
 * and delete buttons. Each optional block is shown or hidden from its own field, so calling
 * setData again on the same view replaces everything from the previous record. The view fields
 * stay null until the LiveDataItemView_ subclass has inflated the layout, so setData must be
 * called only after that. The edit and delete buttons are shown only when
 * LiveHallFragment.instance grants permission, and the delete action is handled by that fragment.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.AddLiveDataActivity_;
import com.quararen.yum.laigao.activity.image.ImagePreviewActivity_;
import com.quararen.yum.laigao.bean.LiveDataModle;
import com.quararen.yum.laigao.fragment.LiveHallFragment;
import com.quararen.yum.laigao.ui.text.TweetTextView;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.IntentUtils;
import com.quararen.yum.laigao.utils.MediaManager;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.Utils;
import com.quararen.yum.videoplayer.VideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_livedata)
public class LiveDataItemView extends RelativeLayout {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Fetched once in the constructor from Options.getListOptions() and reused for every image
     * loaded in this row.
     */
    private DisplayImageOptions options;
    @ViewById(R.id.iv_avatar)
    protected AvatarView avatarItem;
    @ViewById(R.id.tv_name)
    protected TextView nameItem;
    @ViewById(R.id.tv_time)
    protected TextView timeItem;
    @ViewById(R.id.tv_content)
    protected TweetTextView contentItem;
    @ViewById(R.id.images_layout)
    protected LinearLayout mImageLayout;
    @ViewById(R.id.recorder_anim_layout)
    protected RelativeLayout mRecoderLayout;
    @ViewById(R.id.id_recorder_anim)
    protected View mRecordAnim;
    @ViewById(R.id.recorder_time)
    protected TextView mRecorderTime;
    @ViewById(R.id.video_preview)
    protected RelativeLayout mVideoPreview;
    @ViewById(R.id.videoplayer)
    protected VideoPlayer mVideoPlayer;
    @ViewById(R.id.tv_position)
    protected TextView mTvPostion;
    @ViewById(R.id.btn_del)
    protected ImageView mBtnDel;
    @ViewById(R.id.btn_edit)
    protected ImageView mBtnEdit;
    /**
     * Extra keys for the image preview screen: the tapped image's position and the full array of
     * image paths.
     */
    private static final String BUNDLE_KEY_INDEX = "bundle_key_index";
    public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
 /**
  * Kept from the constructor and used to start the edit screen; the other launches use
  * getContext().
  */
 private  Context context;
    public LiveDataItemView(Context context) {
        super(context);
        this.context =context;
        options = Options.getListOptions();
    }
 public void  setData(final LiveDataModle liveDataModle){
        avatarItem.setAvatarUrl(liveDataModle.getPortrait());
        nameItem.setText(liveDataModle.getUsername());
        // The datetime field holds seconds, so it is parsed to a long and multiplied by 1000 for
        // Date, which takes milliseconds; "1500000000" becomes 1500000000000 ms before it is
        // formatted and turned into a relative time.
        timeItem.setText(StringUtils.friendly_time(DateUtil.dateToString(new Date(StringUtils.toLong(liveDataModle.getDatetime()) * 1000),"")));
        if (!StringUtils.isEmpty(liveDataModle.getContent())){
            contentItem.setText(liveDataModle.getContent());
            contentItem.setVisibility(VISIBLE);
        }else{
            contentItem.setVisibility(GONE);
        }

     // Image views are created here rather than taken from the layout, so old ones must be cleared
     // first or a repeat call would add the new images after the previous record's.
     mImageLayout.removeAllViews();
     if(liveDataModle.getImgList().size()>0){
         mImageLayout.setVisibility(VISIBLE);
         // All paths are gathered before any listener is created, so every image's click handler
         // can pass the whole set and the preview can move between images.
         final String []imagePaths = new String[liveDataModle.getImgList().size()];
         for (int j=0;j<liveDataModle.getImgList().size();j++){
             imagePaths [j] = liveDataModle.getImgList().get(j).getPath();
         }
         for (int i=0;i<liveDataModle.getImgList().size();i++){
             // Copied into a final local so each anonymous listener keeps its own position; for
             // three images the listeners send 0, 1 and 2.
             final int index = i;
             ImageView imageView = new ImageView(getContext());
             imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                     ViewGroup.LayoutParams.WRAP_CONTENT,
                     ViewGroup.LayoutParams.WRAP_CONTENT));
             // Caps each image at 300dp on each side, converted to pixels for the current screen
             // density.
             imageView.setMaxHeight(Utils.dip2px(
                     getContext(), 300));
             imageView.setMaxWidth(Utils.dip2px(getContext(),
                     300));
             // Every image after the first gets a 10-pixel top margin (raw pixels, not dp) to
             // space it from the one above.
             if (i>0){
                 LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                         imageView.getLayoutParams());
                 lParams.setMargins(0, 10, 0, 0);
                 imageView.setLayoutParams(lParams);
             }
             imageLoader.displayImage(liveDataModle.getImgList().get(i).getPath(),imageView,options);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),ImagePreviewActivity_.class);
                    intent.putExtra(BUNDLE_KEY_IMAGES, imagePaths);
                    intent.putExtra(BUNDLE_KEY_INDEX, index);
                    IntentUtils.startPreviewActivity(getContext(),intent,0);
                }
            });
             mImageLayout.addView(imageView);
         }
     }else{
         mImageLayout.setVisibility(GONE);
     }


        // Only an empty sound path hides the voice clip block; any other value shows it and makes
        // it clickable.
        if (!"".equals(liveDataModle.getSound_path())){
            mRecoderLayout.setVisibility(VISIBLE);
            // The length is shown with a trailing double quote, so a length of 12 appears as 12".
            mRecorderTime.setText(liveDataModle.getSound_length()+"\"");
            mRecoderLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps in the animated drawable and starts it while the clip plays. The
                    // completion callback puts back the still drawable, so the animation stops
                    // only when playback finishes.
                    mRecordAnim.setBackgroundResource( R.drawable.play);
                    AnimationDrawable animation = (AnimationDrawable) mRecordAnim
                            .getBackground();
                    animation.start();
                    //播放录音
                    Log.i("echodir",liveDataModle.getSound_path());
                    MediaManager.playSound(liveDataModle.getSound_path(),
                            new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mRecordAnim.setBackgroundResource(R.drawable.adj);
                                }
                            });
                }
            });
        }else{
            mRecoderLayout.setVisibility(GONE);
        }
     // As with sound, only an empty video path hides the player. The player is given the path and
     // the cover image, an empty title, and false as its last flag.
     if (!"".equals(liveDataModle.getVideo_path())){
         mVideoPreview.setVisibility(VISIBLE);
         mVideoPlayer.setUp(liveDataModle.getVideo_path(), liveDataModle.getViedeo_cover(),"", false);

     }else{
         mVideoPreview.setVisibility(GONE);
     }
     if(!StringUtils.isEmpty(liveDataModle.getPosition())){
         mTvPostion.setVisibility(VISIBLE);
      mTvPostion.setText(liveDataModle.getPosition());
     }else{
         mTvPostion.setVisibility(GONE);
     }
     // One permission check on the fragment's static instance controls both buttons together. If
     // it fails, both buttons are hidden, so a reused view cannot keep the buttons from an earlier
     // record.
     if(LiveHallFragment.instance.has_permissions(liveDataModle)){
          mBtnDel.setVisibility(VISIBLE);
         mBtnDel.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Deletion is left to the fragment; this row does not remove itself.
                 LiveHallFragment.instance.handleDeleteMessage(liveDataModle);
             }
         });
          mBtnEdit.setVisibility(VISIBLE);
         mBtnEdit.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Opens the add screen in edit mode. The record goes inside a Bundle under
                 // "liveDataModle", and that Bundle goes under "liveData", next to "live_id" and
                 // "isEdit"=true.
                 Intent intent = new Intent(context, AddLiveDataActivity_.class);
                 Bundle bundle =new Bundle();
                 bundle.putParcelable("liveDataModle", liveDataModle);
                 intent.putExtra("liveData", bundle);
                 intent.putExtra("live_id",liveDataModle.getLiveId());
                 intent.putExtra("isEdit",true);
                 context.startActivity(intent);

             }
         });

     }else{
         mBtnDel.setVisibility(GONE);
         mBtnEdit.setVisibility(GONE);
     }
 }
}
