package se.talrimex.one.phonebook;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Paging of the company directory: the first request asks for one contact to learn the total
 * from Content-Range, then the rest in pages of up to a hundred, until the last index is the
 * total's last.
 */
public class ContactResponseRangerTest {

    @Test
    public void pagesFollowContentRangeUntilTheLastContact() {
        ContactResponseRanger ranger = new ContactResponseRanger();
        assertEquals("items=0-0", ranger.getRange());
        assertFalse(ranger.append());

        ranger.updateHeader("items=0-0/250");
        assertTrue(ranger.append());
        assertTrue(ranger.hasMoreItems());
        assertEquals("items=1-100", ranger.getRange());

        ranger.updateHeader("items=1-100/250");
        assertEquals("items=101-200", ranger.getRange());

        ranger.updateHeader("items=101-200/250");
        assertEquals("items=201-249", ranger.getRange());

        ranger.updateHeader("items=201-249/250");
        assertFalse(ranger.hasMoreItems());
    }

    @Test
    public void noOrABrokenContentRangeMeansNoMorePages() {
        ContactResponseRanger empty = new ContactResponseRanger();
        empty.updateHeader("items=0-0/0");
        assertFalse(empty.hasMoreItems());

        ContactResponseRanger missing = new ContactResponseRanger();
        missing.updateHeader(null);
        assertFalse(missing.hasMoreItems());
        assertTrue(missing.atZero());

        ContactResponseRanger broken = new ContactResponseRanger();
        broken.updateHeader("items=5-2/10");
        assertFalse(broken.hasMoreItems());
        broken.updateHeader("bytes */10");
        assertFalse(broken.hasMoreItems());
    }
}
