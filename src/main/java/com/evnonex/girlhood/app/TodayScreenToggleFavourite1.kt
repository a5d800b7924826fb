/*
 * Wraps a TodayViewModel as a no-argument function with the JVM signature "toggleFavourite()V".
 * Calling it toggles the favourite on that model.
 */
package com.evnonex.girlhood.app

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [TodayViewModel.toggleFavourite]. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class TodayScreenToggleFavourite1(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, TodayViewModel::class.java, "toggleFavourite", "toggleFavourite()V", 0
), Function0<Unit> {
    /**
     * A receiver that is not a TodayViewModel fails here with ClassCastException.
     */
    override fun invoke() { (receiver as TodayViewModel).toggleFavourite() }
}
