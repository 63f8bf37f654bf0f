/*
 * Backs a list of group numbers, showing each row as a plain entry, a loading placeholder or a
 * loaded extended entry with open/closed status, login state and role-based controls.
 * setGroupNumbers supplies the sorted base list, and reloadDatasource merges it with the map of
 * loaded extended details to build the rows that are displayed. A tap on a plain row asks the
 * listener to start a load and marks the id as loading. The host answers with
 * setExtendedGroupnumber or setExtendedGroupnumberLoadFailed, and each answer clears that mark.
 * login and logout update the user's state and flag the row's position so the next getView plays a
 * one-time avatar cross-fade.
 */
package se.talrimex.one.groupnumber;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import se.talrimex.one.OneApplication;
import se.talrimex.one.R;
import se.talrimex.one.gson.GGroupNumber;
import se.talrimex.one.gson.GGroupNumberExtended;
import se.talrimex.one.utils.Utils;

public class GroupNumberAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Base list as handed to setGroupNumbers and sorted in place. Its order fixes the row
     * positions used by mItems and mExecuteTransition.
     */
    private List<GGroupNumber> mSimpleGroupNumbers = new ArrayList<GGroupNumber>();
    /**
     * Rows actually shown, rebuilt by reloadDatasource. They have the same length and order as
     * mSimpleGroupNumbers, with extended objects put in where loaded.
     */
    private List<GGroupNumber> mItems = new ArrayList<GGroupNumber>();
    private final int TRANSITION_DURATION = 1500;

    private Drawable mLoggedInDrawable;
    private Drawable mLoggedOutDrawable;

    /**
     * Loaded details keyed by group id. Entries survive setGroupNumbers, so a new base list
     * containing the same id shows the extended version at once.
     */
    private HashMap<String, GGroupNumberExtended> mExtendedGroupnumbersMap = new HashMap<String, GGroupNumberExtended>();
    /**
     * Ids whose extended load was requested but has not completed. While an id is here its row
     * shows the loading view, and a second request for it is blocked.
     */
    private HashMap<String, GGroupNumber> mLoadingGroupnumbersMap = new HashMap<String, GGroupNumber>();
    private OnGroupNumberListener mListener;
    /**
     * One flag per row position. A true flag makes the next getView for that position animate the
     * avatar once and then clear the flag.
     */
    private boolean[] mExecuteTransition;

    public enum Type {
        Normal,
        Loading,
        Extended
    }

    /**
     * onGroupNumberShouldStartLoading is expected to be answered later with setExtendedGroupnumber
     * or setExtendedGroupnumberLoadFailed for the same id. The other two fire only for rows
     * already bound to extended objects.
     */
    public interface OnGroupNumberListener {
        void onGroupNumberClicked(GGroupNumberExtended groupNumber);
        void onGroupNumberSwitch(GGroupNumberExtended groupNumber);
        void onGroupNumberShouldStartLoading(GGroupNumber groupNumber);
    }

    public GroupNumberAdapter(Context context, OnGroupNumberListener listener) {
        mContext = context;
        mListener = listener;

        // Fetched once and shared by every row that shows a static, non-animated login state.
        mLoggedInDrawable = mContext.getResources().getDrawable(R.drawable.ic_avatar);
        mLoggedOutDrawable = mContext.getResources().getDrawable(R.drawable.ic_avatar_logged_out);
    }

    /**
     * Null is ignored. The id's loading mark is cleared before the rebuild so the row renders as
     * extended rather than as loading, and any older details for the id are replaced.
     */
    public void setExtendedGroupnumber(GGroupNumberExtended extended) {
        if (extended == null) return;

        mLoadingGroupnumbersMap.remove(extended.getId());
        mExtendedGroupnumbersMap.put(extended.getId(), extended);

        reloadDatasource();
    }

    /**
     * Rebuilds only if the id was actually loading. The row falls back to its previous look, which
     * can be plain or stale extended data, and can be tapped again to retry.
     */
    public void setExtendedGroupnumberLoadFailed(String extendedId) {
        if (mLoadingGroupnumbersMap.containsKey(extendedId)) {
            mLoadingGroupnumbersMap.remove(extendedId);
            reloadDatasource();
        }
    }

    public Collection<GGroupNumberExtended> getExtendedNumbers() {
        // HashMap.values() is a view backed by the map, so later puts and removes show through it.
        return mExtendedGroupnumbersMap.values();
    }

    /**
     * Linear search over the base list by id, returning null when absent. It returns the plain
     * object even when extended details are loaded.
     */
    public GGroupNumber getGroupNumber(String id) {
        for (GGroupNumber number : mSimpleGroupNumbers) {
            if (number.getId().equals(id)) {
                return number;
            }
        }

        return null;
    }

    public GGroupNumberExtended getGroupNumberExtended(String id) {
        return mExtendedGroupnumbersMap.get(id);
    }

    /**
     * For example, with base [A, B, C] and extended details for B only, the rows become [A,
     * B-extended, C]. The list is built fresh and then swapped in whole.
     */
    private void reloadDatasource() {
        List<GGroupNumber> newDataSource = new ArrayList<GGroupNumber>();

        // Prefer the extended version of a group number once it has been loaded
        for (GGroupNumber groupNumber : mSimpleGroupNumbers) {
            GGroupNumberExtended extended = mExtendedGroupnumbersMap.get(groupNumber.getId());

            if (extended == null) {
                newDataSource.add(groupNumber);
            } else {
                newDataSource.add(extended);
            }
        }

        mItems = newDataSource;
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place using the elements' natural order, because the list itself
     * is kept. The flag array is replaced only when the count changes, which drops pending
     * animations. With the same count, existing flags stay on their positions.
     */
    public void setGroupNumbers(List<GGroupNumber> groupNumbers) {
        mSimpleGroupNumbers = groupNumbers;
        Collections.sort(mSimpleGroupNumbers);

        if (mExecuteTransition == null) {
            mExecuteTransition = new boolean[groupNumbers.size()];
        } else if (mExecuteTransition.length != mSimpleGroupNumbers.size()) {
            mExecuteTransition = new boolean[groupNumbers.size()];
        }

        reloadDatasource();
    }

    /**
     * Holds the row's child views. button and agentLoginLogout are looked up from the same id and
     * so refer to the same view.
     */
    static class ViewHolder {
        TextView groupName;
        TextView groupNumber;
        TextView groupStatus;
        TextView agentStatus;
        View loadingView;
        ImageView detailButton;
        ImageView agentStatusImageView;
        View divider;
        View agentStatusLayout;

        View button;
        View agentLoginLogout;
        View admin;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        final int POSITION = position;
        final ViewHolder viewHolder;

        final GGroupNumber gNbr = mItems.get(POSITION);
        viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_groupnumber, viewGroup, false);

        View statusLayout = convertView.findViewById(R.id.GroupnumberStatusLayout);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The item is read again at tap time, since a rebuild may have swapped the
                    // plain object for its extended version after this row was bound.
                    GGroupNumber groupNumber = mItems.get(POSITION);

                    if (groupNumber instanceof GGroupNumberExtended) {
                        mListener.onGroupNumberClicked((GGroupNumberExtended) groupNumber);
                    } else if (!mLoadingGroupnumbersMap.containsKey(groupNumber.getId())) {
                        mListener.onGroupNumberShouldStartLoading(groupNumber);
                        mLoadingGroupnumbersMap.put(gNbr.getId(), gNbr);
                        reloadDatasource();
                    }
                }
            }
        });

        viewHolder.groupName = (TextView) convertView.findViewById(R.id.NameTextView);
        viewHolder.groupNumber = (TextView) convertView.findViewById(R.id.NumberTextView);
        viewHolder.groupStatus = (TextView) convertView.findViewById(R.id.StatusTextView);
        viewHolder.agentStatus = (TextView) convertView.findViewById(R.id.AgentStatusTextView);
        viewHolder.loadingView = convertView.findViewById(R.id.LoadingStatusLayout);
        viewHolder.detailButton = (ImageView)convertView.findViewById(R.id.ShowDetailViewImage);
        viewHolder.agentStatusImageView = (ImageView) convertView.findViewById(R.id.AgentStatusImageView);
        viewHolder.divider = convertView.findViewById(R.id.Divider);
        viewHolder.agentStatusLayout = convertView.findViewById(R.id.AgentStatusLayout);
        viewHolder.agentLoginLogout = convertView.findViewById(R.id.AgentLoginLogoutTextView);
        viewHolder.admin = convertView.findViewById(R.id.AdminTextView);
        viewHolder.button = convertView.findViewById(R.id.AgentLoginLogoutTextView);
        // Only rows bound to an extended object react to this tap; on plain rows it does nothing.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    if (gNbr instanceof GGroupNumberExtended) {
                        GGroupNumberExtended groupNumber = (GGroupNumberExtended) gNbr;

                        mListener.onGroupNumberSwitch(groupNumber);
                    }
                }
            }
        });

        viewHolder.groupName.setText(gNbr.getName());
        viewHolder.groupNumber.setText(Utils.appendPlus(gNbr.getNumber()));

        // Loading takes precedence over extended data. During reloadAllExtendedNumbers the row
        // still holds the extended object in mItems but shows the loading state.
        boolean isLoading = mLoadingGroupnumbersMap.containsKey(gNbr.getId());

        if (gNbr instanceof GGroupNumberExtended && !isLoading) {
            GGroupNumberExtended groupNumber = (GGroupNumberExtended) gNbr;

            // Picks the transition that matches the new state, off-to-on when the user is now
            // logged in. The flag is cleared afterwards so later redraws use the static drawable.
            if (mExecuteTransition != null && mExecuteTransition[POSITION]) {
                TransitionDrawable transitionDrawable;

                if (groupNumber.isUserLoggedIn()) {
                    transitionDrawable = (TransitionDrawable) mContext.getResources().getDrawable(R.drawable.transition_logged_off_on);
                } else {
                    transitionDrawable = (TransitionDrawable) mContext.getResources().getDrawable(R.drawable.transition_logged_on_off);
                }

                viewHolder.agentStatusImageView.setImageDrawable(transitionDrawable);

                startTransition(transitionDrawable);
                mExecuteTransition[POSITION] = false;
            } else {
                viewHolder.agentStatusImageView.setImageDrawable(groupNumber.isUserLoggedIn() ? mLoggedInDrawable : mLoggedOutDrawable);
            }

            viewHolder.button.setSelected(groupNumber.isUserLoggedIn());

            if (groupNumber.isOpen()) {
                viewHolder.groupStatus.setText(mContext.getString(R.string.gr_open));
            } else {
                viewHolder.groupStatus.setText(mContext.getString(R.string.gr_closed));
            }

            if (groupNumber.isUserLoggedIn()) {
                viewHolder.agentStatus.setText(mContext.getString(R.string.gr_logged_in));
            } else {
                viewHolder.agentStatus.setText(mContext.getString(R.string.gr_logged_out));
            }

            decorateView(groupNumber.getRole(), groupNumber.isLoginAllowed(), viewHolder);
        } else {
            // Plain and loading rows hide the details. INVISIBLE keeps a view's space in the
            // layout, whereas GONE removes it.
            viewHolder.agentStatusLayout.setVisibility(View.GONE);
            viewHolder.admin.setVisibility(View.GONE);
            viewHolder.groupStatus.setVisibility(View.INVISIBLE);
            viewHolder.detailButton.setVisibility(View.INVISIBLE);

            if (isLoading) {
                viewHolder.loadingView.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.loadingView.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Null is ignored. The flag is set after reloadDatasource because the index is looked up in
     * the rebuilt mItems. indexOf uses equals, and an object whose id is not in the base list
     * gives -1, so no flag is set.
     */
    public void login(GGroupNumberExtended groupNumber) {
        if (groupNumber == null) return;

        groupNumber.setLoggedIn(true);
        updateAgentList(groupNumber, true);
        mExtendedGroupnumbersMap.put(groupNumber.getId(), groupNumber);
        reloadDatasource();

        int index = mItems.indexOf(groupNumber);

        if (index >= 0 && index < mItems.size()) {
            mExecuteTransition[index] = true;
        }
    }

    private void updateAgentList(GGroupNumberExtended groupNumber, boolean loggedIn) {
        // Requires mContext to be an Activity whose application is a OneApplication; otherwise the
        // casts throw ClassCastException.
        OneApplication application = (OneApplication) ((Activity)mContext).getApplication();

        // Only the agent entry belonging to the current user changes state
        for (GGroupNumberExtended.Agent agent : groupNumber.getAgents()) {
            if (agent.getMsisdn().equals(application.getMSISDN())) {
                agent.setLoggedIn(loggedIn);
            }
        }

    }

    /**
     * Mirror of login with the state set to false, including the same order of rebuild before the
     * index lookup.
     */
    public void logout(GGroupNumberExtended groupNumber) {
        if (groupNumber == null) return;

        groupNumber.setLoggedIn(false);
        updateAgentList(groupNumber, false);
        mExtendedGroupnumbersMap.put(groupNumber.getId(), groupNumber);
        reloadDatasource();

        int index = mItems.indexOf(groupNumber);

        if (index >= 0 && index < mItems.size()) {
            mExecuteTransition[index] = true;
        }
    }

    private void startTransition(TransitionDrawable transitionDrawable) {
        // Cross-fade makes the first layer fade out while the second fades in, over
        // TRANSITION_DURATION (1500 ms).
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(TRANSITION_DURATION);
    }

    /**
     * The role must be non-null, since a switch on a null enum throws. The login/logout control
     * appears only for AGENT and ADMIN_AND_AGENT, and only when login is allowed; otherwise it
     * turns INVISIBLE and keeps its space. The admin label appears only for ADMIN and
     * ADMIN_AND_AGENT.
     */
    private void decorateView(GGroupNumberExtended.Role role, boolean isLoginAllowed, ViewHolder viewHolder) {

        viewHolder.loadingView.setVisibility(View.GONE);

        switch (role) {
            case INDETERMINATE:
                viewHolder.admin.setVisibility(View.GONE);
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.agentStatusLayout.setVisibility(View.GONE);
                viewHolder.agentLoginLogout.setVisibility(View.GONE);
                viewHolder.groupStatus.setVisibility(View.INVISIBLE);
                break;
            case AGENT:
                viewHolder.admin.setVisibility(View.GONE);
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.agentStatusLayout.setVisibility(View.VISIBLE);
                viewHolder.agentLoginLogout.setVisibility(isLoginAllowed ? View.VISIBLE : View.INVISIBLE);
                viewHolder.groupStatus.setVisibility(View.VISIBLE);
                break;
            case ADMIN:
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.admin.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.agentStatusLayout.setVisibility(View.GONE);
                viewHolder.agentLoginLogout.setVisibility(View.GONE);
                viewHolder.groupStatus.setVisibility(View.VISIBLE);
                break;
            case ADMIN_AND_AGENT:
                viewHolder.admin.setVisibility(View.VISIBLE);
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.agentStatusLayout.setVisibility(View.VISIBLE);
                viewHolder.agentLoginLogout.setVisibility(isLoginAllowed ? View.VISIBLE : View.INVISIBLE);
                viewHolder.groupStatus.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Requests fresh details for every loaded number not already loading, then rebuilds once. The
     * old details stay in the map, so a failed load makes the row show its previous extended data
     * again.
     */
    public void reloadAllExtendedNumbers() {
        for (GGroupNumberExtended extended : mExtendedGroupnumbersMap.values()) {
            if (!mLoadingGroupnumbersMap.containsKey(extended.getId())) {
                mListener.onGroupNumberShouldStartLoading(extended);

                mLoadingGroupnumbersMap.put(extended.getId(), extended);
            }
        }

        reloadDatasource();
    }

    /**
     * The id must already have extended details, because getGroupNumberExtended returns null
     * otherwise and getId would throw. The rows are rebuilt even when the id was already loading.
     */
    public void reloadSingleExtendedNumber(String extendedId) {
        GGroupNumberExtended extended = getGroupNumberExtended(extendedId);

        if (!mLoadingGroupnumbersMap.containsKey(extended.getId())) {
            mListener.onGroupNumberShouldStartLoading(extended);
            mLoadingGroupnumbersMap.put(extended.getId(), extended);
        }

        reloadDatasource();
    }
}
