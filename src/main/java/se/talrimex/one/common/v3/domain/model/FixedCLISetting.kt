/*
 * A CLISetting whose key is always "FIXED"; the caller supplies every other field.
 */
package se.talrimex.one.common.v3.domain.model

class FixedCLISetting(
        visible: Boolean,
        active: Boolean,
        number: String
) : CLISetting("FIXED", visible, active, number)
