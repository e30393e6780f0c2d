/*
 * Lets the user request an SMS verification code for the phone number passed in the launching
 * intent, then sends the typed code back to the server for checking. The code request runs on a
 * background thread. On success it switches to the UI thread, which shows a masked number and
 * starts a 60-second countdown on the send button. Typing any text arms the confirm button, which
 * validates in the background and finishes with an "isSuccess" extra in the result intent. Both
 * requests report exceptions with a toast chosen by whether a network connection exists.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.view.NumberInputKeyboard;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * 输入手机验证码
 */
@EActivity(R.layout.activity_myreward_input_verification_code)
public class InputVerificationCodeActivity extends RewardBaseActivity {

    /**
     * Passed as the result code to setResult once validation gets a response, so the caller can
     * match on it in onActivityResult.
     */
    public final static int REQUEST_CODE = 10000010;

    @ViewById(R.id.back)
    protected TextView tvBack;

    @ViewById(R.id.title)
    protected TextView tvTitle;

    @ViewById
    protected TextView tvMsg;

    @ViewById
    protected EditText etInputVerificationCode;

    @ViewById
    protected Button btnEnter;

    @ViewById
    protected Button btnGetPhoneCode;

    @ViewById(R.id.addbanckcard_numbernnputkeyboard)
    protected NumberInputKeyboard mKeyboard;

    /**
     * Replaced by a new Timer on every successful send; the handler cancels it when the countdown
     * reaches zero.
     */
    private Timer timer;
    /**
     * Seconds left, decremented on the timer thread and delivered to the UI-thread handler as each
     * message's what value.
     */
    private int countS = 60;

    /**
     * Taken from the "phone" extra in onCreate; it is used both in both requests and in the masked
     * success message.
     */
    private String phoneNumb ="";//手机号码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent!=null){
            // Read before the views are bound, so the number is ready for both requests.
            phoneNumb = intent.getExtras().getString("phone");
        }
    }

    @AfterViews
    protected void initUI() {
        tvTitle.setText(R.string.myreward_inputverificationcode_title);

        // The custom keyboard types into this field, which the text watcher below then observes.
        mKeyboard.addListenView(etInputVerificationCode);
        etInputVerificationCode.addTextChangedListener(etInputVerificationCodeTextWatcher);
    }

    @UiThread
    protected void updateUI(String tsMsg,boolean isGetCode) {
        if (isGetCode) {
            // Created inside the UiThread method, so handleMessage runs on the main thread and may
            // change the button; the timer thread only posts message codes.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    // A message code of 0 means the countdown ended, so sending is re-enabled and
                    // the timer is stopped.
                    if (msg.what == 0) {
                        btnGetPhoneCode.setEnabled(true);
                        btnGetPhoneCode.setText("发送");
                        timer.cancel();
                    } else {
                        // For example, message code 59 shows "59秒".
                        btnGetPhoneCode.setText(msg.what + "秒");
                    }
                }
            };

            // Resets so every new send counts down from 60 again.
            countS = 60;
            btnGetPhoneCode.setEnabled(false);
            timer = new Timer();
            // Fires at once and then every 1000 ms, and the post-decrement sends the current value
            // before lowering it. The first tick sends 60, and the 61st tick, about 60 s later,
            // sends 0.
            timer.schedule(new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(countS--);
                }
            }, 0, 1000);
        }
        tvMsg.setText(tsMsg);
    }

    @Click(R.id.btnGetPhoneCode)
    protected void getPhoneCode() {
        httpGetPhoneCode();
    }

    @Background
    protected void httpGetPhoneCode() {
        //手机号码
       final BasicNameValuePair mobile = new BasicNameValuePair("mobile",phoneNumb);
       final BasicNameValuePair type = new BasicNameValuePair("type",String.valueOf(3));
        try {
            String result = HttpUtil.postByHttpClient(this, Url.SEND_CERIFICATION_CODE, mobile,type);
             Result res =  ResultJson.instance(this).readJsonResultModles(result);
            // Only error code 1 counts as sent; any other code leaves the screen unchanged with no
            // message.
            if(res.getErrorCode()==1){
                // Shows the first three and last four digits, e.g. "12345678901" becomes "123 ****
                // 8901", and starts the countdown.
                updateUI("验证码已发送至手机" + phoneNumb.substring(0, 3) + " **** " + phoneNumb.substring(phoneNumb.length() - 4) ,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // hasNetWork tells a missing connection apart from other request or parse failures.
            if(!hasNetWork()){
                Toast("网络未连接，请检查网络设置！");
            }else {
                Toast("网络异常，请检查网络设置！");
            }
        }

    }

    @Click(R.id.back)
    protected void back_click() {
        finish();
    }

    /**
     * Marked UiThread so the background methods can call it directly.
     */
    @UiThread
    protected void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the phone number and the typed code. Any parsed response finishes the screen, with
     * isSuccess true only for error code 1; only an exception keeps the screen open.
     */
    @Background
    protected void ValidateCode(String inputCode){
        final BasicNameValuePair mobile =  new BasicNameValuePair("mobile",phoneNumb);
        final BasicNameValuePair  basicNameValuePairValidateCode =  new BasicNameValuePair("code",inputCode);
        try {
            String result = HttpUtil.postByHttpClient(this, Url.REWARD_VALIDATE_CODE, mobile,basicNameValuePairValidateCode);
              Result res =  ResultJson.instance(InputVerificationCodeActivity.this).readJsonResultModles(result);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if(res.getErrorCode()==1){
                bundle.putBoolean("isSuccess",true);
            }else {
                bundle.putBoolean("isSuccess",false);
            }
            intent.putExtras(bundle);
            // The caller reads the "isSuccess" boolean from the intent extras.
            setResult(REQUEST_CODE, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            if(!hasNetWork()){
                Toast("网络未连接，请检查网络设置！");
            }else {
                Toast("网络异常，请检查网络设置！");
            }
        }
    }

    private TextWatcher etInputVerificationCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text gives the button its highlighted style and a click listener; empty
            // text removes the listener, so taps do nothing.
            if (s.length() > 0) {
                btnEnter.setBackgroundResource(R.drawable.btn_myreward_sum_duihuan);
                btnEnter.setTextColor(Color.WHITE);
                btnEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field when the button is tapped, not when the listener was
                        // set.
                        ValidateCode(etInputVerificationCode.getText().toString());
                    }
                });
            } else {
                // Grey colours mark the inactive state.
                btnEnter.setBackgroundColor(Color.argb(255, 230, 230, 230));
                btnEnter.setTextColor(Color.argb(255, 80, 80, 80));
                btnEnter.setOnClickListener(null);
            }
        }
    };

}
