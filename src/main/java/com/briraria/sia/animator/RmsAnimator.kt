/*
 * Drives a group of recognition bars together: each bar gets its own BarRmsAnimator, and every
 * lifecycle call and RMS level is forwarded to all of them in list order.
 */
package com.briraria.sia.animator

import com.briraria.sia.helper.RecognitionBar

class RmsAnimator(recognitionBars: List<RecognitionBar>) : BarParamsAnimator{
    private val barAnimators : ArrayList<BarRmsAnimator> = ArrayList()
    /**
     * Bars are wrapped once here, so later changes to the passed list are not seen; an empty list
     * makes every call a no-op.
     */
    init {
        recognitionBars.forEach {
            barAnimators.add(BarRmsAnimator(it))
        }
    }

    override fun start(){
        barAnimators.forEach {
            it.start()
        }
    }

    override fun stop() {
        barAnimators.forEach {
            it.stop()
        }
    }

    override fun animate() {
        barAnimators.forEach {
            it.animate()
        }
    }

    fun onRmsChanged(rmsDB: Float){
        barAnimators.forEach {
            it.onRmsChanged(rmsDB)
        }
    }
}
