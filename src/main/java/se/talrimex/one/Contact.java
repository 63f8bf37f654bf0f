/*
 * Shows one contact, either from the device address book or from the remote directory, and lets
 * the user call, text, email, mark it as a favourite or fetch extra details. onCreate resolves the
 * contact in a fixed order: a local ID is wrapped directly; a JSON contact passed in the intent is
 * shown at once while a fresh copy is requested from OneService; with neither, a progress dialog
 * stays up until the reply arrives. Service replies come back through handleResponse or onError.
 * Both decrement the shared request counter, replace or extend mContact, and call refresh to
 * rebuild every view from it. In ACTION_PICK mode, tapping a phone row returns the number through
 * finishWithNumber instead of dialling. In ACTION_VIEW mode, going back returns any favourite
 * changes to the caller.
 */
package se.talrimex.one;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import se.talrimex.one.db.contacts.LocalContacts;
import se.talrimex.one.db.contacts.wrapper.ContactOption;
import se.talrimex.one.db.contacts.wrapper.ContactWrapper;
import se.talrimex.one.gson.GContact;
import se.talrimex.one.model.structs.Diversion;
import se.talrimex.one.model.structs.DiversionStatus;
import se.talrimex.one.model.structs.DiversionTools;
import se.talrimex.one.net.Response;
import se.talrimex.one.net.json.ErrorResponse;
import se.talrimex.one.service.OneService;
import se.talrimex.one.utils.CallUtils;
import se.talrimex.one.utils.FontUtils;
import se.talrimex.one.utils.LocalContactsFavoriteHelper;
import se.talrimex.one.utils.OutgoingRequestCounter;

public class Contact extends ActivityBase {

	/* Intent extras */
	public static final String INTENT_EXTRA_CONTACT = "INTENT_EXTRA_CONTACT";
	public static final String INTENT_EXTRA_IS_FAVOURITE = null;

	/**
	 * Result extra holding the raw message of the last successful add or remove favourite reply;
	 * onBackPressed sets it only in view mode.
	 */
	public static final String EXTRA_NEW_FAVOURITE_DATA = "EXTRA_NEW_FAVOURITE_DATA";
	/**
	 * Boolean result extra. It is added only while mReloadFavouritesResult is true, which happens
	 * after a local favourite change or when a remote toggle has been sent but no success reply
	 * has cleared the flag.
	 */
	public static final String EXTRA_RELOAD_FAVOURITES = "EXTRA_RELOAD_FAVOURITES";

	/**
	 * Creates an intent which, when started, opens this activity and displays
	 * info on the contact with the given ID.
	 * @param context the context used when creating the activity.
	 * @param id ID of the contact to show.
	 * @return the created intent
	 */
	public static Intent makeIntent(Context context, String id) {
		// Only EXTRA_UID is set, with no action and no JSON contact. A remote contact opened this
		// way is therefore loaded behind a progress dialog, and neither pick nor view mode
		// applies.
		Intent intent = new Intent(context, Contact.class);
		intent.putExtra(Intent.EXTRA_UID, id);
		return intent;
	}

	/* Views */
	private ImageView mDot;
	private ImageView mPhone;

	private TextView mNameLabel;
	private TextView mCompanyLabel;
	private TextView mDepartmentLabel;

	private TextView mDiversionLabel;

	private LinearLayout mContactOptionList;

	private View mDiversionContainer;

	private Button mSmsButton;
	private Button mFavouriteButton;
	private Button mMoreInfoButton;

	/**
	 * Taken from EXTRA_UID. onCreate finishes when it is null, and LocalContacts.isLocalContact on
	 * it decides between the local and remote paths.
	 */
	private String remoteId;
	/**
	 * Parsed from the INTENT_EXTRA_CONTACT JSON. When it is non-null, updateFavouritesButton takes
	 * its state from mIsFavourite instead of the local favourites helper.
	 */
	private GContact mCompanyContact;
	/**
	 * Stays null until a contact is known, and refresh hides everything while it is null. Each
	 * ACTION_LOAD_USER_INFO reply replaces it with a new wrapper.
	 */
	private ContactWrapper mContact;
	private LocalContactsFavoriteHelper localContactsFavoriteHelper;
	/**
	 * Starts from the intent extra and is flipped only by successful add or remove replies, so a
	 * failed request leaves the button unchanged.
	 */
	private boolean mIsFavourite;
	/**
	 * Set when the activity was started with ACTION_PICK. Phone rows then return the chosen number
	 * instead of calling, and the favourite button is hidden.
	 */
	private boolean mIsPickAction = false;
	/**
	 * Set for ACTION_VIEW. Only in this mode does onBackPressed return RESULT_OK with the
	 * favourite extras.
	 */
	private boolean mIsViewAction;
	/**
	 * Set true by every toggle. It is reset to false only when a remote add or remove succeeds, so
	 * it stays true for local favourite changes and for remote toggles that have no reply yet.
	 */
	private boolean mReloadFavouritesResult;

	/**
	 * Raw reply text of the latest remote favourite change, passed back to the caller on back
	 * press in view mode.
	 */
	private String mFavouriteResponse;
	/**
	 * Counts outstanding service requests per action name. It is incremented before each
	 * startService call and decremented in handleResponse and onError, and
	 * updateLoadingIndicatorVisibility reads it after each change.
	 */
	private OutgoingRequestCounter requestCounter = new OutgoingRequestCounter();

	/**
	 * Switch on these values to display different progress dialogs when the
	 * activity is preparing for display. The values in the field are
	 * interpreted in {@link #onPrepareDialog(int, Dialog)}.
	 */
	private int mProgressTitle, mProgressMessage;

	/**
	 * Wraps all contact content; refresh keeps it invisible until mContact exists.
	 */
	private View mVisibilityContainer;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		setupActionBar(R.drawable.ic_actionbar_arrow,
				R.string.v2_actionbar_title_contact);

		localContactsFavoriteHelper = new LocalContactsFavoriteHelper(this);

		final Typeface fontLight = FontUtils.loadFont(FontUtils.Font.LIGHT,
				getAssets());
		final Typeface fontRegular = FontUtils.loadFont(FontUtils.Font.REGULAR,
				getAssets());

		// The default result is cancelled, so early finishes, a cancelled progress dialog and a
		// normal back press all report RESULT_CANCELED. Only the view-mode back press overrides
		// it.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		remoteId = intent.getStringExtra(Intent.EXTRA_UID);

		String jsonContact = intent.getStringExtra(INTENT_EXTRA_CONTACT);
		mIsFavourite = intent.getBooleanExtra(INTENT_EXTRA_IS_FAVOURITE, false);

		// The JSON contact is optional. When present, it gives data to display immediately while
		// the server copy loads.
		if (jsonContact != null) {
			Gson gson = new Gson();
			mCompanyContact = gson.fromJson(jsonContact, GContact.class);
		} else {
			mCompanyContact = null;
		}

		final String action = intent.getAction();
		if (Intent.ACTION_PICK.equals(action)) {
			mIsPickAction = true;
		} else if (Intent.ACTION_VIEW.equals(action)) {
			mIsViewAction = true;
			Log.d("Telenor One", "Contact: mIsViewAction for id: " + mIsViewAction);
		}

		// Without an ID nothing can be looked up or loaded, so the activity ends before any view
		// is touched.
		if (remoteId == null) {
			finish();
			return;
		}

		// These four names match the actions this class sends to OneService and then handles in
		// handleResponse and onError.
		registerForApiActions("ACTION_ADD_FAVOURITE", "ACTION_REMOVE_FAVOURITE",
				"ACTION_LOAD_USER_INFO", "ACTION_LOAD_USER_DETAILS");

		// Retrieve views
		mNameLabel = (TextView) findViewById(R.id.NameLabel);
		mCompanyLabel = (TextView) findViewById(R.id.CompanyLabel);
		mDepartmentLabel = (TextView) findViewById(R.id.DepartmentLabel);
		mDiversionContainer = findViewById(R.id.DiversionContainer);
		mDiversionLabel = (TextView) findViewById(R.id.DiversionLabel);
		mDot = (ImageView) findViewById(R.id.Dot);
		mPhone = (ImageView) findViewById(R.id.Phone);

		// Set fonts
		mNameLabel.setTypeface(fontRegular);
		mCompanyLabel.setTypeface(fontLight);
		mDepartmentLabel.setTypeface(fontLight);
		mDiversionLabel.setTypeface(fontLight);

		// Retrieve other views
		mVisibilityContainer = findViewById(R.id.VisibilityContainer);
		mContactOptionList = (LinearLayout) findViewById(R.id.ContactOptionsList);
		mSmsButton = (Button) findViewById(R.id.SendTextMessageButton);
		mSmsButton.setTypeface(fontLight);

		// Favourite button
		mFavouriteButton = (Button) findViewById(R.id.MakeFavouriteButton);
		// INVISIBLE rather than GONE, so the button keeps its layout space in pick mode.
		mFavouriteButton.setVisibility(mIsPickAction ? View.INVISIBLE
				: View.VISIBLE);
		mFavouriteButton.setTypeface(fontLight);
		mFavouriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleFavourite();
			}
		});

		// More info button
		mMoreInfoButton = (Button) findViewById(R.id.MoreInfoButton);
		mMoreInfoButton.setTypeface(fontLight);
		mMoreInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Details exist only for remote contacts. The null check also covers a tap that
				// arrives before the first user info reply has set mContact.
				if (mContact != null && !mContact.isLocalContact()) {
					loadUserDetails(mContact.getId());
				}
			}
		});
		// More info is hidden for local IDs. handleResponse shows it again after user info loads
		// and hides it once details have been fetched.
		mMoreInfoButton
				.setVisibility(LocalContacts.isLocalContact(this, remoteId) ? View.GONE
						: View.VISIBLE);

		// Look up contact
		if (LocalContacts.isLocalContact(this, remoteId)) {
			mContact = new ContactWrapper(this, remoteId);
		} else {
			mContact = null;
		}

		if (mContact == null) {
			if (mCompanyContact != null) {
				mContact = new ContactWrapper(mCompanyContact);
				// JSON data is shown right away and refreshed quietly in the background. Without
				// it, the second branch shows a blocking progress dialog.
				loadUserInfo(remoteId, false);
			} else {
				loadUserInfo(remoteId, true);
			}
		}

		// With mContact still null, refresh only hides the content; the load reply calls refresh
		// again.
		refresh();
	}

	@Override
	public void onBackPressed() {
		// Only view mode builds a result. In other modes the RESULT_CANCELED set in onCreate stays
		// in place. For example, after a successful remote add, mFavouriteResponse is set and the
		// reload flag is cleared, so the caller receives only EXTRA_NEW_FAVOURITE_DATA.
		if (mIsViewAction) {
			Intent intent = new Intent();

			if (mFavouriteResponse != null) {
				intent.putExtra(EXTRA_NEW_FAVOURITE_DATA, mFavouriteResponse);
			}
			if (mReloadFavouritesResult) {
				intent.putExtra(EXTRA_RELOAD_FAVOURITES, mReloadFavouritesResult);
			}

			setResult(RESULT_OK, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh menu exists only for remote contacts, because local ones are never loaded
		// from the service.
		if (!LocalContacts.isLocalContact(this, remoteId)) {
			getMenuInflater().inflate(R.menu.contact, menu);
			refreshItem = menu.findItem(R.id.menu_refresh);
			// The item uses a custom action view, so taps on it reach menuRefresh through this
			// listener.
			refreshItem.setActionView(refreshImageView);
			refreshItem.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							menuRefresh();
						}
					});
		}
		return true;
	}

	/**
	 * A refresh always shows the progress dialog. Cancelling that dialog finishes the activity
	 * through onPrepareDialog.
	 */
	private void menuRefresh() {
		if (!LocalContacts.isLocalContact(this, remoteId)) {
			// refresh contact data
			loadUserInfo(remoteId, true);
		}
	}

	/**
	 * Refreshes textviews in this activity with data acquired from the contact.
	 */
	@SuppressWarnings("deprecation")
	private void refresh() {
		// Every call rebuilds all views from mContact, so it is safe to repeat after each load or
		// details reply.
		if (mContact == null) {
			/*
			 * No contact exists, which means that the presented contact doesn't
			 * either. There is no reason to display anything.
			 */
			mVisibilityContainer.setVisibility(View.INVISIBLE);

		} else {
			/* Properties */
			mNameLabel.setText(mContact.getName());
			updateFavouritesButton();

			// Local contacts have no company, department, diversion or line status, so those views
			// are removed.
			if (mContact.isLocalContact()) {
				mCompanyLabel.setVisibility(View.GONE);
				mDepartmentLabel.setVisibility(View.GONE);
				mDiversionContainer.setVisibility(View.GONE);

			} else {
				mDiversionContainer.setVisibility(View.VISIBLE);

				/* Company */
				String company = mContact.getCompany();
				if (company != null && company.length() > 0) {
					mCompanyLabel.setVisibility(View.VISIBLE);
					mCompanyLabel.setText(company);
				} else {
					mCompanyLabel.setVisibility(View.GONE);
				}

				/* Department */
				String dep = mContact.getDepartment();
				if (dep != null && dep.length() > 0) {
					mDepartmentLabel.setVisibility(View.VISIBLE);
					mDepartmentLabel.setText(dep);
				} else {
					mDepartmentLabel.setVisibility(View.GONE);
				}

				/* Diversions */
				String lineStatus = mContact.getLineStatus();
				ArrayList<Diversion> diversions = mContact.getDiversions();

				// No diversions means available. Otherwise DiversionTools decides, and a null
				// status is also shown as available.
				if (diversions == null || diversions.size() == 0) {
					mDot.setImageResource(R.drawable.ic_dot_green_large);
					mDiversionLabel.setText(R.string.c_available);

				} else {
					DiversionStatus status = DiversionTools.getDiversionStatus(this,
							diversions);
					if (status != null) {
						mDot.setImageResource(R.drawable.ic_dot_red_large);
						String reason = status.reason;
						String time = status.endTimeString;

						// The label shows the reason and end time joined by a comma; for example,
						// reason "Away" and time "17:00" give "Away, 17:00".
						mDiversionLabel.setText(reason + ", " + time);
					} else {
						mDot.setImageResource(R.drawable.ic_dot_green_large);
						mDiversionLabel.setText(R.string.c_available);
					}
				}

				// The phone icon appears only when the line status is exactly "BUSY".
				if (lineStatus.equals("BUSY")) {
					mPhone.setVisibility(View.VISIBLE);
				} else {
					mPhone.setVisibility(View.GONE);
				}
			}

			/* Text message button */
			if (mContact.isLocalContact()) {
				// local contact
				final String[] numbers = mContact
						.getAllNumbers(getApplicationContext());
				// A local contact may have several numbers, so the user picks one in a dialog.
				// With no numbers, the button is hidden.
				if (numbers.length > 0) {
					mSmsButton.setVisibility(View.VISIBLE);
					mSmsButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showPickNumberDialog(numbers);
						}
					});
				} else {
					mSmsButton.setVisibility(View.INVISIBLE);
				}
			} else {
				// WEB contact
				String textable = mContact.getTextMessageNumber();
				// Visibility depends on the raw number, but the tag stores the
				// ContactHelper-formatted one. The listener reads the number from the tag, so a
				// raw "123" is texted as "+123".
				mSmsButton.setVisibility(textable != null ? View.VISIBLE
						: View.INVISIBLE);
				mSmsButton.setTag(ContactHelper.toFormattedNumber(mContact,
						"SMS",
						mContact.getTextMessageNumber()));
				mSmsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String num = (String) v.getTag();
						if (num != null) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String base = "sms:";
								Uri uri = Uri.parse(base + num);
								intent.setData(uri);
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								/* Fail silently. */
							}
						}
					}
				});
			}

			/* Contact options */
			mContactOptionList.removeAllViews();
			Iterator<ContactOption> it = mContact.getContactOptions(this)
					.iterator();
			while (it.hasNext()) {
				final ContactOption contactOption = it.next();
				View row = View.inflate(this, R.layout.contact_numbers_cell,
						null);
				TextView type = (TextView) row
						.findViewById(R.id.NumberTypeLabel);
				TextView value = (TextView) row.findViewById(R.id.NumberLabel);

				type.setText(getPhoneTypeAsString(this, contactOption.getName()));
				value.setText(ContactHelper.toFormattedNumber(mContact,
						contactOption.getName(), contactOption.getValue()));
				// The option travels on the row's tag, so the shared listener reads the tapped
				// option from the view.
				row.setTag(contactOption);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ContactOption c = (ContactOption) v.getTag();
						String name = c.getName();
						// Android phone type codes stored as strings ("2" mobile, "3" work, "1"
						// home), "-1", "FIXED" and "MOBILE" count as callable numbers. SMS and
						// EMAIL open messaging apps, and any other type opens the dialer through
						// ACTION_VIEW without placing a call.
						if (name.equals(String
								.valueOf(Phone.TYPE_MOBILE))
								|| name.equals(String
										.valueOf(Phone.TYPE_WORK))
								|| name.equals(String
										.valueOf(Phone.TYPE_HOME))
								|| name.equals("-1")
								|| name.equals("FIXED")
								|| name.equals("MOBILE")) {
							// In pick mode the call is logged and the formatted number is returned
							// to the caller instead of being dialled.
							if (mIsPickAction) {
								CallUtils.logCall(Contact.this,
										mContact.getName(),
										ContactHelper.toFormattedNumber(
												mContact, name, c.getValue()));
								finishWithNumber(ContactHelper
										.toFormattedNumber(mContact, name,
												c.getValue()));
							} else {
								try {
									// ACTION_CALL dials immediately. If no app can handle it, the
									// tap does nothing.
									Intent intent = new Intent(
											Intent.ACTION_CALL);
									String base = "tel:";
									Uri uri = Uri.parse(base
											+ ContactHelper
													.toFormattedNumber(
															mContact, name,
															c.getValue()));
									intent.setData(uri);
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									/* Fail silently. */
								}
							}
						} else if (name.equals("SMS")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String base = "sms:";
							Uri uri = Uri.parse(base
									+ ContactHelper.toFormattedNumber(mContact,
											name, c.getValue()));
							intent.setData(uri);
							startActivity(intent);

						} else if (name.equals("EMAIL")) {
							// Sends an email to the single formatted address. The subject and body
							// are empty, and the given MIME type picks the target app.
							Intent i = new Intent(Intent.ACTION_SEND);
							i.putExtra(
									Intent.EXTRA_EMAIL,
									new String[] { ContactHelper
											.toFormattedNumber(mContact, name,
													c.getValue()) });
							i.putExtra(Intent.EXTRA_SUBJECT, "");
							i.putExtra(Intent.EXTRA_TEXT, "");
							i.setType("plain/text");
							startActivity(i);
							return;

						} else {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String base = "tel:";
								Uri uri = Uri.parse(base
										+ ContactHelper.toFormattedNumber(
												mContact, name, c.getValue()));
								intent.setData(uri);
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								/* Fail silently. */
							}
						}
					}
				});
				mContactOptionList.addView(row);
			}

			/* Any extra info fetched from the web for this contact */
			ArrayList<ContactOption> extra = mContact.getExtraWebInfo();
			if (extra != null) {
				for (ContactOption c : extra) {
					View row = View.inflate(this, R.layout.contact_numbers_cell,
							null);
					TextView type = (TextView) row
							.findViewById(R.id.NumberTypeLabel);
					TextView value = (TextView) row
							.findViewById(R.id.NumberLabel);
					value.setTextColor(getResources().getColor(
							R.color.telenor_gray));

					type.setText(c.getName() + ":");
					value.setText(c.getValue());
					mContactOptionList.addView(row);
				}
			}

			// The container is made visible only after every row has been built.
			mVisibilityContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Displays a dialog where the user may pick a number to send a text message
	 * to.
	 * @param numbers To send text message to.
	 */
	private void showPickNumberDialog(String[] numbers) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pb_select_phonenumber_title);
		// Item 0 starts checked, and no item listener is needed because the checked position is
		// read when the positive button is pressed.
		builder.setSingleChoiceItems(numbers, 0, null);
		builder.setPositiveButton(R.string.dialog_select,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog dlg = ((AlertDialog) dialog);
						// The index comes from the dialog's list view at button time, so it is the
						// last choice the user made before confirming.
						int pos = dlg.getListView().getCheckedItemPosition();

						String number = numbers[pos];
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String base = "sms:";
						Uri uri = Uri.parse(base + number);
						intent.setData(uri);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setCancelable(true);
		builder.create().show();
	}

	/* API Actions */
	/**
	 * Loads all user info and gives room for a progress dialog if desired.
	 * @param uid User to fetch info on.
	 * @param showProgressDialog Whether to show a progress dialog while loading.
	 */
	private void loadUserInfo(String uid, boolean showProgressDialog) {
		// The counter goes up before the service starts, so the loading indicator is showing
		// before any reply can decrement it.
		requestCounter.inc("ACTION_LOAD_USER_INFO");
		updateLoadingIndicatorVisibility(requestCounter);

		if (showProgressDialog) {
			// The title and message fields must be set before showDialog(0), because
			// onPrepareDialog reads them when it prepares that dialog.
			mProgressTitle = R.string.dialog_contact_title;
			mProgressMessage = R.string.dialog_contact_message;
			super.showDialog(0);
		}

		OneApplication app = (OneApplication) getApplication();
		Intent intent = new Intent(this, OneService.class);
		intent.setAction("ACTION_LOAD_USER_INFO");
		// Each request carries the app's stored credentials and account, plus the contact ID. The
		// reply arrives later, asynchronously, in handleResponse or onError.
		intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
		intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
		intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
		intent.putExtra("INTENT_EXTRA_ID", uid);
		startService(intent);
	}

	/**
	 * Loads more info on this user.
	 * @param uid User to fetch info on.
	 */
	private void loadUserDetails(String uid) {
		// No progress dialog is shown here. The reply is merged into the existing mContact instead
		// of replacing it.
		requestCounter.inc("ACTION_LOAD_USER_DETAILS");
		updateLoadingIndicatorVisibility(requestCounter);
		OneApplication app = (OneApplication) getApplication();
		Intent intent = new Intent(this, OneService.class);
		intent.setAction("ACTION_LOAD_USER_DETAILS");
		intent.putExtra("INTENT_EXTRA_PASSWORD", app.getPassword());
		intent.putExtra("INTENT_EXTRA_USERNAME", app.getUsername());
		intent.putExtra("INTENT_EXTRA_ACCOUNT", app.getMSISDN());
		intent.putExtra("INTENT_EXTRA_ID", uid);
		startService(intent);
	}

	/**
	 * Remove or add user from favourites depending on if he/she is already a
	 * favourite.
	 */
	public void toggleFavourite() {
		// Local favourites are stored through the helper and take effect immediately. Remote ones
		// only send a request, and mIsFavourite changes when the reply arrives.
		if (mContact.isLocalContact()) {
			// local contacts have own system for Favorite toggling
			mReloadFavouritesResult = true;

			if (localContactsFavoriteHelper.isFavorite(mContact.getId())) {
				localContactsFavoriteHelper.deleteFavorite(mContact.getId());
				Toast.makeText(this, R.string.c_favorite_removed,
						Toast.LENGTH_SHORT).show();
			} else {
				localContactsFavoriteHelper.putFavorite(mContact.getId());
				Toast.makeText(this, R.string.c_favorite_added,
						Toast.LENGTH_SHORT).show();
			}
			updateFavouritesButton();

		} else {
			mReloadFavouritesResult = true;

			// The current mIsFavourite picks the request: remove if it is already a favourite, add
			// otherwise.
			if (mIsFavourite) {
				requestCounter.inc("ACTION_REMOVE_FAVOURITE");
				updateLoadingIndicatorVisibility(requestCounter);
				OneApplication app = (OneApplication) getApplication();
				Intent intent = new Intent(this, OneService.class);
				intent.setAction("ACTION_REMOVE_FAVOURITE");
				intent.putExtra("INTENT_EXTRA_PASSWORD",
						app.getPassword());
				intent.putExtra("INTENT_EXTRA_USERNAME",
						app.getUsername());
				intent.putExtra("INTENT_EXTRA_ACCOUNT",
						app.getMSISDN());
				intent.putExtra("INTENT_EXTRA_ID", mContact.getId());
				startService(intent);
			} else {
				requestCounter.inc("ACTION_ADD_FAVOURITE");
				updateLoadingIndicatorVisibility(requestCounter);
				OneApplication app = (OneApplication) getApplication();
				Intent intent = new Intent(this, OneService.class);
				intent.setAction("ACTION_ADD_FAVOURITE");
				intent.putExtra("INTENT_EXTRA_PASSWORD",
						app.getPassword());
				intent.putExtra("INTENT_EXTRA_USERNAME",
						app.getUsername());
				intent.putExtra("INTENT_EXTRA_ACCOUNT",
						app.getMSISDN());
				intent.putExtra("INTENT_EXTRA_ID", mContact.getId());
				startService(intent);
			}
		}
	}

	/* Dialogs */
	/**
	 * Prepare various dialogs.
	 * @param id ID of the dialog.
	 * @param dialog Dialog to prepare for display.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Only dialog 0, the contact loading progress, is prepared here. Its title and message
		// come from the fields set in loadUserInfo.
		if (id == 0) {
			ProgressDialog progress = (ProgressDialog) dialog;
			progress.setTitle(mProgressTitle);
			progress.setMessage(getString(mProgressMessage));
			dialog.setCancelable(true);
			// Cancelling the loading dialog ends the whole screen as cancelled, so the user never
			// sees an empty contact view.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}

	/**
	 * Handle errors.
	 * @param action Action which failed.
	 * @param error Error which occurred.
	 * @return True if the error was handled.
	 */
	@Override
	protected boolean onError(final String action, ErrorResponse error) {
		// The counter is decremented before the error is handled, so the indicator also clears on
		// failure.
		requestCounter.dec(action);
		updateLoadingIndicatorVisibility(requestCounter);

		dismissActiveDialog();

		if (action.equals("ACTION_LOAD_USER_INFO")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_failed_contact_title);
			builder.setMessage(getString(R.string.dialog_failed_contact_message)
					+ getExtraErrorCode());
			// OK closes the activity. Cancelling with back only closes the dialog, because it has
			// no cancel listener.
			builder.setNegativeButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setCancelable(true);
			builder.show();

			return true;

		} else if (action.equals("ACTION_LOAD_USER_DETAILS")) {
			Toast.makeText(this, R.string.c_no_more_info_text,
					Toast.LENGTH_SHORT).show();
			return true;
		} else {
			// Favourite failures fall through to ActivityBase, so mIsFavourite and the button keep
			// their earlier state.
			return super.onError(action, error);
		}
	}

	/**
	 * @see ActivityBase#handleResponse(java.lang.String,
	 *      se.talrimex.one.net.Response)
	 */
	@Override
	protected void handleResponse(String action, Response response)
			throws Exception {
		requestCounter.dec(action);
		updateLoadingIndicatorVisibility(requestCounter);

		dismissActiveDialog();
		if (action.equals("ACTION_LOAD_USER_INFO")) {
			// A freshly loaded contact has no extra details yet, so more info is offered again.
			mMoreInfoButton.setVisibility(View.VISIBLE);
			// The reply text builds an entirely new wrapper, which drops any extra web info
			// fetched earlier.
			mContact = new ContactWrapper(response.getMessage());
			refresh();

		} else if (action.equals("ACTION_LOAD_USER_DETAILS")) {
			// Parsing the reply as a JSONObject throws on malformed text, and handleResponse
			// passes that exception on to its caller.
			mContact.setExtraWebInfo(new JSONObject(response.getMessage()));
			mMoreInfoButton.setVisibility(View.INVISIBLE);
			Toast.makeText(this, R.string.c_more_info_fetched_text,
					Toast.LENGTH_SHORT).show();
			refresh();

		} else if (action.equals("ACTION_ADD_FAVOURITE")) {
			mFavouriteResponse = response.getMessage();
			Toast.makeText(this, R.string.c_favorite_added, Toast.LENGTH_SHORT)
					.show();
			mIsFavourite = true;
			// Success clears the reload flag; the caller gets the reply in
			// EXTRA_NEW_FAVOURITE_DATA instead.
			mReloadFavouritesResult = false;

			updateFavouritesButton();

		} else if (action.equals("ACTION_REMOVE_FAVOURITE")) {
			mFavouriteResponse = response.getMessage();
			Toast.makeText(this, R.string.c_favorite_removed,
					Toast.LENGTH_SHORT).show();
			mIsFavourite = false;
			mReloadFavouritesResult = false;

			updateFavouritesButton();
		}
	}

	/**
	 * Update the favourites button to match whether or not the contact is a
	 * favourite.
	 */
	private void updateFavouritesButton() {
		// A JSON contact takes priority and uses mIsFavourite. A local contact uses the helper's
		// stored state. A remote contact loaded without JSON keeps the button as the layout
		// defines it.
		if (mCompanyContact != null) {

			mFavouriteButton
					.setText(mIsFavourite ? R.string.c_remove_favourite_button_text
							: R.string.c_make_favourite_button_text);
			mFavouriteButton.setCompoundDrawablesWithIntrinsicBounds(
					mIsFavourite ? R.drawable.ic_star_blue
							: R.drawable.ic_star, 0, 0, 0);
		} else if (mContact != null) {
			if (mContact.isLocalContact()) {
				boolean isFavorite = localContactsFavoriteHelper
						.isFavorite(mContact.getId());
				mFavouriteButton
						.setText(isFavorite ? R.string.c_remove_favourite_button_text
								: R.string.c_make_favourite_button_text);
				mFavouriteButton
						.setCompoundDrawablesWithIntrinsicBounds(
								isFavorite ? R.drawable.ic_star_blue
										: R.drawable.ic_star, 0, 0, 0);
			}
		}
	}

	/**
	 * Handle menu options.
	 * @param item Menu item selected.
	 * @return True if the item was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemID = item.getItemId();
		switch (itemID) {
		// Home behaves like back, so view mode still delivers its result. Every item is also
		// passed on to the superclass.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_refresh:
			menuRefresh();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	String getPhoneTypeAsString(Context context, String type) {
		// Matches both the Android numeric type codes and the server's type names. For example,
		// "2" and "MOBILE" both map to the mobile label, "FIXED" maps to landline, and "-1" or any
		// unknown type maps to other.
		if (type.equals(String.valueOf(Phone.TYPE_MOBILE))) {
			return context.getString(R.string.c_type_mobile);
		} else if (type.equals(String.valueOf(Phone.TYPE_WORK))) {
			return context.getString(R.string.c_type_work);
		} else if (type.equals(String.valueOf(Phone.TYPE_HOME))) {
			return context.getString(R.string.c_type_home);
		} else if (type.equals("MOBILE")) {
			return context.getString(R.string.c_type_mobile);
		} else if (type.equals("FIXED")) {
			return context.getString(R.string.c_type_landline);
		} else if (type.equals("SMS")) {
			return context.getString(R.string.c_type_sms);
		} else if (type.equals("EMAIL")) {
			return context.getString(R.string.c_type_email);
		} else {
			return context.getString(R.string.c_type_other);
		}
	}

	/**
	 * This class takes care of some contact-related tasks, such as prefixing
	 * numbers depending on contact type.
	 */
	static class ContactHelper {

		/**
		 * @param contact Contact the number belongs to.
		 * @param numberOrigin Type of the contact option.
		 * @param number Number or address to format.
		 * @return the formatted number.
		 */
		static String toFormattedNumber(ContactWrapper contact,
				String numberOrigin, String number) {
			/* If one value is null there is no reason to continue. */
			if (contact == null || numberOrigin == null || number == null) {
				// If any argument is null, number is returned unchanged, which may itself be null.
				return number;
			} else {
				/* If we're dealing with a local contact, return number as is. */
				if (contact.isLocalContact()) {
					// Local numbers are shown exactly as stored in the address book, with no
					// prefix ever added.
					return number;

					/* E-mail addresses are returned as is. */
				} else if (numberOrigin.equals("EMAIL")) {
					// This check runs before the prefix tests, so an email address never gets a
					// "+".
					return number;

					/* Real phone numbers beginning with 0 are used as is. */
				} else if (number.startsWith("0")) {
					// For example, "0123" is returned unchanged.
					return number;

					/* Real phone numbers beginning with + are used as is. */
				} else if (number.startsWith("+")) {
					return number;

					/* The rest being web-sourced numbers are prefaced with + */
				} else {
					// For example, a web number "123" becomes "+123", while "+123" has already
					// been returned unchanged by the check above.
					return "+" + number;
				}
			}
		}
	}
}
