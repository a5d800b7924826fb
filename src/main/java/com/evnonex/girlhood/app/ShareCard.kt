/*
 * Draws a portrait share image for a resolved pull onto an in-memory bitmap and sends it to the
 * system share sheet as a PNG. render paints fixed layers in order: a cream fill, then a stage
 * over the top 60% with a cover-cropped background, a bottom-fitted look and up to three rotated
 * stickers. After that it draws a name badge on the stage's lower edge, a tilted headline bubble,
 * body text and a footer. All positions are absolute pixels on this canvas, and H * 0.60 (810)
 * marks the stage bottom. share writes render's output to the cache and exposes it through a
 * FileProvider content URI.
 */
/*
 * Draws a small round share icon for a resolved pull; tapping it passes the current Context and
 * that pull to ShareCard.share.
 */
package com.evnonex.girlhood.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.FileProvider
import com.evnonex.girlhood.core.ResolvedPull
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Renders a portrait share card — character badge, look stage, message —
 * and hands it to the system share sheet.
 */
object ShareCard {
    /**
     * Card size in pixels, a 4:5 ratio; every offset in render assumes these values.
     */
    private const val W = 1080f
    private const val H = 1350f

    // Per-sticker (xFrac, yFrac of the stage, rotationDeg) for the three sticker placements.
    private val spots = listOf(
        Triple(0.04f, 0.05f, -14f),
        Triple(0.80f, 0.12f, 12f),
        Triple(0.06f, 0.55f, 8f),
    )

    /**
     * Each Pack.image lookup may return null; that layer is then skipped rather than failing the
     * card.
     */
    fun render(context: Context, r: ResolvedPull): Bitmap {
        val bmp = Bitmap.createBitmap(W.toInt(), H.toInt(), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val bg = Paint().apply { color = Theme.paper.toArgb() }
        c.drawRect(0f, 0f, W, H, bg)

        // If the character's palette string can't be parsed, the theme's accent is used, so the
        // badge and bubble always get a fill.
        val palette = runCatching { Color.parseColor(r.character.palette) }.getOrElse { Theme.accent.toArgb() }

        // Look stage (top ~60%).
        val stage = RectF(0f, 0f, W, H * 0.60f)
        // The clip keeps the cover-cropped background and rotated stickers inside the stage, away
        // from the text below; the matching restore follows the sticker loop.
        c.save()
        c.clipRect(stage)
        Pack.image(context, r.background.image)?.asAndroidBitmap()?.let { drawCover(c, it, stage) }
        Pack.image(context, r.look.image)?.asAndroidBitmap()?.let {
            // The look box spans 8%–92% of the width and runs from 6% of the stage height down to
            // its bottom; BottomCenter stands the figure on that edge.
            drawFit(c, it, RectF(W * 0.08f, stage.bottom * 0.06f, W * 0.92f, stage.bottom), Alignment.BottomCenter)
        }
        // take caps stickers at spots.size (three) and ignores any extras; index i picks the
        // placement.
        r.stickers.take(spots.size).forEachIndexed { i, st ->
            val (xf, yf, deg) = spots[i]
            Pack.image(context, st.image)?.asAndroidBitmap()?.let { b ->
                c.save()
                // Each sticker is a square 16% of the card width (172.8 px), and the spot
                // fractions give its top-left corner: x 0.80 gives a left edge of 864 and a centre
                // at 950.4.
                val size = W * 0.16f
                val cx = xf * W + size / 2
                val cy = yf * H * 0.60f + size / 2
                // Rotation is about the sticker's own centre, and the restore below undoes it so
                // angles don't add up across stickers.
                c.rotate(deg, cx, cy)
                drawFit(c, b, RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2), Alignment.Center)
                c.restore()
            }
        }
        c.restore()

        // Character badge.
        val nameP = textPaint(40f, Typeface.BOLD, Color.WHITE)
        // Badge width is the text width plus 34 px padding on each side.
        val nameW = nameP.measureText(r.character.name) + 68f
        // The badge spans y 708 to 776, so it sits 34 px above the stage bottom.
        val badge = RectF(34f, stage.bottom - 102f, 34f + nameW, stage.bottom - 34f)
        c.drawRoundRect(badge, 34f, 34f, Paint().apply { color = palette; isAntiAlias = true })
        // Shifting the baseline by half of (descent + ascent), where ascent is negative, centres
        // the glyphs vertically in the badge.
        c.drawText(r.character.name, badge.left + 34f, badge.centerY() - (nameP.descent() + nameP.ascent()) / 2, nameP)

        // Message bubble (headline tilted) + body.
        val headP = textPaint(56f, Typeface.BOLD, Color.WHITE)
        // The wrap width leaves a 52 px page margin and 40 px bubble padding on each side, 1080 −
        // 104 − 80 = 896 px, with at most two lines and an ellipsis.
        val headLayout = staticLayout(r.message.headline, headP, (W - 104f - 80f).toInt(), maxLines = 2)
        // The bubble width follows the widest laid-out line, so a short headline gets a snug
        // bubble instead of the full wrap width.
        val headW = (0 until headLayout.lineCount).maxOf { headLayout.getLineWidth(it) } + 80f
        val headH = headLayout.height + 32f
        val bubbleTop = stage.bottom + 44f
        c.save()
        // The tilt pivots on the bubble's left edge at mid-height, and the later translate happens
        // in the rotated space, so the text tilts with the box. The 92 offset is the 52 margin
        // plus 40 padding, and 16 is half the 32 vertical padding.
        c.rotate(-1.5f, 52f, bubbleTop + headH / 2)
        val headBox = RectF(52f, bubbleTop, 52f + headW, bubbleTop + headH)
        c.drawRoundRect(headBox, 16f, 16f, Paint().apply { color = palette; isAntiAlias = true })
        c.translate(92f, bubbleTop + 16f)
        headLayout.draw(c)
        c.restore()

        val bodyP = textPaint(42f, Typeface.NORMAL, Theme.ink.toArgb())
        // Body text wraps at the full 976 px content width, up to five lines with 10 px extra
        // leading, starting 30 px below the unrotated headline box.
        val bodyLayout = staticLayout(r.message.body, bodyP, (W - 104f).toInt(), maxLines = 5, lineSpacingExtra = 10f)
        c.save()
        c.translate(52f, bubbleTop + headH + 30f)
        bodyLayout.draw(c)
        c.restore()

        // Footer.
        val footP = textPaint(28f, Typeface.NORMAL, 0x993A2F2A.toInt())
        val brandP = textPaint(34f, Typeface.BOLD, Theme.ink.toArgb())
        // The brand line and the footer line sit 78 px and 40 px above the bottom edge.
        c.drawText("Girlhood Deck", 52f, H - 78f, brandP)
        c.drawText("girlhood-deck.example", 52f, H - 40f, footP)
        val date = displayDate(r.entry.date)
        // The date is right-aligned to the 52 px margin by subtracting its measured width.
        c.drawText(date, W - 52f - footP.measureText(date), H - 40f, footP)

        return bmp
    }

    fun share(context: Context, r: ResolvedPull) {
        // getUriForFile resolves only files under paths configured for the packageName.share
        // authority, so this folder has to be one of them.
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // The same character name maps to the same file, which each share overwrites.
        val file = File(dir, "Girlhood Deck — ${r.character.name}.png")
        // PNG is lossless, so the quality value has no effect; use closes the stream even if
        // compress throws.
        FileOutputStream(file).use { render(context, r).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.share", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Share this moment"))
    }

    /**
     * Formats ISO year-month-day text as weekday, day number and month name in the default locale;
     * unparsable input is returned unchanged.
     */
    fun displayDate(ymd: String): String = runCatching {
        LocalDate.parse(ymd).format(DateTimeFormatter.ofPattern("EEEE d MMMM"))
    }.getOrDefault(ymd)

    // ── drawing helpers ──
    private fun textPaint(size: Float, style: Int, color: Int) =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            typeface = Typeface.create(Typeface.SANS_SERIF, style)
            this.color = color
        }

    /**
     * Setting maxLines together with END ellipsizing cuts overflow with an ellipsis;
     * setLineSpacing adds fixed pixels between lines with a multiplier of 1.
     */
    private fun staticLayout(
        text: String,
        paint: TextPaint,
        width: Int,
        maxLines: Int,
        lineSpacingExtra: Float = 0f,
    ) = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setLineSpacing(lineSpacingExtra, 1f)
        .setMaxLines(maxLines)
        .setEllipsize(TextUtils.TruncateAt.END)
        .build()

    private fun drawCover(c: Canvas, b: Bitmap, dst: RectF) {
        // The larger ratio fills dst and lets the overflow be cropped by the stage clip: 1000×1000
        // into 1080×810 scales by 1.08 to 1080×1080, offset by −135 vertically.
        val scale = maxOf(dst.width() / b.width, dst.height() / b.height)
        val m = Matrix().apply {
            setScale(scale, scale)
            postTranslate(
                dst.left + (dst.width() - b.width * scale) / 2,
                dst.top + (dst.height() - b.height * scale) / 2,
            )
        }
        c.drawBitmap(b, m, Paint(Paint.FILTER_BITMAP_FLAG))
    }

    private fun drawFit(c: Canvas, b: Bitmap, dst: RectF, align: Alignment) {
        // The smaller ratio fits the whole bitmap inside dst: 500×1000 in the 907.2×761.4 look box
        // scales by 0.7614 to 380.7×761.4, centred horizontally.
        val scale = minOf(dst.width() / b.width, dst.height() / b.height)
        val w = b.width * scale
        val h = b.height * scale
        val left = dst.left + (dst.width() - w) / 2
        // Only BottomCenter pins the bitmap to the bottom edge; any other Alignment centres it
        // vertically.
        val top = if (align == Alignment.BottomCenter) dst.bottom - h else dst.top + (dst.height() - h) / 2
        val m = Matrix().apply { setScale(scale, scale); postTranslate(left, top) }
        c.drawBitmap(b, m, Paint(Paint.FILTER_BITMAP_FLAG))
    }
}

/** Round share icon that hands the pull to [ShareCard]. */
@Composable
fun ShareButton(result: ResolvedPull, size: Dp = 32.dp) {
    // Read during composition, because the click lambda runs outside composition and cannot read
    // LocalContext itself.
    val context = LocalContext.current
    // Padding comes last in the modifier chain, so it insets only the glyph: a 32dp size leaves an
    // 8dp inset and a 16dp glyph, while the whole circle stays clickable.
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = "Share this moment",
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(Theme.panel)
            .clickable { ShareCard.share(context, result) }
            .padding(size / 4),
        tint = androidx.compose.ui.graphics.Color(0xFFCCCCCC)
    )
}
