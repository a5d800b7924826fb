/*
 * Loads the content pack from the bundled pack.json once per process and serves images decoded
 * from the app's assets, caching each result by path. load must run before current or config is
 * read, because both rest on a lateinit property and throw otherwise. load updates appContext on
 * every call but decodes the JSON only on the first. PackImage asks the shared cache for a bitmap
 * and draws it, or draws an empty spacer when no bitmap could be decoded.
 */
package com.evnonex.girlhood.app

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.evnonex.girlhood.core.ContentPack
import com.evnonex.girlhood.core.PackConfig

/**
 * The content pack as a whole, plus its images. The pack is read once, on the
 * first load; images come from the app's own assets.
 */
object Pack {
    lateinit var appContext: Context
        private set

    lateinit var current: ContentPack
        private set

    val config: PackConfig get() = current.config

    fun load(context: Context) {
        appContext = context.applicationContext
        // Later calls stop here, so the pack is decoded at most once per process, while appContext
        // above is still refreshed.
        if (::current.isInitialized) return
        val text = context.assets.open("pack.json")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        current = ContentPack.decode(text)
    }

    // Bitmaps are cached by pack-relative path; the assets folder is immutable at
    // runtime, so a decoded image is valid for the life of the process.
    private val cache = HashMap<String, ImageBitmap?>()

    /**
     * Failures are cached as null, so a missing or undecodable file is tried only once. Locking on
     * the cache means concurrent callers share a single decode per path. The path is opened under
     * the assets/ subfolder of the app's assets.
     */
    fun image(context: Context, relativePath: String): ImageBitmap? =
        synchronized(cache) {
            cache.getOrPut(relativePath) {
                runCatching {
                    context.assets.open("assets/$relativePath").use { stream ->
                        BitmapFactory.decodeStream(stream)?.asImageBitmap()
                    }
                }.getOrNull()
            }
        }
}

/** Pack image at a pack-relative path; an empty spacer if it can't be decoded. */
@Composable
fun PackImage(
    path: String,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    contentDescription: String? = null,
) {
    val context = LocalContext.current
    // Keyed on path, so the lookup reruns only when the path changes.
    val bitmap = remember(path) { Pack.image(context, path) }
    if (bitmap != null) {
        Image(
            bitmap = bitmap,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = scale,
        )
    } else {
        // Passing the modifier keeps any size it sets, so the layout holds its place without an
        // image.
        Spacer(modifier)
    }
}
