/*
 * Binds the services entry in one of three states. In the GONE state it passes a sorted list of
 * services and the voicemail count to the services view. The two-argument constructor takes the
 * list from the data object, drops EXTENDED_CLI and sorts it. It uses FourOrder when the services
 * are exactly the four in FOUR, and DefaultOrder otherwise. The one-argument constructor leaves
 * the list null and the count 0.
 */
package se.talrimex.one.homescreen.item;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import se.talrimex.one.R;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.homescreen.Hub2Adapter;
import se.talrimex.one.homescreen.framework.RecyclerViewItem;
import se.talrimex.one.model.ServiceItem;

public class Services implements RecyclerViewItem {

	private static final Comparator<ServiceItem> DEFAULT_ORDER = new DefaultOrder();
	/**
	 * The exact set of services that switches sorting to FourOrder.
	 */
	private static final EnumSet<ServiceItem> FOUR = EnumSet.of(
	        ServiceItem.PHONEBOOK,
	        ServiceItem.CALL_FORWARD,
	        ServiceItem.IN_CALL_SERVICES,
	        ServiceItem.VOICEMAIL);
	private static final Comparator<ServiceItem> FOUR_ORDER = new FourOrder();

	List<ServiceItem> displayableServices;
	private final Type type;
	private int voiceMailCount;

	public Services(Type type) {
		this.type = type;
	}

	public Services(Type type, GOne gOne) {
		this.type = type;
		// The list from gOne is changed in place: EXTENDED_CLI is removed and the list is
		// reordered.
		displayableServices = gOne.getServices();
		displayableServices.remove(ServiceItem.EXTENDED_CLI);
		sort(displayableServices);
		voiceMailCount = gOne.getVoiceMailCount();
	}

	private void sort(List<ServiceItem> services) {
		// EnumSet.copyOf throws on an empty collection
		if (!services.isEmpty() && EnumSet.copyOf(services).equals(FOUR)) {
			Collections.sort(services, FOUR_ORDER);
		} else { Collections.sort(services, DEFAULT_ORDER); }
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder, int position) {
		Hub2Adapter.Hub2ServicesItemViewHolder hub2Item =
		        (Hub2Adapter.Hub2ServicesItemViewHolder) holder;
		// Only GONE passes services and count to the view.
		switch (type) {
			case ERROR:
				hub2Item.servicesView.onError();
				break;
			case LOADING:
				hub2Item.servicesView.onLoading();
				break;
			case GONE:
				hub2Item.servicesView.onGOne(displayableServices, voiceMailCount);
				break;
		}
	}

	@Override
	public int getLayout() {
		return R.layout.hub_2_services_item;
	}

	public enum Type {
		ERROR, LOADING, GONE;
	}

	/**
	 * Ranks IN_CALL_SERVICES before VOICEMAIL, the reverse of DefaultOrder.
	 */
	private static class FourOrder implements Comparator<ServiceItem> {
		private final List<ServiceItem> rank = new ArrayList<>();

		public FourOrder() {
			rank.add(ServiceItem.PHONEBOOK);
			rank.add(ServiceItem.CALL_FORWARD);
			rank.add(ServiceItem.IN_CALL_SERVICES);
			rank.add(ServiceItem.VOICEMAIL);
			rank.add(ServiceItem.DIVERSIONS);
			rank.add(ServiceItem.GROUP_NUMBER_SERVICES);
			rank.add(ServiceItem.EXTENDED_CLI);
		}

		public int compare(ServiceItem a, ServiceItem b) {
			// A service missing from rank has index -1 and sorts before every ranked one.
			if (rank.indexOf(a) > rank.indexOf(b)) {
				return 1;
			} else if (rank.indexOf(a) < rank.indexOf(b)) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	private static class DefaultOrder implements Comparator<ServiceItem> {
		private final List<ServiceItem> rank = new ArrayList<>();


		public DefaultOrder() {
			rank.add(ServiceItem.PHONEBOOK);
			rank.add(ServiceItem.CALL_FORWARD);
			rank.add(ServiceItem.VOICEMAIL);
			rank.add(ServiceItem.IN_CALL_SERVICES);
			rank.add(ServiceItem.DIVERSIONS);
			rank.add(ServiceItem.GROUP_NUMBER_SERVICES);
			rank.add(ServiceItem.EXTENDED_CLI);
		}

		@Override
		public int compare(ServiceItem a, ServiceItem b) {
			// Compares rank positions, so PHONEBOOK (0) sorts before CALL_FORWARD (1).
			if (rank.indexOf(a) > rank.indexOf(b)) {
				return 1;
			} else if (rank.indexOf(a) < rank.indexOf(b)) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
