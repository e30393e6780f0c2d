/*
 * Sends a feedback title and body to the server. Two watchers keep the submit view enabled only
 * while both fields have text, and show the title's clear icon while the title is non-empty. A
 * click checks connectivity, shows a wait dialog and passes the current texts to onSubmit on a
 * background thread. onSubmitResult then closes the dialog and, on success, empties both fields
 * for the next entry.
 */
package com.quararen.yum.laigao.activity;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.tv_feedback)
    protected TextView mBtnFeedback;
    @ViewById(R.id.et_title)
    protected EditText mEtTitle;
    @ViewById(R.id.et_content)
    protected EditText mEtContent;
    @ViewById(R.id.iv_clear_title)
    protected View mIvClearTitle;

    @AfterViews
    public void initView() {
        mTitle.setText("用户反馈");

        mEtTitle.addTextChangedListener(mTitleWatcher);

        // Both watchers call checkSubmitEnable, so a change in either field updates the submit
        // view.
        mEtContent.addTextChangedListener(mContentWatcher);
    }

    // 监听标题
    private TextWatcher mTitleWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearTitle.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
            checkSubmitEnable();
        }
    };

    private TextWatcher mContentWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            checkSubmitEnable();
        }
    };

    @Click(R.id.tv_feedback)
    public void submit(View v){
        if (prepareForSubmit()) {
            showWaitDialog(R.string.progress_submit);
            // The texts are read here on the UI thread and passed as arguments, so the background
            // post never reads the views.
            onSubmit(mEtTitle.getText().toString(),mEtContent.getText().toString());
        }
    }

    @Background
    void onSubmit(String title,String content){
        try {
            // Sent as the two form pairs title and content.
            BasicNameValuePair keyTitleValue = new BasicNameValuePair("title", title);
            BasicNameValuePair keyContentValue = new BasicNameValuePair("content", content);
            String result = HttpUtil.postByHttpClient(FeedbackActivity.this,Url.FEED_BACK,keyTitleValue,keyContentValue);
            onSubmitResult(result);
        }catch (Exception e){
            e.printStackTrace();
            onSubmitResult(null);
        }
    }

    @UiThread
    void onSubmitResult(String result){
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)){
            Result res = ResultJson.instance(FeedbackActivity.this).readJsonResultModles(result);
            if(res.OK()){
                showShortToast(getString(R.string.msg_feedback_success));
                // Emptying the fields fires both watchers, which hide the clear icon and disable
                // the submit view again.
                mEtTitle.setText("");
                mEtContent.setText("");
            }else{
                showShortToast(getString(R.string.msg_feedback_fail));
            }
        }else{
            showShortToast(getString(R.string.msg_feedback_fail));
        }

    }

    /**
     * 检测所有内容的填写是否完整，若完整，则使提交按钮可用
     */
    private void checkSubmitEnable() {
        // For example, title "a" with an empty body disables the view; once both fields hold text
        // it is enabled.
        if (TextUtils.isEmpty(mEtTitle.getText().toString())
                || TextUtils.isEmpty(mEtContent.getText().toString())) {
            mBtnFeedback.setEnabled(false);
        } else {
            mBtnFeedback.setEnabled(true);
        }
    }

    /**
     * 检测输入内容
     *
     * @return true:通过检测可提交 false:不能提交
     */
    private boolean prepareForSubmit() {
        // Only connectivity is checked here. After any edit, checkSubmitEnable keeps the submit
        // view disabled while either field is empty.
        boolean flag = false;
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
        } else {
            flag = true;
        }
        return flag;
    }

    @Click(R.id.iv_clear_title)
    void click_clear_title() {
        // Clearing fires mTitleWatcher, which hides this icon and disables submit, and focus
        // returns to the title.
        mEtTitle.getText().clear();
        mEtTitle.requestFocus();
    }

}
