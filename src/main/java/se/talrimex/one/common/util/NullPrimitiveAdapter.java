/*
 * A Moshi adapter that reads JSON null into int, boolean and double fields as 0, false and 0.
 * Non-null values pass through unchanged.
 */
package se.talrimex.one.common.util;

import com.squareup.moshi.FromJson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NullPrimitiveAdapter {

	@FromJson public int intFromJson( @Nullable Integer value ) {
		if ( value == null ) {
			return 0;
		}

		return value;
	}

	@FromJson public boolean booleanFromJson( @Nullable Boolean value ) {
		if ( value == null ) {
			return false;
		}

		return value;
	}

	@FromJson public double doubleFromJson( @Nullable Double value ) {
		if ( value == null ) {
			return 0;
		}

		return value;
	}

	/**
	 * RUNTIME retention keeps the marker visible to reflection on the parameters at run time.
	 */
	@Retention( RetentionPolicy.RUNTIME )
	@interface Nullable {
	}
}
