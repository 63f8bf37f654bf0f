package se.talrimex.one.trouble;

import se.talrimex.one.net.Response;

/**
 * This class handles Trouble testing and simulation.
 */
public class Trouble {
    /**
     * @return A preconfigured Response with HTTP status 500 and a temporary error (errorCode 30) body.
     */
    public static Response makeErrorCode30Response() {
        Response response = new Response();
        response.setHttpStatusCode(500);
        response.setMessage("{\n" +
                "    \"error\": [\n" +
                "        {\n" +
                "            \"errorCode\": \"30\",\n" +
                "            \"errorDescription\": \"TemporaryError\",\n" +
                "            \"guiMessage\": \"Tillfälligt fel, var god försök senare.\"\n" +
                "        }\n" +
                "    ]\n" +
                "}");
        return response;
    }

    private Trouble() {
    }

}
