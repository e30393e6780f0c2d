/*
 * Collects a lecturer application (name, ID type and number, mobile, email, WeChat and free-text
 * content) and posts it to Url.STUDY_APPLY. Text watchers on five fields toggle each field's clear
 * icon and re-evaluate whether submit is enabled. Submit needs name, ID number, mobile and email
 * to be non-empty. On submit, prepareForSubmit checks connectivity and the mobile and email
 * formats; the field values are then read on the UI thread and handed to the @Background onSubmit,
 * which posts them and passes the reply to the @UiThread onSubmitResult. A successful reply clears
 * the text fields, while the ID type choice stays in id_type.
 */
package com.quararen.yum.laigao.activity;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

@EActivity(R.layout.activity_study_apply)
public class StudyApplyActivity extends BaseActivity {

    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.et_name)
    protected EditText mEtName;

    @ViewById(R.id.et_id_no)
    protected EditText mEtIdNo;

    @ViewById(R.id.et_mobile)
    protected EditText mEtMobile;

    @ViewById(R.id.et_email)
    protected EditText mEtEmail;

    @ViewById(R.id.et_wechat)
    protected EditText mEtWechat;

    @ViewById(R.id.et_content)
    protected EditText mEtContent;

    @ViewById(R.id.id_type)
    protected RadioGroup idTyperadioGroup;

    @ViewById(R.id.id_type_1)
    protected RadioButton idTypeRadioButton_1;

    @ViewById(R.id.id_type_2)
    protected RadioButton idTypeRadioButton_2;

    @ViewById(R.id.tv_submit)
    protected TextView mBtnSubmit;

    @ViewById(R.id.iv_clear_name)
    protected View mIvClearName;

    @ViewById(R.id.iv_clear_id_no)
    protected View mIvClearIdNo;

    @ViewById(R.id.iv_clear_mobile)
    protected View mIvClearMobile;

    @ViewById(R.id.iv_clear_email)
    protected View mIvClearEmail;

    @ViewById(R.id.iv_clear_wechat)
    protected View mIvClearWechat;

    /**
     * The ID type sent as "id_type". It starts at 1 and only RadioGroupListener changes it, so it
     * stays 1 until the user picks another radio button.
     */
    private int id_type=1;

    @AfterViews
    public void initView() {
        mTitle.setText("申请成为讲师");

        // Each watcher shows or hides its field's clear icon and then calls checkSubmitEnable.
        mEtName.addTextChangedListener(mNameWatcher);
        mEtIdNo.addTextChangedListener(mIdNoWatcher);
        mEtMobile.addTextChangedListener(mMobileWatcher);
        mEtEmail.addTextChangedListener(mEmailWatcher);
        mEtWechat.addTextChangedListener(mWechatWatcher);
        idTyperadioGroup.setOnCheckedChangeListener(new
                RadioGroupListener());
    }

    @Click(R.id.tv_submit)
    public void submit(View view) {
        // The values are read from the views here on the UI thread and passed as arguments, so the
        // background method never touches widgets. id_type is sent with the value it has at the
        // moment of the click.
        if (prepareForSubmit()) {
            showWaitDialog(R.string.progress_submit);
            onSubmit(mEtName.getText().toString(), id_type, mEtIdNo.getText().toString(),
                    mEtMobile.getText().toString(),mEtEmail.getText().toString(),
                    mEtWechat.getText().toString(), mEtContent.getText().toString());
        }
    }

    /**
     * Builds seven form parameters and posts id_type as decimal text, so 2 becomes "2". Any
     * exception is printed and turned into a null result, so onSubmitResult still runs and closes
     * the wait dialog opened in submit.
     */
    @Background
    void onSubmit(String name, int id_type, String id_no, String mobile,
                  String email,String wechat, String description) {
        try {
            BasicNameValuePair nameParam = new BasicNameValuePair("name", name);
            BasicNameValuePair idTypeParam = new BasicNameValuePair("id_type",
                    ""+id_type);
            BasicNameValuePair idNoParam = new BasicNameValuePair("id_no", id_no);
            BasicNameValuePair mobileParam = new BasicNameValuePair("mobile", mobile);
            BasicNameValuePair emailParam = new BasicNameValuePair("email", email);
            BasicNameValuePair wechatParam = new BasicNameValuePair(
                    "wechat", wechat);
            BasicNameValuePair descriptionParam = new BasicNameValuePair(
                    "description", description);

            String result = HttpUtil.postByHttpClient(
                    this,
                    Url.STUDY_APPLY,
                    nameParam, idTypeParam, idNoParam,
                    mobileParam, emailParam, wechatParam, descriptionParam);

            onSubmitResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onSubmitResult(null);
        }
    }

    /**
     * An empty result, as after a failed request, closes the wait dialog and shows the failure.
     */
    @UiThread
    void onSubmitResult(String result) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            // A non-empty reply is parsed. OK shows the success toast and clears the form; any
            // other result shows msg_submit_fail, the same toast as an empty reply.
            Result res = ResultJson.instance(this).readJsonResultModles(result);
            if (res.OK()) {
                showShortToast(getString(R.string.msg_submit_success));
                clearForm();
            } else {
                showShortToast(getString(R.string.msg_submit_fail));
            }
        } else {
            showShortToast(getString(R.string.msg_submit_fail));
        }
    }

    /**
     * Clears the six text fields but not the radio group, so id_type keeps the last choice for the
     * next submission. Setting the text to "" fires the watchers, which hide the clear icons and
     * disable submit again.
     */
    private void clearForm() {
        mEtName.setText("");
        mEtIdNo.setText("");
        mEtMobile.setText("");
        mEtEmail.setText("");
        mEtWechat.setText("");
        mEtContent.setText("");
    }

    /**
     * Maps the checked button to id_type: the first button gives 1 and the second gives 2. Any
     * other id leaves the value unchanged.
     */
    private class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == idTypeRadioButton_1.getId()) {
                id_type = 1;
            } else if (checkedId == idTypeRadioButton_2.getId()) {
                id_type = 2;
            }
        }
    }

    /**
     * Submit is enabled only while name, ID number, mobile and email all hold text; WeChat and
     * content are optional. This runs on every change in a watched field.
     */
    private void checkSubmitEnable() {
        if (TextUtils.isEmpty(mEtName.getText().toString())
                || TextUtils.isEmpty(mEtIdNo.getText().toString())
                || TextUtils.isEmpty(mEtMobile.getText().toString())
                || TextUtils.isEmpty(mEtEmail.getText().toString())) {
            mBtnSubmit.setEnabled(false);
        } else {
            mBtnSubmit.setEnabled(true);
        }
    }

    /**
     * The checks run in order and stop at the first failure: no network, then an invalid mobile
     * number, then an invalid email, each with its own toast. The failing field gets focus.
     * Returns true only when all three pass. Name and ID number get no format check here;
     * checkSubmitEnable only requires them to be non-empty.
     */
    private boolean prepareForSubmit() {
        boolean flag = false;
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
        } else if (!StringUtils.isMobileNO(mEtMobile.getText().toString())) {
            showShortToast(getString(R.string.tip_mobile_error));
            mEtMobile.requestFocus();
        } else if (!StringUtils.isEmail(mEtEmail.getText().toString())) {
            showShortToast(getString(R.string.tip_email_error));
            mEtEmail.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Each clear icon is visible only while its field holds text. For example, typing one
     * character into the name field shows mIvClearName, and deleting it hides the icon again.
     */
    private TextWatcher mNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearName.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
            checkSubmitEnable();
        }
    };

    private TextWatcher mIdNoWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearIdNo.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
            checkSubmitEnable();
        }
    };


    private TextWatcher mMobileWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearMobile.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
            checkSubmitEnable();
        }
    };

    private TextWatcher mEmailWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearEmail.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
            checkSubmitEnable();
        }
    };

    private TextWatcher mWechatWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mIvClearWechat.setVisibility(TextUtils.isEmpty(s) ? View.GONE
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

    /**
     * Each clear handler empties its field through its Editable. This fires the field's watcher,
     * which hides the icon and updates submit, and then focus returns to the field.
     */
    @Click(R.id.iv_clear_name)
    void click_clear_name() {
        mEtName.getText().clear();
        mEtName.requestFocus();
    }

    @Click(R.id.iv_clear_id_no)
    void click_clear_id_no() {
        mEtIdNo.getText().clear();
        mEtIdNo.requestFocus();
    }

    @Click(R.id.iv_clear_mobile)
    void click_clear_mobile() {
        mEtMobile.getText().clear();
        mEtMobile.requestFocus();
    }

    @Click(R.id.iv_clear_email)
    void click_clear_email() {
        mEtEmail.getText().clear();
        mEtEmail.requestFocus();
    }

    @Click(R.id.iv_clear_wechat)
    void click_clear_wechat() {
        mEtWechat.getText().clear();
        mEtWechat.requestFocus();
    }

}
