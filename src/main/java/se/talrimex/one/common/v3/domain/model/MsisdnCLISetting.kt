/*
 * A CLISetting whose key is always "MSISDN"; the caller supplies every other field.
 */
package se.talrimex.one.common.v3.domain.model

class MsisdnCLISetting(
        visible : Boolean,
        active : Boolean,
        number : String
) : CLISetting("MSISDN", visible, active, number)
