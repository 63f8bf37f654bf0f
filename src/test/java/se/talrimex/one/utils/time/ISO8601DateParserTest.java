/*
 * Checks ISO8601DateParser against one fixed instant: each offset form the server sends (with a
 * colon, without one, Z, with fractional seconds) must parse to the same epoch milliseconds,
 * strings with no time or no numeric offset must throw ParseException, and toString must write the
 * default zone's offset so its output parses back to the same instant.
 */
package se.talrimex.one.utils.time;

import org.junit.Test;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ISO8601DateParserTest {

    /**
     * 17:17 at +01:00 is 16:17 UTC, so every form below lands on this one value.
     */
    private static final long MARCH_11_2013_16_17_UTC = 1363018620000L;

    @Test
    public void readsTheFormsTheServerSends() throws ParseException {
        assertEquals(MARCH_11_2013_16_17_UTC, ISO8601DateParser.parse("2013-03-11T17:17:00+01:00").getTime());
        assertEquals(MARCH_11_2013_16_17_UTC, ISO8601DateParser.parse("2013-03-11T17:17:00+0100").getTime());
        assertEquals(MARCH_11_2013_16_17_UTC, ISO8601DateParser.parse("2013-03-11T16:17:00Z").getTime());
        // The fraction .25 of a second adds 250 ms.
        assertEquals(MARCH_11_2013_16_17_UTC + 250, ISO8601DateParser.parse("2013-03-11T16:17:00.25Z").getTime());
    }

    @Test
    public void refusesWhatIsNoDateTime() {
        // fail throws an AssertionError, which the catch for ParseException does not swallow, so
        // an accepted input fails the test.
        for (String input : new String[] {null, "", "2013-03-11", "2013-03-11T17:17:00", "2013-03-11T17:17:00 CET"}) {
            try {
                ISO8601DateParser.parse(input);
                fail("parsed " + input);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void writesWhatItReads() throws ParseException {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The zone is process-wide, so it is set only here and restored in finally; at this
            // instant the zone's offset is +01:00.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
            String written = ISO8601DateParser.toString(new Date(MARCH_11_2013_16_17_UTC));
            assertEquals("2013-03-11T17:17:00+01:00", written);
            assertEquals(MARCH_11_2013_16_17_UTC, ISO8601DateParser.parse(written).getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
