/*
 * Tracks paging through a contact list from a range header of the form items=start-end/count, and
 * builds the header for the next page. updateHeader parses and stores the bounds, hasMoreItems
 * tells whether the last item has been reached, and getRange asks for up to 100 items after the
 * stored end.
 */
package se.talrimex.one.phonebook;

public class ContactResponseRanger {
    private boolean initiated = false;
    private int rangeStart = 0;
    private int rangeEnd = 0;
    private int count = 0;
    private boolean mIsRunning = false;

    public ContactResponseRanger() {
    }

    public boolean atZero() {
        return rangeStart == 0;
    }

    public boolean append() {
        return initiated;
    }

    public void setRunning(boolean running) {
        mIsRunning = running;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void updateHeader(String mContentRange) {
        if (mContentRange != null) {
            initiated = true;
            try {
                // Splits on '-', '=', backslash and '/', so "items=0-24/100" gives start 0, end 24
                // and count 100. Unparsable or inconsistent values reset all three to zero, while
                // initiated stays true.
                String[] split = mContentRange.split("[-\\=\\\\/]");
                rangeStart = Integer.valueOf(split[1]);
                rangeEnd = Integer.valueOf(split[2]);
                count = Integer.valueOf(split[3]);
                if (!validate(rangeStart, rangeEnd, count)) {
                    reset();
                }
            } catch (Exception e) {
                reset();
            }
        } else {
            reset();
        }
        printMe();
    }

    private void reset() {
        rangeStart = 0;
        rangeEnd = 0;
        count = 0;
    }

    public boolean hasMoreItems() {
        return (!(count == 0) && !(rangeEnd == count - 1));
    }

    public String getRange() {
        if (initiated) {
            // With end 24 and count 100 this gives "items=25-99"; with count 300 it gives
            // "items=25-124".
            return "items=" + (rangeEnd + 1) + "-" + Math.min((rangeEnd + 100), count - 1);
        } else {
            return "items=0-0";
        }
    }

    private boolean validate(int rangeStart, int rangeEnd, int count) {
        return (rangeStart <= rangeEnd && rangeEnd <= count);
    }

    public void printMe() {
        // TODO: print & handle gracefully
    }
}
