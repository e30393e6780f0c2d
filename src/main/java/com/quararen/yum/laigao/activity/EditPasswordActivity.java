/*
 * Changes the account password by posting the old and new values to the server. initView sets the
 * title and Done button and attaches one watcher per field, so each clear icon shows only while
 * its field has text. Clicking Done runs prepareForSubmit, then shows a wait dialog and calls
 * onSubmit, which does the post on a background thread. onSubmitResult then runs on the UI thread,
 * closes the dialog and finishes the screen only when the server reports OK.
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

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_edit_pwd)
public class EditPasswordActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnDone)
    protected TextView mBtnDone;
    @ViewById(R.id.et_oldpassword)
    protected EditText mEtOldpassword;
    @ViewById(R.id.et_newpassword)
    protected EditText mEtNewpassword;
    @ViewById(R.id.iv_clear_oldpassword)
    protected View mIvClearOldpassword;
    @ViewById(R.id.iv_clear_newpassword)
    protected View mIvClearNewpassword;

    @AfterInject
    public void init(){

    }

    @AfterViews
    public void initView() {
        mTitle.setText("修改密码");
        mBtnDone.setText("保存");
        mBtnDone.setVisibility(View.VISIBLE);
        // Both watchers are field initializers, so they exist before this runs; each one toggles
        // only its own clear icon.
        mEtOldpassword.addTextChangedListener(mOldpwdWatcher);
        mEtNewpassword.addTextChangedListener(mNewpwdWatcher);
    }

    // 监听旧密码
    private TextWatcher mOldpwdWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearOldpassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
        }
    };

    // 监听新密码
    private TextWatcher mNewpwdWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearNewpassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
        }
    };


    @Click(R.id.btnDone)
    public void submit(View v){
        if (prepareForSubmit()) {
            // The wait dialog is closed in onSubmitResult, which onSubmit reaches on both the
            // normal path and the exception path (with null).
            showWaitDialog(R.string.progress_submit);
            onSubmit();
        }
    }

    @Background
    void onSubmit(){
        try {
            // The field texts are read when the background task runs, not at the moment of the
            // click. They are sent as the form pairs oldpassword and newpassword.
            BasicNameValuePair keyOldValue = new BasicNameValuePair("oldpassword", mEtOldpassword.getText().toString());
            BasicNameValuePair keyNewValue = new BasicNameValuePair("newpassword", mEtNewpassword.getText().toString());
            String result = HttpUtil.postByHttpClient(EditPasswordActivity.this,Url.EDIT_PASSWORD,keyOldValue,keyNewValue);
            onSubmitResult(result);
        }catch (Exception e){
            e.printStackTrace();
            onSubmitResult(null);
        }
    }

    @UiThread
    void onSubmitResult(String result){
        // A null or empty response is handled the same as a server refusal: the toast reports
        // failure and the screen stays open for another try.
        hideWaitDialog();
        // An empty response or a failed request closes the wait dialog, says the change failed and
        // keeps the screen open.
        if (!StringUtils.isEmpty(result)){
            Result res = ResultJson.instance(EditPasswordActivity.this).readJsonResultModles(result);
            if(res.OK()){
                showShortToast(getString(R.string.msg_submit_success));
                // Success closes the screen without calling setResult, so the caller receives no
                // data.
                finish();
            }else{
                showShortToast(getString(R.string.msg_submit_fail));
            }
        }else{
            showShortToast(getString(R.string.msg_submit_fail));
        }

    }


    /**
     * 检测输入内容
     *
     * @return true:通过检测可提交 false:不能提交
     */
    private boolean prepareForSubmit() {
        // Validation stops at the first failure: no network, then an empty old password, then an
        // empty new password, each with its own toast. An empty field also takes focus.
        boolean flag = false;
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
        } else {
            String oldpassword = mEtOldpassword.getText().toString();
            if (TextUtils.isEmpty(oldpassword)) {
                showShortToast(getString(R.string.tip_please_input_oldpassword));
                mEtOldpassword.requestFocus();
            }else{
                String newpassword = mEtNewpassword.getText().toString();
                if (TextUtils.isEmpty(newpassword)) {
                    showShortToast(getString(R.string.tip_please_input_newpassword));
                    mEtNewpassword.requestFocus();
                }else{
                    flag = true;
                }
            }
        }
        return flag;
    }


    /**
     * Clearing the text fires mOldpwdWatcher, which hides this icon, and focus returns to the
     * field for retyping.
     */
    @Click(R.id.iv_clear_oldpassword)
    void click_clear_oldpassword() {
        mEtOldpassword.getText().clear();
        mEtOldpassword.requestFocus();
    }

    @Click(R.id.iv_clear_newpassword)
    void click_clear_newpassword() {
        // Same as the old-password clear, but through mNewpwdWatcher and the new-password icon.
        mEtNewpassword.getText().clear();
        mEtNewpassword.requestFocus();
    }

}
