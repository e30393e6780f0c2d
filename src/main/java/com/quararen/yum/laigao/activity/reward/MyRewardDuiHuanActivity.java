/*
 * Exchanges part of the user's reward balance. It shows the balance, takes an amount from a number
 * keyboard that accepts decimals, asks for the payment password, and then posts the exchange. The
 * balance comes from cached account info, or from a load whose callback fills it in later. Once
 * the base class has checked the password it calls provingPasswordFinishDo, which starts the
 * background request. The result is handled on the UI thread: success opens the completion screen,
 * and failure shows a toast.
 */
package com.quararen.yum.laigao.activity.reward;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.FormatRewardUtil;
import com.quararen.yum.laigao.view.NumberInputKeyboard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * 现金红包兑换界面
 */
@EActivity(R.layout.activity_myreward_duihuan)
public class MyRewardDuiHuanActivity extends ProvingPasswordBaseActivity {

    @ViewById(R.id.title)
    protected TextView tvTitle;

    @ViewById(R.id.back)
    protected TextView tvBack;

    @ViewById(R.id.tvBalance)
    protected TextView tvBalance;

    @ViewById
    EditText etMoney;

    @ViewById
    Button btnDuiHuan;

    @ViewById(R.id.numbernnputkeyboard)
    NumberInputKeyboard keyboard;

    /**
     * Balance shown in tvBalance; it stays 0 until account info is available.
     */
    private float sum = 0;

    @AfterViews
    void init() {
        tvTitle.setText(R.string.myreward_duihaun_title);
        keyboard.setInputType(NumberInputKeyboard.INPUT_TYPE_FLOAT);
        keyboard.addListenView(etMoney);

        etMoney.addTextChangedListener(textWatcher);

        // Cached info is used directly. Otherwise the callback is registered before
        // loadMyInformation so the result is not missed.
        if(getMyInformation()!=null){
            sum = getMyInformation().getReward();
        }else {
            setOnLoadMyInformation(new OnLoadMyInformation() {
                @Override
                public void onSuccess(MyInformation mInfo) {
                    sum = mInfo.getReward();
                    updateSumToUI();
                }

                @Override
                public void onFail(String errorMsg) {
                    Toast(errorMsg);
                }
            });
            loadMyInformation();
        }
        // Runs in both branches. When info is still loading it first shows 0, then the callback
        // updates it.
        updateSumToUI();
    }

    @UiThread
    protected void updateSumToUI(){
        // Formats the balance and adds the yuan suffix.
        tvBalance.setText(FormatRewardUtil.formatReward(sum) + "元");
    }

    @Click(R.id.btnDuiHuan)
    void dihuan_click() {
        float duihuanSum = 0;
        try {
            // Empty or unparseable text such as "" or "." throws and prompts for an amount.
            duihuanSum = Float.valueOf(etMoney.getText().toString());
        } catch (NumberFormatException e) {
            Toast("请输入兑换金额！");
            return;
        }

        // "0" or "0.00" both parse to 0 and are rejected. The amount is not compared with the
        // balance here.
        if (duihuanSum == 0) {
            Toast("兑换金额不能为零！");
        } else {
            // Opens the base class's password dialog with the amount parsed again from the field.
            showInputPasswordDialog("请输入支付密码","兑换",Float.valueOf(etMoney.getText().toString()));
        }
    }

    @Background
    protected void duihuan() {
        float dhSum = 0;
        Result res = null;
        try {
            // Reads the field again at send time. The raw text, not the parsed float, is sent as
            // the reward parameter, so "12.50" goes out as typed.
            dhSum =  Float.valueOf(etMoney.getText().toString());
            BasicNameValuePair rewardParam = new BasicNameValuePair("reward", etMoney.getText().toString());
            BasicNameValuePair uidParam = new BasicNameValuePair("uid", String.valueOf(App.instance().getLoginUid()));
            String result = HttpUtil.postByHttpClient(this,Url.EXCHANGE,uidParam,rewardParam);
            res = ResultJson.instance(this).readJsonResultModles(result);
        } catch (Exception e) {
            // Any failure leaves res null, and duihuanFinish still runs so a message is shown.
            e.printStackTrace();
        }
        duihuanFinish(res,dhSum);
    }

    @UiThread
    protected void duihuanFinish(Result res,float dhSum) {
        // On success the amount goes to the completion screen as "dhSum" with request code 100,
        // and this screen closes.
        if (res != null && res.getErrorCode() == 1) {
            Bundle bundle = new Bundle();
            bundle.putFloat("dhSum", dhSum);
            // Reload account info so the wallet balance reflects the exchange.
            loadMyInformation();
            openActivity(RewarDuiHuanFinishActivity_.class, bundle, 100);
            finish();
        }else if (!hasNetWork()) {
            Toast("网络未连接！请打开网络设置！");
        } else {
            Toast( res == null ? "兑换失败！" : res.getErrorMessage());
        }
    }

    @Click(R.id.back)
    protected void click_back() {
        finish();
    }

    @UiThread
    @Override
    protected void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the password base class after the password is accepted.
     */
    @Override
    protected void provingPasswordFinishDo() {
        duihuan();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 小数点后最多保留两位
            int dIndex = s.toString().indexOf('.');
            int floatNumb = s.toString().length() - (dIndex + 1);

            // Example: "12.345" gives dIndex 2 and floatNumb 6-3=3, so it is cut to "12.34". With
            // no dot, dIndex is -1 and nothing is cut, and a leading "." at index 0 is also left
            // alone. The setText triggers this watcher again, but then floatNumb is 2, so it
            // stops.
            if (dIndex > 0 && floatNumb > 2) {
                etMoney.setText(s.subSequence(0, dIndex + 3));
                // Moves the cursor to the end after the text is trimmed.
                etMoney.setSelection(etMoney.getText().length());
            }
        }
    };


}
