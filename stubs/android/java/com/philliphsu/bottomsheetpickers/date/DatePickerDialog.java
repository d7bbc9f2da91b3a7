// Stand-in for BottomSheetPickers' DatePickerDialog (com.philliphsu.bottomsheetpickers.date):
// a support DialogFragment that hands on to the platform's android.app.DatePickerDialog and reports the date picked.
package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    /** Told the date picked; monthOfYear is zero-based, as in Calendar.MONTH. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Calendar minDate;
    private boolean themeDark;

    /** Sets who is told the date and the date the dialog opens on. */
    void init(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        this.listener = listener;
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    /** Days before this one cannot be picked. */
    public void setMinDate(Calendar calendar) {
        minDate = calendar;
    }

    public void setThemeDark(boolean dark) {
        themeDark = dark;
    }

    /** A new platform dialog each time the fragment is shown, opening on the given date. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                themeDark ? android.R.style.Theme_Material_Dialog_Alert : 0, this, year, monthOfYear, dayOfMonth);
        if (minDate != null)
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        listener.onDateSet(this, year, monthOfYear, dayOfMonth);
    }
}
