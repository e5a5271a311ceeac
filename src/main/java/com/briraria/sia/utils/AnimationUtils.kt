package com.briraria.sia.utils

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

object AnimationUtils {

    /**
     * Springs the view's property from startValue to finalPosition and returns the running
     * animation, so a caller can later send it elsewhere with animateToFinalPosition.
     */
    fun springAnimation(
        view: View,
        property: DynamicAnimation.ViewProperty,
        startValue: Float,
        finalPosition: Float
    ): SpringAnimation {
        val spring = SpringForce(finalPosition)
            .setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
            .setStiffness(SpringForce.STIFFNESS_LOW)
        val animation = SpringAnimation(view, property).setSpring(spring)
        animation.setStartValue(startValue)
        animation.start()
        return animation
    }
}
