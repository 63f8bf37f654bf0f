/*
 * Walks from the home screen's "Phone book" tile through a company search to Bertil Berg's contact
 * card. It checks the numbers and email shown, toggles the favourite both ways against the
 * server's favourites, and opens More information. It then favourites the contact again and
 * returns to check that it appears on the favourites tab. Views helpers find views by their text
 * and the rows that hold them.
 */
package se.talrimex.one;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import se.talrimex.one.homescreen.Hub2;
import se.talrimex.one.phonebook.PhoneBook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void theContactCardShowsNumbersTogglesTheFavouriteAndFetchesMoreInfo() {
        AppHost host = new AppHost();
        Hub2 home = SignedIn.home(host);
        host.waitFor(() -> Views.shows(home.getWindow().getDecorView(), "Phone book"));
        ((View) Views.withText(home.getWindow().getDecorView(), "Phone book").getParent()).performClick();
        // The click goes to the parent of the text view, the tile itself.
        PhoneBook phoneBook = host.waitForActivity(PhoneBook.class);
        phoneBook.findViewById(R.id.tab_company).performClick();
        ((EditText) phoneBook.findViewById(R.id.SearchField)).setText("bertil");
        // Advancing the main looper by one second lets delayed work started by the typed search
        // run before results are awaited.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.waitFor(() -> Views.shows(companyPage(phoneBook), "Bertil Berg"));
        Views.row(Views.withText(companyPage(phoneBook), "Bertil Berg")).findViewById(R.id.RightArrow).performClick();

        Contact contact = host.waitForActivity(Contact.class);
        View card = contact.getWindow().getDecorView();
        host.waitFor(() -> Views.shows(card, "+46701234568") && Views.shows(card, "+4681234568")
                && Views.shows(card, "bertil@example.com"));

        Views.withText(card, "Add to favourites").performClick();
        host.waitFor(() -> Views.shows(card, "Remove from favourites"));
        // Each toggle is checked both by the card's changed label and in the server's favourites
        // for the phone user.
        assertTrue(AppHost.server().favorites(AppHost.PHONE).contains("102"));
        Views.withText(card, "Remove from favourites").performClick();
        host.waitFor(() -> Views.shows(card, "Add to favourites"));
        assertFalse(AppHost.server().favorites(AppHost.PHONE).contains("102"));

        Views.withText(card, "More information").performClick();
        host.waitFor(() -> Views.shows(card, "Chef:") && Views.shows(card, "Anna Andersson"));

        // Favourited again so the favourites tab has this contact to show after going back.
        Views.withText(card, "Add to favourites").performClick();
        host.waitFor(() -> Views.shows(card, "Remove from favourites"));
        contact.onBackPressed();
        host.waitForActivity(PhoneBook.class);
        ((EditText) phoneBook.findViewById(R.id.SearchField)).setText("");
        phoneBook.findViewById(R.id.tab_favourites).performClick();
        host.waitFor(() -> Views.shows(phoneBook.findViewById(R.id.Pager).findViewWithTag(0), "Bertil Berg"));
    }

    /**
     * Pager pages are looked up by tag; tag 1 is the company page here and tag 0 the favourites
     * page in the last step.
     */
    private static View companyPage(PhoneBook phoneBook) {
        return phoneBook.findViewById(R.id.Pager).findViewWithTag(1);
    }
}
