/*
 * Views expose a mutable presenter property of type T, which a presenter can assign to itself.
 */
package se.talrimex.one.v3

interface BaseView<T> {
    var presenter: T
}
