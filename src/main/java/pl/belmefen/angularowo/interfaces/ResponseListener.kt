/*
 * MainActivity implements both callbacks as short toasts.
 */
package pl.belmefen.angularowo.interfaces

interface ResponseListener {
    fun onError()
    fun onEmptyResponse()
}
