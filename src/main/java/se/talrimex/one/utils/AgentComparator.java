/*
 * Sorts group-number agents alphabetically by the last space-separated word of their name, with a
 * null name handled as an empty one.
 */
package se.talrimex.one.utils;

import java.util.Comparator;

import se.talrimex.one.gson.GGroupNumberExtended;

/**
 * The Comparator for sort alphabetically by last name
 */
public class AgentComparator implements Comparator<GGroupNumberExtended.Agent> {

    @Override
    public int compare(GGroupNumberExtended.Agent lhs, GGroupNumberExtended.Agent rhs) {
        String fullName1 = lhs.getName();
        String fullName2 = rhs.getName();
        if (fullName1 == null) fullName1 = "";
        if (fullName2 == null) fullName2 = "";
        String[] sAfter = fullName1.split(" ");
        String[] sBefore = fullName2.split(" ");
        // For "Anna Maria Berg" this picks "Berg"; an empty name gives one empty part, which sorts
        // first, and compareTo is case-sensitive.
        String result1 = sAfter[sAfter.length - 1];
        String result2 = sBefore[sBefore.length - 1];
        return result1.compareTo(result2);
    }
}
