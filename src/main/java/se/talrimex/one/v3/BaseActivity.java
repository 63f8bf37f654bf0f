/*
 * Base of the connect-flow screens: wraps the context for Calligraphy's fonts and sets the layout
 * that the subclass names in getContentView before the subclasses look up their views.
 */
package se.talrimex.one.v3;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContentView() != 0) {
            setContentView(getContentView());
        }
    }

    /**
     * @return the layout of the screen, or 0 for none
     */
    protected int getContentView() {
        return 0;
    }
}
