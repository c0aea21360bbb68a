package com.norsarix.adreport

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): Robolectric plays the device. It creates MainApplication from the manifest, opens the
 * manifest's launcher activity and saves what the screen shows to target/screenshots/home.png; then, as the
 * device's Google sign-in would, it signs in the first Google user of stubs/api_data.json through the drawer and
 * saves target/screenshots/home_signed_in.png. Not part of the test run.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        waitUntil("the home screen") { activity.findViewById<android.view.View>(R.id.progress_bar).visibility != 0 }
        screenshot(activity, "home.png")
        signInGoogle(activity, ServerData.googleUser(0))
        waitUntil("the signed-in home screen") { activity.findViewById<android.view.View>(R.id.pager_tabs).visibility == 0 &&
            drawerAccounts(activity).size > 1 }
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START, false)
        screenshot(activity, "home_signed_in.png")
    }

    private fun screenshot(activity: Activity, name: String) {
        layout(activity)
        layout(activity)
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshots", name).apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
