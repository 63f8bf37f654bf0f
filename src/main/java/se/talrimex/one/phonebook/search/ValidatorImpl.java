/*
 * Decides whether a search string is acceptable, through one shared, lazily created instance.
 */
package se.talrimex.one.phonebook.search;

import java.util.regex.Pattern;

public class ValidatorImpl implements Validator {
  private final String whitespace_regex = "^\\s*$";
  private final String regex = "^[ a-zA-Z0-9åäöÅÄÖ.\\-_~!$&'()*+,;=:@]*$";
  private final Pattern pattern = Pattern.compile(regex);
  private final Pattern whitespacePattern = Pattern.compile(whitespace_regex);
  private static ValidatorImpl instance;

  public static ValidatorImpl getInstance() {
    if (instance == null) {
      instance = new ValidatorImpl();
    }
    return instance;
  }

  private ValidatorImpl() {

  }

  @Override
  public boolean isValid(String searchString) {
    // Non-null strings pass when not empty or whitespace-only.
    return searchString != null && !whitespacePattern.matcher(searchString).matches();
  }
}
