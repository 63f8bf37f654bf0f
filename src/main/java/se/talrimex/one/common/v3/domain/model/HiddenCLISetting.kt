/*
 * A CLISetting whose key is always "HIDDEN"; the caller supplies every other field.
 */
package se.talrimex.one.common.v3.domain.model

class HiddenCLISetting(
        visible: Boolean,
        active: Boolean,
        number: String
) : CLISetting("HIDDEN", visible, active, number)
