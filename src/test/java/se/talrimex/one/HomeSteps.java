package se.talrimex.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.homescreen.HubFlow;
import se.talrimex.one.utils.One;

/**
 * What a user does on the way to and on the status and diversion screens: reach the home screen
 * as the seed user does the first time (sign in, claim the own number, wait for the number's One
 * data), read the texts a screen shows, pick a row in the list dialog that shows.
 */
final class HomeSteps {

    private HomeSteps() {
    }

    static Hub2 reachHome(AppHost host) {
        final Hub2 hub = HubFlow.openHub(host);
        host.waitFor(() -> One.createFromStorage(hub) != null);
        return hub;
    }

    static void click(AppHost host, View view) {
        view.performClick();
        host.step();
    }

    /** The texts of the visible views of the screen, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The child of the container that shows the text. */
    static View rowWith(View container, String text) {
        ViewGroup group = (ViewGroup) container;
        for (int i = 0; i < group.getChildCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            collect(group.getChildAt(i), rowTexts);
            if (rowTexts.contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Taps the row of the list dialog on top whose text is the given one. */
    static void choose(AppHost host, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> rowTexts = new ArrayList<>();
            collect(row, rowTexts);
            if (rowTexts.contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                host.step();
                return;
            }
        }
        throw new AssertionError("No row " + text + " in the dialog");
    }
}
