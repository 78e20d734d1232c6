/*
 * Draws a solid mask in the given color with a transparent circle cut through its center, sized to
 * the drawable's bounds. The mask is rendered once into a bitmap on each bounds change, and draw
 * only copies that bitmap, so nothing shows before bounds are set or after clear.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CircleMaskDrawable(private val maskColor: Int) : Drawable() {

    /**
     * CLEAR mode makes whatever this paint draws fully transparent, which is how the circle is
     * punched out of the filled mask.
     */
    private val eraser = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        color = Color.TRANSPARENT
    }
    private val paint = Paint()
    private var bitmap: Bitmap? = null

    /**
     * Frees the bitmap; draw then renders nothing until the next bounds change builds a new mask.
     */
    fun clear() {
        bitmap?.recycle()
        bitmap = null
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        bitmap?.recycle()
        val maskBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_4444)
        val localCanvas = Canvas(maskBitmap)
        bitmap = maskBitmap
        localCanvas.drawColor(this.maskColor)
        val centerX = bounds.centerX().toFloat()
        val centerY = bounds.centerY().toFloat()
        // The radius is half the height, so the hole touches top and bottom: bounds (0,0,200,100)
        // give center (100,50) and radius 50.
        val radius = bounds.height() / 2f
        localCanvas.drawCircle(centerX, centerY, radius, eraser)
    }

    override fun draw(canvas: Canvas) {
        val bitmap = this.bitmap ?: return
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}
