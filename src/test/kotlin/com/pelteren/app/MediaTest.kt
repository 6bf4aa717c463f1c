/*
 * Robolectric tests of compressImage, run with native graphics so that bitmaps really encode and
 * decode. A 400x300 PNG limited to an edge of 200 must come back as a 200x150 JPEG in the cache's
 * caliber-media folder. Bad arguments, missing files and non-images must each reject with their
 * own code.
 */
package com.pelteren.app

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaTest : JsTest() {
    private fun compress(uri: String, maxEdge: Double = 200.0, quality: Double = 0.8) =
        call("CaliberMedia", "compressImage", uri, maxEdge, quality).await()

    @Test
    fun compressImageWritesAScaledJpegIntoTheCache() {
        val source = File(app.filesDir, "photo.png")
        source.outputStream().use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val result = compress(Uri.fromFile(source).toString()).map
        // The longer edge, 400, is scaled down to 200, so 300 becomes 150 and the aspect ratio is
        // kept.
        assertEquals(200, result["width"])
        assertEquals(150, result["height"])
        val output = File(Uri.parse(result["uri"] as String).path!!)
        assertEquals(File(app.cacheDir, "caliber-media"), output.parentFile)
        assertEquals(output.length().toDouble(), result["bytes"])
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the output is a JPEG even though the
        // source was a PNG.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), output.readBytes().take(2))
    }

    @Test
    fun compressImageRejectsBadArgumentsMissingFilesAndNonImages() {
        val notImage = File(app.filesDir, "notes.png").apply { writeText("not an image") }
        // Arguments are checked before the file is read: notes.png is not an image, yet an edge of
        // 0.5, a quality above 1 or a content URI each give E_ARGS rather than E_DECODE.
        assertEquals("E_ARGS", compress(notImage.path, maxEdge = 0.5).code)
        assertEquals("E_ARGS", compress(notImage.path, quality = 1.5).code)
        assertEquals("E_ARGS", compress("content://media/external/images/1").code)
        assertEquals("E_IO", compress(File(app.filesDir, "missing.png").path).code)
        assertEquals("E_DECODE", compress(notImage.path).code)
    }
}
