/*
 * Seeds an empty Store with sample data through its public methods: onboarding, paused packages,
 * an intention, entries of several types and logs. The isNotEmpty guard on entries keeps a second
 * call from adding duplicates.
 */
package org.talsalin.yog

/** Fills the store with sample data. Does nothing if there are already
 * entries. */
object Demo {
    fun fill(s: Store) {
        if (s.entries.isNotEmpty()) return
        s.finishOnboarding()
        for (p in listOf("com.android.chrome", "com.google.android.youtube"))
            // Membership is checked before togglePaused, so a package already in paused is left as
            // it is.
            if (p !in s.paused) s.togglePaused(p)
        s.saveIntention("Finish chapter 3 and call Mom")
        s.addEntry("todo", "Send the draft to Sam")
        s.addEntry("todo", "Finish chapter 3")
        s.addEntry("todo", "Call Mom")
        // This marks whichever entry the store lists first.
        s.entries.firstOrNull()?.let { s.toggleDone(it.id) }
        s.addEntry("win", "Read 20 pages at lunch instead of scrolling")
        s.addEntry("idea", "A phone-free Sunday morning walk")
        s.addEntry("improve", "Put the phone on the charger before dinner")
        s.addEntry("note", "Library books due Friday")
        val reasons = listOf(
            "Reply to someone", "Just bored", "Just bored",
            "Habit", "Look something up",
        )
        for ((i, r) in reasons.withIndex()) {
            // The flag is true for indices 0, 2 and 4: "Reply to someone", the second "Just bored"
            // and "Look something up".
            s.addLog("demo.app", "Browser", r, i % 2 == 0)
        }
        s.addLog("demo.app", "Browser", "Changed my mind", false)
        s.addLog("demo.app", "Browser", "Changed my mind", false)
    }
}
