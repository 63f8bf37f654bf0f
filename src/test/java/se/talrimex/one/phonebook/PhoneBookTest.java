/*
 * Walks the phone book end to end: a device contact is added to the host, the user signs in, opens
 * the phone book from the home screen row labelled "Phone book", and visits the three pager pages
 * in turn. It checks that the company tab ends up with twelve contacts fetched in two or more
 * search requests, that a wildcard query typed into the search field is sent to the server and
 * narrows the list to one contact, and that tapping a device contact hands a dial intent to
 * outside apps.
 */
package se.talrimex.one.phonebook;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import se.talrimex.one.AppHost;
import se.talrimex.one.DeviceContacts;
import se.talrimex.one.R;
import se.talrimex.one.SignedIn;
import se.talrimex.one.Views;
import se.talrimex.one.homescreen.Hub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    @Test
    public void thePhoneBookShowsFavouritesTheCompanyPageByPageAndPhoneContactsAndDials() {
        AppHost host = new AppHost();
        host.contacts.add("Olle Olsson", "0705551122");
        Hub2 home = SignedIn.home(host);
        host.waitFor(() -> Views.shows(home.getWindow().getDecorView(), "Phone book"));
        ((View) Views.withText(home.getWindow().getDecorView(), "Phone book").getParent()).performClick();
        PhoneBook phoneBook = host.waitForActivity(PhoneBook.class);
        host.waitFor(() -> Views.shows(page(phoneBook, 0), "Cecilia Carlsson") && Views.shows(page(phoneBook, 0), "Greta Gustafsson"));

        phoneBook.findViewById(R.id.tab_company).performClick();
        ListView company = (ListView) page(phoneBook, 1).findViewById(R.id.PhoneBookList);
        // Twelve contacts is the full directory; polling is needed because the pages arrive one
        // request after another.
        host.waitFor(() -> company.getAdapter().getCount() == 12);
        // Counts log lines by path prefix; paging shows up as the wildcard search path being
        // requested at least twice.
        long pages = AppHost.server().requests().stream().filter(r -> r.startsWith("GET /c/users/default/46701234567/phonebook/search/*")).count();
        assertTrue("the directory came in pages: " + pages, pages >= 2);

        ((EditText) phoneBook.findViewById(R.id.SearchField)).setText("an*son");
        // Advancing the main looper clock by a second runs delayed work the search field
        // scheduled, within that second, before the test polls.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The list is looked up again on every poll instead of reusing the earlier reference.
        host.waitFor(() -> ((ListView) page(phoneBook, 1).findViewById(R.id.PhoneBookList)).getAdapter().getCount() == 1);
        assertTrue(Views.shows(page(phoneBook, 1), "Anna Andersson"));
        assertTrue(AppHost.server().requests().contains("GET /c/users/default/46701234567/phonebook/search/an*son -> 200"));

        ((EditText) phoneBook.findViewById(R.id.SearchField)).setText("");
        phoneBook.findViewById(R.id.tab_local).performClick();
        host.waitFor(() -> Views.shows(page(phoneBook, 2), "Olle Olsson"));
        Views.row(Views.withText(page(phoneBook, 2), "Olle Olsson")).performClick();
        host.step();
        // The newest intent the app sent outside is the one the tap produced.
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0705551122", dial.getDataString());
    }

    /**
     * The pager's page for a tab: 0 favourites, 1 company, 2 phone.
     */
    static View page(PhoneBook phoneBook, int index) {
        // Each page's root is tagged with its Integer index, so findViewWithTag under the pager
        // finds it; null if that page has not been created yet.
        return phoneBook.findViewById(R.id.Pager).findViewWithTag(index);
    }
}
