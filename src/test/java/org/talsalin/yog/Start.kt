package org.talsalin.yog

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts Yog for a person, with Robolectric as the phone: mvn -q test -Dtest=Start, optionally with
 * -Droute=drawer|space|settings|look|pause and -Ddemo=false (a fresh install). Prints the texts on
 * the screen and writes target/yog.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
class Start {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        Phone.install()
        val demo = System.getProperty("demo", "true") != "false"
        val act = Phone.launch(Phone.intent(System.getProperty("route"), demo))
        // The apps load off the main thread; the test clock then runs the screen on for a few seconds.
        repeat(30) { Thread.sleep(50); rule.mainClock.advanceTimeBy(200) }
        val width = act.window.decorView.width
        // Texts on the screen only: the pager's other pages lie beside it.
        fun texts(n: SemanticsNode): List<String> =
            (if (n.boundsInWindow.right <= 0 || n.boundsInWindow.left >= width) emptyList()
            else n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)) + n.children.flatMap { texts(it) }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }.forEach(::println)
        File("target/yog.png").outputStream().use { Phone.screenshot(act).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/yog.png")
    }
}
