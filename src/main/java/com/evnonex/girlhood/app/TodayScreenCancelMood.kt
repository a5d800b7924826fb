/*
 * Wraps a TodayViewModel as a no-argument function; invoking it casts the stored receiver and
 * calls cancelMood on it.
 */
package com.evnonex.girlhood.app

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [TodayViewModel.cancelMood]. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class TodayScreenCancelMood(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, TodayViewModel::class.java, "cancelMood", "cancelMood()V", 0
), Function0<Unit> {
    override fun invoke() { (receiver as TodayViewModel).cancelMood() }
}
