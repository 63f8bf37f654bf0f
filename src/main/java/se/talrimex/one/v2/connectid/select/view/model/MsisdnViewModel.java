/*
 * Immutable holder that pairs an MSISDN with its identifier and a flag for whether it is selected;
 * all three values are fixed at construction and only read afterwards.
 */
package se.talrimex.one.v2.connectid.select.view.model;

public class MsisdnViewModel {

    private final String id;
    private final String msisdn;
    private final boolean selected;

    public MsisdnViewModel(String id, String msisdn, boolean selected) {
        this.id = id;
        this.msisdn = msisdn;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public boolean isSelected() {
        return selected;
    }
}
