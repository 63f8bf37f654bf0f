/*
 * Binds one GroupnumberVM to a RecyclerView row. bind first chooses which child views show from
 * the model's view state, then fills in the name, number, open/closed text and logged-in text and
 * icon. The ViewHolder looks up the row's views once and sends taps to a ClickListener by adapter
 * position. bind copies the login state into the button's selected flag, and the button's click
 * handler reads that flag back to pick the login or logout callback.
 */
package se.talrimex.one.v2.groupnumber.view.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import se.talrimex.one.R;
import se.talrimex.one.common.ui.Item;

public class GroupnumberItem
    implements Item<GroupnumberItem.ViewHolder> {
  private final GroupnumberVM groupnumber;

  public GroupnumberItem(GroupnumberVM groupnumber) {
    this.groupnumber = groupnumber;
  }

  /**
   * The model's viewState must be set before binding, because a switch on a null enum throws
   * NullPointerException. ERROR and any other unlisted state fall through to the lite layout.
   */
  @Override
  public void bind(ViewHolder holder) {

    // Every setViewsTo method assigns all seven toggled views, because a recycled holder keeps the
    // visibility left by its previous item. INVISIBLE keeps a view's space in the row; GONE
    // removes it.
    switch (groupnumber.getViewState()) {
      case LITE:
        setViewsToLite(holder);
        break;
      case LOADING:
        setViewsToLoading(holder);
        break;
      case ADMIN:
        setViewsToAdmin(holder);
        break;
      case AGENT:
        setViewsToAgent(holder);
        break;
      case AGENT_LOGIN_ALLOWED:
        setViewsToAgentLoginAllowed(holder);
        break;
      case ADMIN_AGENT:
        setViewsToAdminAgent(holder);
        break;
      case ADMIN_AGENT_LOGIN_ALLOWED:
        setViewsToAdminAgentLoginAllowed(holder);
        break;
      default:
        setViewsToLite(holder);
        break;
    }
    // These lines run for every state, so hidden views still get the current text and icon.
    holder.nameText.setText(groupnumber.getName());
    holder.numberText.setText(groupnumber.getNumber());
    holder.statusText.setText(
        groupnumber.isOpen()
            ? R.string.v2_groupnumber_open
            : R.string.v2_groupnumber_closed);
    holder.agentStatus.setText(
        groupnumber.isLoggedIn()
            ? R.string.v2_groupnumber_logged_in
            : R.string.v2_groupnumber_logged_out);
    holder.agentStatusImageView.setImageResource(
        groupnumber.isLoggedIn() ? R.drawable.ic_avatar : R.drawable.ic_avatar_logged_out);

    // The selected flag mirrors the logged-in flag. The button listener in ViewHolder reads it and
    // asks for a logout when it is selected and a login otherwise.
    holder.button.setSelected(groupnumber.isLoggedIn());
  }

  /**
   * Lite shows only the name and number. The loading and agent layouts are GONE and the rest are
   * INVISIBLE.
   */
  private void setViewsToLite(ViewHolder holder) {
    holder.adminText.setVisibility(View.INVISIBLE);
    holder.statusText.setVisibility(View.INVISIBLE);
    holder.arrowImage.setVisibility(View.INVISIBLE);
    holder.dividerView.setVisibility(View.INVISIBLE);
    holder.loadingStatusLayout.setVisibility(View.GONE);
    holder.agentStatusLayout.setVisibility(View.GONE);
    holder.button.setVisibility(View.INVISIBLE);
  }

  /**
   * Loading keeps the divider and shows the loading layout, while the status, arrow and button
   * stay hidden.
   */
  private void setViewsToLoading(ViewHolder holder) {
    holder.adminText.setVisibility(View.INVISIBLE);
    holder.statusText.setVisibility(View.INVISIBLE);
    holder.arrowImage.setVisibility(View.INVISIBLE);
    holder.dividerView.setVisibility(View.VISIBLE);
    holder.loadingStatusLayout.setVisibility(View.VISIBLE);
    holder.agentStatusLayout.setVisibility(View.GONE);
    holder.button.setVisibility(View.INVISIBLE);
  }

  /**
   * Agent rows show the status, arrow, divider and agent layout but no button, so login cannot be
   * toggled from the row.
   */
  private void setViewsToAgent(ViewHolder holder) {
    holder.adminText.setVisibility(View.INVISIBLE);
    holder.statusText.setVisibility(View.VISIBLE);
    holder.arrowImage.setVisibility(View.VISIBLE);
    holder.dividerView.setVisibility(View.VISIBLE);
    holder.loadingStatusLayout.setVisibility(View.GONE);
    holder.agentStatusLayout.setVisibility(View.VISIBLE);
    holder.button.setVisibility(View.INVISIBLE);
  }

  /**
   * Admin-only rows remove the divider and the agent layout with GONE, unlike the admin-agent
   * states.
   */
  private void setViewsToAdmin(ViewHolder holder) {
    holder.adminText.setVisibility(View.VISIBLE);
    holder.statusText.setVisibility(View.VISIBLE);
    holder.arrowImage.setVisibility(View.VISIBLE);
    holder.dividerView.setVisibility(View.GONE);
    holder.loadingStatusLayout.setVisibility(View.GONE);
    holder.agentStatusLayout.setVisibility(View.GONE);
    holder.button.setVisibility(View.INVISIBLE);
  }

  private void setViewsToAdminAgent(ViewHolder holder) {
    holder.adminText.setVisibility(View.VISIBLE);
    holder.statusText.setVisibility(View.VISIBLE);
    holder.arrowImage.setVisibility(View.VISIBLE);
    holder.dividerView.setVisibility(View.VISIBLE);
    holder.loadingStatusLayout.setVisibility(View.GONE);
    holder.agentStatusLayout.setVisibility(View.VISIBLE);
    holder.button.setVisibility(View.INVISIBLE);
  }

  /**
   * The only difference from the agent state is that the login/logout button is shown.
   */
  private void setViewsToAgentLoginAllowed(ViewHolder holder) {
    holder.adminText.setVisibility(View.INVISIBLE);
    holder.statusText.setVisibility(View.VISIBLE);
    holder.arrowImage.setVisibility(View.VISIBLE);
    holder.dividerView.setVisibility(View.VISIBLE);
    holder.loadingStatusLayout.setVisibility(View.GONE);
    holder.agentStatusLayout.setVisibility(View.VISIBLE);
    holder.button.setVisibility(View.VISIBLE);
  }

  /**
   * The only difference from the admin-agent state is that the button is shown.
   */
  private void setViewsToAdminAgentLoginAllowed(ViewHolder holder) {
    holder.adminText.setVisibility(View.VISIBLE);
    holder.statusText.setVisibility(View.VISIBLE);
    holder.arrowImage.setVisibility(View.VISIBLE);
    holder.dividerView.setVisibility(View.VISIBLE);
    holder.loadingStatusLayout.setVisibility(View.GONE);
    holder.agentStatusLayout.setVisibility(View.VISIBLE);
    holder.button.setVisibility(View.VISIBLE);
  }

  /**
   * The ViewHolder's id lookups and casts assume this layout supplies every id with a matching
   * view type.
   */
  @Override
  public int getLayout() {
    return R.layout.v2_rv_item_groupnumber;
  }

  public static class ViewHolder
      extends RecyclerView.ViewHolder {
    private final View groupnumberStatusLayout;
    private final TextView nameText;
    private final TextView numberText;
    private final TextView statusText;
    private final View adminText;
    private final ImageView arrowImage;
    private final View dividerView;
    private final View loadingStatusLayout;
    private final TextView loadingStatusText;
    private final View agentStatusLayout;
    private final ImageView agentStatusImageView;
    private final TextView agentStatus;
    private final View button;

    /**
     * Views are found once here. A cast throws ClassCastException if the layout declares a
     * different view type for that id.
     */
    public ViewHolder(View view, final ClickListener clickListener) {
      super(view);
      groupnumberStatusLayout =
          view.findViewById(R.id.GroupnumberStatusLayout);

      nameText = (TextView) view.findViewById(R.id.NameTextView);
      numberText = (TextView) view.findViewById(R.id.NumberTextView);
      statusText = (TextView) view.findViewById(R.id.StatusTextView);
      adminText = view.findViewById(R.id.AdminTextView);
      arrowImage = (ImageView) view.findViewById(R.id.ShowDetailViewImage);
      dividerView = view.findViewById(R.id.Divider);

      loadingStatusLayout = view.findViewById(R.id.LoadingStatusLayout);
      loadingStatusText = (TextView) view.findViewById(R.id.LoadingTextView);

      agentStatusLayout = view.findViewById(R.id.AgentStatusLayout);
      agentStatusImageView = (ImageView) view.findViewById(R.id.AgentStatusImageView);
      agentStatus = (TextView) view.findViewById(R.id.AgentStatusTextView);
      button = view.findViewById(R.id.AgentLoginLogoutTextView);

      // Tapping the status area reports the holder's current adapter position. RecyclerView gives
      // NO_POSITION (-1) while the item is being removed or is waiting for layout.
      groupnumberStatusLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          clickListener.onGroupnumberItemClicked(getAdapterPosition());
        }
      });

      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // bind set the selected flag from isLoggedIn, so a logged-in row asks for logout and a
          // logged-out row asks for login.
          if (view.isSelected()) {
            clickListener.onLogoutButtonClicked(getAdapterPosition());
          } else {
            clickListener.onLoginButtonClicked(getAdapterPosition());
          }
        }
      });
    }
  }

  /**
   * Whoever creates the ViewHolder supplies this listener. Each callback gets an adapter position,
   * which is used to find the item.
   */
  public interface ClickListener {

    void onGroupnumberItemClicked(int position);

    void onLoginButtonClicked(int adapterPosition);

    void onLogoutButtonClicked(int adapterPosition);
  }
}
