// Stand-in for BottomSheetPickers' BottomSheetDatePickerDialog: the plain DatePickerDialog stand-in
// (platform date picker dialog), made through newInstance.
package com.philliphsu.bottomsheetpickers.date;

public class BottomSheetDatePickerDialog extends DatePickerDialog {

    public BottomSheetDatePickerDialog() {
    }

    /** monthOfYear is zero-based, as in Calendar.MONTH. */
    public static BottomSheetDatePickerDialog newInstance(OnDateSetListener listener,
                                                          int year, int monthOfYear, int dayOfMonth) {
        BottomSheetDatePickerDialog dialog = new BottomSheetDatePickerDialog();
        dialog.init(listener, year, monthOfYear, dayOfMonth);
        return dialog;
    }
}
