/*
 * Shows a draggable caller-ID overlay on top of other windows. Each start intent is queued to a
 * private background thread and handled in arrival order. An intent with an incoming number adds
 * the overlay with that number, then runs a contact lookup; a successful match puts the contact
 * name in the title and moves the number to the subtitle. An intent with a finish extra, or a tap
 * on the close button, removes the overlay, and vertical drags move it. With
 * autoShowCallerIdEnabled returning false as shown, onHandleIntent returns before reading any
 * extra.
 */
package se.talrimex.one;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.model.Contacts;
import se.talrimex.one.common.numberpresentation.domain.usecase.PhoneNumberLookupTask;
import se.talrimex.one.v2.Injection;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The service is its own touch listener for vertical dragging of the overlay and its own click
 * listener for the close button.
 */
public class NumberPresentationService extends Service implements View.OnTouchListener, View.OnClickListener {

    /**
     * The looper and handler belong to the worker thread started in onCreate, so intent handling
     * and contact updates run one message at a time on that thread.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName = NumberPresentationService.class.getSimpleName();

    private WindowManager windowManager;

    /**
     * One params object is reused for every addView and drag update, so the last dragged y is kept
     * when the overlay is added again for a later call.
     */
    private WindowManager.LayoutParams params;

    /**
     * The overlay is inflated once in onCreate and then added and removed as calls come and go,
     * never re-inflated.
     */
    private View numberPresentationView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private View closeButton;
    private PhoneNumberLookupTask phoneNumberLookupTask;
    private UserRepository userRepository;
    private UseCaseHandler useCaseHandler;
    public int state = 0;
    /**
     * Both values are captured on ACTION_DOWN and read on each ACTION_MOVE to turn finger travel
     * into a window offset.
     */
    public int initialY, initialTouchY;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets views inflated here pick up the Calligraphy default font
        // configured by the application.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        useCaseHandler = Injection.provideUseCaseHandler();
        phoneNumberLookupTask = Injection.providePhoneNumberLookupTask();
        userRepository = Injection.provideUserRepository();

        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        params = createParams();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The parent is null because the window manager applies the layout params when the view is
        // added.
        numberPresentationView = layoutInflater.inflate(R.layout.number_presentation_view, null);

        numberPresentationView.setOnTouchListener(this);
        titleTextView = (TextView)numberPresentationView.findViewById(R.id.titleTextView);
        subtitleTextView = (TextView)numberPresentationView.findViewById(R.id.subtitleTextView);
        closeButton = numberPresentationView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
    }

    /**
     * The intent goes in msg.obj and the startId in arg1, but the handler reads only obj.
     */
    public void onStart(@Nullable Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY lets the system restart the service with a null intent, which
        // onHandleIntent ignores.
        return START_STICKY;
    }

    public void onDestroy() {
        // Quitting the looper ends the worker thread, and any messages still queued are dropped.
        mServiceLooper.quit();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private WindowManager.LayoutParams createParams() {
        // A phone-priority window that covers the full width. FLAG_NOT_TOUCH_MODAL passes touches
        // outside the overlay to the windows behind it, and the other flags wake the screen, keep
        // it on and show the overlay above the lock screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSPARENT);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Setting the format here replaces the TRANSPARENT value given to the constructor.
        params.format = PixelFormat.TRANSLUCENT;

        return params;
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj);
        }
    }

    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || !autoShowCallerIdEnabled()) {
            return;
        }

        if (intent.hasExtra("EXTRA_INCOMING_NUMBER")) {
            String incomingNumber = intent.getStringExtra("EXTRA_INCOMING_NUMBER");
            // The raw number is shown right away, so the overlay appears before the lookup
            // finishes.
            addNumberPresentationView(incomingNumber);

            PhoneNumberLookupTask.RequestValues requestValues = new PhoneNumberLookupTask.RequestValues(userRepository, incomingNumber);
            useCaseHandler.execute(phoneNumberLookupTask, requestValues, new UseCase.UseCaseCallback<PhoneNumberLookupTask.ResponseValue>() {
                @Override
                public void onSuccess(PhoneNumberLookupTask.ResponseValue response) {
                    // Only the first contact is used; an unsuccessful response or an empty list
                    // leaves the number as the title.
                    if (response.isSuccessful()) {
                        Contacts contacts = response.getContacts();
                        if (contacts.getItems().isEmpty()) {
                            return;
                        }
                        Contacts.Contact contact = contacts.getItems().get(0);
                        updateNumberPresentationView(contact);
                    }
                }
            });
        } else if (intent.hasExtra("EXTRA_FINISH")) {
            removeNumberPresentationView();
        }
    }

    private void removeNumberPresentationView() {
        // The attachment check makes a finish intent or a close tap do nothing while the overlay
        // is not shown.
        if (ViewCompat.isAttachedToWindow(numberPresentationView)) {
            windowManager.removeView(numberPresentationView);
        }
    }

    private void addNumberPresentationView(String incomingNumber) {
        // If the overlay is already showing, a new number is ignored and the earlier one stays.
        if (!ViewCompat.isAttachedToWindow(numberPresentationView)) {
            titleTextView.setText(incomingNumber);
            subtitleTextView.setText("");
            subtitleTextView.setVisibility(View.INVISIBLE);

            windowManager.addView(numberPresentationView, params);
        }
    }

    private void updateNumberPresentationView(final Contacts.Contact contact) {
        // The update is posted to the worker thread that added the view. It reads the title before
        // overwriting it: with title "+4670…" and contact "Anna", the title becomes "Anna" and the
        // subtitle shows the number.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                String incomingNumber = titleTextView.getText().toString();
                titleTextView.setText(contact.getName());
                subtitleTextView.setText(incomingNumber);
                subtitleTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking strips the pointer-index bits so multi-touch variants still match the plain
        // action constants.
        switch(event.getAction() & MotionEvent.ACTION_MASK){

            case MotionEvent.ACTION_DOWN:

                //remember the initial position.
                initialY = params.y;

                //get the touch location
                initialTouchY = (int) event.getRawY();

                // Returning true on ACTION_DOWN is what makes the view receive the following MOVE
                // and UP events.
                return true;
            case MotionEvent.ACTION_UP:
                //>>>Do Nothing

                return true;
            // Example: a press at rawY 500 with params.y 100, then a move to rawY 560, gives
            // params.y = 100 + 60 = 160.
            case MotionEvent.ACTION_MOVE:
                System.out.println("xxy onTouch action_move y:" + android.R.attr.y);

                //Calculate the Y coordinate of the view.
                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                //Update the layout with the new Y coordinate
                windowManager.updateViewLayout(numberPresentationView, params);
                return true;
        }
        // Any other action, such as a cancel, is left unconsumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Closing only detaches the overlay, and the next incoming number adds it again.
        removeNumberPresentationView();
    }

    private boolean autoShowCallerIdEnabled() {
        // Returns false unconditionally, which gates every intent in onHandleIntent.
        return false;
    }
}
