/*
 * Binds one media-unit record to a list row: its name, a shortened description, an icon, a type
 * badge and an apply button. Tapping the apply button opens a confirm dialog. Confirming calls
 * onApply, which AndroidAnnotations runs on a background thread to post the request. The response
 * then goes to onApplyResult, which runs on the UI thread and shows a toast. The views are
 * injected after construction, so setTexts works only once injection has run.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EViewGroup(R.layout.item_list_app)
public class MediaUnitItemView extends LinearLayout{

	@ViewById(R.id.iv_icon)
	protected ImageView ivIcon;
	@ViewById(R.id.tv_name)
	protected TextView tvName;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;
    @ViewById(R.id.iv_status)
    protected ImageView mIvStatus;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = Options.getCornerListOptions();
	public MediaUnitItemView(Context context) {
		super(context);
	}
	
	/**
	 * Each call rewrites the name, description, icon and, for types 1 and 2, the badge and button.
	 * The model is captured as final by the click listeners, so a tap applies for the record that
	 * was bound when the listener was set.
	 */
	public void setTexts(final MediaUnitModle mediaUnitModle) {
		tvName.setText(mediaUnitModle.getAppname());
        // The description is cut through StringUtils.subStringCN with a limit of 60 before it is
        // shown.
        tvDesc.setText(StringUtils.subStringCN(mediaUnitModle.getDesc(),60));

        // An empty icon URL, or one ending in "default.png", shows the bundled placeholder instead
        // of loading the URL.
        if(StringUtils.isEmpty(mediaUnitModle.getAppicon()) || mediaUnitModle.getAppicon().endsWith("default.png")){
            ivIcon.setImageResource(R.drawable.icon_new);
        } else{
            imageLoader.displayImage(mediaUnitModle.getAppicon(), ivIcon, options);
        }

        // Types 1 and 2 differ only in the badge, the button images and the role label passed to
        // the confirm dialog. A status of 0 shows the apply image with a click action; any other
        // status shows the applied image.
        if(mediaUnitModle.getType() == 1) {
            mIvTip.setVisibility(View.VISIBLE);
            mIvTip.setImageResource(R.drawable.ic_ym);
            if(mediaUnitModle.getStatus() == 0){
                mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.iv_apply_ym));
                mIvStatus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleApplyMessage(v.getContext(), mediaUnitModle, "记者");
                    }
                });
            }else{
                mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.iv_applyed_ym));
                // Removing the listener and clickability stops a reused row from keeping the apply
                // action of a record it showed before.
                mIvStatus.setOnClickListener(null);
                mIvStatus.setClickable(false);
            }
        }else if(mediaUnitModle.getType() == 2) {
            mIvTip.setVisibility(View.VISIBLE);
            mIvTip.setImageResource(R.drawable.ic_ymh);
            if(mediaUnitModle.getStatus() == 0){
                mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.iv_apply_ymh));
                mIvStatus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleApplyMessage(v.getContext(), mediaUnitModle, "小伙伴");
                    }
                });
            }else{
                mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.iv_applyed_ymh));
                mIvStatus.setOnClickListener(null);
                mIvStatus.setClickable(false);
            }
        }
        // The status image is made visible after whichever branch ran.
        mIvStatus.setVisibility(View.VISIBLE);
	}

    /**
     * Builds the confirm text from the app name and the role label. Cancel only closes the dialog;
     * OK dismisses it and passes the same context and record to onApply.
     */
    private void handleApplyMessage(final Context context, final MediaUnitModle bean, String type) {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(context);
        dialog.setMessage(context.getString(R.string.confirm_apply, bean.getAppname(), type));
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onApply(context, bean);
            }
        });
        dialog.show();
    }

    /**
     * Runs off the UI thread so the blocking HTTP post does not stall it. It sends the logged-in
     * user's uid and name, plus the record's id under "appid" for type 1 or "media_id" for any
     * other type. Any exception is only printed and onApplyResult is not reached, so the user then
     * sees no toast.
     */
    @Background
    void onApply(Context context, MediaUnitModle bean) {
        try{
            User user = App.instance().getLoginInfo();
            final BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(user.getUid()));
            final BasicNameValuePair uname = new BasicNameValuePair("name", user.getName());
            BasicNameValuePair id = null;
            if(bean.getType() == 1) {
                id = new BasicNameValuePair("appid", String.valueOf(bean.getAppid()));
            }else {
                id = new BasicNameValuePair("media_id", String.valueOf(bean.getAppid()));
            }
            String resp = HttpUtil.postByHttpClient(context, Url.APPLY_TO_REPORTER, uid, uname, id);
            onApplyResult(context, resp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread because it shows toasts. An empty response shows the failure message,
     * and a parse exception shows a fixed error text. Otherwise it shows the success message or
     * the server's error message, depending on result.OK().
     */
    @UiThread
    void onApplyResult(Context context, String resp) {
        if(!StringUtils.isEmpty(resp)){
            try{
                Result result= ResultJson.instance(context).readJsonResultModles(resp);
                if(result.OK()){
                    Toast.makeText(context, context.getString(R.string.msg_apply_success), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toast.makeText(context, "申请发生异常", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(context, context.getString(R.string.msg_apply_fail), Toast.LENGTH_LONG).show();
        }
    }
}
