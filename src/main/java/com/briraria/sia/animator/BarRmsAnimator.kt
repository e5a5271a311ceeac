/*
 * Turns speech RMS readings into bar heights through two timed phases that share fromHeight and
 * startTimestamp. onRmsChanged opens a rise only when the new target is higher. animate()
 * interpolates that rise and then a fall back to restHeight, and stop() snaps the bar to rest.
 * Readings may arrive before start(), but nothing moves until start() sets isPlaying.
 */
package com.briraria.sia.animator

import com.briraria.sia.helper.RecognitionBar

/**
 * Drives one bar from the speech level: a louder RMS value raises the bar quickly towards a
 * height between its resting height and maxHeight, then it falls back slowly. animate() is called
 * once per frame.
 */
class BarRmsAnimator(private val bar: RecognitionBar) : BarParamsAnimator {

    private val restHeight = bar.height
    private var fromHeight = restHeight
    private var toHeight = restHeight
    private var startTimestamp = 0L
    private var isRising = false
    private var isPlaying = false

    override fun start() {
        isPlaying = true
        startTimestamp = System.currentTimeMillis()
    }

    override fun stop() {
        isPlaying = false
        isRising = false
        bar.height = restHeight
        bar.update()
    }

    override fun animate() {
        if (!isPlaying) return
        val elapsed = System.currentTimeMillis() - startTimestamp
        if (isRising) {
            // Linear over 130 ms: rising from 20 to 60, 65 ms in gives progress 0.5 and height 40.
            val progress = (elapsed.toFloat() / RISE_DURATION_MS).coerceAtMost(1f)
            bar.height = (fromHeight + (toHeight - fromHeight) * progress).toInt()
            if (progress >= 1f) {
                isRising = false
                fromHeight = bar.height
                // Restarting the clock makes the fall run its full 500 ms from the peak just
                // reached.
                startTimestamp = System.currentTimeMillis()
            }
        } else if (bar.height > restHeight) {
            val progress = (elapsed.toFloat() / FALL_DURATION_MS).coerceAtMost(1f)
            bar.height = (fromHeight - (fromHeight - restHeight) * progress).toInt()
        }
        bar.update()
    }

    fun onRmsChanged(rmsDB: Float) {
        // Maps -2..10 dB onto 0..1: rmsDB 4 gives (4 + 2) / 12 = 0.5, so with rest 20 and
        // maxHeight 100 the target is 60.
        val level = ((rmsDB - RMS_DB_MIN) / (RMS_DB_MAX - RMS_DB_MIN)).coerceIn(0f, 1f)
        val target = (restHeight + (bar.maxHeight - restHeight) * level).toInt()
        // A quieter reading is ignored and the bar keeps falling.
        if (target > bar.height) {
            fromHeight = bar.height
            toHeight = target
            isRising = true
            startTimestamp = System.currentTimeMillis()
        }
    }

    private companion object {
        const val RMS_DB_MIN = -2f
        const val RMS_DB_MAX = 10f
        const val RISE_DURATION_MS = 130L
        const val FALL_DURATION_MS = 500L
    }
}
