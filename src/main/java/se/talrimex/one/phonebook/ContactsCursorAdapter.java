/*
 * Binds device contacts from an Android contacts cursor to phone book rows. It uses a no-title
 * layout and leaves out the presence indicators that directory rows show. newView inflates the row
 * and sets the light typeface once. bindView fills in the name for the cursor's current row and
 * tags the row and its arrow with the contact's lookup key, so the two click listeners given at
 * construction can tell which device contact was tapped.
 */
package se.talrimex.one.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.TypefaceFactory;

//TODO: Implement viewholder here
public class ContactsCursorAdapter extends CursorAdapter {


    private View.OnClickListener mPrimaryOnClickListener;
    private View.OnClickListener mSecondaryOnClickListener;

    /**
     * Tag object shared by a row and its arrow; contactId holds the contacts provider lookup key,
     * not the numeric row id.
     */
    public class ContactTag {
        public boolean isLocalContact = false;
        public String contactId = null;
    }

    public ContactsCursorAdapter(Context context, Cursor c, int flags, View.OnClickListener primaryOnClickListener, View.OnClickListener secondaryOnClickListener) {
        super(context, c, flags);
        this.mPrimaryOnClickListener = primaryOnClickListener;
        this.mSecondaryOnClickListener = secondaryOnClickListener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int adapterPos = cursor.getPosition();
        boolean titleIsNotVisible = adapterPos % 2 == 1;

        TextView title = (TextView) view.findViewById(R.id.ItemTitle);
        TextView statusText = (TextView) view.findViewById(R.id.StatusText);

        View rightArrow = view.findViewById(R.id.RightArrow);
        rightArrow.setOnClickListener(mSecondaryOnClickListener);
        view.setOnClickListener(mPrimaryOnClickListener);

        ImageView dot = (ImageView) view.findViewById(R.id.Dot);
        ImageView phone = (ImageView) view.findViewById(R.id.Phone);


        // A tag already set on a recycled view is reused and overwritten rather than allocated
        // again.
        ContactTag tag = (ContactTag) view.getTag();
        if (tag == null) {
            tag = new ContactTag();
        }

        // The cursor must include the DISPLAY_NAME and LOOKUP_KEY columns, since getColumnIndex
        // returns -1 for a missing column.
        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

        title.setText(contactName);
        statusText.setText("");

        // Device contacts carry no presence, so the dot, phone icon and status are always hidden.
        dot.setVisibility(View.GONE);
        phone.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        tag.contactId = contactId;
        tag.isLocalContact = true;

        view.setTag(tag);
        rightArrow.setTag(tag);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = View.inflate(context, R.layout.adapter_phonebook_item_no_title, null);
        FontUtils.loadFont(FontUtils.Font.REGULAR, context.getAssets());

        TextView statusText = (TextView) view.findViewById(R.id.StatusText);
        TextView title = (TextView) view.findViewById(R.id.ItemTitle);

        Typeface typeface = TypefaceFactory.INSTANCE.getLight(context);
        title.setTypeface(typeface);

        return view;

    }


}
