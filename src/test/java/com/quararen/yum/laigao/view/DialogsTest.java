/*
 * Exercises three custom widgets on a bare Robolectric activity: CommonDialog from DialogHelper
 * with its two buttons, InputPasswordDialog fed key codes directly, and ToggleButton. Each test
 * records callbacks into a list and asserts both count and order, so an extra or missing callback
 * fails as clearly as a wrong value.
 */
package com.quararen.yum.laigao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.dialog.InputPasswordDialog;
import com.quararen.yum.laigao.view.tooglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The confirm dialog's buttons, the payment password dialog and the settings switch.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a freshly set-up plain
     * Activity as its context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void negativeAlwaysClosesWhilePositiveLeavesItToItsListener() {
        final List<Integer> clicks = new ArrayList<Integer>();
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(activity);
        dialog.setMessage("确定删除？");
        // The listener is null, yet the test expects this button to close the dialog anyway.
        dialog.setNegativeButton(R.string.cancle, null);
        // Like the link dialog: bad input keeps it open.
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicks.add(which);
            }
        });
        dialog.show();

        // The positive button does not dismiss on its own; only its listener could close the
        // dialog.
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        assertEquals(1, clicks.size());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.common_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sixDigitsFinishThePasswordAndEachShowingStartsEmpty() {
        final List<String> passwords = new ArrayList<String>();
        InputPasswordDialog dialog = new InputPasswordDialog(activity);
        dialog.setOnInputPasswordDialogListener(new InputPasswordDialog.OnInputPasswordDialogListener() {
            @Override
            public void onInputFinish(String password) {
                passwords.add(password);
            }

            @Override
            public void onCloseClick() {
            }

            @Override
            public void onBackKeyDowm() {
            }
        });
        dialog.show();
        for (char c : "12349".toCharArray()) {
            // Each character is passed as the key code with a null view; after five digits comes a
            // back key, which must drop the last one, the 9.
            dialog.onKeyDown(null, c);
        }
        dialog.onBackKeyDown(null);
        // No callback yet: four digits remain after the back key, and fewer than six never finish.
        assertTrue(passwords.isEmpty());
        dialog.onKeyDown(null, '5');
        dialog.onKeyDown(null, '6');
        // 1234 plus 5 and 6 make six digits, and the sixth fires onInputFinish at once, with no
        // confirm key.
        assertEquals("123456", passwords.get(0));

        // A retry after a wrong password starts again from the first digit.
        dialog.show();
        for (char c : "654321".toCharArray()) {
            dialog.onKeyDown(null, c);
        }
        // Index 1 proves the second showing began empty; leftover digits would have finished early
        // with a mixed string.
        assertEquals("654321", passwords.get(1));
    }

    @Test
    public void onlyATapReportsTheSwitch() {
        final List<Boolean> reported = new ArrayList<Boolean>();
        // Built with null attributes, as from code rather than from a layout.
        ToggleButton toggle = new ToggleButton(activity, null);
        toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                reported.add(on);
            }
        });
        // Showing the stored setting must not send it back to the server.
        toggle.setToggleOn();
        assertTrue(reported.isEmpty());

        toggle.performClick();
        // The first tap turns off the switch set on above, giving false; the second turns it back
        // on, giving true.
        toggle.performClick();
        assertEquals(2, reported.size());
        assertFalse(reported.get(0));
        assertTrue(reported.get(1));
    }
}
