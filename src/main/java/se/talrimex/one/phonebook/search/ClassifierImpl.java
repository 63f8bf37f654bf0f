/*
 * Classifies search strings with two compiled regular expressions held by one lazily created
 * shared instance, so callers go through getInstance rather than the private constructor.
 */
package se.talrimex.one.phonebook.search;

import java.util.regex.Pattern;

public class ClassifierImpl implements Classifier {
  private final Pattern pattern;
  private final Pattern pattern2;
  /**
   * Whole string must be an optional leading plus followed only by spaces, hyphens, asterisks and
   * digits.
   */
  private static final String regex = "^\\+?[- *0-9]+$";
  private static final String regex2 = "^.*[0-9]+.*$";

  private ClassifierImpl() {
    this.pattern = Pattern.compile(regex);
    this.pattern2 = Pattern.compile(regex2);
  }

  private static ClassifierImpl instance;

  public static ClassifierImpl getInstance() {
    if (instance == null) {
      instance = new ClassifierImpl();
    }
    return instance;
  }

  public Type classify(String searchString) {
    // Both patterns must match: "+46 70-123" gives NUMBER, while "*" lacks a digit and "abc1" has
    // a letter, so both give TEXT.
    if (pattern.matcher(searchString).matches() && pattern2.matcher(searchString).matches()) {
      return Type.NUMBER;
    } else {
      return Type.TEXT;
    }
  }

  @Override
  public boolean isNumber(String string) {
    return false;
  }

  @Override
  public boolean isText(String string) {
    return false;
  }
}
