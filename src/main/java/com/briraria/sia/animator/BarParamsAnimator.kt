/*
 * Contract for bar animators: a start, a stop, and an animate step.
 */
package com.briraria.sia.animator

interface BarParamsAnimator {
    fun start()

    fun stop()

    fun animate()
}
