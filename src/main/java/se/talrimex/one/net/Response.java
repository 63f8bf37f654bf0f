/*
 * Holds the outcome of one Request.execute(): status code or negative error code, reason phrase,
 * body text, headers, endpoint, timing and a tag set by the caller. Headers live in two parallel
 * lists that addResponseHeader keeps aligned, and lookups scan them in order. As a Parcelable it
 * can travel in a Bundle or Intent; writeToParcel writes message, status, headers and reason
 * phrase in a fixed order that the private Parcel constructor reads back.
 */
package se.talrimex.one.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The {@link Response} is the standard response that
 * a {@link Request} returns.
 */

public class Response implements Parcelable {

    private String message;
    private int httpStatusCode;
    private long response_time;
    /**
     * Index i of headerName pairs with index i of headerValue; only addResponseHeader adds to
     * them, so both lists stay the same length.
     */
    private ArrayList<String> headerName = new ArrayList<String>();
    private ArrayList<String> headerValue = new ArrayList<String>();
    private String theEndpoint;
    private String reasonPhrase;
    private String tag;

    /**
     * Reads in exactly the order writeToParcel writes; endpoint, response time and tag are not in
     * the parcel, so they come back as null or 0.
     */
    private Response(Parcel in) {
        message = in.readString();
        httpStatusCode = in.readInt();
        in.readStringList(headerName);
        in.readStringList(headerValue);
        reasonPhrase = in.readString();
    }

    public Response() {
    }

    public String toString() {
        StringBuilder response = new StringBuilder();
        response.append("\n*** [BEGIN RestResponse] ***");
        response.append("\n\tStatus Code: " + httpStatusCode);
        response.append("\n\tStatus Phrase: " + reasonPhrase);
        response.append("\n\tRestResponse time: " + response_time + " ms");

        // Header i prints as "Header i: name value", e.g. "Header 0: Content-Type
        // application/json".
        for (int i = 0; i < headerName.size(); i++) {
            response.append("\n\tHeader " + i + ": " + headerName.get(i) + " " + headerValue.get(i));
        }

        response.append("\n\tMessage: " + message);
        response.append("\n*** [END RestResponse] ***");

        return response.toString();
    }

    /**
     * A success response is defined as having status code
     * 200, 201 or 204.
     */
    public boolean isStatusOk() {
        // Negative error codes from Request and other 2xx codes such as 202 count as not OK.
        return httpStatusCode == 200 || httpStatusCode == 201 || httpStatusCode == 204;
    }

    public String getEndpoint() {
        return theEndpoint;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setEndpoint(String endpoint) {
        this.theEndpoint = endpoint;
    }

    public void setResponseTime(long time) {
        this.response_time = time;
    }

    public long getResponseTime() {
        return response_time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    void addResponseHeader(String name, String value) {

        // Skipping the pair when either part is null keeps both lists aligned.
        if (name == null || value == null) {
            return;
        }
        headerName.add(name);
        headerValue.add(value);
    }

    public String getValueForHeaderName(String header) {
        for (int i = 0; i < headerName.size(); i++) {
            // Exact, case-sensitive match returning the first occurrence, so "content-type" will
            // not find "Content-Type"; null means no such header.
            if (headerName.get(i).equals(header)) {
                return headerValue.get(i);
            }
        }
        return null;
    }

    public void setHttpStatusCode(int code) {
        this.httpStatusCode = code;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public boolean containsData() {
        // False both for a null message (a 204 or a failed call) and for an empty body.
        return (message != null && message.length() > 0);
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the same field as getHttpStatusCode().
     */
    public int getStatusCode() {
        return httpStatusCode;
    }

    /* *******************************
     *
     * PARCELABLE AREA
     *
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the private Parcel constructor.
        dest.writeString(message);
        dest.writeInt(httpStatusCode);
        dest.writeStringList(headerName);
        dest.writeStringList(headerValue);
        dest.writeString(reasonPhrase);
    }

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

}
