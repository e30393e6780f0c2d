/*
 * Dialog for entering an image address and description; the public constructor applies the common
 * dialog style, inflates the form into the CommonDialog content area, and getImageData reads the
 * two fields into an ImageModle.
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
import com.quararen.yum.laigao.bean.ImageModle;

public class ImageDialog  extends CommonDialog {
	private Context context;
	private EditText mImage;
	private EditText mDesc;

	private ImageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
		super(context, cancelable, listener);
	}
	
	@SuppressLint("InflateParams")
	private ImageDialog(Context context, int themeResId) {
		super(context, themeResId);
		
		// Inflated with a null parent, so the layout root's own layout params are ignored, which
		// the lint suppression allows.
		View contentView = getLayoutInflater().inflate(R.layout.v2_dialog_image, null);
		this.context = context;
		initView(contentView);
		setContent(contentView, 0);
	}
	
	private void initView(View view){
		mImage = (EditText) view.findViewById(R.id.et_image);
		mDesc = (EditText) view.findViewById(R.id.et_desc);
	}
	public ImageDialog(Context context) {
		this(context, R.style.dialog_common);
	}
	
	public ImageModle getImageData(){
		String image = mImage.getText().toString();
		String desc = mDesc.getText().toString();
		
		ImageModle data = null;
		
		// Returns null when the address is empty, after showing a toast; the description may be
		// empty.
		if(TextUtils.isEmpty(image)){
			Toast.makeText(context, "请填写图片地址", Toast.LENGTH_LONG).show();
		}else{
			data = new ImageModle();
			data.setPath(image);
			data.setDesc(desc);
		}
		return data;
	}
	
}
