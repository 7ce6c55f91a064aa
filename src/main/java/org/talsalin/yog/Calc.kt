/*
 * Evaluates a typed arithmetic string, or returns null. eval normalizes and screens the text, then
 * hands it to a recursive-descent Parser whose expr, term and factor levels set precedence. show
 * formats the result for display.
 */
package org.talsalin.yog

/** Tiny arithmetic evaluator: + - * / % and brackets. Only digits,
 * points, operators and brackets are accepted, and input without an
 * operator is not treated as a sum. */
object Calc {
    fun eval(s: String): Double? {
        // 'x', '×' and '÷' are mapped to operators before the character check, so "2x3" is
        // accepted.
        val t = s.replace(" ", "").replace('x', '*').replace('×', '*').replace('÷', '/')
        if (t.isEmpty() || t.none { it in "+-*/%" }) return null
        if (t.any { it !in "0123456789.+-*/%()" }) return null
        return try {
            val p = Parser(t)
            val r = p.expr()
            // Leftover text is rejected here, so "2+3)" stops at pos 3 of 4 and gives null.
            // Division by zero gives Infinity or NaN and is also rejected.
            if (p.pos != t.length || r.isNaN() || r.isInfinite()) null else r
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 2.0 shows as "2". 2.5 goes through "2.500000" to "2.5", and 1/3 shows as "0.333333".
     */
    fun show(v: Double): String =
        if (v == kotlin.math.floor(v) && kotlin.math.abs(v) < 1e15) v.toLong().toString()
        else "%.6f".format(java.util.Locale.US, v).trimEnd('0').trimEnd('.')

    private class Parser(val t: String) {
        var pos = 0

        fun expr(): Double {
            var v = term()
            // The loop makes operators left-associative: "8-2-1" is 5, not 7.
            while (pos < t.length && (t[pos] == '+' || t[pos] == '-')) {
                val op = t[pos++]
                val r = term()
                v = if (op == '+') v + r else v - r
            }
            return v
        }

        fun term(): Double {
            var v = factor()
            while (pos < t.length && (t[pos] == '*' || t[pos] == '/' || t[pos] == '%')) {
                val op = t[pos++]
                val r = factor()
                v = when (op) {
                    '*' -> v * r
                    '/' -> v / r
                    else -> v % r
                }
            }
            return v
        }

        fun factor(): Double {
            // Unary minus recurses, so "--3" is 3. Indexing past the end, as in "5%" or "(2",
            // throws and eval returns null.
            if (t[pos] == '-') {
                pos++
                return -factor()
            }
            if (t[pos] == '(') {
                pos++
                val v = expr()
                check(t[pos] == ')') { "bracket" }
                pos++
                return v
            }
            val start = pos
            while (pos < t.length && (t[pos].isDigit() || t[pos] == '.')) pos++
            return t.substring(start, pos).toDouble()
        }
    }
}
