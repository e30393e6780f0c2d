/*
 * An on-screen numeric keypad that stands in for the system soft keyboard on views registered
 * through addListenView. A registered view that is clicked or gains focus becomes focusView, has
 * the system keyboard suppressed and shows the keypad, and losing focus hides it again. The grid
 * has twelve cells built from valueList: digits 1 to 9 at positions 0 to 8, "." at 9, "0" at 10
 * and backspace at 11. Key presses edit a focused EditText at its cursor, or otherwise go to
 * OnNumberInputKeyboardListener. setVisibility is overridden so that showing and hiding play the
 * slide animations.
 */
package com.quararen.yum.laigao.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数字键盘
 */
public class NumberInputKeyboard extends RelativeLayout {
    public interface OnNumberInputKeyboardListener {
        public void onKeyDown(View view, char keyValue);
        public void onBackKeyDown(View view);
    }
    /**
     * Gets key presses only when focusView is not an EditText, so that plain views or a null
     * focusView can still react to the keypad.
     */
    private OnNumberInputKeyboardListener onNumberInputKeyboardListener = null;

    public interface OnInputViewChangListener {
        public void onInputViewChang(View view, boolean hasFocus);
    }
    private OnInputViewChangListener onInputViewChangListener = null;


    /**
     * Target of every key press. It is set by a click or by gaining focus, and cleared by the hide
     * button. While it is null, keys fall through to the listener with a null view.
     */
    private View focusView = null;

    private Animation mShowAction = null;
    private Animation mHiddenAction = null;

    private Context context = null;
    private ArrayList<Map<String, String>> valueList;
    private GridView gridView;
    private ImageButton ibHideKeyboard;

    public final static int INPUT_TYPE_INT = 0;
    /**
     * The "." key is labelled and inserts text only when inputType equals this value, and any
     * other value behaves like INPUT_TYPE_INT.
     */
    public final static int INPUT_TYPE_FLOAT = 2;
    private int inputType = INPUT_TYPE_INT;

    public NumberInputKeyboard(Context context) {
        this(context, null);
    }

    public NumberInputKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and then added as a child that fills this layout, so the
        // keypad content sits inside this RelativeLayout.
        View view = View.inflate(context, R.layout.view_number_input_keyboard_layout, null);
        valueList = new ArrayList<>();
        gridView = (GridView) view.findViewById(R.id.gv_keybord);
        ibHideKeyboard = (ImageButton) view.findViewById(R.id.number_input_ibHideKeyboard);
        ibHideKeyboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view keeps its focus after this, so no focus change fires again, and only a
                // later click through onClickListener brings the keypad back.
                focusView = null;
                setVisibility(View.GONE);
            }
        });

        // The grid cells and their click handling are set up before the content is added.
        setView();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
        // Loaded only after the initial hide, so setVisibility(GONE) above finds mHiddenAction
        // still null and starts no animation while the view is built.
        initAnimation();
    }

    private void initAnimation() {
        mShowAction = AnimationUtils.loadAnimation(context, R.anim.inputpassworddialog_animation_in);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.inputpassworddialog_animation_out);
    }

    // 设置要输入的类型
    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    // 添加按键被按下的事件监听
    public void setOnNumberInputKeyboardListener(OnNumberInputKeyboardListener onNumberInputKeyboardListener) {
        this.onNumberInputKeyboardListener = onNumberInputKeyboardListener;
    }

    // 添加相关被监听控件焦点变化的事件监听
    public void setOnInputViewChangListener(OnInputViewChangListener onInputViewChangListener) {
        this.onInputViewChangListener = onInputViewChangListener;
    }

    public void setIbHideKeyboardEnabled(boolean enabled) {
        ibHideKeyboard.setEnabled(enabled);
    }

    /**
     * Uses the default focus listener, which clears and restores the initial text and shows or
     * hides the keypad.
     */
    public void addListenView(View view) {
        addListenView(view, null);
    }

    /**
     * A non-null listener replaces the default one, so the keypad then shows only through the
     * click listener set below.
     */
    public void addListenView(View view, OnFocusChangeListenerFromNumbKeyboard onFocusChangeListener) {
        if(onFocusChangeListener == null)
            view.setOnFocusChangeListener(new FocusChangeListenerFromNumbKeyboard());
        else
            view.setOnFocusChangeListener(onFocusChangeListener);
        view.setOnClickListener(onClickListener);
    }

    /**
     * Covers clicks on a view that already has focus, where no focus change would fire to show the
     * keypad.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            focusView = v;
            closeSoftInputMode(v);
            setVisibility(View.VISIBLE);
        }
    };

    /**
     * Clears a field's starting text when it gains focus and restores it when it is left empty.
     * mInitText is captured once, on the first focus. Example: a field holding "0" becomes "" on
     * focus, and if it is left empty it gets "0" back. If "12" was typed, the next focus keeps
     * "12" because it no longer equals "0".
     */
    private abstract class OnFocusChangeListenerFromNumbKeyboard implements OnFocusChangeListener {
        protected String mInitText = "";
        protected boolean isInit = true;
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if(isInit && v instanceof EditText) {
                    mInitText = ((EditText) v).getText().toString();
                    isInit = false;
                }
                if (v instanceof EditText && ((EditText) v).getText().toString().equals(mInitText)) {
                    ((EditText) v).setText("");
                }
            } else {
                if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
                    ((EditText) v).setText(mInitText);
                }
            }
        }
    }

    /**
     * 监听View获得和失去焦点事件
     *
     */
    private class FocusChangeListenerFromNumbKeyboard extends OnFocusChangeListenerFromNumbKeyboard {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The text is cleared or restored before the keypad is shown or hidden.
            super.onFocusChange(view, hasFocus);
            closeSoftInputMode(view);
            if (hasFocus) {
                focusView = view;
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * 禁止edit内的键盘弹出
     *
     * @return 是否成功关闭了系统软键盘
     */
    private boolean closeSoftInputMode(View view) {
        // Hides the system keyboard for the whole window when the context is an Activity, then
        // calls setShowSoftInputOnFocus(false) on the view by reflection. getMethod sees only
        // public methods, inherited ones included. The result is true only if that call succeeded,
        // and the callers shown ignore it.
        if (context instanceof Activity)
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        boolean hidevalue;
        try {
            Method method = view.getClass().getMethod("setShowSoftInputOnFocus",
                    Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(view, false);
            hidevalue = true;
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            hidevalue = false;
        }
        return hidevalue;
    }

    /**
     * 键盘布局
     */
    private void setView() {
        // i runs from 1 to 12 and makes twelve maps. The last one gets no "name", which matches
        // the backspace cell at position 11 that shows an image instead of text.
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (i < 10)
                map.put("name", String.valueOf(i));
            else if (i == 10)
                map.put("name", ".");
            else if (i == 11)
                map.put("name", String.valueOf(0));
            valueList.add(map);
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // One flag for this single listener, so it is shared by every registered view. It is
            // set once "." is inserted and is cleared only when backspace removes a "." just
            // before the cursor of an EditText in float mode.
            protected boolean isInputDian = false;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 8 and 10 are the digit keys. Position 9 is "." and position 11 is
                // backspace.
                if (position < 11 && position != 9) { // 点击0~9按钮
                    if(focusView instanceof NumbEditText) {
                        NumbEditText numbEditText = (NumbEditText) NumberInputKeyboard.this.focusView;
                        int index = numbEditText.getSelectionStart();//获取光标所在位置
                        numbEditText.insert(index, valueList.get(position).get("name"));
                    } else if (focusView instanceof EditText) {
                        int index = ((EditText) focusView).getSelectionStart();//获取光标所在位置
                        Editable editable = ((EditText) focusView).getText();
                        editable.insert(index, valueList.get(position).get("name"));//光标所在位置插入文字
                    } else if(onNumberInputKeyboardListener != null) {
                        // The listener gets the key as a single char, taken from the one-character
                        // name.
                        onNumberInputKeyboardListener.onKeyDown(focusView, valueList.get(position).get("name").charAt(0));
                    }
                } else if (position == 11) { //点击退格键
                    // In float mode, deleting a '.' before the cursor of a focused EditText lets a '.' be
                    // typed again.
                    if (inputType == INPUT_TYPE_FLOAT && focusView instanceof EditText) {
                        int index = ((EditText) focusView).getSelectionStart();//获取光标所在位置
                        String strtext = ((TextView) focusView).getText().toString(); //获得输入的字符串
                        // The check runs before the deletion below, while the character in front
                        // of the cursor is still the one about to be removed.
                        if (index > 0 && strtext.charAt(index - 1) == '.') { //判断是否是退到了小数点
                            isInputDian = false;
                        }
                    }
                    if (focusView instanceof NumbEditText) {
                        NumbEditText numbEditText = (NumbEditText) NumberInputKeyboard.this.focusView;
                        int index = numbEditText.getSelectionStart();//获取光标所在位置
                        numbEditText.delete(index - 1, index);
                    } else if (focusView instanceof EditText) {
                        int index = ((EditText) focusView).getSelectionStart();//获取光标所在位置
                        Editable editable = ((EditText) focusView).getText();
                        // A cursor at position 0 has nothing before it, so backspace does nothing
                        // there.
                        if (index > 0) {
                            editable.delete(index - 1, index);
                        }
                    } else if (onNumberInputKeyboardListener != null) {
                        onNumberInputKeyboardListener.onBackKeyDown(focusView);
                    }
                } else if (position == 9) { // 点击"."
                    // In integer mode the "." key does nothing, and a second "." is ignored until
                    // isInputDian is cleared.
                    if (inputType == INPUT_TYPE_FLOAT) {
                        if (!isInputDian) {
                            isInputDian = true;
                            if (focusView instanceof NumbEditText) {
                                NumbEditText numbEditText = (NumbEditText) NumberInputKeyboard.this.focusView;
                                int index = ((EditText) focusView).getSelectionStart();
                                numbEditText.insert(index, valueList.get(position).get("name"));
                            } else if (focusView instanceof EditText) {
                                String str = valueList.get(position).get("name");
                                int index = ((EditText) focusView).getSelectionStart();//获取光标所在位置
                                Editable editable = ((EditText) focusView).getText();
                                editable.insert(index, str);//光标所在位置插入文字
                            } else if (onNumberInputKeyboardListener != null) {
                                onNumberInputKeyboardListener.onKeyDown(focusView, valueList.get(position).get("name").charAt(0));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 键盘布局的按键
     *
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int position) {
            return valueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The backspace key is inflated afresh each time and carries no ViewHolder tag, so a
            // recycled backspace cell is not reused for another key.
            if (position == 11) {
                convertView = View.inflate(context, R.layout.inputpassworddialog_item_gride_image, null);
            } else {
                if (convertView == null || convertView.getTag() == null) {
                    convertView = View.inflate(context, R.layout.inputpassworddialog_item_gride_testview, null);
                    holder = new ViewHolder();
                    holder.btnKey = (TextView) convertView.findViewById(R.id.btn_keys);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (holder == null) {
                    return null;
                }
                // The "." cell gets the delete-key background. In integer mode it is disabled and
                // given no label.
                if (position == 9) { // “.”
                    holder.btnKey.setBackgroundResource(R.drawable.inputpassworddialog_selector_key_del);
                    if (inputType == INPUT_TYPE_FLOAT)
                        holder.btnKey.setText(valueList.get(position).get("name"));
                    else
                        holder.btnKey.setEnabled(false);
                } else {
                    holder.btnKey.setText(valueList.get(position).get("name"));
                }
            }
            return convertView;
        }
    };

    @Override
    public void setVisibility(int visibility) {
        // The animation starts before the state change is applied. Hiding also animates when the
        // keypad is already gone.
        if (visibility == View.VISIBLE) {
            if (mShowAction != null) {
                startAnimation(mShowAction);
            }
        } else if (mHiddenAction != null) {
            startAnimation(mHiddenAction);
        }
        super.setVisibility(visibility);
    }


    private final class ViewHolder {
        public TextView btnKey;
    }
}
