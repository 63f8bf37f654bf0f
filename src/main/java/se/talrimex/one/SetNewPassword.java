package se.talrimex.one;

import se.talrimex.one.net.Response;

public class SetNewPassword extends ActivityBase {

    public static final String INTENT_EXTRA_USER_NAME = "INTENT_EXTRA_USER_NAME";

    @Override
    protected void handleResponse(String action, Response response) {
    }
}
