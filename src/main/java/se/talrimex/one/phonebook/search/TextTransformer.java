/*
 * Turns a free-text search into a leading-wildcard query and a case-insensitive regex anchored at
 * a word boundary, through one shared, lazily created instance.
 */
package se.talrimex.one.phonebook.search;

import java.util.regex.Pattern;

public class TextTransformer implements Transformer {
  private static TextTransformer instance;

  public static TextTransformer getInstance() {
    if (instance == null) {
      instance = new TextTransformer();
    }
    return instance;
  }

  private TextTransformer() {
  }

  @Override
  public String transformToQuery(String searchString) {
    // The query always starts with *, so "anna" becomes "*anna".
    if (!searchString.startsWith("*")) {
      return "*" + searchString;
    }
    return searchString;
  }

  @Override
  public Pattern transformToPattern(String searchString) {
    StringBuilder sb = new StringBuilder("\\b");
    // The -1 limit keeps trailing empty parts, so "an*" still ends with .* in the pattern.
    String[] parts = searchString.split("\\*", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        sb.append(".*");
      }
      if (!parts[i].isEmpty()) {
        // Quoting makes regex characters literal; "an*sson" compiles to \b\Qan\E.*\Qsson\E.
        sb.append(Pattern.quote(parts[i]));
      }
    }
    return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
  }
}
