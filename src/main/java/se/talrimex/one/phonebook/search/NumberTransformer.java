/*
 * Normalises a phone-number search into a wildcard query and a regex, building the string with
 * T1Number.Builder. getInstance returns one shared instance, and the regex is derived from the
 * query.
 */
package se.talrimex.one.phonebook.search;

import java.util.regex.Pattern;

public class NumberTransformer implements Transformer {
  private static NumberTransformer instance;

  public static NumberTransformer getInstance() {
    if (instance == null) {
      instance = new NumberTransformer();
    }
    return instance;
  }

  private NumberTransformer() {
  }

  @Override
  public String transformToQuery(String searchString) {
    if (searchString.isEmpty()) {
      return "*";
    }

    T1Number.Builder b = new T1Number.Builder(searchString).removeNonDigits();

    // Only eight or more digits get a leading 0046 or 46 replaced by 0: "+46 70-123 45 67" becomes
    // 46701234567, then 0701234567, and the query is *0701234567*.
    if (b.build().toString().length() >= 8) {
      b.transformPrefixIff("0046", "0");
      b.transformPrefixIff("46", "0");
    }

    return b.prefixIff("*").suffixIff("*").build().toString();
  }

  @Override
  public Pattern transformToPattern(String searchString) {
    if (searchString.isEmpty()) {
      return Pattern.compile(".*");
    }

    // Each asterisk becomes .*, then a leading 0 is removed, so *0701234567* yields
    // .*701234567.* matched case-insensitively.
    return Pattern.compile(transformToQuery(searchString).replaceAll("\\*", ".*").replaceAll("\\+", "\\\\+").replaceFirst("^\\.\\*0", ".*"), Pattern.CASE_INSENSITIVE);
  }
}
