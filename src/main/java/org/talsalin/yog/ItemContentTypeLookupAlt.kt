/*
 * Turns a per-item content type function into one looked up by list index.
 */
package org.talsalin.yog

class ItemContentTypeLookupAlt(val contentType: (Any?)->Any?, val items : List<*>): (Int)->Any?{
    override fun invoke (index: Int) = contentType(items[index])
}
