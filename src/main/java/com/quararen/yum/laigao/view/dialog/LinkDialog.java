/*
 * Dialog for entering link text and a URL; the public constructor applies the common dialog style
 * and inflates the form into the CommonDialog content area, and getLinkData turns the two fields
 * into a LinkModle.
 */
package com.quararen.yum.laigao.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.LinkModle;

public class LinkDialog  extends CommonDialog {
	private Context context;
	private EditText mText;
	private EditText mUrl;

	private LinkDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
		super(context, cancelable, listener);
	}
	
	@SuppressLint("InflateParams")
	private LinkDialog(Context context, int themeResId) {
		super(context, themeResId);
		
		// Inflated with a null parent, as in the image form, which the lint suppression allows.
		View contentView = getLayoutInflater().inflate(R.layout.v2_dialog_link, null);
		this.context = context;
		initView(contentView);
		setContent(contentView, 0);
	}
	
	private void initView(View view){
		mText = (EditText) view.findViewById(R.id.et_text);
		mUrl = (EditText) view.findViewById(R.id.et_url);
	}
	public LinkDialog(Context context) {
		this(context, R.style.dialog_common);
	}
	
	public LinkModle getLinkData(){
		String text = mText.getText().toString();
		String url = mUrl.getText().toString();
		
		LinkModle data = null;
		
		// Text is checked before the URL, so with both empty only the text prompt appears; either
		// empty field yields null.
		if(TextUtils.isEmpty(text)){
			Toast.makeText(context, "请填写文本内容", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(url)){
			Toast.makeText(context, "请填写链接地址", Toast.LENGTH_LONG).show();
		}else{
			data = new LinkModle();
			data.setText(text);
			data.setUrl(url);
		}
		return data;
	}
	
}
