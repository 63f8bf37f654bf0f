package se.talrimex.one;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import se.talrimex.one.db.DbHelper;
import se.talrimex.one.v2.Injection;
import standin.server.OneApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part when the app runs under Robolectric: starts the stand-in server and points the
 * app at it, signs in the stand-in user, starts the activities and services the app asks for, and
 * lets the main looper and the background work run.
 */
public final class AppHost {

    public static final String USER = "1000001";
    public static final String PHONE = "46701234567";

    private static OneApiServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * The activities of the stack that are stopped: a second pause would start their fragments again.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    /**
     * Activities the app started in other apps (dialer, browser, ...), in order.
     */
    public final List<Intent> external = new ArrayList<>();

    /**
     * The server, started once per run on a free port, with its seed state.
     */
    public static OneApiServer server() {
        if (server == null) {
            server = OneApiServer.start(0);
            System.setProperty("one.baseUrl", server.getBaseUrl());
        }
        return server;
    }

    /**
     * The phone's contacts (Robolectric has none); empty until a test adds some.
     */
    public final DeviceContacts contacts;

    public AppHost() {
        // Spinners tell their listener of a new selection as a device does (after layout, with
        // the selected row's view), not at once with no view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server().reset();
        signInAs(USER, PHONE, "anna@example.com");
        startProcess();
        contacts = DeviceContacts.install();
    }

    /**
     * What Android does when it starts the app's process and Robolectric leaves out: it creates the
     * content providers of the manifest (ProcessLifecycleOwnerInitializer makes ProcessLifecycleOwner
     * report the app's foreground). Process-wide singletons outlive a test's Application under
     * Robolectric, so they are first set back as a new process has them: no local broadcast
     * receivers, no database helper open on the last test's database, and ProcessLifecycleOwner
     * with no started activities and only the observer of this test's Application (the newest).
     */
    private static void startProcess() {
        try {
            setField(LocalBroadcastManager.class, null, "mInstance", null);
            setField(DbHelper.class, null, "_instance", null);
            setField(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), null, "sInitialized", new AtomicBoolean(false));
            Object owner = ProcessLifecycleOwner.get();
            LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
            List<LifecycleObserver> observers = new ArrayList<>();
            for (Object entry : (Iterable<?>) getField(LifecycleRegistry.class, registry, "mObserverMap")) {
                observers.add((LifecycleObserver) ((Map.Entry<?, ?>) entry).getKey());
            }
            for (int i = 0; i < observers.size() - 1; i++) {
                registry.removeObserver(observers.get(i));
            }
            setField(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
            setField(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
            setField(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
            setField(ProcessLifecycleOwner.class, owner, "mStopSent", true);
            if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                registry.markState(Lifecycle.State.CREATED);
            }

            Application app = RuntimeEnvironment.getApplication();
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers != null ? providers : new ProviderInfo[0]) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Object getField(Class<?> type, Object object, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void setField(Class<?> type, Object object, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    public static void signInAs(String connectId, String phone, String email) {
        System.setProperty("connect.user", connectId);
        System.setProperty("connect.phone", phone);
        System.setProperty("connect.email", email);
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * The user has closed the onboarding pages of this version on an earlier start.
     */
    public static void skipOnboarding() {
        Injection.provideAppStateRepository().setOnboardingCompleted_1_8_0();
    }

    /**
     * Starts the launcher activity that the manifest names, as the home screen does.
     */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(app.getPackageName(), launchers.get(0).activityInfo.name));
        return start(main);
    }

    public Activity start(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().isFinishing()) {
                top.pause().stop();
                stopped.add(top);
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> old : stack) {
                old.get().finish();
            }
        }
        stack.add(controller);
        controller.setup();
        return controller.get();
    }

    /**
     * The user leaves the app with the home button and comes back to it: the top activity is paused
     * and stopped, the app is in the background for a second, then the activity is restarted and
     * resumed.
     */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        top.restart().resume();
    }

    /**
     * The screen turns: Android recreates the top activity, which restores its fragments.
     */
    public void turn() {
        stack.get(stack.size() - 1).recreate();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the app run: the main looper, the started services and activities, and finished
     * activities, until nothing is left to do right now.
     */
    public void step() {
        boolean busy = true;
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                if (isOurs(service)) {
                    runService(service);
                }
                busy = true;
            }
            Intent next;
            while ((next = app.getNextStartedActivity()) != null) {
                if (isOurs(next)) {
                    start(next);
                } else {
                    external.add(next);
                }
                busy = true;
            }
            busy |= removeFinished();
        }
    }

    /**
     * Steps until the condition holds, waiting for background threads (network, use cases).
     */
    public void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out; top activity: " + top());
            }
            sleep(20);
        }
    }

    public <T extends Activity> T waitForActivity(Class<T> activityClass) {
        waitFor(() -> activityClass.isInstance(top()));
        return activityClass.cast(top());
    }

    /**
     * Steps until nothing has changed for a while: for a run with no particular end.
     */
    public void settle() {
        Activity last = null;
        int quiet = 0;
        while (quiet < 25) {
            step();
            quiet = top() == last ? quiet + 1 : 0;
            last = top();
            sleep(40);
        }
    }

    private boolean removeFinished() {
        boolean removed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                if (!stopped.remove(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
                stack.remove(i);
                removed = true;
                if (wasTop && i > 0) {
                    Activity below = stack.get(i - 1).get();
                    Intent started = activity.getIntent();
                    try {
                        shadowOf(below).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    } catch (RuntimeException e) {
                        // Started with startActivity, not for a result: there is none to hand on.
                        if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) {
                            throw e;
                        }
                    }
                    stopped.remove(stack.get(i - 1));
                    stack.get(i - 1).start().resume();
                }
            }
        }
        return removed;
    }

    private void runService(Intent intent) {
        Class<? extends Service> serviceClass = serviceClass(intent);
        Service service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
        if (service instanceof IntentService) {
            long end = System.nanoTime() + 20_000_000_000L;
            while (!shadowOf(service).isStoppedBySelf() && System.nanoTime() < end) {
                sleep(10);
            }
        }
    }

    private static boolean isOurs(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) load(intent.getComponent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) load(intent.getComponent());
    }

    private static Class<?> load(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
