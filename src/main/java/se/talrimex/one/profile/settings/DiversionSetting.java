/*
 * Contract for a setting that renders itself as an Android View, wired to two separate click
 * listeners.
 */
package se.talrimex.one.profile.settings;

import android.content.Context;
import android.view.View;

public interface DiversionSetting {

    public View toView(Context context, View.OnClickListener onClickListener,
                       View.OnClickListener onClickListenerOneX);

}
