/*
 * Summary of the current diversion state for display; empty strings and an endTime of -1 mean a
 * field was never filled in.
 */
package se.talrimex.one.model.structs;

public class DiversionStatus {

    public String reason = "";
    public String endTimeString = "";
    public long endTime = -1;
    public String divertTo = "";

    @Override
    public String toString() {
        return "DiversionStatus [reason=" + reason + ", endTimeString=" + endTimeString
               + ", endTime=" + endTime + ", divertTo=" + divertTo + "]";
    }
}
