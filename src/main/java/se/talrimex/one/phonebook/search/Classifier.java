/*
 * Contract that sorts a search string into text or number searches.
 */
package se.talrimex.one.phonebook.search;

public interface Classifier {

  Type classify(String string);

  boolean isNumber(String string);

  boolean isText(String string);

  enum Type {
    TEXT, NUMBER;

    Type() {
    }
  }
}
