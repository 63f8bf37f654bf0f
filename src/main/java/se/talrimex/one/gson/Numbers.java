/*
 * Wraps the parsed "number" list and picks entries by their type string. Both lookups need the
 * list and every entry's type to be non-null.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class Numbers {

    @SerializedName("number")
    private List<Number> numbers;

    public String getMainNumber() {
        for (Number number : numbers) {
            // The first entry of type "main" wins. If there is none, an empty string is returned
            // instead of null.
            if (number.getType().equals("main")) {
                return number.getValue();
            }
        }
        return "";
    }

    public List<String> getSubNumbers() {
        List<String> subNumbers = new ArrayList<>();
        for (Number number : numbers) {
            // Collects all "sub" entries in list order. If there are none, the result is an empty
            // list.
            if (number.getType().equals("sub")) {
                subNumbers.add(number.getValue());
            }
        }
        return subNumbers;
    }
}
