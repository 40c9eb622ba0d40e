/*
 * Wraps the platform DatePickerDialog. newInstance sets the listener and the starting date, an
 * optional maxDate limits the picker when it is built, and the chosen date is passed on with hour,
 * minute and seconds of zero.
 */
package com.lorrilix.minitv.datepickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Asks for a date of birth with a date picker and hands the chosen date to its listener.
 */
public class AgeConfirmationDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int seconds);
    }

    private OnDateSetListener listener;
    /**
     * The month follows DatePickerDialog's convention, counting from 0 for January.
     */
    private int year, month, day;
    private Calendar maxDate;

    public static AgeConfirmationDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        AgeConfirmationDialog dialog = new AgeConfirmationDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    /** Kept until the picker is built, since callers set it after show(). */
    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if (maxDate != null) {
            // The picker takes the limit in epoch milliseconds.
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The dialog has no time part, so the time fields passed on are always 0.
        listener.onDateSet(this, year, month, dayOfMonth, 0, 0, 0);
    }
}
