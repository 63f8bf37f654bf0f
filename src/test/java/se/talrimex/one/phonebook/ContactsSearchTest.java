/*
 * Tests the phone book's local search in two layers: the Classifier singleton that tells number
 * queries from text queries, and a ContactsAdapter in company-search mode fed a small directory
 * that Gson parses from a JSON string shaped like the server's contact response. The helper filter
 * sets the query on the adapter, collects the names of the items it then exposes, in order, and
 * checks that getFilterCount for the same query gives the same number, so both counting paths have
 * to agree.
 */
package se.talrimex.one.phonebook;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.gson.GContact;
import se.talrimex.one.gson.GContactResponse;
import se.talrimex.one.phonebook.search.Classifier;
import se.talrimex.one.phonebook.search.ClassifierImpl;

import static org.junit.Assert.assertEquals;

/**
 * The phone book's own filter over the contacts the server sent, as the search field applies it:
 * a string with digits and nothing but digits, spaces, '-', '*' and a leading '+' is a number,
 * found anywhere in a contact's numbers, written nationally or with the country code; anything
 * else is text, found from the start of a word in the name, title, department or organization,
 * with '*' for any text.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchTest {

    /**
     * Three contacts: two share a department and have mobile numbers that differ only in the last
     * digit, so a partial number can hit both; every name carries a title after a comma.
     */
    private static final String DIRECTORY = "{\"items\":["
            + "{\"id\":101,\"name\":\"Anna Andersson, Säljchef\",\"organization\":\"Exempel AB\",\"department\":\"Sälj\","
            + "\"phoneNumbers\":[{\"type\":\"MOBILE\",\"number\":\"46701234567\"},{\"type\":\"FIXED\",\"number\":\"4681234567\"}]},"
            + "{\"id\":102,\"name\":\"Bertil Berg, Säljare\",\"organization\":\"Exempel AB\",\"department\":\"Sälj\","
            + "\"phoneNumbers\":[{\"type\":\"MOBILE\",\"number\":\"46701234568\"}]},"
            + "{\"id\":107,\"name\":\"Greta Gustafsson, Receptionist\",\"organization\":\"Exempel AB\",\"department\":\"Reception\","
            + "\"phoneNumbers\":[{\"type\":\"MOBILE\",\"number\":\"46701230007\"},{\"type\":\"FIXED\",\"number\":\"4681234500\"}]}]}";

    @Test
    public void digitsAreANumberAndAnythingElseIsText() {
        Classifier classifier = ClassifierImpl.getInstance();
        assertEquals(Classifier.Type.NUMBER, classifier.classify("0701234567"));
        assertEquals(Classifier.Type.NUMBER, classifier.classify("+46 70-123 45 67"));
        assertEquals(Classifier.Type.NUMBER, classifier.classify("070*67"));
        // A lone '*' has no digit in it, so it counts as text, not as a number.
        assertEquals(Classifier.Type.TEXT, classifier.classify("*"));
        assertEquals(Classifier.Type.TEXT, classifier.classify("anna"));
        // One digit among letters still makes the query text, because a letter is outside the
        // allowed number characters.
        assertEquals(Classifier.Type.TEXT, classifier.classify("kontor 1"));
    }

    @Test
    public void textMatchesWordStartsAndWildcards() {
        ContactsAdapter adapter = adapter();
        assertEquals(names("Anna Andersson"), filter(adapter, "anna"));
        assertEquals(names("Anna Andersson", "Bertil Berg"), filter(adapter, "sälj"));
        // The '*' spans the middle of the word, so a word that starts with the first part and ends
        // with the second matches.
        assertEquals(names("Anna Andersson"), filter(adapter, "an*son"));
        // The letters occur only inside a surname, never at the start of a word, so nothing
        // matches.
        assertEquals(names(), filter(adapter, "ders"));
        assertEquals(names("Anna Andersson", "Bertil Berg", "Greta Gustafsson"), filter(adapter, "exempel"));
    }

    @Test
    public void numbersMatchNationallyWithTheCountryCodeOrInPart() {
        ContactsAdapter adapter = adapter();
        assertEquals(names("Anna Andersson"), filter(adapter, "0701234567"));
        // Spaces, dashes and the '+' are ignored, so this country-code form finds the same contact
        // as the national form above.
        assertEquals(names("Anna Andersson"), filter(adapter, "+46 70-123 45 67"));
        // Dropping the last digit of the national number leaves a prefix both mobile numbers
        // share, so both contacts show.
        assertEquals(names("Anna Andersson", "Bertil Berg"), filter(adapter, "070123456"));
        // Digits without a leading 0 or country code are matched anywhere inside a number.
        assertEquals(names("Anna Andersson", "Bertil Berg"), filter(adapter, "7012345"));
        // A landline in national form with separators hits only the fixed number of the third
        // contact, not its mobile.
        assertEquals(names("Greta Gustafsson"), filter(adapter, "08-123 45 00"));
    }

    private static ContactsAdapter adapter() {
        ContactsAdapter adapter = new ContactsAdapter(ContactsAdapter.Type.COMPANY_SEARCH, null, null);
        adapter.update(new Gson().fromJson(DIRECTORY, GContactResponse.class).contacts, false);
        return adapter;
    }

    private static List<String> filter(ContactsAdapter adapter, String search) {
        adapter.setFilter(search);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((GContact) adapter.getItem(i)).getName());
        }
        // The count the adapter reports for the query must equal the rows it exposes after
        // setFilter.
        assertEquals(shown.size(), adapter.getFilterCount(search));
        return shown;
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }
}
