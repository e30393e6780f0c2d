/*
 * Checks that CustomDatePicker clamps a preset time into its start-to-end range and reports the
 * result to its ResultHandler when OK is tapped, with the same dialog reused across three
 * showings.
 */
package com.quararen.yum.laigao.wedget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.wedget.datepicker.CustomDatePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live's online and offline times stay between now and the picker's end.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDatePickerTest {

    @Test
    public void aTimeOutsideTheRangeIsPickedAsItsNearestEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<String>();
        CustomDatePicker picker = new CustomDatePicker(activity, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                picked.add(time);
            }
        }, "2024-05-06 07:08", "2030-01-01 00:00");
        picker.showSpecificTime(true);
        picker.setIsLoop(false);

        // 2020 lies before the start and should come back as the start, 2031 lies past the end and
        // should come back as the end, and 2026-02-28 23:59 lies inside and returns unchanged.
        picker.show("2020-01-01 12:00");
        // Looked up once and clicked after each show, so all three results depend on show reusing
        // this one dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.date_picker_ok).performClick();
        picker.show("2031-03-03 03:03");
        dialog.findViewById(R.id.date_picker_ok).performClick();
        picker.show("2026-02-28 23:59");
        dialog.findViewById(R.id.date_picker_ok).performClick();

        assertEquals("2024-05-06 07:08", picked.get(0));
        assertEquals("2030-01-01 00:00", picked.get(1));
        assertEquals("2026-02-28 23:59", picked.get(2));
    }
}
