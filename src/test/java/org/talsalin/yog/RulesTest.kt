/*
 * Plain JUnit tests, run without Robolectric, for Calc's evaluation and display, fmtMin, and
 * palFor.
 */
package org.talsalin.yog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    @Test
    fun calcHonoursOperatorsPrecedenceAndBrackets() {
        assertEquals(4.0, Calc.eval("2+2"))
        assertEquals(14.0, Calc.eval("2 + 3 * 4"))
        assertEquals(20.0, Calc.eval("(2+3)*4"))
        assertEquals(1.0, Calc.eval("7 % 3"))
        // "÷" and "x" are accepted as division and multiplication alongside the ASCII operators.
        assertEquals(2.5, Calc.eval("10÷4"))
        assertEquals(6.0, Calc.eval("2x3"))
        assertEquals(-5.0, Calc.eval("-5"))
        assertEquals(3.0, Calc.eval("8-5"))
    }

    @Test
    fun calcRefusesWhatIsNoSum() {
        // Each of these must give null. Every input string doubles as the assertion message, so a
        // failure names the input that caused it.
        listOf("", "42", "maps", "2+a", "1/0", "(2+3", "2)3", "2+").forEach { assertNull(it, Calc.eval(it)) }
    }

    @Test
    fun calcShowsWholeNumbersBare() {
        assertEquals("4", Calc.show(4.0))
        // A non-whole value shows at most six decimals, with no trailing zeros, as 2.5 shows.
        assertEquals("0.333333", Calc.show(1.0 / 3))
        assertEquals("2.5", Calc.show(2.5))
    }

    @Test
    fun fmtMinSplitsHours() {
        assertEquals("45m", fmtMin(45))
        assertEquals("1h 0m", fmtMin(60))
        assertEquals("2h 15m", fmtMin(135))
    }

    @Test
    fun palForIgnoresCaseAndFallsBack() {
        assertEquals("Forest", palFor("forest").name)
        // An unknown or empty name falls back to Maroon.
        assertEquals("Maroon", palFor("nope").name)
        assertEquals("Maroon", palFor("").name)
    }
}
