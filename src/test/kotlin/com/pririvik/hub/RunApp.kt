package com.pririvik.hub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test (the name matches no surefire include): starts the app, MainActivity in Robolectric
 * against the stub backend, signed out. See README.md: -Dsteps=a list of texts to click, or
 * label=value to type value into the field labelled label. After the start and after each step
 * it prints the screen's semantics tree; at the end it saves target/run-app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule(order = 0) val app = AppRule(userId = 0)
    @get:Rule(order = 1) val rule = composeRule()

    @Test fun run() {
        show()
        System.getProperty("steps", "").split(',').filter { it.isNotBlank() }.forEach { step ->
            println("=== $step")
            if ('=' in step) rule.onAllNodes(hasSetTextAction() and hasText(step.substringBefore('='))).onFirst()
                .performTextInput(step.substringAfter('='))
            else rule.onAllNodes(hasText(step)).onFirst().performClick()
            show()
        }
        val root = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/run-app.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/run-app.png")
    }

    // Lets the backend answer, then prints every root (a dialog is a second one).
    private fun show() {
        repeat(10) { rule.waitForIdle(); Thread.sleep(100) }
        println(rule.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
    }
}
