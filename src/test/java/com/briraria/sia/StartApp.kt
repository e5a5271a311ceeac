package com.briraria.sia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.places.PlacesFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (the manifest's launcher activity, with the backend stand-in
 * running), lets it load, shows each of the four pages and writes a screenshot of each to
 * target/screenshots/. Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @Test
    fun start() {
        // the backend stand-in may already run in this JVM (another test's sandbox started it)
        val context = RuntimeEnvironment.getApplication()
        val port = android.net.Uri.parse(context.getString(R.string.api_base_url)).port
        if (runCatching { java.net.Socket("127.0.0.1", port).close() }.isFailure) Backend.start()
        online()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertTrue(launcher.component!!.className == LandingActivity::class.java.name)
        val a = Robolectric.buildActivity(LandingActivity::class.java, launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()

        // the pop-up ad comes first; close it as the traveller would
        val ads = a.findViewById<View>(R.id.constrainLayoutAds)
        waitFor { ads.visibility == View.VISIBLE }
        settle(a, 500)
        a.closeAds(2)

        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        val out = File(System.getProperty("user.dir"), "../target/screenshots").canonicalFile // surefire runs in app/, the build writes to ../target
        out.mkdirs()
        val names = listOf("profile", "places", "flights", "map")
        for (page in listOf(2, 1, 0, 3)) {
            pager.currentItem = page
            settle(a, 300)
            when (page) {
                1 -> waitFor { (a.mAdapter.getItem(1) as PlacesFragment).placesList.size == 2 }
                2 -> waitFor { a.findViewById<RecyclerView>(R.id.recycleViewFlight)?.adapter?.itemCount ?: 0 > 0 }
            }
            settle(a, 1500)
            val root = a.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = out.resolve("page-$page-${names[page]}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("StartApp: wrote $file")
        }
    }

    /** Lets images load and the looper's clock run on by [ms]. */
    private fun settle(a: LandingActivity, ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}
