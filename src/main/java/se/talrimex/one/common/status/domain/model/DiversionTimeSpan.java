/*
 * Pairs a diversion with its start and end, copied once at construction, so spans can be sorted by
 * time and still lead back to the diversion's destination. Replacing the diversion later does not
 * refresh the inherited times.
 */
package se.talrimex.one.common.status.domain.model;

import se.talrimex.one.common.data.model.One;

public class DiversionTimeSpan extends TimeSpan {

    private One.Diversion diversion;

    public DiversionTimeSpan(One.Diversion diversion) {
        super(diversion.getStart(), diversion.getEnd());

        this.diversion = diversion;
    }

    public One.Diversion getDiversion() {
        return diversion;
    }

    public void setDiversion(One.Diversion diversion) {
        this.diversion = diversion;
    }


}
