/*
 * Declares an empty model class that has no fields or methods.
 */
package se.talrimex.one.common.data.model;

public class GroupnumberData {
}
