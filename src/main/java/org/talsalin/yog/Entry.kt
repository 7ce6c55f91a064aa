/*
 * Immutable record of one entry, with optional stars and tag.
 */
package org.talsalin.yog

data class Entry(
    val id: Long,
    val type: String,
    val text: String,
    val done: Boolean,
    val day: String,
    val stars: Int = 0,
    val tag: String? = null,
)
