/*
 * Pairs a buy count with a sell count; feed and detail records hold it nullable.
 */
package app.synotra.mobile

data class Txns24h(val buys: Int, val sells: Int)
