/*
 * Contract for accepting or rejecting a search string before use.
 */
package se.talrimex.one.phonebook.search;

public interface Validator {


	boolean isValid(String searchString);
}
