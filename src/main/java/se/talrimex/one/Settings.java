package se.talrimex.one;

import android.content.Context;
import android.content.Intent;

import se.talrimex.one.net.Response;

public class Settings extends ActivityBase {

    public static Intent makeIntent(Context context) {
        return new Intent(context, Settings.class);
    }

    @Override
    protected void handleResponse(String action, Response response) {
    }
}
