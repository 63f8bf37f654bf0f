/*
 * Shows the system date picker in a dialog fragment and forwards the picked date to whatever
 * listener setOnDateSetListener stored.
 */
package se.talrimex.one.v2.connectid;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Held only in this instance; onDateSet drops the date when it is null.
     */
    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Default the picker to today's day and month in 1980
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 1980);

        int year = c.get(Calendar.YEAR);
        // The month is zero-based, which is what the DatePickerDialog constructor expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Forwards the picker's arguments unchanged, including the zero-based month.
        if (listener != null) {
            listener.onDateSet(view, year, month, day);
        }

    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }
}
