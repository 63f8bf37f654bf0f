package se.talrimex.one.status;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.net.Response;

public class EditStatus extends ActivityBase {

    @Override
    protected void handleResponse(String action, Response response) {
    }
}
