/*
 * Replacement for ExpandableButtonMenu (lt.lemonlabs.android.expandablebuttonmenu), which no
 * registry serves. Own code, written from this app's callers: a row of three buttons (LEFT, MID,
 * RIGHT) that its ExpandableMenuOverlay shows over the screen; a button click goes to the
 * OnMenuButtonClick listener, and toggle() opens or closes the menu. The buttons carry the words
 * of the three posts this app's MainActivity offers (live, article, interview).
 */
package lt.lemonlabs.android.expandablebuttonmenu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class ExpandableButtonMenu extends LinearLayout {

    public enum MenuButton {
        LEFT, MID, RIGHT
    }

    public interface OnMenuButtonClick {
        void onClick(MenuButton action);
    }

    /**
     * The labels are fixed and no images show, where the library takes the button text and images
     * from the overlay's XML attributes.
     */
    private static final String[] LABELS = {"直播", "文章", "访谈"};

    private final Dialog mDialog;
    private OnMenuButtonClick mListener;

    ExpandableButtonMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (final MenuButton action : MenuButton.values()) {
            Button button = new Button(context);
            button.setText(LABELS[action.ordinal()]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(action);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    void setOnMenuButtonClickListener(OnMenuButtonClick listener) {
        mListener = listener;
    }

    public void toggle() {
        // The menu shows or hides at once, with none of the library's expand animation.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.show();
        }
    }
}
