/*
 * Backs a list of directory contacts by keeping the loaded contacts, an optional filtered subset,
 * and a pointer to whichever of the two should be displayed. Each contact is bound to a row
 * showing its name, title or department, and presence. Data arrives through update or
 * updateWithoutNotify, which either replace or append. setFilter then matches a search string
 * against numbers or text fields, depending on how the string is classified. A
 * ContactResponseRanger travels with the adapter so callers can page through results, and clear
 * swaps in a fresh one. Row clicks and arrow clicks go to the two listeners given at construction,
 * with the bound contact stored as each view's tag.
 */
package se.talrimex.one.phonebook;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import se.talrimex.one.R;
import se.talrimex.one.gson.GContact;
import se.talrimex.one.gson.Utils;
import se.talrimex.one.model.structs.DiversionStatus;
import se.talrimex.one.phonebook.search.Classifier;
import se.talrimex.one.phonebook.search.ClassifierImpl;
import se.talrimex.one.phonebook.search.MatcherImpl;
import se.talrimex.one.phonebook.search.NumberTransformer;
import se.talrimex.one.phonebook.search.TextTransformer;
import se.talrimex.one.phonebook.search.ValidatorImpl;
import se.talrimex.one.utils.TypefaceFactory;

public class ContactsAdapter extends BaseAdapter {

    static private int VIEW_TYPE_TITLE = 0;
    static private int VIEW_TYPE_NO_TITLE = 1;
    /**
     * Full set of loaded contacts; filtering always runs over this list, never over an earlier
     * filtered result.
     */
    private ArrayList<GContact> mRawData = new ArrayList<GContact>();
    private ArrayList<GContact> mFiltered = new ArrayList<GContact>();
    /**
     * Points at either mRawData or mFiltered rather than holding a copy; every adapter read goes
     * through it.
     */
    private ArrayList<GContact> mDataToShow = new ArrayList<GContact>();
    private View.OnClickListener mPrimaryOnClickListener;
    private View.OnClickListener mSecondaryOnClickListener;
    private ContactResponseRanger contactResponseRanger;
    private Type type;

    public ContactsAdapter(Type type, View.OnClickListener primaryOnClickListener,
                           View.OnClickListener secondaryOnClickListener) {
        super();
        this.type = type;
        this.mPrimaryOnClickListener = primaryOnClickListener;
        this.mSecondaryOnClickListener = secondaryOnClickListener;
        contactResponseRanger = new ContactResponseRanger();
    }

    public ContactResponseRanger getContactResponseRanger() {
        return contactResponseRanger;
    }

    public Type getType() {
        return type;
    }

    enum Type {
        FAVORITES,
        COMPANY_ALL,
        COMPANY_SEARCH
    }

    public void clear() {
        // A new ranger replaces the old one, so callers must fetch it again through
        // getContactResponseRanger after clearing. mDataToShow still points at one of the two
        // cleared lists, so the count drops to zero.
        this.contactResponseRanger = new ContactResponseRanger();
        mRawData.clear();
        mFiltered.clear();
        notifyDataSetChanged();
    }

    public void update(ArrayList<GContact> data, boolean append) {
        if (append) {
            this.mRawData.addAll(data);
        } else {
            // The caller's list is kept by reference, not copied, so later appends also change
            // that list.
            this.mRawData = data;
        }
        // Showing the raw data again drops any active filter.
        mDataToShow = mRawData;
        notifyDataSetChanged();
    }

    /**
     * Same as update, but the caller must call notifyDataSetChanged before the list redraws the
     * new data.
     */
    public void updateWithoutNotify(ArrayList<GContact> data, boolean append) {
        if (append) {
            mRawData.addAll(data);
        } else {
            mRawData = data;
        }
        mDataToShow = mRawData;
    }

    private List<GContact> matchAgainstNumberCase(Pattern pattern) {
        List<GContact> matchingContacts = new ArrayList<GContact>();
        
        for (GContact contact : mRawData) {
            for (String number : contact.getNumbersWithoutCountryCode()) {
                if (MatcherImpl.getInstance().matches(pattern, number)) {
                    matchingContacts.add(contact);
                    break; // no reason to continue if we found a match
                }
            }
        }

        return matchingContacts;
    }

    private List<GContact> matchAgainstTextCase(Pattern pattern) {
        List<GContact> matchingContacts = new ArrayList<GContact>();

        // The else-if chain tests name, title, department and organization in that order, and adds
        // a contact once, on the first field that matches.
        for (GContact contact : mRawData) {
            if (MatcherImpl.getInstance().matches(pattern, contact.getName())) {
                matchingContacts.add(contact);
            } else if (MatcherImpl.getInstance().matches(pattern, contact.getTitle())) {
                matchingContacts.add(contact);
            } else if (MatcherImpl.getInstance().matches(pattern, contact.getDepartment())) {
                matchingContacts.add(contact);
            } else if (MatcherImpl.getInstance().matches(pattern, contact.getOrganization())) {
                matchingContacts.add(contact);
            }
        }

        return matchingContacts;
    }

    /**
     * Chooses the pattern and the fields to test from the classifier. A string classed as NUMBER
     * is matched against each contact's numbers without country code; anything else is matched
     * against the text fields.
     */
    private List<GContact> getMatchingContacts(String searchString) {
        // if we get a number, assume we match on numbers
        if (ClassifierImpl.getInstance().classify(searchString) == Classifier.Type.NUMBER) {
            Pattern pattern = NumberTransformer.getInstance().transformToPattern(searchString);
            return matchAgainstNumberCase(pattern);
        } else { // assume we search text instead
            Pattern pattern = TextTransformer.getInstance().transformToPattern(searchString);
            return matchAgainstTextCase(pattern);
        }
    }

    public void setFilter(String searchString) {
        // An input the validator rejects removes the filter and shows all loaded contacts, instead
        // of an empty list.
        if (!ValidatorImpl.getInstance().isValid(searchString)) {
            clearFilter();
            return;
        }

        // mFiltered is refilled in place, so mDataToShow keeps pointing at it across repeated
        // searches.
        mFiltered.clear();
        mFiltered.addAll(getMatchingContacts(searchString));
        mDataToShow = mFiltered;
        notifyDataSetChanged();
    }

    private void clearFilter() {
        mFiltered.clear();
        mDataToShow = mRawData;
        notifyDataSetChanged();
    }

    // Counts the matches for a search string without changing the shown data.
    public int getFilterCount(String searchString) {
        // Unlike setFilter, this skips the validator, so a count is taken for any string.
        List<GContact> matches = getMatchingContacts(searchString);
        return matches.size();
    }

    @Override
    public int getCount() {
        return mDataToShow == null ? 0 : mDataToShow.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataToShow == null ? null : mDataToShow.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Reads from the shown list, so ids follow the current filter; position must be below
        // getCount().
        return Long.valueOf(mDataToShow.get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Context context = parent.getContext();
        TextView name;
        TextView workTitle;
        TextView departmentTitle;
        TextView statusText;
        ImageView ivDot;
        ImageView phone;
        View rightArrow;
        View view;

        final GContact currentListData = mDataToShow.get(position);

        // Only freshly inflated rows get the light typeface, and recycled rows keep it from when
        // they were created. Every child view is still looked up again on each call.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_phonebook_item_2, parent,
                    false);
            name = (TextView) view.findViewById(R.id.ItemName);
            workTitle = (TextView) view.findViewById(R.id.ItemWorkTitle);
            departmentTitle = (TextView) view.findViewById(R.id.ItemDepartmentTitle);
            statusText = (TextView) view.findViewById(R.id.StatusText);
            ivDot = (ImageView) view.findViewById(R.id.Dot);
            phone = (ImageView) view.findViewById(R.id.Phone);
            rightArrow = view.findViewById(R.id.RightArrow);

            Typeface typeface = TypefaceFactory.INSTANCE.getLight(context);
            name.setTypeface(typeface);
            workTitle.setTypeface(typeface);
            departmentTitle.setTypeface(typeface);
            statusText.setTypeface(typeface);
        } else {
            view = convertView;
            name = (TextView) view.findViewById(R.id.ItemName);
            workTitle = (TextView) view.findViewById(R.id.ItemWorkTitle);
            departmentTitle = (TextView) view.findViewById(R.id.ItemDepartmentTitle);
            statusText = (TextView) view.findViewById(R.id.StatusText);
            ivDot = (ImageView) view.findViewById(R.id.Dot);
            phone = (ImageView) view.findViewById(R.id.Phone);
            rightArrow = view.findViewById(R.id.RightArrow);
        }

        // Listeners are set on every bind. The contact is attached as the tag at the end, so the
        // listeners can read which contact was tapped.
        view.setOnClickListener(mPrimaryOnClickListener);
        rightArrow.setOnClickListener(mSecondaryOnClickListener);

        String workTitleText = currentListData.getTitle();
        String departmentTitleText = currentListData.getDepartment();
        name.setText(currentListData.getName());
        workTitle.setText(workTitleText);
        departmentTitle.setText(departmentTitleText);

        //TODO: Modify according to different API responses
        if (workTitleText.isEmpty() == false && departmentTitleText.isEmpty() == false) {
            workTitle.setText(workTitleText);
            departmentTitle.setText(departmentTitleText);
            workTitle.setVisibility(View.VISIBLE);
            departmentTitle.setVisibility(View.VISIBLE);
        } else if (workTitleText.isEmpty() == false && departmentTitleText.isEmpty() == true) {
            workTitle.setText(workTitleText);
            departmentTitle.setText("");
            workTitle.setVisibility(View.VISIBLE);
            departmentTitle.setVisibility(View.GONE);
        } else if (workTitleText.isEmpty() == true && departmentTitleText.isEmpty() == false) {
            workTitle.setText(departmentTitleText);
            departmentTitle.setText("");
            workTitle.setVisibility(View.VISIBLE);
            departmentTitle.setVisibility(View.GONE);
        } else if (workTitleText.isEmpty() == true && departmentTitleText.isEmpty() == true) {
            workTitle.setText("");
            departmentTitle.setText("");
            workTitle.setVisibility(View.GONE);
            departmentTitle.setVisibility(View.GONE);
        }

        String status = "";
        DiversionStatus diversionStatus = Utils.getDiversionStatus(context, currentListData.diversions);
        // Presence is shown only for contacts that are neither backup nor local. The others get an
        // invisible dot that still takes space, a hidden phone icon and an empty status.
        if (currentListData.backup == false && currentListData.local == false) {
            ivDot.setVisibility(View.VISIBLE);
            // An active diversion gives a red dot and a status of reason, comma and end time. When
            // the line is BUSY, the talking text is appended directly after that.
            if (diversionStatus != null) {

                ivDot.setImageResource(R.drawable.ic_dot_red);
                status += diversionStatus.reason;
                status += ", ";
                status += diversionStatus.endTimeString;

                if (currentListData.lineStatus.equals("BUSY")) {
                    phone.setVisibility(View.VISIBLE);
                    status += context.getString(R.string.pb_talking_on_phone);
                } else {
                    phone.setVisibility(View.GONE);
                }
                statusText.setText(status);

            } else {
                // Without a diversion the dot is green, unless the line is BUSY, which turns it
                // red and sets the status to the talking text alone.
                ivDot.setImageResource(R.drawable.ic_dot_green);

                if (currentListData.lineStatus.equals("BUSY")) {
                    ivDot.setImageResource(R.drawable.ic_dot_red);
                    phone.setVisibility(View.VISIBLE);
                    status += context.getString(R.string.pb_talking_on_phone);
                } else {
                    phone.setVisibility(View.GONE);
                }
                statusText.setText(status);
            }
        } else {
            ivDot.setVisibility(View.INVISIBLE);
            phone.setVisibility(View.GONE);
        }

        // The status line is hidden whenever no text was built. That covers local and backup
        // contacts, and idle lines without a diversion.
        statusText.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);

        view.setTag(currentListData);
        rightArrow.setTag(currentListData);

        return view;
    }

}
