package se.talrimex.one.homescreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.talrimex.one.AppHost;
import se.talrimex.one.R;
import se.talrimex.one.v2.connectid.claim.auto.BirthdateActivity;
import se.talrimex.one.v2.connectid.claim.auto.IntroActivity;
import se.talrimex.one.v2.connectid.claim.auto.SuccessActivity;
import se.talrimex.one.v2.connectid.signin.SignInActivity;

/**
 * Takes the seed user from the launcher to the home screen as a user does (sign in, claim the
 * signed-in number as 18 or older, close the success screen; Landing then opens Hub2), on a phone
 * with no contacts of its own; and reads what the home screen shows.
 */
public final class HubFlow {

    private HubFlow() {
    }

    public static Hub2 openHub(AppHost host) {
        AppHost.grantPermissions();
        AppHost.skipOnboarding();
        host.launch();
        host.waitForActivity(SignInActivity.class).findViewById(R.id.button1).performClick();
        host.waitForActivity(IntroActivity.class).findViewById(R.id.button1).performClick();
        host.waitForActivity(BirthdateActivity.class).findViewById(R.id.button1).performClick();
        host.waitForActivity(SuccessActivity.class).findViewById(R.id.button1).performClick();
        return host.waitForActivity(Hub2.class);
    }

    /** The text of the view with this id, or null when the screen shows none. */
    public static String text(Activity activity, int id) {
        return text(activity, id, 0);
    }

    /** The text of the n-th view with this id on the screen (first = 0), or null. */
    public static String text(Activity activity, int id, int n) {
        List<String> texts = texts(activity, id);
        return texts.size() > n ? texts.get(n) : null;
    }

    /** The texts of the views with this id on the screen, top to bottom. */
    public static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The views with this id on the screen, top to bottom. */
    public static List<View> views(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    /** The user opens the settings from the drawer and comes back to the home screen. */
    public static void leaveAndReturn(AppHost host, Hub2 hub) {
        hub.findViewById(R.id.SettingsContainer).performClick();
        host.step();
        host.top().onBackPressed();
        host.waitFor(() -> host.top() == hub);
    }

    /** The titles of the service tiles, in the order they are shown. */
    public static List<String> tileTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (int id : new int[] {R.id.serviceViewItem1, R.id.serviceViewItem2, R.id.serviceViewItem3,
                R.id.serviceViewItem4, R.id.serviceViewItem5, R.id.serviceViewItem6}) {
            View tile = activity.findViewById(id);
            if (tile != null) {
                titles.add(((TextView) tile.findViewById(R.id.titleTextView)).getText().toString());
            }
        }
        return titles;
    }

    /** Lets this much time pass on the main looper (timers), then runs the app. */
    public static void idle(AppHost host, long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        host.step();
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
