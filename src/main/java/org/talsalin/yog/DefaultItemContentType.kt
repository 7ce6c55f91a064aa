/*
 * Supplies null as the content type for every item.
 */
package org.talsalin.yog

object DefaultItemContentType: (Any)-> Any? {
    override fun invoke(item: Any): Any? {
        return null;
    }

}
