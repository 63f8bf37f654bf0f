/*
 * Immutable pair of an allowed flag and a CLIConfigurations value.
 */
package se.talrimex.one.common.v3.data.api

data class TelenorOneStatus(val isAllowed: Boolean, val extendedCLI: CLIConfigurations)
