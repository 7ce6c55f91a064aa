/*
 * Turns a per-item key function into one looked up by list index.
 */
package org.talsalin.yog

class ItemKeyLookup(val key: (Any?)->Any?, val items : List<*>): (Int)->Any?{
    override fun invoke (index: Int) = key(items[index])
}
