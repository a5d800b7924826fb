/*
 * A second wrapper that matches TodayScreenToggleFavourite1: it casts the stored receiver to
 * TodayViewModel and calls toggleFavourite, taking no arguments.
 */
package com.evnonex.girlhood.app

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [TodayViewModel.toggleFavourite]. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class TodayScreenToggleFavourite2(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, TodayViewModel::class.java, "toggleFavourite", "toggleFavourite()V", 0
), Function0<Unit> {
    override fun invoke() { (receiver as TodayViewModel).toggleFavourite() }
}
