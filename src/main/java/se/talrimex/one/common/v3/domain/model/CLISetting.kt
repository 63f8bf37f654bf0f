/*
 * Base for CLI settings; each subclass fixes the key string, while callers pass the visible flag,
 * active flag and number.
 */
package se.talrimex.one.common.v3.domain.model

abstract class  CLISetting (
        val key : String,
        val visible : Boolean,
        val active : Boolean,
        val number : String
)
