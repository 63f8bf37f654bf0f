/*
 * Contract for objects that expose a string identifier through getId.
 */
package se.talrimex.one.common.ui;

public interface Diffable {

	String getId();

}
