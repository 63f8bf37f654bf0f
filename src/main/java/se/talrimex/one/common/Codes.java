/*
 * Shared string constants: intent actions for app version warning or inactive states, and intent
 * extra keys for birthdate and MSISDN values.
 */
package se.talrimex.one.common;

public interface Codes {

  String INTENT_ACTION_APP_VERSION_WARNING =
      "se.talrimex.one.common.INTENT_ACTION_APP_VERSION_WARNING";

  String INTENT_ACTION_APP_VERSION_INACTIVE =
      "se.talrimex.one.common.INTENT_ACTION_APP_VERSION_INACTIVE";

  String INTENT_EXTRA_BIRTHDATE = "se.talrimex.one.common.INTENT_EXTRA_BIRTHDATE";
  String INTENT_EXTRA_MSISDN = "se.talrimex.one.common.INTENT_EXTRA_MSISDN";
  String INTENT_EXTRA_MSISDNS = "se.talrimex.one.common.INTENT_EXTRA_MSISDNS";
}
