/*
 * Matches the first reason entry's label to one advice sentence and shows it, with the win count,
 * in a highlighted card as a lazy-list item.
 */
package org.talsalin.yog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LookScreenTipItem(
    private val reasons: List<Map.Entry<String, Int>>,
    private val pal: Pal,
    private val wins: Int,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Tip chosen from the first listed reason.
        val tip = when (reasons.firstOrNull()?.key ?: "") {
            "Just bored" ->
                "\"Just bored\" comes up most. Next time, try a short walk or a glass of water before the app."

            "Habit" ->
                "A lot of opens are habit. Try moving those apps off your home screen so they need a search."

            "Reply to someone" ->
                "Most opens are to reply to people. That's a good reason, so give yourself enough minutes for it."

            "" ->
                "When Sloth pauses you, picking a reason helps you spot patterns here."

            else ->
                "Notice how you feel after each open. It helps you decide which apps are worth the time."
        }

        // Unlike the reason item's card, this card is built with highlighted set to true.
        YCard(highlighted = true) {
            LookScreenTipCard(pal = pal, tip = tip, wins = wins).run { invoke() }
        }
    }
}
