/*
 * Immutable record of one setting: key, visible and active flags, number.
 */
package se.talrimex.one.common.v3.data.api

data class CLISetting(val key: String, val visible: Boolean, val active: Boolean, val number: String)
