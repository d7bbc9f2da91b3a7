// Stand-in for BottomSheetPickers' DatePickerDialog (com.philliphsu.bottomsheetpickers.date):
// a support DialogFragment that shows the platform android.app.DatePickerDialog and reports the picked date.
package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    /** Told the date picked; monthOfYear is zero-based, as in Calendar.MONTH. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "stub_year";
    private static final String KEY_MONTH = "stub_month";
    private static final String KEY_DAY = "stub_day";
    private static final String KEY_MIN_DATE = "stub_min_date";
    private static final String KEY_THEME_DARK = "stub_theme_dark";

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private long minDateMillis = -1;
    private boolean themeDark;

    public DatePickerDialog() {
    }

    /** Sets who is told the date and the date the dialog opens on. */
    void init(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        this.listener = listener;
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    /** Dates before this day cannot be picked. */
    public void setMinDate(Calendar calendar) {
        minDateMillis = calendar == null ? -1 : calendar.getTimeInMillis();
    }

    /** true picks a dark platform dialog theme. */
    public void setThemeDark(boolean dark) {
        themeDark = dark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(KEY_YEAR, year);
            monthOfYear = savedInstanceState.getInt(KEY_MONTH, monthOfYear);
            dayOfMonth = savedInstanceState.getInt(KEY_DAY, dayOfMonth);
            minDateMillis = savedInstanceState.getLong(KEY_MIN_DATE, minDateMillis);
            themeDark = savedInstanceState.getBoolean(KEY_THEME_DARK, themeDark);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, year);
        outState.putInt(KEY_MONTH, monthOfYear);
        outState.putInt(KEY_DAY, dayOfMonth);
        outState.putLong(KEY_MIN_DATE, minDateMillis);
        outState.putBoolean(KEY_THEME_DARK, themeDark);
    }

    /** A new platform dialog each time the fragment is shown, opening on the given date. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = themeDark ? android.R.style.Theme_Material_Dialog_Alert : 0;
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), theme,
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        OnDateSetListener target = listener;
                        // After the activity was recreated the listener is gone; the activity is the usual one.
                        if (target == null && getActivity() instanceof OnDateSetListener) {
                            target = (OnDateSetListener) getActivity();
                        }
                        if (minDateMillis >= 0) {
                            // updateDate() can set a day before the minimum; report the minimum then.
                            Calendar min = Calendar.getInstance();
                            min.setTimeInMillis(minDateMillis);
                            int minY = min.get(Calendar.YEAR);
                            int minM = min.get(Calendar.MONTH);
                            int minD = min.get(Calendar.DAY_OF_MONTH);
                            if (y < minY || (y == minY && (m < minM || (m == minM && d < minD)))) {
                                y = minY;
                                m = minM;
                                d = minD;
                            }
                        }
                        if (target != null) {
                            target.onDateSet(DatePickerDialog.this, y, m, d);
                        }
                    }
                }, year, monthOfYear, dayOfMonth);
        if (minDateMillis >= 0) {
            dialog.getDatePicker().setMinDate(minDateMillis);
        }
        return dialog;
    }
}
