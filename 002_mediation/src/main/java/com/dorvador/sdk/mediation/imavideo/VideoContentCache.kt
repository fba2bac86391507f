package com.dorvador.sdk.mediation.imavideo

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the `.mp4` content video, caches it in the app's cache
 * directory and serves it as a local [File] URI. The cached file is
 * replaced when the source URL changes.
 *
 * ## Flow
 * 1. Read `video_cache_url.txt` in `cacheDir/dorvador_video_cache/`.
 * 2. If the URL matches the requested URL and `content_video.mp4`
 *    exists and is non-empty → reuse cached file.
 * 3. Otherwise download the MP4 → save to `content_video.mp4` → write
 *    the URL to `video_cache_url.txt`.
 */
object VideoContentCache {

    private const val TAG = "VideoContentCache"
    private const val CACHE_DIR = "dorvador_video_cache"
    private const val VIDEO_FILE = "content_video.mp4"
    private const val META_FILE = "video_cache_url.txt"

    /**
     * Downloads the video from [videoUrl] to the cache directory.
     * Skips if [videoUrl] already matches the cached URL and the file exists.
     * Failures are logged and not rethrown.
     */
    suspend fun preCacheVideo(context: Context, videoUrl: String): Unit = withContext(Dispatchers.IO) {
        try {
            val dir = File(context.cacheDir, CACHE_DIR)
            dir.mkdirs()
            val urlMeta = File(dir, META_FILE)
            val videoFile = File(dir, VIDEO_FILE)

            // The stored URL is trimmed before comparing. A missing metadata file gives null,
            // which never matches, so the first run always downloads.
            val cachedUrl = if (urlMeta.exists()) urlMeta.readText().trim() else null

            // Reuse needs all three: the same URL, an existing file and a non-zero length. A
            // zero-byte file is downloaded again.
            if (cachedUrl == videoUrl && videoFile.exists() && videoFile.length() > 0) {
                Log.d(TAG, "Pre-cache: video already cached for URL, skipping download")
                return@withContext
            }

            Log.d(TAG, "Pre-cache: URL mismatch or no cache, downloading: $videoUrl")

            // Both files are removed before downloading, so an interrupted copy leaves no metadata
            // that could match the URL on the next call.
            if (videoFile.exists()) videoFile.delete()
            if (urlMeta.exists()) urlMeta.delete()

            URL(videoUrl).openStream().use { input ->
                FileOutputStream(videoFile).use { output ->
                    input.copyTo(output)
                }
            }

            // The URL is written only after the copy finishes. A matching URL therefore means a
            // full copy completed.
            urlMeta.writeText(videoUrl)
            Log.d(TAG, "Pre-cache: video cached successfully (${videoFile.length()} bytes)")
        } catch (e: Exception) {
            Log.e(TAG, "Pre-cache: failed to cache video (non-fatal)", e)
        }
    }

    /**
     * Returns a local `file://` [Uri] if a cached video exists, otherwise
     * returns [fallbackUrl] parsed as a [Uri].
     */
    fun getCachedVideoUri(context: Context, fallbackUrl: String): Uri {
        return try {
            val dir = File(context.cacheDir, CACHE_DIR)
            val videoFile = File(dir, VIDEO_FILE)
            val urlMeta = File(dir, META_FILE)
            val cachedUrl = if (urlMeta.exists()) urlMeta.readText().trim() else null

            // The stored URL must match fallbackUrl. It is written only after a full copy, so a
            // partial or outdated file is not served.
            if (cachedUrl == fallbackUrl && videoFile.exists() && videoFile.length() > 0) {
                Log.d(TAG, "Load: serving cached video")
                Uri.fromFile(videoFile)
            } else {
                Log.d(TAG, "Load: no cache available, using remote URL")
                Uri.parse(fallbackUrl)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Load: error reading cache, falling back to remote URL", e)
            Uri.parse(fallbackUrl)
        }
    }
}
