/*
 * Tests text against a pattern through one shared, lazily created instance.
 */
package se.talrimex.one.phonebook.search;

import java.util.regex.Pattern;

public class MatcherImpl implements Matcher {
  private static MatcherImpl instance;

  public static MatcherImpl getInstance() {
    if (instance == null) {
      instance = new MatcherImpl();
    }
    return instance;
  }

  @Override
  public boolean matches(Pattern pattern, String matchText) {
    // Empty text never matches, even for a pattern such as .* that would match it.
    if (matchText.isEmpty()) {
      return false;
    }
    // find looks for the pattern anywhere in the text, not across the whole text.
    return pattern.matcher(matchText).find();
  }
}
