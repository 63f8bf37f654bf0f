/*
 * Holds the app's permission name as a constant.
 */
package se.talrimex.one;

public final class Manifest {
	public static final class permission {
        public static final String REQUEST_SERVICE_RESULT_PERMISSION = "se.talrimex.one.REQUEST_SERVICE_RESULT_PERMISSION";
	}
}
