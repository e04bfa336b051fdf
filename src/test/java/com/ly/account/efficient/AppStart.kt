/*
 * Starts the launcher activity under Robolectric, waits for a user to load, then lays the window
 * out at a fixed size and dumps its shown texts and a PNG screenshot.
 */
package com.ly.account.efficient

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.theme.UserManager
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (not part of the test run): MainActivityGX as the launcher intent opens it,
 * against the stub server; prints the visible texts and saves target/app-start.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The class comes from the manifest's launcher entry rather than a fixed class; the !!
        // fails the run if the package declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(android.app.Activity::class.java), launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        // resetApp has already cleared the user bean, so a non-null bean means the app's start-up
        // fetched one.
        waitUntil("the tourist user") { UserManager.getInstance().userBean != null }
        val root = activity.window.decorView
        // The decor view is measured and laid out by hand at exactly 1080×1920, so that draw has a
        // size to render into and matches the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("Visible texts of ${activity.javaClass.simpleName}:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/app-start.png")
        // The quality value of 100 has no effect for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Depth-first walk: a hidden view drops its whole subtree, each TextView (which includes
     * buttons and edit fields) gives its text unless it is blank, and any other leaf gives
     * nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
