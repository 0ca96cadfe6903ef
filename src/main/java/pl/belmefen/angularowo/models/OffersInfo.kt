/*
 * Gson fills these from the offers JSON; price parses as Double.
 */
package pl.belmefen.angularowo.models

data class OffersInfo(val offers: List<Offer>)

data class Offer(val name: String, val price: Double)
