package org.talsalin.yog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
        val root = Phone.launch(Phone.intent(System.getProperty("route"), demo)).window.decorView
        // The apps load off the main thread; the test clock then runs the screen on for a few seconds.
        repeat(30) { Thread.sleep(50); rule.mainClock.advanceTimeBy(200) }
        fun find(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        fun texts(n: SemanticsNode): List<String> =
            (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
                n.children.flatMap { texts(it) }
        find(root)?.let { texts(it.semanticsOwner.unmergedRootSemanticsNode).forEach(::println) }
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/yog.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/yog.png")
    }
}
