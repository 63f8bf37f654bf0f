/*
 * A CLISetting whose key is always "COMMON"; the caller supplies every other field.
 */
package se.talrimex.one.common.v3.domain.model

class CommonCLISetting(
        visible: Boolean,
        active: Boolean,
        number: String
) : CLISetting("COMMON", visible, active, number)
