/*
 * Provides a tappable row for choosing a birth date. A tap opens a DatePickerFragment with this
 * view as its date listener. The picked date is stored, shown as display text produced by Utils,
 * and passed to an optional OnBirthdateSetListener. update switches both the text and the
 * underline colour between an empty look and a filled look.
 */
package se.talrimex.one.v2.connectid;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import se.talrimex.one.R;
import se.talrimex.one.v2.connectid.util.Utils;

public class BirthdateView extends LinearLayout implements DatePickerDialog.OnDateSetListener {

    private final TextView birthdateTextView;
    private final View lineView;
    private OnBirthdateSetListener listener;
    /**
     * Last picked date; null until the user picks one.
     */
    private Date birthDate;

    public BirthdateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BirthdateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.v2_view_birthdate, this, true);
        birthdateTextView = findViewById(R.id.textView2);
        lineView = findViewById(R.id.view1);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    public void setOnBirthdateSetListener(OnBirthdateSetListener listener) {
        this.listener = listener;
    }

    private void update(String birthDateStr) {
        // An empty string hides the text and uses the bg_color03 underline; any other string shows
        // it with bg_color02.
        if (birthDateStr.isEmpty()) {
            birthdateTextView.setVisibility(View.GONE);
            lineView.setBackgroundResource(R.color.v2_telenor_bg_color03);
        } else {
            birthdateTextView.setVisibility(View.VISIBLE);
            birthdateTextView.setText(birthDateStr);
            lineView.setBackgroundResource(R.color.v2_telenor_bg_color02);
        }
    }

    private void showDatePickerDialog() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setOnDateSetListener(this);
        // The cast requires the view to sit in an AppCompatActivity; any other context makes it
        // throw ClassCastException.
        newFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // The month is zero-based, as DatePicker supplies it, so 15 March 1980 arrives as 1980, 2,
        // 15. The hour, minute and second are kept from getInstance, so the Date carries the time
        // of picking.
        c.set(year, month, day);
        birthDate = c.getTime();
        update(Utils.toDisplayFriendlyBirthdateString(birthDate));

        if (listener != null) {
            listener.onBirthdateSet(birthDate);
        }
    }

    public interface OnBirthdateSetListener {
        public void onBirthdateSet(Date birthdate);
    }
}
