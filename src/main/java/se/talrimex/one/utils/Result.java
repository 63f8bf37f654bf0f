/*
 * Immutable holder for one name-lookup match. It pairs the display name, number and identifier
 * with where the match came from, libphonenumber's match quality and the related contact.
 */
package se.talrimex.one.utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import se.talrimex.one.gson.GContact;

public class Result {
	private String name;
	private String number;
	private String identifier;
	private Origin origin;
	private PhoneNumberUtil.MatchType matchType;
	private GContact gContact;

	public Result(String name, String number, String identifier, Origin origin, PhoneNumberUtil.MatchType matchType, GContact gContact) {
		super();
		this.name = name;
		this.number = number;
		this.identifier = identifier;
		this.origin = origin;
		this.matchType = matchType;
		this.gContact = gContact;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	// TODO: Rename this to getIdentifier()
	public String getId() {
		// Returns the identifier field passed to the constructor.
		return identifier;
	}

	public Origin getOrigin() {
		return origin;
	}

	public PhoneNumberUtil.MatchType getMatchType() {
		return matchType;
	}

	public GContact getContact() {
		return gContact;
	}

	/**
	 * Source of the match: LOCAL or COMPANY.
	 */
	public enum Origin {
		LOCAL, COMPANY
	};
}
