/*
 * A two-button confirm dialog: the constructor inflates the layout and wires both buttons to
 * onClick, which reports Enter or Esc to an optional listener and then dismisses. The setters
 * return the dialog so calls can be chained before show().
 */
package com.quararen.yum.laigao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

public class EnterOrEscDialog extends Dialog implements View.OnClickListener{
	
	public static interface OnEnterOrEscClickListener {
		void onEnterClick();
		
		void onEscClick();
	}
	
	private Context context = null;
	private TextView tvTitleMsg;
	private Button btnEnter, btnEsc;
	
	private OnEnterOrEscClickListener onEnterOrEscClickListener = null;

	public EnterOrEscDialog(Context context) {
		super(context, R.style.InputPasswordErrorDialogStyle);

		this.context = context;

		init();
	}
	
	private void init() {
		setContentView(R.layout.dialog_enter_or_esc);
		
		// setContentView must run first; otherwise these lookups find no views.
		tvTitleMsg = (TextView) findViewById(R.id.tvTitleMsg);
		btnEnter = (Button) findViewById(R.id.btnDialogEnter);
		btnEsc = (Button) findViewById(R.id.btnDialogEsc);
		
		btnEnter.setOnClickListener(this);
		btnEsc.setOnClickListener(this);
		
	}
	
	public EnterOrEscDialog setDialogTitleMsg(CharSequence title) {
		tvTitleMsg.setText(title);
		return this;
	}
	
	public EnterOrEscDialog setOnEnterOrEscClickListener(OnEnterOrEscClickListener onEnterOrEscClickListener) {
		this.onEnterOrEscClickListener = onEnterOrEscClickListener;
		return this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDialogEnter) {
			if (onEnterOrEscClickListener != null) {
				onEnterOrEscClickListener.onEnterClick();
			}
		}else if (v.getId() == R.id.btnDialogEsc) {
			if (onEnterOrEscClickListener != null) {
				onEnterOrEscClickListener.onEscClick();
			}
		}
		// Dismisses after either button, even when no listener is set.
		dismiss();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A touch the base Dialog leaves unhandled dismisses the dialog on press-down; returning
		// true consumes every touch event.
		if (!super.onTouchEvent(event)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dismiss();
			}
		}

		return true;
	}

}
