package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

/* One entry of a group number's "number" list: its type ("main" or "sub") and value */
class Number {

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
