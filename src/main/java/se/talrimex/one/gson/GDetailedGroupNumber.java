/*
 * Holds the member list of a group number.
 */
package se.talrimex.one.gson;

import java.util.ArrayList;

public class GDetailedGroupNumber {
	public ArrayList<GGroupMember> members;
}
