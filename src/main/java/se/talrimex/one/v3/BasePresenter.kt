/*
 * Presenters implement start, the only member this interface declares.
 */
package se.talrimex.one.v3

interface BasePresenter{
    fun start()
}
