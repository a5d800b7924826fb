@file:JvmName("AppStateKt")

package com.evnonex.girlhood.app

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalAppState: ProvidableCompositionLocal<AppState> = compositionLocalOf<AppState> {
    error("AppState not provided")
}
