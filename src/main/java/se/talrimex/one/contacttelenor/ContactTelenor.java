package se.talrimex.one.contacttelenor;

import android.content.Context;
import android.content.Intent;

import se.talrimex.one.ActivityBase;
import se.talrimex.one.net.Response;

public class ContactTelenor extends ActivityBase {

    public static Intent makeIntent(Context context) {
        return new Intent(context, ContactTelenor.class);
    }

    @Override
    protected void handleResponse(String action, Response response) {
    }

    public static class FormBundle {
        public String getErrand() {
            return null;
        }
    }
}
