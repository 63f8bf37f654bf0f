/*
 * Provides a six-box entry field for a one-time code, acting as its own text-input target instead
 * of using an EditText. Input arrives two ways: hardware key events through the OnKeyListener, and
 * soft-keyboard commits through OtpViewInputConnection. Both write into the shared
 * spannableStringBuilder and call update. update moves a single digit into the next empty box and
 * then clears the buffer, while delete steps back one box. Each change rebuilds the code from all
 * six boxes and sends it to the OnOtpChangedListener.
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

public class OtpView extends LinearLayout {

    private static final String TAG = OtpView.class.getSimpleName();

    private OnOtpChangedListener listener;

    private final TextView[] otps;
    private SpannableStringBuilder spannableStringBuilder;
    /**
     * Index of the next empty box, from 0 to 6; 6 means every box is filled.
     */
    private int currentIndex;

    public OtpView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.v2_view_otp, this, true);

        // The array order follows the layout ids, and buildOtp joins the boxes in this order.
        otps = new TextView[6];
        otps[0] = findViewById(R.id.textView1);
        otps[1] = findViewById(R.id.textView2);
        otps[2] = findViewById(R.id.textView3);
        otps[3] = findViewById(R.id.textView4);
        otps[4] = findViewById(R.id.textView5);
        otps[5] = findViewById(R.id.textView6);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleIME();
            }
        });

        setupInputConnection();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the keyboard for a numeric keypad with a Done action.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // The connection takes the view's own buffer through getEditable, so committed keyboard
        // text lands in the same builder the key listener appends to.
        OtpViewInputConnection ic = new OtpViewInputConnection(this, true);
        ic.setListener(new OtpViewInputConnection.Listener() {
            @Override
            public void onEditableChanged() {
                update();
            }
        });
        return ic;
    }

    public void setOnOtpChangedListener(OnOtpChangedListener listener) {
        this.listener = listener;
    }

    public SpannableStringBuilder getEditable() {
        return spannableStringBuilder;
    }

    private void setupInputConnection() {
        // The view must be focusable in touch mode to receive key events and keyboard input after
        // a tap.
        setFocusableInTouchMode(true);
        spannableStringBuilder = new SpannableStringBuilder();

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = true;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int unicodeChar = event.getUnicodeChar();
                    // A zero Unicode value means a non-printing key; only delete is handled, and
                    // the others return false so default handling still runs.
                    if (unicodeChar == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            delete();
                        } else {
                            result = false;
                        }
                    } else {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            toggleIME();
                        } else {
                            // Any printable character is appended; update then drops anything that
                            // is not a single digit.
                            spannableStringBuilder.append((char) unicodeChar);
                            update();
                        }
                    }
                } else {
                    // Key-up and other actions are not consumed.
                    result = false;
                }

                return result;
            }
        });
    }

    private void update() {
        String s = spannableStringBuilder.toString();
        // The buffer is emptied on every call, so each character is used at most once and rejected
        // input is discarded.
        spannableStringBuilder.clear();

        // Accepts only a buffer holding exactly one digit while a box is free. A commit of "12"
        // has length 2 and is dropped whole. With currentIndex at 6, further digits are ignored.
        if (currentIndex < otps.length && s.length() == 1 && Character.isDigit(s.charAt(0))) {
            otps[currentIndex++].setText(s);
            notifyListener();
        }
        updateBackground();
    }

    private void delete() {
        if (currentIndex == 0) {
            return;
        }

        // Pre-decrement clears the last filled box: after three digits, currentIndex goes from 3
        // to 2 and box 2 is emptied.
        otps[--currentIndex].setText("");
        notifyListener();
        updateBackground();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onOtpChanged(buildOtp());
        }
    }

    /**
     * Empty boxes add nothing, so the code's length equals the number of filled boxes.
     */
    private String buildOtp() {
        StringBuilder otpStrBuilder = new StringBuilder();
        for (TextView otp : otps) {
            otpStrBuilder.append(otp.getText().toString());
        }
        return otpStrBuilder.toString();
    }

    public void hideIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(OtpView.this.getWindowToken(), 0);
    }

    public void showIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, 0);
    }

    private void toggleIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);

    }

    private void updateBackground() {
    }

    /**
     * Points the keyboard's edits at the view's buffer; only commitText notifies the view.
     */
    private static class OtpViewInputConnection extends BaseInputConnection {
        private static final String TAG = "OtpView$OtpViewInputConnection";

        private Listener listener;

        private SpannableStringBuilder mEditable;

        OtpViewInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
            mEditable = ((OtpView) targetView).getEditable();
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
            // super writes the committed text into the buffer returned by getEditable before the
            // listener makes the view read it.
            boolean result = super.commitText(text, newCursorPosition);
            Log.d(TAG, "commitText: " + mEditable);

            if (listener != null) {
                listener.onEditableChanged();
            }

            return result;
        }

        interface Listener {
            void onEditableChanged();
        }
    }

    public interface OnOtpChangedListener {
        void onOtpChanged(String otp);
    }
}
