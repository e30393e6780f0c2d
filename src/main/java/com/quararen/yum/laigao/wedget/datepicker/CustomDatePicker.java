/*
 * Shows a dialog of five number wheels and keeps one Calendar, selected, as the single record of
 * what is picked. Any wheel change rebuilds selected from all five wheel values. Then refresh
 * pulls it back into the start–end range and resets every wheel's bounds and value from it, so no
 * wheel can hold a date outside the range. show seeds selected and must come before any pick. OK
 * formats selected and hands the handler either the full "yyyy-MM-dd HH:mm" text or only its date
 * part.
 */
package com.quararen.yum.laigao.wedget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.quararen.yum.laigao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date, and a time of day when showSpecificTime is on, between a start and an end given
 * as "yyyy-MM-dd HH:mm"; every wheel keeps to that range.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * One pattern reads the range and the opening time and writes the result, so a result can be
     * passed back to show.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker year, month, day, hour, minute;
    private boolean specificTime;
    private boolean loop = true;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        // A start or end that cannot be read falls back to the current time, which start and end
        // already hold from Calendar.getInstance().
        start.setTime(parse(startDate, start));
        end.setTime(parse(endDate, end));
        dialog = new Dialog(context, R.style.dialog_common);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_date_picker);
        dialog.setCanceledOnTouchOutside(true);
        year = (NumberPicker) dialog.findViewById(R.id.date_picker_year);
        month = (NumberPicker) dialog.findViewById(R.id.date_picker_month);
        day = (NumberPicker) dialog.findViewById(R.id.date_picker_day);
        hour = (NumberPicker) dialog.findViewById(R.id.date_picker_hour);
        minute = (NumberPicker) dialog.findViewById(R.id.date_picker_minute);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // clear zeroes seconds and milliseconds, so they cannot carry into the range
                // checks in refresh.
                selected.clear();
                // Day is set to 1 first because the lenient Calendar would roll, say, 31 February
                // forward into March; the real day goes in only once the month's length is known.
                selected.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
                // Clamps the day to the new month, e.g. day 31 with the month wheel moved to
                // February 2023 gives 28.
                selected.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                refresh();
            }
        };
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setOnValueChangedListener(onChange);
        }
        // Hours and minutes start hidden, but their wheels still feed selected with whatever
        // refresh last set.
        showSpecificTime(false);
        dialog.findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.date_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String time = format.format(selected.getTime());
                // substring(0, 10) keeps the "yyyy-MM-dd" part of the formatted text.
                handler.handle(specificTime ? time : time.substring(0, 10));
            }
        });
    }

    private java.util.Date parse(String time, Calendar fallback) {
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return fallback.getTime();
        }
    }

    /** Whether hours and minutes are picked too. */
    public void showSpecificTime(boolean show) {
        specificTime = show;
        hour.setVisibility(show ? View.VISIBLE : View.GONE);
        minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether a wheel runs on from its last value to its first. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    /** Opens at the given time, or at the start when it cannot be read; kept within the range. */
    public void show(String time) {
        selected.setTime(parse(time, start));
        // refresh runs before the dialog shows, so the wheels hold this opening's bounds and
        // value.
        refresh();
        dialog.show();
    }

    private void refresh() {
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
        int y = selected.get(Calendar.YEAR), m = selected.get(Calendar.MONTH) + 1, d = selected.get(Calendar.DAY_OF_MONTH);
        int h = selected.get(Calendar.HOUR_OF_DAY), mi = selected.get(Calendar.MINUTE);
        // atStart and atEnd stay true only while every larger field equals the start's or end's,
        // and each wheel is narrowed only then. E.g. start 2020-03-15 10:30, end in a later year,
        // selected 2020-03-20 14:00: month runs 3..12, day 15..31, and since 20 is not 15 the hour
        // wheel is 0..23 again.
        boolean atStart = y == start.get(Calendar.YEAR), atEnd = y == end.get(Calendar.YEAR);
        set(year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), y);
        set(month, atStart ? start.get(Calendar.MONTH) + 1 : 1, atEnd ? end.get(Calendar.MONTH) + 1 : 12, m);
        atStart &= m == start.get(Calendar.MONTH) + 1;
        atEnd &= m == end.get(Calendar.MONTH) + 1;
        set(day, atStart ? start.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH), d);
        atStart &= d == start.get(Calendar.DAY_OF_MONTH);
        atEnd &= d == end.get(Calendar.DAY_OF_MONTH);
        set(hour, atStart ? start.get(Calendar.HOUR_OF_DAY) : 0, atEnd ? end.get(Calendar.HOUR_OF_DAY) : 23, h);
        atStart &= h == start.get(Calendar.HOUR_OF_DAY);
        atEnd &= h == end.get(Calendar.HOUR_OF_DAY);
        set(minute, atStart ? start.get(Calendar.MINUTE) : 0, atEnd ? end.get(Calendar.MINUTE) : 59, mi);
    }

    /**
     * The wrap flag is applied here on every refresh, so a setIsLoop call shows only once the
     * wheels are next refreshed.
     */
    private void set(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(loop);
    }
}
