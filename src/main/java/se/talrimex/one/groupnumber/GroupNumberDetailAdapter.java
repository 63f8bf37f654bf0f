/*
 * Lists the agents of one extended group number, each row showing name, number and login state,
 * with a login/logout control on rows the current role may change. setGroupNumber must run before
 * display: it captures the role and login permission, sorts the agent list and sizes the animation
 * flags. getItemViewType chooses per row between a layout with the control and one with status
 * text. A tap reports a role and position to the listener, and login or logout with that index
 * then flips the agent and flags a one-time animation.
 */
package se.talrimex.one.groupnumber;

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
import java.util.Collections;
import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.gson.GGroupNumberExtended;
import se.talrimex.one.utils.AgentComparator;
import se.talrimex.one.utils.Utils;

public class GroupNumberDetailAdapter extends BaseAdapter {
    private static final int TRANSITION_DURATION = 1500;

    /**
     * The enabled layout carries a tappable login/logout control, while the disabled layout shows
     * the state as text. A count of 2 lets the list recycle views separately per layout.
     */
    private static final int VIEW_TYPE_AGENT_ENABLED = 0;
    private static final int VIEW_TYPE_AGENT_DISABLED = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    private Context mContext;
    private List<GGroupNumberExtended.Agent> mAgents = new ArrayList<GGroupNumberExtended.Agent>();
    private OnLoginLogoutListener mSwitchListener;
    private GGroupNumberExtended.Role mRole;
    private boolean mLoginAllowed;

    private Drawable mLoggedInDrawable;
    private Drawable mLoggedOutDrawable;
    private String mLoggedInString;
    private String mLoggedOutString;

    private int mLoggedInTextColor;
    private int mLoggedOutTextColor;
    /**
     * One flag per agent position. A true flag makes the next getView for that position play the
     * avatar transition once.
     */
    private boolean[] mExecuteTransition;

    public interface OnLoginLogoutListener {
        /**
         * The role is AGENT when the tapped agent is the current user and ADMIN otherwise. The
         * index is the row position, meant to be passed back to login or logout.
         */
        void onLoginLogout(GGroupNumberExtended.Role role, int index);
    }

    public GroupNumberDetailAdapter(Context context, OnLoginLogoutListener listener) {
        mContext = context;
        mSwitchListener = listener;

        mLoggedInString = mContext.getString(R.string.gr_logged_in_state);
        mLoggedOutString = mContext.getString(R.string.gr_logged_out_state);

        mLoggedInTextColor = mContext.getResources().getColor(R.color.groupnumber_black_text);
        mLoggedOutTextColor = mContext.getResources().getColor(R.color.groupnumber_grey_text);

        mLoggedInDrawable = mContext.getResources().getDrawable(R.drawable.ic_avatar);
        mLoggedOutDrawable = mContext.getResources().getDrawable(R.drawable.ic_avatar_logged_out);
    }

    public void setGroupNumber(GGroupNumberExtended groupNumber) {
        // The flag array is reallocated only when the agent count changes. With the same count,
        // pending flags stay on their positions.
        if (mExecuteTransition == null || mExecuteTransition.length != groupNumber.getAgents().size()) {
            mExecuteTransition = new boolean[groupNumber.getAgents().size()];
        }

        mRole = groupNumber.getRole();
        mLoginAllowed = groupNumber.isLoginAllowed();

        mAgents = groupNumber.getAgents();
        // Sorts the list returned by getAgents in place, so positions, flags and listener indexes
        // all follow this sorted order.
        Collections.sort(mAgents, new AgentComparator());

        notifyDataSetChanged();
    }

    /**
     * Enabled rows fill button and disabled rows fill statusTextView. The other field stays null,
     * so each is used only for its matching type.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView statusTextView;
        TextView numberTextView;
        ImageView statusImageView;

        View button;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return mAgents.size();
    }

    @Override
    public Object getItem(int position) {
        return mAgents.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final GGroupNumberExtended.Agent agent = mAgents.get(position);
        int type = getItemViewType(position);

        ViewHolder viewHolder;

        // A recycled view comes with its holder in the tag. Because of getViewTypeCount and
        // getItemViewType, the list hands back only views of the same layout type.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            if (type == VIEW_TYPE_AGENT_ENABLED) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_agent_enabled, viewGroup, false);
                viewHolder.button = convertView.findViewById(R.id.AgentLoginLogoutTextView);
            }

            if (type == VIEW_TYPE_AGENT_DISABLED) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_agent_disabled, viewGroup, false);
                viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.StatusTextView);
            }

            viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.StatusImageView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.NameTextView);
            viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.NumberTextView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The transition direction follows the agent's new state. The flag is cleared so a later
        // redraw shows the static drawable.
        if (mExecuteTransition != null && mExecuteTransition[position]) {
            TransitionDrawable transitionDrawable;

            if (agent.isLoggedIn()) {
                transitionDrawable = (TransitionDrawable) mContext.getResources().getDrawable(R.drawable.transition_logged_off_on);
            } else {
                transitionDrawable = (TransitionDrawable) mContext.getResources().getDrawable(R.drawable.transition_logged_on_off);
            }

            viewHolder.statusImageView.setImageDrawable(transitionDrawable);

            startTransition(transitionDrawable);
            mExecuteTransition[position] = false;
        } else {
            viewHolder.statusImageView.setImageDrawable(agent.isLoggedIn() ? mLoggedInDrawable : mLoggedOutDrawable);
        }

        viewHolder.nameTextView.setTextColor(agent.isLoggedIn() ? mLoggedInTextColor : mLoggedOutTextColor);
        viewHolder.nameTextView.setText(agent.getName());
        viewHolder.numberTextView.setText(Utils.appendPlus(agent.getMsisdn()));

        if (type == VIEW_TYPE_AGENT_ENABLED) {
            // Set on every bind so a recycled view does not keep the listener for its previous
            // position. The agent is read again at tap time from the current list.
            viewHolder.button.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSwitchListener != null) {
                        GGroupNumberExtended.Role role;
                        GGroupNumberExtended.Agent agent = mAgents.get(position);
                        boolean isSame = isUserAndAgentSame(agent);

                        if (isSame) {
                            role = GGroupNumberExtended.Role.AGENT;
                        } else {
                            role = GGroupNumberExtended.Role.ADMIN;
                        }

                        mSwitchListener.onLoginLogout(role, position);
                    }
                }
            }));

            viewHolder.button.setSelected(agent.isLoggedIn());
        }

        if (type == VIEW_TYPE_AGENT_DISABLED) {
            viewHolder.statusTextView.setText(agent.isLoggedIn() ? mLoggedInString : mLoggedOutString);
        }

        return convertView;
    }

    private boolean isUserAndAgentSame(GGroupNumberExtended.Agent agent) {
        return agent.isUser();
    }

    @Override
    public int getItemViewType(int i) {
        switch (mRole) {
            case INDETERMINATE: return VIEW_TYPE_AGENT_DISABLED;
            case AGENT:         return agentItemViewType(i);
            case ADMIN:         return VIEW_TYPE_AGENT_ENABLED;
            case ADMIN_AND_AGENT:       return adminAndAgentItemViewType(i);
        }

        return VIEW_TYPE_AGENT_DISABLED;
    }

    private int agentItemViewType(int i) {
        GGroupNumberExtended.Agent agent = mAgents.get(i);

        if (agent.isUser()) {
            return mLoginAllowed == true ? VIEW_TYPE_AGENT_ENABLED : VIEW_TYPE_AGENT_DISABLED;
        }

        return VIEW_TYPE_AGENT_DISABLED;
    }

    private int adminAndAgentItemViewType(int i) {
        GGroupNumberExtended.Agent agent = mAgents.get(i);

        if (agent.isUser()) {
            return mLoginAllowed == true ? VIEW_TYPE_AGENT_ENABLED : VIEW_TYPE_AGENT_DISABLED;
        }

        return VIEW_TYPE_AGENT_ENABLED;
    }


    private void startTransition(TransitionDrawable transitionDrawable) {
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(TRANSITION_DURATION);
    }

    /**
     * Expects an index taken from onLoginLogout, and setGroupNumber must have run so the flag
     * array exists.
     */
    public void login(int index) {
        mAgents.get(index).setLoggedIn(true);
        mExecuteTransition[index] = true;

        notifyDataSetChanged();
    }

    public void logout(int index) {
        mAgents.get(index).setLoggedIn(false);
        mExecuteTransition[index] = true;


        notifyDataSetChanged();
    }

    /**
     * Counts agents whose state is logged in in the current list; an empty list gives 0.
     */
    public int getAgentsLoggedInCount() {
        int count = 0;

        for (GGroupNumberExtended.Agent agent : mAgents) {
            if (agent.isLoggedIn()) {
                count++;
            }
        }

        return count;
    }
}
