/*
 * Parses JSON strings into the app's model classes with one shared Moshi instance. That instance
 * reads dates as RFC 3339 and maps JSON null for int, boolean and double to 0, false and 0. The
 * adapters are built once in static fields and reused. Each public method returns null for null
 * input and for JSON that fails to parse, and logs the failure at debug level.
 * diversionDataFromJson adds a validation step through ValidationUtils, and the list parser builds
 * its adapter from the parameterized List<Groupnumber> type.
 */
package se.talrimex.one.common.util;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Rfc3339DateJsonAdapter;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.model.ConnectIdErrorResponse;
import se.talrimex.one.common.data.model.Contacts;
import se.talrimex.one.common.data.model.DiversionData;
import se.talrimex.one.common.data.model.ErrorResponse;
import se.talrimex.one.common.data.model.Groupnumber;
import se.talrimex.one.common.data.model.GroupnumberLogin;
import se.talrimex.one.common.data.model.GroupnumberLogout;
import se.talrimex.one.common.data.model.IamId;
import se.talrimex.one.common.data.model.Individual;
import se.talrimex.one.common.data.model.One;
import se.talrimex.one.common.data.model.SubscriptionData;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.model.VersionCheckData;

/**
 * A helper class, containing utility functions for JSON.
 */
public class JsonUtils {

	private static final String TAG = "JsonUtils";

	/**
	 * Without NullPrimitiveAdapter, Moshi's built-in primitive adapters throw JsonDataException
	 * when an int, boolean or double field holds null, and the whole object would be lost.
	 */
	private static Moshi moshi = new Moshi.Builder()
			.add( Date.class, new Rfc3339DateJsonAdapter() )
			.add( new NullPrimitiveAdapter() )
			.build();
	/**
	 * A parameterized Type is needed because List.class alone would lose the Groupnumber element
	 * type to erasure.
	 */
	private static Type groupnumberType =
			Types.newParameterizedType( List.class, Groupnumber.class );

	/**
	 * These initializers call moshi while the class loads, so moshi must stay declared above them;
	 * moving it below would make these calls hit a null field.
	 */
	private static JsonAdapter<ErrorResponse> errorResponseJsonAdapter = moshi.adapter( ErrorResponse.class );
	private static JsonAdapter<ConnectIdErrorResponse> connectIdErrorResponseJsonAdapter = moshi.adapter( ConnectIdErrorResponse.class );
	private static JsonAdapter<One> oneJsonAdapter = moshi.adapter( One.class );
	private static JsonAdapter<Contacts> contactsJsonAdapter = moshi.adapter( Contacts.class );
	private static JsonAdapter<DiversionData> diversionDataJsonAdapter = moshi.adapter( DiversionData.class );
	private static JsonAdapter<Groupnumber> groupnumberJsonAdapter = moshi.adapter( Groupnumber.class );
	private static JsonAdapter<GroupnumberLogin> groupnumberLoginJsonAdapter = moshi.adapter( GroupnumberLogin.class );
	private static JsonAdapter<GroupnumberLogout> groupnumberLogoutJsonAdapter =moshi.adapter( GroupnumberLogout.class );
	private static JsonAdapter<UserDetailData> userDetailDataJsonAdapter = moshi.adapter( UserDetailData.class );
	private static JsonAdapter<IamId> iamIdJsonAdapter = moshi.adapter( IamId.class );
	private static JsonAdapter<BaseInfoData> baseInfoDataJsonAdapter = moshi.adapter( BaseInfoData.class );
	private static JsonAdapter<Individual> individualJsonAdapter = moshi.adapter( Individual.class );
	private static JsonAdapter<VersionCheckData> versionCheckDataJsonAdapter = moshi.adapter( VersionCheckData.class );
	private static JsonAdapter<SubscriptionData> subscriptionDataJsonAdapter = moshi.adapter( SubscriptionData.class );

	private JsonUtils() {
	}


	///////////////////////////////////////////////////////////////////////////
	// Public
	///////////////////////////////////////////////////////////////////////////

	public static ErrorResponse errorResponseFromJson( String json ) {
		// Null input returns null without calling the adapter, so callers cannot tell a missing
		// body from bad JSON.
		if ( json == null ) return null;

		ErrorResponse errorResponse;

		try {
			errorResponse = errorResponseJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e) {
			// The failure is only logged at debug level; the caller sees nothing but null.
			Log.d( TAG, "errorResponseFromJson failed: " + e.toString() );
			errorResponse = null;
		}

		return errorResponse;
	}

	public static ConnectIdErrorResponse connectIdErrorResponseFromJson( String json ) {
		// Parses the Connect ID error body; ErrorUtils reads its code through ConnectIdError.
		if ( json == null ) return null;

		ConnectIdErrorResponse errorResponse;

		try {
			errorResponse = connectIdErrorResponseJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e) {
			Log.d( TAG, "connectIdErrorResponseFromJson failed: " + e.toString() );
			errorResponse = null;
		}

		return errorResponse;
	}

	public static One oneFromJson( String json ) {
		// No ValidationUtils.isValidOne check is applied here, so a One without services is
		// returned as parsed.
		if ( json == null ) return null;

		One one;

		try {
			one = oneJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e) {
			Log.d( TAG, "oneFromJson failed: " + e.toString() );
			one = null;
		}

		return one;
	}

	public static Contacts contactsFromJson( String json ) {
		// A well-formed object such as {} yields a non-null Contacts, because this method does no
		// validation.
		if ( json == null ) return null;

		Contacts contacts;

		try {
			contacts = contactsJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e) {
			Log.d( TAG, "contactsFromJson failed: " + e.toString() );
			contacts = null;
		}

		return contacts;
	}

	public static DiversionData diversionDataFromJson( String json ) {
		if ( json == null ) return null;

		DiversionData diversionData;

		try {
			diversionData = diversionDataJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "diversionDataFromJson failed: " + e.toString());
			diversionData = null;
		}

		// Validation also turns an object that parsed but has all six checked fields null into
		// null. For example, {} returns null here, though contactsFromJson("{}") returns an
		// object.
		return ValidationUtils.isValidDiversionData(diversionData) ? diversionData : null;
	}

	public static List<Groupnumber> groupnumbersFromJson( String json ) {
		if ( json == null ) return null;

		// The list adapter is looked up from moshi on every call instead of being held in a static
		// field like the others.
		JsonAdapter<List<Groupnumber>> listJsonAdapter = moshi.adapter( groupnumberType );
		List<Groupnumber> groupnumbers;

		try {
			// A single object in place of an array fails with JsonDataException and returns null;
			// an empty array [] yields an empty list.
			groupnumbers = listJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "groupnumbersFromJson failed: " + e.toString());
			groupnumbers = null;
		}

		return groupnumbers;
	}

	public static Groupnumber groupnumberFromJson( String json ) {
		// The single-object counterpart to groupnumbersFromJson; a JSON array here fails with
		// JsonDataException and returns null.
		if ( json == null ) return null;

		Groupnumber groupnumber;

		try {
			groupnumber = groupnumberJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "groupnumberFromJson failed: " + e.toString() );
			groupnumber = null;
		}

		return groupnumber;
	}

	public static GroupnumberLogin groupnumberLoginFromJson( String json ) {
		// Any well-formed object parses to a non-null login, even if it lacks the expected fields.
		if ( json == null ) return null;

		GroupnumberLogin login;

		try {
			login = groupnumberLoginJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e ) {
			Log.d( TAG, "groupnumberLoginFromJson failed: " + e.toString() );
			login = null;
		}

		return login;
	}

	public static GroupnumberLogout groupnumberLogoutFromJson( String json ) {
		// Follows the same null-in, null-out rule as the login parser.
		if ( json == null ) return null;

		GroupnumberLogout logout;

		try {
			logout = groupnumberLogoutJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e ) {
			Log.d( TAG, "groupnumberLogoutFromJson failed: " + e.toString() );
			logout = null;
		}

		return logout;
	}

	public static UserDetailData userDetailDataFromJson( String json ) {
		// Null primitives in the JSON read as 0 or false through NullPrimitiveAdapter instead of
		// failing.
		if ( json == null ) return null;

		UserDetailData userDetailData;

		try {
			userDetailData = userDetailDataJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "userDetailDataFromJson failed: " + e.toString() );
			userDetailData = null;
		}

		return userDetailData;
	}

	public static IamId iamIdFromJson( String json ) {
		// Returns null for null input, malformed JSON or a type mismatch, and the parsed object
		// otherwise.
		if ( json == null ) return null;

		IamId iamId;

		try {
			iamId = iamIdJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "iamIdFromJson failed: " + e.toString() );
			iamId = null;
		}

		return iamId;
	}

	public static BaseInfoData baseInfoDataFromJson( String json ) {
		// Any date fields must be RFC 3339 strings; other formats make the date adapter fail, and
		// this method returns null.
		if ( json == null ) return null;

		BaseInfoData baseInfoData;

		try {
			baseInfoData = baseInfoDataJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "baseInfoDataFromJson failed: " + e.toString() );
			baseInfoData = null;
		}

		return baseInfoData;
	}

	public static Individual individualFromJson( String json ) {
		// Unknown JSON fields are skipped by Moshi and do not cause failure.
		if ( json == null ) return null;

		Individual individual;

		try {
			individual = individualJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "individualFromJson failed: " + e.toString() );
			individual = null;
		}

		return individual;
	}

	public static VersionCheckData versionCheckDataFromJson( String json ) {
		// Returns null on failure, so a caller must handle null rather than assume a parsed
		// result.
		if ( json == null ) return null;

		VersionCheckData versionCheckData;

		try {
			versionCheckData = versionCheckDataJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "versionCheckDataFromJson failed: " + e.toString() );
			versionCheckData = null;
		}

		return versionCheckData;
	}

	public static SubscriptionData subscriptionDataFromJson( String json ) {
		// Parse failures are only logged at debug level, and the caller receives null.
		if ( json == null ) return null;

		SubscriptionData subscriptionData;

		try {
			subscriptionData = subscriptionDataJsonAdapter.fromJson( json );
		} catch ( JsonDataException | IOException e){
			Log.d( TAG, "subscriptionDataFromJson failed: " + e.toString() );
			subscriptionData = null;
		}

		return subscriptionData;
	}
}
