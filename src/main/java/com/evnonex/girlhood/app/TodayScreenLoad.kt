/*
 * Wraps a TodayViewModel as a no-argument function; invoking it casts the receiver and calls load.
 */
package com.evnonex.girlhood.app

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [TodayViewModel.load]. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class TodayScreenLoad(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, TodayViewModel::class.java, "load", "load()V", 0
), Function0<Unit> {
    override fun invoke() { (receiver as TodayViewModel).load() }
}
