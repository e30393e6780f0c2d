/*
 * Edits one profile text field, chosen by the "setKey" extra, and posts the new value to the
 * server. init reads the key and current value from the intent before any views exist. initView
 * then labels the screen and fills the field. A Done click validates the input, shows a wait
 * dialog and hands off to onSubmit on a background thread. onSubmitResult runs back on the UI
 * thread; on a server OK it broadcasts the change, returns the saved text under "setVal" and
 * finishes.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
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
import com.quararen.yum.laigao.utils.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_edit_nick)
public class EditNickNameActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnDone)
    protected TextView mBtnDone;
    @ViewById(R.id.et_title)
    protected EditText mEtTitle;
    @ViewById(R.id.iv_clear_title)
    protected View mIvClearTitle;

    /**
     * setKey is sent as the form parameter name and setVal as its value. setName is the label used
     * in the title and in the empty-input prompt.
     */
    private String setKey,setVal,setName;

    @AfterInject
    public void init(){
        Intent intent = getIntent();
        setKey = intent.getStringExtra("setKey");
        setVal = intent.getStringExtra("setVal");
    }

    @AfterViews
    public void initView() {
        // Any key other than "nickname", including a missing extra, gets the second label.
        if("nickname".equals(setKey)){
            setName="昵称";
        }else{
            setName="个性签名";
        }
        mTitle.setText("编辑"+setName);
        mBtnDone.setText("保存");
        mBtnDone.setVisibility(View.VISIBLE);

        mEtTitle.setText(setVal);
        mIvClearTitle.setVisibility(View.VISIBLE);
        // mTitleWatcher is built by its field initializer when the activity is constructed, so it
        // already exists when this runs.
        mEtTitle.addTextChangedListener(mTitleWatcher);
    }

    // 监听输入内容
    private TextWatcher mTitleWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Hides the clear icon whenever the field is empty, including after
            // click_clear_title.
            mIvClearTitle.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
        }
    };

    @Click(R.id.btnDone)
    public void submit(View v){
        if (prepareForSubmit()) {
            showWaitDialog(R.string.progress_submit);
            // Stored in the field before the background call, so onSubmit sends the edited text
            // and onSubmitResult can return that same value to the caller.
            setVal=mEtTitle.getText().toString();
            onSubmit();
        }
    }

    @Background
    void onSubmit(){
        try {
            // The post carries one pair, named by the key and holding the new text, e.g.
            // nickname=<new text>.
            BasicNameValuePair keyValue = new BasicNameValuePair(setKey, setVal);
            String result = HttpUtil.postByHttpClient(EditNickNameActivity.this,Url.EDIT_USERINFO,keyValue);
            onSubmitResult(result);
        }catch (Exception e){
            e.printStackTrace();
            onSubmitResult(null);
        }
    }

    @UiThread
    void onSubmitResult(String result){
        hideWaitDialog();
        // An empty response or a failed request closes the wait dialog and says the save failed: no
        // result and the screen stays open.
        if (!StringUtils.isEmpty(result)){
            Result res = ResultJson.instance(EditNickNameActivity.this).readJsonResultModles(result);
            if(res.OK()){
                showShortToast(getString(R.string.msg_submit_success));
                UIHelper.sendBroCastPersonCenter(this, 1,res);
                Intent intent = new Intent();
                intent.putExtra("setVal",setVal);
                // Only this path sets a result with data. Leaving the screen any other way gives
                // the caller null data, which EditUserInfoActivity's result handlers treat as no
                // change.
                setResult(RESULT_OK, intent);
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
        // Checks run in order: connectivity first, then a non-empty field. The first failure shows
        // a toast, and an empty field also takes focus so the user can type.
        boolean flag = false;
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
        } else {
            String inputVal = mEtTitle.getText().toString();
            if (TextUtils.isEmpty(inputVal)) {
                showShortToast(getString(R.string.tip_please_input_val,setName));
                mEtTitle.requestFocus();
            } else {
                flag = true;
            }
        }
        return flag;
    }


    @Click(R.id.iv_clear_title)
    void click_clear_title() {
        mEtTitle.getText().clear();
        mEtTitle.requestFocus();
    }

}
