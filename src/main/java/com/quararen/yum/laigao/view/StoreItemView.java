/*
 * A list row for a store (MediaUnitModle) that shows the name, a shortened description, an icon
 * and an apply-status button. With status 0, a tap opens a confirm dialog. Confirming posts uid,
 * name and shopid to Url.APPLY_TO_STOREREPORTER in onApply, then onApplyResult shows the server
 * message and switches to the applied icon on success. The @Background and @UiThread thread
 * switches are carried out by the StoreItemView_ overrides.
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

@EViewGroup(R.layout.item_list_store)
public class StoreItemView extends LinearLayout {

    @ViewById(R.id.iv_icon)     protected ImageView ivIcon;
    @ViewById(R.id.tv_name)     protected TextView tvName;
    @ViewById(R.id.tv_desc)     protected TextView tvDesc;

    @ViewById(R.id.iv_tip)      protected ImageView mIvTip;
    @ViewById(R.id.iv_status)   protected ImageView mIvStatus;

    /**
     * Display options are filled in the constructor from Options.getListOptions.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;

    public StoreItemView(Context context) {
        super(context);
        options = Options.getListOptions();
    }

    public void setTexts(final MediaUnitModle mediaUnitModle) {
        tvName.setText(mediaUnitModle.getAppname());
        tvDesc.setText(StringUtils.subStringCN(mediaUnitModle.getDesc(), 60));
        // An icon that is empty or ends in "default.png" shows the local placeholder instead of
        // loading from the network.
        if (!StringUtils.isEmpty(mediaUnitModle.getAppicon()) && !mediaUnitModle.getAppicon().endsWith("default.png")){
            imageLoader.displayImage(mediaUnitModle.getAppicon(), ivIcon, options);
        }else {
            ivIcon.setImageResource(R.drawable.small_image_holder_listpage);
        }
        // Status 0 shows the apply button with a confirm dialog. Any other status shows the
        // applied icon without a listener.
        if(mediaUnitModle.getStatus() == 0) {
            mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.iv_apply_store));
            mIvStatus.setOnClickListener(new OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // The literal passed here fills the second
                                                 // placeholder of the confirm_apply message, after
                                                 // the store name.
                                                 handleApplyMessage(v.getContext(), mediaUnitModle, "推销员");
                                             }
                                         }
            );
        } else {
            mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.iv_applyed_store));
            // Rows are reused, so the listener and clickability left by an earlier status-0
            // binding are cleared here.
            mIvStatus.setOnClickListener(null);
            mIvStatus.setClickable(false);
        }
        mIvStatus.setVisibility(View.VISIBLE);
    }

    private void handleApplyMessage(Context context, MediaUnitModle mediaUnitModle, String mediaTypeName) {
        // The negative button gets a null listener, so cancelling only closes the dialog.
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(context);
        dialog.setMessage(context.getString(R.string.confirm_apply, mediaUnitModle.getAppname(), mediaTypeName));
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request is started, and the network
                        // work itself runs in onApply.
                        onApply(context, mediaUnitModle);
                    }
                }
        );
        dialog.show();
    }

    /**
     * Reads the login user and sends its uid and name with the store's appid as shopid. Any
     * exception is printed and onApplyResult is skipped, so the user sees no toast in that case.
     */
    @Background void onApply(Context context, MediaUnitModle mediaUnitModle) {
        try {
            User loginUser = App.instance().getLoginInfo();
            BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(loginUser.getUid()));
            BasicNameValuePair name = new BasicNameValuePair("name", loginUser.getName());
            BasicNameValuePair shopId = new BasicNameValuePair("shopid", String.valueOf(mediaUnitModle.getAppid()));
            String resp = HttpUtil.postByHttpClient(context, Url.APPLY_TO_STOREREPORTER, uid, name, shopId);
            onApplyResult(context, resp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty response shows msg_apply_fail, and a parse failure shows a fixed error text.
     * Otherwise the server's error message is shown whatever the outcome, and the icon switches to
     * applied only when res.OK() holds.
     */
    @UiThread void onApplyResult(Context context, String result) {
        if (!StringUtils.isEmpty(result)) {
            try {
                Result res = ResultJson.instance(context).readJsonResultModles(result);
                Toast.makeText(context, res.getErrorMessage(), Toast.LENGTH_LONG).show();
                if (res.OK()) {
                    mIvStatus.setImageDrawable(getResources().getDrawable(R.drawable.iv_applyed_store));
                }
            }
            catch (Exception e) {
                Toast.makeText(context, "申请发生异常", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.msg_apply_fail), Toast.LENGTH_LONG).show();
        }
    }
}
