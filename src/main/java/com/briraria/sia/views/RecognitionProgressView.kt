/*
 * RecognitionProgressView turns recognizer callbacks into bar animations by swapping between two
 * BarParamsAnimator implementations held in one field. Each onDraw first lets the current animator
 * move the bars, then draws them, and keeps requesting frames while playing. The bars are built
 * lazily from the view size and the configured heights, radius and spacing. Any setter or size
 * change rebuilds them and restarts the animator of the current state. isPlaying and isSpeaking
 * together decide which animator runs: play and stop set both, and the speech callbacks toggle
 * isSpeaking.
 */
package com.briraria.sia.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.view.View
import com.briraria.sia.animator.BarParamsAnimator
import com.briraria.sia.animator.RmsAnimator
import com.briraria.sia.helper.RecognitionBar
import kotlin.math.sin

/**
 * A row of round bars showing speech recognition. While playing and waiting for speech the bars
 * bob gently (idle amplitude); once speech begins their heights follow the recognizer's RMS level
 * (RmsAnimator), and they go back to idle when speech ends. The view listens to the
 * SpeechRecognizer itself and passes every callback on to the listener set with
 * setRecognitionListener.
 */
class RecognitionProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), RecognitionListener {

    /**
     * Declared before the dp() initialisers below. Kotlin initialises properties in order, so if
     * this came later, dp() would read 0 and every size would be 0.
     */
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val bars = ArrayList<RecognitionBar>()

    /**
     * One bar per entry, each passed to RecognitionBar as that bar's maximum height. The count of
     * entries sets the number of bars.
     */
    private var barMaxHeights = intArrayOf(60, 46, 70, 54, 64)
    private var radius = dp(5)
    private var spacing = dp(11)
    private var idleAmplitude = dp(3)

    private var speechRecognizer: SpeechRecognizer? = null
    private var recognitionListener: RecognitionListener? = null

    private var animator: BarParamsAnimator? = null
    private var isPlaying = false
    private var isSpeaking = false

    fun setSpeechRecognizer(recognizer: SpeechRecognizer) {
        speechRecognizer = recognizer
        // This view becomes the recognizer's only listener. Callers get callbacks through
        // setRecognitionListener instead.
        recognizer.setRecognitionListener(this)
    }

    fun setRecognitionListener(listener: RecognitionListener) {
        recognitionListener = listener
    }

    fun setBarMaxHeightsInDp(heights: IntArray) {
        barMaxHeights = IntArray(heights.size) { dp(heights[it]) }
        resetBars()
    }

    fun setCircleRadiusInDp(radius: Int) {
        this.radius = dp(radius)
        resetBars()
    }

    fun setSpacingInDp(spacing: Int) {
        this.spacing = dp(spacing)
        resetBars()
    }

    fun setSingleColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * No rebuild is needed: IdleAnimator reads idleAmplitude on every frame, so the change shows
     * on the next draw.
     */
    fun setIdleStateAmplitudeInDp(amplitude: Int) {
        idleAmplitude = dp(amplitude)
    }

    /** Starts the idle animation; speech callbacks switch it to the RMS animation. */
    fun play() {
        isPlaying = true
        // Cleared so that a later resetBars restarts the idle animator, not the RMS one.
        isSpeaking = false
        startAnimator(IdleAnimator())
    }

    /** Stops any animation and puts the bars back at rest. */
    fun stop() {
        isPlaying = false
        isSpeaking = false
        // Stopping before dropping lets IdleAnimator.stop put the bars back at the centre line.
        animator?.stop()
        animator = null
        resetBars()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetBars()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bars may be missing if they were built while the view still had no size.
        if (bars.isEmpty()) initBars()
        animator?.animate()
        for (bar in bars) {
            canvas.drawRoundRect(bar.rect, radius.toFloat(), radius.toFloat(), paint)
        }
        // Requests the next frame only while playing, so after stop the loop ends at the next
        // draw.
        if (isPlaying) postInvalidateOnAnimation()
    }

    private fun startAnimator(newAnimator: BarParamsAnimator) {
        // The old animator is stopped first. An IdleAnimator then recentres the bars before the
        // new one takes them.
        animator?.stop()
        if (bars.isEmpty()) initBars()
        animator = newAnimator
        newAnimator.start()
        invalidate()
    }

    private fun resetBars() {
        // Recorded before the stop, because the restart decision needs to know whether an
        // animation was running.
        val wasAnimating = animator != null
        animator?.stop()
        bars.clear()
        initBars()
        if (wasAnimating && isPlaying) {
            // Rebuilt bars get a fresh animator of the same kind. For the idle one, this also
            // resets the wave's start time.
            startAnimator(if (isSpeaking) RmsAnimator(bars) else IdleAnimator())
        } else {
            invalidate()
        }
    }

    private fun initBars() {
        // With no size yet nothing is built. onSizeChanged or onDraw builds the bars later.
        if (width == 0 || height == 0 || barMaxHeights.isEmpty()) return
        val count = barMaxHeights.size
        val total = count * radius * 2 + (count - 1) * spacing
        // For example, 5 bars with a 10 px radius and 22 px spacing give a total of 5·20 + 4·22 =
        // 188. At width 400, startX = 106 + 10 = 116, so x runs 116, 158, 200, 242, 284, with the
        // middle value at width / 2.
        val startX = (width - total) / 2 + radius
        val centerY = height / 2
        for (i in 0 until count) {
            val x = startX + i * (radius * 2 + spacing)
            bars.add(RecognitionBar(x, centerY, radius * 2, barMaxHeights[i], radius))
        }
    }

    /**
     * The conversion truncates: at density 1.5, dp(5) = 7.
     */
    private fun dp(value: Int): Int = (value * density).toInt()

    /** Moves each bar up and down on a sine wave, each a little behind the one before. */
    private inner class IdleAnimator : BarParamsAnimator {
        private var startTimestamp = 0L
        private var running = false

        override fun start() {
            startTimestamp = System.currentTimeMillis()
            running = true
        }

        override fun stop() {
            running = false
            val centerY = height / 2
            bars.forEach {
                it.y = centerY
                it.update()
            }
        }

        override fun animate() {
            // After stop, a stale reference to this animator can no longer move the bars.
            if (!running) return
            val elapsed = System.currentTimeMillis() - startTimestamp
            val centerY = height / 2
            bars.forEachIndexed { i, bar ->
                val angle = 2 * Math.PI * elapsed / IDLE_PERIOD_MS - i * Math.PI / 4
                bar.y = centerY + (idleAmplitude * sin(angle)).toInt()
                bar.update()
            }
        }
    }

    // RecognitionListener: animate, then pass the callback on.

    override fun onReadyForSpeech(params: Bundle?) {
        recognitionListener?.onReadyForSpeech(params)
    }

    override fun onBeginningOfSpeech() {
        // When not playing, the bars stay at rest, but the callback is still passed on.
        if (isPlaying) {
            isSpeaking = true
            startAnimator(RmsAnimator(bars))
        }
        recognitionListener?.onBeginningOfSpeech()
    }

    override fun onRmsChanged(rmsdB: Float) {
        (animator as? RmsAnimator)?.onRmsChanged(rmsdB)
        recognitionListener?.onRmsChanged(rmsdB)
    }

    override fun onBufferReceived(buffer: ByteArray?) {
        recognitionListener?.onBufferReceived(buffer)
    }

    override fun onEndOfSpeech() {
        // The end of speech, an error and results all return to idle. Only stop() ends playing.
        backToIdle()
        recognitionListener?.onEndOfSpeech()
    }

    override fun onError(error: Int) {
        backToIdle()
        recognitionListener?.onError(error)
    }

    override fun onResults(results: Bundle?) {
        backToIdle()
        recognitionListener?.onResults(results)
    }

    override fun onPartialResults(partialResults: Bundle?) {
        recognitionListener?.onPartialResults(partialResults)
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        recognitionListener?.onEvent(eventType, params)
    }

    private fun backToIdle() {
        isSpeaking = false
        // When not playing, only the flag is cleared and the bars stay at rest.
        if (isPlaying) startAnimator(IdleAnimator())
    }

    private companion object {
        /**
         * A Double, so the angle's division by the period is done in floating point.
         */
        const val IDLE_PERIOD_MS = 1000.0
    }
}
