/*
 * Replacement for ExpandableMenuOverlay (lt.lemonlabs.android.expandablebuttonmenu), which no
 * registry serves. Own code, written from this app's callers: the floating button that a layout
 * places; a click opens (or closes) its ExpandableButtonMenu over the screen.
 */
package lt.lemonlabs.android.expandablebuttonmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class ExpandableMenuOverlay extends ImageButton implements View.OnClickListener {

    private final ExpandableButtonMenu mButtonMenu;

    /**
     * None of the library's menu attributes are read from attrs, only ImageButton's own.
     */
    public ExpandableMenuOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonMenu = new ExpandableButtonMenu(context);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mButtonMenu.toggle();
    }

    public ExpandableButtonMenu getButtonMenu() {
        return mButtonMenu;
    }

    public void setOnMenuButtonClickListener(ExpandableButtonMenu.OnMenuButtonClick listener) {
        mButtonMenu.setOnMenuButtonClickListener(listener);
    }
}
