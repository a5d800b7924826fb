/*
 * Wraps a TodayViewModel as a no-argument function; invoking it casts the receiver and calls next.
 */
package com.evnonex.girlhood.app

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [TodayViewModel.next]. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class TodayScreenNext(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, TodayViewModel::class.java, "next", "next()V", 0
), Function0<Unit> {
    override fun invoke() { (receiver as TodayViewModel).next() }
}
