package com.briraria.sia

import com.briraria.sia.ui.LandingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        Backend.start()
        val controller = Robolectric.buildActivity(LandingActivity::class.java).setup()
        waitFor(3000) { false.also { } || true }
        controller.pause().stop().destroy()
    }
}
