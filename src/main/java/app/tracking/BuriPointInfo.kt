/*
 * Records a service type with two mutable flags, browse started and result found, and prints all
 * three through toString.
 */
package app.tracking

import kotlin.jvm.JvmField

class BuriPointInfo(private var serviceType: String){
    @JvmField
    var browseStarted = false
    @JvmField
    var resultFound = false
    /**
     * Delegates to the primary constructor, so both flags start false and are then overwritten
     * with the given values.
     */
    constructor (serviceType: String, browseStarted: Boolean, resultFound: Boolean) : this(serviceType) {
        this.browseStarted = browseStarted
        this.resultFound   = resultFound
    }
    override fun toString(): String {
        return "BuriPointInfo(serviceType='$serviceType', browseStarted=$browseStarted, resultFound=$resultFound)"
    }
}
