package com.lanredor.android.utils

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.URLUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * This class defines helper methods for reading, unzipping, and reading and writing files.
 */
object IOUtilities {
    private const val TAG = "IOUtilities"

    /**
     * Buffer size for streams that require it.
     */
    private const val BUFFER_SIZE = 8192

    /**
     * The maximum size of a bitmap in pixels when decoding it
     */
    private const val MAX_DECODE_PIXELS = 307200

    /**
     * Resolves the destination of a ZIP entry, making sure it stays inside the given directory.
     */
    @Throws(IOException::class)
    private fun entryDestination(dir: File, name: String): File {
        // Both sides are compared in canonical form, so "..", "." and symbolic links are resolved
        // before the containment check.
        val base = File(dir, ".").canonicalFile
        val destination = File(dir, name)
        val resolved = destination.canonicalFile
        // The trailing separator stops a sibling from passing as a child: with base "/data/out",
        // an entry "../outx/a" resolves to "/data/outx/a", which starts with "/data/out" but not
        // with "/data/out/", so it is rejected.
        val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        // An entry that resolves to the base itself, such as ".", is accepted.
        if (resolved != base && !resolved.path.startsWith(prefix)) {
            throw ZipException("Entry is outside of the target directory: $name")
        }
        // The path returned is the uncanonicalised one built from dir and name; only the check
        // uses the canonical form.
        return destination
    }

    /**
     * Unzips the specified ZIP file to the specified directory.
     *
     * @param outDir    The root directory of the expanded ZIP file.
     * @param inZipFile The ZIP file to be expanded.
     * @param skipCss   Whether the CSS files are left out.
     * @throws IllegalArgumentException if either file is null, the target is not a directory
     *                                  or the ZIP file is not a file.
     * @throws IllegalArgumentException if the target directory cannot be written to or the
     *                                  ZIP file cannot be read.
     * @throws java.io.FileNotFoundException             if either file does not exist.
     * @throws java.util.zip.ZipException                if an error occurs while reading the ZIP entries.
     * @throws IOException                      if an I/O error occurs.
     */
    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    private fun extractEntries(outDir: File?, inZipFile: File?, skipCss: Boolean) {
        if (outDir == null || inZipFile == null) {
            throw IllegalArgumentException("File should not be null.")
        }
        if (!outDir.exists()) {
            throw FileNotFoundException("File does not exist: " + outDir)
        }
        if (!inZipFile.exists()) {
            throw FileNotFoundException("File does not exist: " + inZipFile)
        }
        if (!outDir.isDirectory) {
            throw IllegalArgumentException("Should be a directory: " + outDir)
        }
        if (!inZipFile.isFile) {
            throw IllegalArgumentException("Should not be a directory: " + inZipFile)
        }
        if (!outDir.canWrite()) {
            throw IllegalArgumentException("File cannot be written: " + outDir)
        }
        if (!inZipFile.canRead()) {
            throw IllegalArgumentException("File cannot be read: " + inZipFile)
        }

        val zipfile = ZipFile(inZipFile)
        try {
            val e = zipfile.entries()
            var count: Int
            var bytesIn: BufferedInputStream? = null
            var out: BufferedOutputStream? = null

            while (e.hasMoreElements()) {
                val entry = e.nextElement()
                // The check runs before any skip rule, so even a skipped ".css" or ".otf" entry
                // whose name escapes the directory throws a ZipException and aborts the whole
                // extraction.
                val destination = entryDestination(outDir, entry.name)
                // Archives may list files without their directory entries, so parent folders are
                // created here for every entry.
                destination.parentFile.mkdirs()

                if (!entry.isDirectory) {
                    // Skip empty entries.
                    if (entry.compressedSize <= 0) {
                        continue
                    }

                    // Do not unzip the CSS files
                    if (skipCss && entry.name.endsWith(".css")) {
                        continue
                    }

                    // Do not unzip .otf files
                    if (entry.name.endsWith(".otf")) {
                        continue
                    }

                    try {

                        bytesIn = BufferedInputStream(zipfile.getInputStream(entry), entry.compressedSize.toInt())
                        val data = ByteArray(BUFFER_SIZE)

                        out = BufferedOutputStream(FileOutputStream(destination), BUFFER_SIZE)
                        count = bytesIn.read(data, 0, BUFFER_SIZE)
                        while (count != -1) {
                            out.write(data, 0, count)
                            count = bytesIn.read(data, 0, BUFFER_SIZE)
                        }
                        // The flush is inside the try so that write errors on the last buffered
                        // bytes reach the caller; closeQuietly would only print them.
                        out.flush()
                    } finally {
                        closeQuietly(out)
                        closeQuietly(bytesIn)
                        // The variables are cleared so a failure before the next entry's streams
                        // are assigned does not close this entry's streams a second time.
                        out = null
                        bytesIn = null
                    }
                } else {
                    destination.mkdir()
                }
            }
        } finally {
            // The archive is closed on every path; an exception from any entry still reaches the
            // caller, and files already written stay on disk.
            zipfile.close()
        }
    }

    /**
     * Null is ignored, and an IOException from close is printed and not rethrown.
     */
    fun closeQuietly(c: Closeable?) {
        if (c != null) {
            try {
                c.close()
            } catch (ignored: IOException) {
                ignored.printStackTrace()
            }

        }
    }

    /**
     * Copy stream from input to output.
     *
     * @param inputstream
     * the input stream.
     * @param out
     * the output stream.
     * @throws IOException
     * input or output exceptions.
     */
    @Throws(IOException::class)
    fun copyStream(inputstream: InputStream, out: OutputStream) {
        // Neither stream is flushed or closed here; both remain owned by the caller.
        var count: Int
        val buffer = ByteArray(BUFFER_SIZE)
        count = inputstream.read(buffer)
        while (count != -1) {
            out.write(buffer, 0, count)
            count = inputstream.read(buffer)
        }
    }

    /**
     * Copy a stream from input to output.
     *
     * @param inputstream
     * the input stream.
     * @param out
     * the output stream.
     * @param monitor
     * progress monitor for copy operation
     * @throws IOException
     * input or output exceptions.
     */
    @Throws(IOException::class)
    fun copyWithProgress(inputstream: InputStream, out: OutputStream, monitor: ProgressMonitor?): Boolean {
        // Without a monitor nothing is read or written, and false is returned.
        if (monitor == null) {
            return false
        }

        var count: Int
        val buffer = ByteArray(BUFFER_SIZE)
        // This counts total bytes written so far, not a percentage, and it is an Int, so it can
        // only count up to Int.MAX_VALUE bytes.
        var progress = 0
        count = inputstream.read(buffer)
        while (count != -1) {
            out.write(buffer, 0, count)
            progress += count

            // update progress
            monitor.onProgress(progress)

            // check monitor status
            if (!monitor.shouldContinue()) {
                // Stopping leaves a partly written output, and neither stream is closed.
                return false
            }

            count = inputstream.read(buffer)
        }
        return true
    }

    /**
     * Copy the asset to a destination file.
     *
     * @param context  The context to fetch assets from
     * @param assetUri the source asset.
     * @param destFile the destination file.
     * @throws IllegalArgumentException
     * the source or the destination file are null or
     * invalid.
     * @throws IOException
     * input or output exceptions.
     */
    @Throws(IOException::class)
    fun copyAsset(context: Context, assetUri: String?, destFile: File?) {
        if (assetUri == null || !URLUtil.isAssetUrl(assetUri)) {
            throw IllegalArgumentException("Invalid Asset URI")
        }

        if (destFile == null) {
            throw IllegalArgumentException("Null destination file")
        }

        if (!destFile.exists()) {
            // The destination is created before the asset is opened, so if opening fails an empty
            // file remains.
            if (!destFile.createNewFile()) {
                throw IllegalArgumentException("Destination file does not exist and could not be created")
            }
        }

        if (!destFile.isFile || !destFile.canWrite()) {
            throw IllegalArgumentException("Destination file is a folder or is not writable")
        }

        var inStream: InputStream? = null
        var outStream: FileOutputStream? = null
        try {
            inStream = context.assets.open(Uri.parse(assetUri).encodedPath!!.replace("/android_asset/".toRegex(), ""))
            outStream = FileOutputStream(destFile)

            copyStream(inStream!!, outStream)
        } finally {
            closeQuietly(inStream)
            closeQuietly(outStream)
        }
    }

    /**
     * Copy a file to another file.
     *
     *
     * If the destination file does not exist it will be created.
     *
     * @param srcFile
     * the source file.
     * @param dstFile
     * the destination file.
     * @throws IOException
     * if an I/O error occurs.
     */
    @Throws(IOException::class)
    fun copyFile(srcFile: File, dstFile: File) {
        var inputStream: BufferedInputStream? = null
        try {
            inputStream = BufferedInputStream(FileInputStream(srcFile), BUFFER_SIZE)
            // Only the source stream is closed here; copyStreamToFile owns the output.
            copyStreamToFile(inputStream, dstFile)
        } finally {
            closeQuietly(inputStream)
            inputStream = null
        }
    }

    /**
     * Copy an input stream to a destination.
     *
     * @param in      the input stream to be copied.
     * @param dstFile the destination file.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    fun copyStreamToFile(`in`: InputStream, dstFile: File) {
        var outStream: BufferedOutputStream? = null
        try {
            // FileOutputStream truncates an existing dstFile; the input stream is left open for
            // the caller.
            outStream = BufferedOutputStream(FileOutputStream(dstFile), BUFFER_SIZE)
            copyStream(`in`, outStream)
            // Flushed inside the try so a failed final write throws instead of being swallowed by
            // closeQuietly.
            outStream.flush()
        } finally {
            closeQuietly(outStream)
            outStream = null
        }
    }
    
    /**
     * Load a bitmap in the given file.
     *
     * @param file
     * the file containing the bitmap.
     * @return the bitmap (maybe resized or null in case of error).
     */
    @Throws(IOException::class)
    fun loadBitmap(file: File): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: BufferedInputStream? = null
        try {
            inputStream = BufferedInputStream(FileInputStream(file), BUFFER_SIZE)
            // A FileNotFoundException from opening the file still propagates; only
            // OutOfMemoryError turns into a null result.
            bitmap = decodeSampledBitmap(inputStream)
        } catch (e: OutOfMemoryError) {
            // silently handle the exception
        } finally {
            closeQuietly(inputStream)
            inputStream = null
        }
        return bitmap
    }

    /**
     * Load a bitmap in the pointed file for the specified uri.
     *
     * @param uri The file URI of the image to be decoded
     * @return the bitmap (maybe null in case of error).
     * @throws IllegalArgumentException if the uri is not a file URI.
     */
    fun loadBitmapFromUri(uri: String): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            if (!URLUtil.isFileUrl(uri)) {
                // Only OutOfMemoryError is caught below, so this exception reaches the caller.
                throw IllegalArgumentException()
            }

            val parsedUri = Uri.parse(uri)
            // decodeFile returns null if the file is missing or cannot be decoded.
            bitmap = BitmapFactory.decodeFile(parsedUri.path)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            bitmap = null
        }

        return bitmap
    }

    /**
     * Decodes a specified bitmap from the given InputStream.
     * Bitmap will be resized to approximately MAX_DECODE_PIXELS
     * during decoding.
     *
     * @param source the stream to be interpreted as a bitmap.
     * @return The decoded bitmap or null if the stream could not be decoded
     * or does not represent a bitmap.
     * @throws java.io.IOException in case of I/O error.
     */
    @Throws(IOException::class)
    fun decodeSampledBitmap(source: InputStream?): Bitmap? {
        var bitmap: Bitmap? = null
        if (source != null) {
            var bufStream: BufferedInputStream? = null
            var out: BufferedOutputStream? = null

            try {
                bufStream = BufferedInputStream(source, BUFFER_SIZE)
                val outputStream = ByteArrayOutputStream()
                out = BufferedOutputStream(outputStream, BUFFER_SIZE)

                // The whole stream is read into memory because it is decoded twice, once for
                // bounds and once for pixels, and a stream cannot be rewound.
                copyStream(bufStream, out)

                out.flush()

                val data = outputStream.toByteArray()
                val options = BitmapFactory.Options()

                // Decode bounds
                var scaleFactor = 1
                options.inJustDecodeBounds = true
                // With inJustDecodeBounds set, this decode only fills outWidth and outHeight. If
                // the data cannot be decoded, both are -1, the product is 1, and the scale stays
                // 1.
                BitmapFactory.decodeByteArray(data, 0, data.size, options)

                // Compute scale factor
                var w = options.outWidth
                var h = options.outHeight
                // The scale doubles until the halved size fits. For example, 1920×1080 is
                // 2,073,600 pixels, 960×540 is 518,400, and 480×270 is 129,600, which is at or
                // under 307,200 (640×480), so the sample size is 4.
                while (w * h > MAX_DECODE_PIXELS) {
                    scaleFactor = scaleFactor shl 1
                    w = w shr 1
                    h = h shr 1
                }

                // Decode with specified factor
                options.inJustDecodeBounds = false
                options.inSampleSize = scaleFactor
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
            } finally {
                // Only the in-memory output is closed; the caller's source stream is left open.
                closeQuietly(out)
                out = null
            }
        }

        return bitmap
    }

    /**
     * Reads the text in the given asset and puts it in the text.
     *
     * @param am   The AssetManager.
     * @param file Name of the asset to read.
     */
    fun readAssetText(am: AssetManager, file: String): StringBuilder? {
        var count = -1

        var ins: InputStream? = null
        var text: StringBuilder? = null
        try {
            // If the asset cannot be opened, text is still null and null is returned. If a later
            // read fails, the text read so far is returned.
            ins = am.open(file)
            // And append the strings.

            text = StringBuilder()
            val reader = InputStreamReader(ins!!, Charsets.UTF_8)
            val chars = CharArray(BUFFER_SIZE)
            count = reader.read(chars, 0, BUFFER_SIZE)
            while (count != -1) {
                text.append(chars, 0, count)
                count = reader.read(chars, 0, BUFFER_SIZE)
            }
        } catch (e: IOException) {
            // return the text read so far
        } finally {
            closeQuietly(ins)
            ins = null
        }

        return text
    }

    /**
     * Reads the text in a file and puts it in the text.
     *
     * @param file The file to read
     */
    fun readFileText(file: File): StringBuilder? {
        var count = -1

        var ins: FileInputStream? = null
        var text: StringBuilder? = null
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so this
            // returns null rather than throwing.
            ins = FileInputStream(file)
            text = StringBuilder()
            val reader = InputStreamReader(ins!!, Charsets.UTF_8)
            val chars = CharArray(BUFFER_SIZE)
            count = reader.read(chars, 0, BUFFER_SIZE)
            while (count != -1) {
                text.append(chars, 0, count)
                count = reader.read(chars, 0, BUFFER_SIZE)
            }
        } catch (e: IOException) {
            // return the text read so far
        } finally {
            closeQuietly(ins)
            ins = null
        }

        return text
    }

    /**
     * Unzips the specified ZIP content stream to the specified directory.
     * No modification is done is the zip stream.
     *
     * @param dir  The root directory of the expanded ZIP stream.
     * @param zipStream The ZIP stream to be expanded.
     */
    fun unzipStream(dir: File, zipStream: InputStream) {
        try {
            // Neither this ZipInputStream nor the caller's stream is closed here.
            val zipDataInput = ZipInputStream(zipStream)

            var count: Int
            var bytesOutput: BufferedOutputStream

            while (true) {
                // nextEntry returns null after the last entry.
                val ze = zipDataInput.nextEntry ?: break

                // Do not treat directories
                if (!ze.isDirectory) {
                    val data = ByteArray(BUFFER_SIZE)
                    val destination = entryDestination(dir, ze.name)
                    destination.parentFile.mkdirs()

                    //write file
                    val fos = FileOutputStream(destination)
                    try {
                        bytesOutput = BufferedOutputStream(fos, BUFFER_SIZE)

                        // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                        // copies exactly one entry.
                        count = zipDataInput.read(data, 0, BUFFER_SIZE)
                        while (count != -1) {
                            bytesOutput.write(data, 0, count)
                            count = zipDataInput.read(data, 0, BUFFER_SIZE)
                        }

                        bytesOutput.flush()
                        bytesOutput.close()
                    } finally {
                        closeQuietly(fos)
                    }
                } else {
                    //create path if missing
                    entryDestination(dir, ze.name).mkdir()
                }
            }
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    /**
     * Extracts a single entry of the specified ZIP file to the specified directory.
     *
     * @param outDir      The root directory of the expanded ZIP file.
     * @param inZipFile   The ZIP file to be expanded.
     * @param elementName The name of the entry to extract.
     * @throws IllegalArgumentException if either file is null, the target is not a directory
     * or the ZIP file is not a file.
     * @throws IllegalArgumentException if the target directory cannot be written to or the
     * ZIP file cannot be read.
     * @throws java.io.FileNotFoundException             if either file or the entry does not exist.
     * @throws java.util.zip.ZipException                if an error occurs while reading the ZIP entries.
     * @throws IOException                      if an I/O error occurs.
     */
    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    fun extractEntry(outDir: File?, inZipFile: File?, elementName: String) {
        if (outDir == null || inZipFile == null) {
            throw IllegalArgumentException("File should not be null.")
        }
        if (!outDir.exists()) {
            throw FileNotFoundException("File does not exist: $outDir")
        }
        if (!inZipFile.exists()) {
            throw FileNotFoundException("File does not exist: $inZipFile")
        }
        if (!outDir.isDirectory) {
            throw IllegalArgumentException("Should be a directory: " + outDir)
        }
        if (!inZipFile.isFile) {
            throw IllegalArgumentException("Should not be a directory: " + inZipFile)
        }
        if (!outDir.canWrite()) {
            throw IllegalArgumentException("File cannot be written: " + outDir)
        }
        if (!inZipFile.canRead()) {
            throw IllegalArgumentException("File cannot be read: " + inZipFile)
        }

        val zipfile = ZipFile(inZipFile)
        try {
            // An entry name not in the archive is reported as FileNotFoundException.
            val entry = zipfile.getEntry(elementName) ?: throw FileNotFoundException()
            
            var bytesIn: BufferedInputStream? = null
            var out: BufferedOutputStream? = null
            var count = -1
            val destination = entryDestination(outDir, entry.name)
            destination.parentFile.mkdirs()

            // Unlike extractEntries, no entry is skipped by size or extension here.
            if (!entry.isDirectory) {
                try {
                    bytesIn = BufferedInputStream(zipfile.getInputStream(entry), BUFFER_SIZE)
                    val data = ByteArray(BUFFER_SIZE)
                    out = BufferedOutputStream(FileOutputStream(destination), BUFFER_SIZE)

                    count = bytesIn.read(data, 0, BUFFER_SIZE)
                    while (count != -1) {
                        out.write(data, 0, count)
                        count = bytesIn.read(data, 0, BUFFER_SIZE)
                    }
                    out.flush()
                } finally {
                    closeQuietly(out)
                    closeQuietly(bytesIn)
                    out = null
                    bytesIn = null
                }
            } else {
                destination.mkdir()
            }
        } finally {
            zipfile.close()
        }
    }

    /**
     * Unzips the specified ZIP file to the specified directory.
     *
     * @param outDir    The root directory of the expanded ZIP file.
     * @param inZipFile The ZIP file to be expanded.
     * @throws IllegalArgumentException if the target is not a directory or the ZIP file is
     * not a file.
     * @throws IllegalArgumentException if the target directory cannot be written to or the
     * ZIP file cannot be read.
     * @throws java.io.FileNotFoundException             if either file does not exist.
     * @throws java.util.zip.ZipException                if an error occurs while reading the ZIP entries.
     * @throws IOException                      if an I/O error occurs.
     */
    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    fun unzipFile(outDir: File, inZipFile: File) {
        // Even without CSS skipping, ".otf" entries and entries with a compressed size of zero or
        // less are never extracted.
        extractEntries(outDir, inZipFile, false)
    }

    /**
     * Unzips the specified ZIP file to the specified directory.
     * Also bypasses the CSS files.
     *
     * @param outDir    The root directory of the expanded ZIP file.
     * @param inZipFile The ZIP file to be expanded.
     * @throws IllegalArgumentException if the target is not a directory or the ZIP file is
     * not a file.
     * @throws IllegalArgumentException if the target directory cannot be written to or the
     * ZIP file cannot be read.
     * @throws java.io.FileNotFoundException             if either file does not exist.
     * @throws java.util.zip.ZipException                if an error occurs while reading the ZIP entries.
     * @throws IOException                      if an I/O error occurs.
     */
    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    fun unzipFileWithoutCss(outDir: File, inZipFile: File) {
        extractEntries(outDir, inZipFile, true)
    }

    /**
     * Create or overwrite a text file
     *
     * @param file         File to create/overwrite
     * @param sourceString String to write
     * @return `true` on success
     */
    fun writeString(file: File, sourceString: String): Boolean {
        try {
            // An existing file is truncated and overwritten.
            val outputStream = FileOutputStream(file)
            val source = sourceString.toByteArray(charset("UTF-8"))

            try {
                outputStream.write(source)
            } finally {
                outputStream.close()
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Progress is given as cumulative bytes copied. Returning false from shouldContinue stops
     * copyWithProgress after the current chunk.
     */
    interface ProgressMonitor {
        fun shouldContinue(): Boolean

        fun onProgress(progress: Int)
    }
}
