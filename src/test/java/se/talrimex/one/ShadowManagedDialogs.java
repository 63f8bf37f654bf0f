package se.talrimex.one;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part in managed dialogs (registered in robolectric.properties): as on a device, a
 * managed dialog that is shown again goes through onPrepareDialog each time; Robolectric's own
 * Activity shadow prepares it only when it is created, which leaves the v1 screens' progress
 * dialogs with stale texts and ActivityBase unaware that they show.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                    ClassParameter.from(Bundle.class, args));
        }
        return super.showDialog(id, args);
    }
}
