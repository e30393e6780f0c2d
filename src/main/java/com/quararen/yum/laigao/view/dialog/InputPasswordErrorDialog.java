/*
 * Single-button error dialog with a settable title and button text; tapping the button calls an
 * optional retry listener and then dismisses. Setters return the dialog for chaining, and
 * unhandled touch presses also dismiss it.
 */
package com.quararen.yum.laigao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

public class InputPasswordErrorDialog extends Dialog implements View.OnClickListener{
	
	public static interface OnRetryClickListener {
		void onRetryClick();
	}
	
	private Context context = null;
	private TextView tvTitle;
	private Button btnRetry;

	
	private OnRetryClickListener onRetryClickListener = null;

	public InputPasswordErrorDialog(Context context) {
		super(context, R.style.InputPasswordErrorDialogStyle);

		this.context = context;

		init();
	}
	
	private void init() {
		setContentView(R.layout.inputpassword_error_dialog);
		
		tvTitle = (TextView) findViewById(R.id.inputpassword_error_tvTitle);
		btnRetry = (Button) findViewById(R.id.inputpassword_error_btnRetry);
		
		// onClick is registered only on the retry button.
		btnRetry.setOnClickListener(this);
		
	}
	
	public InputPasswordErrorDialog setDialogTitle(CharSequence title) {
		tvTitle.setText(title);
		return this;
	}

	public InputPasswordErrorDialog setButtonText(CharSequence buttonText) {
		btnRetry.setText(buttonText);
		return this;
	}
	
	public InputPasswordErrorDialog setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
		this.onRetryClickListener = onRetryClickListener;
		return this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.inputpassword_error_btnRetry) {
			if (onRetryClickListener != null) {
				onRetryClickListener.onRetryClick();
			}
			// Dismiss follows the callback, so the listener runs while the dialog is still
			// showing.
			dismiss();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches the base Dialog does not handle dismiss the dialog on press-down; returning true
		// consumes all touch events.
		if (!super.onTouchEvent(event)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dismiss();
			}
		}

		return true;
	}

}
