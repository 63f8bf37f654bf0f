/*
 * Mutable holder for an optional profile name and an optional CLISetting, both null until
 * assigned.
 */
package se.talrimex.one.common.v3.domain.model

class Profile {
    var name : String? = null
    var cliSetting : CLISetting? = null
}
