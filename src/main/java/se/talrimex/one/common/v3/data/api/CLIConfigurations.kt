/*
 * Wraps a list of CLISetting values as one immutable data holder.
 */
package se.talrimex.one.common.v3.data.api

data class CLIConfigurations(val settings: List<CLISetting>)
