/*
 * Contract for testing a piece of text against a compiled pattern.
 */
package se.talrimex.one.phonebook.search;

import java.util.regex.Pattern;

public interface Matcher {
  public boolean matches(Pattern pattern, String matchText);
}
