/*
 * Provides a phone-number field that, like OtpView, acts as its own text-input target. Hardware
 * key events come through the OnKeyListener, and soft-keyboard commits and deletions come through
 * PhoneNumberViewInputConnection. All of them edit one shared spannableStringBuilder, which here
 * keeps the whole number rather than being cleared. After each change, update shows the text, or
 * hides it and switches the underline colour when empty, and passes the full string to the
 * OnPhoneNumberChangedListener.
 */
package se.talrimex.one.v2.connectid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.talrimex.one.R;

public class PhoneNumberView extends LinearLayout {

    private final TextView phoneNumberTextView;
    private final View lineView;
    /**
     * Whole number typed so far; characters from key events are kept without any check.
     */
    private SpannableStringBuilder spannableStringBuilder;

    private OnPhoneNumberChangedListener listener;

    public PhoneNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.v2_view_phone_number, this, true);
        phoneNumberTextView = findViewById(R.id.textView2);
        lineView = findViewById(R.id.view1);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleIME();
            }
        });

        setupInputConnection();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Lets the soft keyboard attach to this view through onCreateInputConnection.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The phone input type only tells the keyboard which keys to offer; characters are not
        // checked here.
        outAttrs.inputType = InputType.TYPE_CLASS_PHONE;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // The connection edits the same buffer through getEditable, so keyboard and key-event
        // input stay in one string.
        PhoneNumberViewInputConnection ic = new PhoneNumberViewInputConnection(this, true);
        ic.setListener(new PhoneNumberViewInputConnection.Listener() {
            @Override
            public void onEditableChanged() {
                update();
            }
        });
        return ic;
    }

    public void setOnPhoneNumberChangedListener(OnPhoneNumberChangedListener listener) {
        this.listener = listener;
    }

    public SpannableStringBuilder getEditable() {
        return spannableStringBuilder;
    }

    private void setupInputConnection() {
        setFocusableInTouchMode(true);
        spannableStringBuilder = new SpannableStringBuilder();

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = true;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int unicodeChar = event.getUnicodeChar();
                    if (unicodeChar == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Removes the last character only when the buffer is not empty: "0701"
                            // becomes "070", and an empty buffer is left alone without an update.
                            if (spannableStringBuilder.length() - 1 >= 0) {
                                spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
                                update();
                            }
                        } else {
                            // Other non-printing keys are passed on unhandled.
                            result = false;
                        }
                    } else {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            toogleIME();
                        } else {
                            // The raw key character is appended without checking that it is a
                            // digit.
                            spannableStringBuilder.append((char) unicodeChar);
                            update();
                        }
                    }
                } else {
                    result = false;
                }

                return result;
            }
        });
    }

    private void update() {
        String phoneNumber = spannableStringBuilder.toString();

        // The empty case hides the text and uses the bg_color03 underline; otherwise the number is
        // shown with bg_color02.
        if (phoneNumber.isEmpty()) {
            phoneNumberTextView.setVisibility(View.GONE);
            lineView.setBackgroundResource(R.color.v2_telenor_bg_color03);
        } else {
            phoneNumberTextView.setVisibility(View.VISIBLE);
            phoneNumberTextView.setText(phoneNumber);
            lineView.setBackgroundResource(R.color.v2_telenor_bg_color02);
        }

        if (listener != null) {
            // The listener is called on every change, including with an empty string after the
            // last character is deleted.
            listener.onPhoneNumberChanged(phoneNumber);
        }
    }

    public void hideIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(PhoneNumberView.this.getWindowToken(), 0);
    }

    private void toogleIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);

    }

    /**
     * Unlike OtpView's connection, this one also overrides deleteSurroundingText, so keyboard
     * backspace refreshes the view too.
     */
    private static class PhoneNumberViewInputConnection extends BaseInputConnection {
        private static final String TAG = "PhoneNumberView$PhoneNumberViewInputConnection";

        private Listener listener;

        private SpannableStringBuilder mEditable;

        PhoneNumberViewInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
            mEditable = ((PhoneNumberView) targetView).getEditable();
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public Editable getEditable() {
            return mEditable;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // super inserts the text into the shared buffer before the listener redraws from it.
            boolean result = super.commitText(text, newCursorPosition);
            Log.d(TAG, "commitText: " + mEditable);

            if (listener != null) {
                listener.onEditableChanged();
            }

            return result;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // super removes text around the cursor in the shared buffer, and the view then redraws
            // from the whole remaining string.
            boolean result = super.deleteSurroundingText(beforeLength, afterLength);

            if (listener != null) {
                listener.onEditableChanged();
            }

            return result;
        }

        interface Listener {
            void onEditableChanged();
        }
    }

    public interface OnPhoneNumberChangedListener {
        void onPhoneNumberChanged(String phoneNumber);
    }
}
