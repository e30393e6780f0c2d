/*
 * Shows one store's details, taken from a serialized MediaUnitModle intent extra, and lets the
 * logged-in user apply to become a promoter of that store. The extra is read in init before views
 * are bound, then initView and fillUi copy its fields into the views, and a tap on the icon opens
 * the store's web page. The apply button leads through a confirmation dialog to a background POST
 * in onApply, whose reply string returns to the UI thread in onApplyResult. The wait dialog shown
 * before onApply is hidden in onApplyResult on every path, including the null result sent after an
 * exception.
 */
package com.quararen.yum.laigao.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_storedetail)
public class StoreDetailsActivity extends BaseActivity {

    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.iv_icon)
    protected ImageView ivIcon;
    @ViewById(R.id.tv_apply)
    protected TextView tvApply;
    @ViewById(R.id.tv_name)
    protected TextView tvName;
    @ViewById(R.id.tv_myid)
    protected TextView tvMyid;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    private MediaUnitModle mediaUnitModle;

    @AfterInject
    public void init() {
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        // Runs before view injection, so mediaUnitModle is already set when initView reads it.
        mediaUnitModle = (MediaUnitModle) getIntent().getExtras().getSerializable("mediaUnitModle");
    }

    @AfterViews
    public void initView() {
        mTitle.setText(mediaUnitModle.getAppname());
        fillUi();
    }

    public void fillUi() {
        tvName.setText(mediaUnitModle.getAppname());
        tvMyid.setText("ID：" + mediaUnitModle.getAppid());
        tvDesc.setText(mediaUnitModle.getDesc());

        // An empty icon URL, or one ending in "default.png", shows the bundled launcher icon
        // instead of going through the image loader.
        if (StringUtils.isEmpty(mediaUnitModle.getAppicon())
                || mediaUnitModle.getAppicon().endsWith("default.png")) {

            ivIcon.setImageResource(R.drawable.ic_launcher);
        }
        else {
            imageLoader.displayImage(mediaUnitModle.getAppicon(), ivIcon,
                    options);
        }

        // The store page URL is built from the store's appid, read from mediaUnitModle at click
        // time.
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.openBrowser(v.getContext(), "http://shop.example/mobile/index.php?app=shop&" +
                        "act=shop_show&store_id="
                        + mediaUnitModle.getAppid());
            }
        });

        // Status 1 means the user is already a promoter of this store, so the button is disabled
        // and relabeled. Any other status leaves it enabled with the apply label.
        if(mediaUnitModle.getStatus()==1){
            tvApply.setEnabled(false);
            tvApply.setText("您已是该店铺的推销员");
        }
        else{
            tvApply.setText("申请成为该店铺的推销员");
        }
    }

    @Click(R.id.tv_apply)
    void click_apply() {
        handleApplyMessage();
    }

    private void handleApplyMessage() {
        final CommonDialog dialog = DialogHelper
                .getPinterestDialogCancelable(this);
        // The confirm_apply format string takes the store name and the role text as its two
        // arguments.
        dialog.setMessage(getString(R.string.confirm_apply, mediaUnitModle.getAppname(),"推销员"));

        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showWaitDialog(R.string.progress_submit);
                onApply();
            }
        });
        dialog.show();
    }

    @Background
    void onApply() {
        try {
            // Sends the logged-in user's uid and name, with the store's appid as shopid. Any
            // exception, including one while reading the login info, becomes a null result, so the
            // UI thread still closes the wait dialog.
            User loginUser = App.instance().getLoginInfo();

            BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(loginUser.getUid()));
            BasicNameValuePair name = new BasicNameValuePair("name", loginUser.getName());
            BasicNameValuePair shopid = new BasicNameValuePair("shopid", String.valueOf(mediaUnitModle.getAppid()));
            String result = HttpUtil.postByHttpClient(
                    this,
                    Url.APPLY_TO_STOREREPORTER,
                    uid, name, shopid);
            // onApplyResult is @UiThread, so this call posts the reply to the main thread instead
            // of touching views from the background thread.
            onApplyResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onApplyResult(null);
        }
    }

    @UiThread
    void onApplyResult(String result) {
        hideWaitDialog();
        // A non-empty reply is parsed as a Result, and its error message is toasted whether the
        // request succeeded or not. Only res.OK() disables and relabels the button, as fillUi does
        // for status 1. A parse failure shows a generic error toast, and an empty or null reply
        // shows msg_apply_fail.
        if (!StringUtils.isEmpty(result)) {
            try {
                Result res = ResultJson.instance(this).readJsonResultModles(result);
                showShortToast(res.getErrorMessage());
                if (res.OK()) {
                    tvApply.setEnabled(false);
                    tvApply.setText("您已是该店铺的推销员");
                }
            } catch (Exception e) {
                showShortToast("申请发生异常");
            }
        } else {
            showShortToast(getString(R.string.msg_apply_fail));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
