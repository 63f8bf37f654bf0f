/*
 * Turns a search string into a wildcard query and a matching regular expression.
 */
package se.talrimex.one.phonebook.search;

import java.util.regex.Pattern;

public interface Transformer {
    String transformToQuery(String string);

    Pattern transformToPattern(String example);
}
