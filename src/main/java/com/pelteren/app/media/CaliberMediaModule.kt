/*
 * Compresses images for JS: compressImage checks the arguments and resolves the source path on the
 * calling thread, then queues compress on a private executor. compress decodes at the clamped
 * size, writes a JPEG into a cache subdirectory under a random UUID name, and settles the promise
 * exactly once. It resolves with the output file URI, pixel width and height, and byte size, or
 * rejects with one of the four error codes. The bitmap is recycled on every path once decoding
 * succeeds.
 */
package com.pelteren.app.media

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * Native image compression: decodes a local image, downsamples it so its long
 * edge is at most maxEdge, JPEG-encodes it at the given quality and writes the
 * result into the cache directory.
 *
 * The bitmap is decoded straight to the clamped target size by ImageDecoder,
 * so the full-resolution pixel buffer is never inflated. Decoding and encoding
 * run on a single-thread executor so the RN native-modules thread stays free.
 */
@ReactModule(name = CaliberMediaModule.NAME)
class CaliberMediaModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

  /**
   * A single thread runs compressions one at a time, in submission order, so at most one decoded
   * bitmap is held by this module at once.
   */
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()

  override fun getName(): String = NAME

  /**
   * shutdown lets already-queued compressions finish but accepts no new tasks.
   */
  override fun invalidate() {
    executor.shutdown()
    super.invalidate()
  }

  @ReactMethod
  fun compressImage(uri: String, maxEdge: Double, quality: Double, promise: Promise) {
    // Quality is a 0–1 fraction, so 0.85 later becomes JPEG quality 85.
    if (maxEdge < 1 || quality < 0 || quality > 1) {
      promise.reject(E_ARGS, "maxEdge must be >= 1 and quality within 0...1")
      return
    }
    val source = sourceFile(uri)
    if (source == null) {
      promise.reject(E_ARGS, "uri must be a file:// URI or an absolute path")
      return
    }
    // toInt truncates, so a maxEdge of 1999.7 clamps to 1999.
    executor.execute { compress(source, maxEdge.toInt(), quality, promise) }
  }

  private fun compress(source: File, maxEdge: Int, quality: Double, promise: Promise) {
    if (!source.isFile) {
      promise.reject(E_IO, "source file not found")
      return
    }
    val bitmap: Bitmap = try {
      ImageDecoder.decodeBitmap(ImageDecoder.createSource(source)) { decoder, info, _ ->
        val width = info.size.width
        val height = info.size.height
        // Example: 4000x3000 with maxEdge 1000 gives scale 0.25 and a 1000x750 target. With
        // 10000x2, the height would round to 0, so maxOf keeps it at 1. Images already within
        // maxEdge decode at their native size and are never upscaled.
        val longEdge = maxOf(width, height)
        if (longEdge > maxEdge) {
          val scale = maxEdge.toDouble() / longEdge
          decoder.setTargetSize(
            maxOf(1, (width * scale).roundToInt()),
            maxOf(1, (height * scale).roundToInt()),
          )
        }
        // Requests a software-backed bitmap instead of letting the decoder pick a hardware one.
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
      }
    } catch (error: IOException) {
      promise.reject(E_DECODE, "could not decode the image", error)
      return
    } catch (error: OutOfMemoryError) {
      promise.reject(E_DECODE, "out of memory while decoding the image")
      return
    } catch (error: RuntimeException) {
      promise.reject(E_DECODE, "could not decode the image", error)
      return
    }

    // Declared outside the try so the IOException handler can delete a partly written file.
    var output: File? = null
    try {
      val directory = File(reactContext.cacheDir, OUTPUT_DIRECTORY)
      if (!directory.isDirectory && !directory.mkdirs()) {
        promise.reject(E_IO, "could not create the output directory")
        return
      }
      output = File(directory, "${UUID.randomUUID()}.jpg")
      // use closes the stream before the result is checked and the file length is read.
      val written = SentryFileOutputStream.Factory.create(FileOutputStream(output), output).use {
        bitmap.compress(Bitmap.CompressFormat.JPEG, (quality * 100).roundToInt(), it)
      }
      if (!written) {
        output.delete()
        promise.reject(E_ENCODE, "JPEG encoding failed")
        return
      }
      val result = Arguments.createMap().apply {
        putString("uri", Uri.fromFile(output).toString())
        putInt("width", bitmap.width)
        putInt("height", bitmap.height)
        // The size is read from disk after the stream is closed and passed to JS as a number.
        putDouble("bytes", output.length().toDouble())
      }
      promise.resolve(result)
    } catch (error: IOException) {
      output?.delete()
      promise.reject(E_IO, "could not write the output file", error)
    } catch (error: RuntimeException) {
      promise.reject(E_IO, "could not write the output file", error)
    } finally {
      // Runs after width and height have been copied into the result, so recycling cannot affect
      // the reported values.
      bitmap.recycle()
    }
  }

  /** Accepts absolute file paths or file:// URIs; anything else yields null. */
  private fun sourceFile(uri: String): File? {
    return when {
      uri.startsWith("file://") -> File(Uri.parse(uri).path ?: return null)
      uri.startsWith("/") -> File(uri)
      else -> null
    }
  }

  companion object {
    const val NAME = "CaliberMedia"
    /**
     * This subdirectory of cacheDir is created on demand and receives every output file.
     */
    private const val OUTPUT_DIRECTORY = "caliber-media"
    private const val E_ARGS = "E_ARGS"
    private const val E_IO = "E_IO"
    private const val E_DECODE = "E_DECODE"
    private const val E_ENCODE = "E_ENCODE"
  }
}
