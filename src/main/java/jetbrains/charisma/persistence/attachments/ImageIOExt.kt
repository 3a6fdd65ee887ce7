/*
 * Makes size-bounded thumbnails of stored image files. getThumbnail opens the stored content and
 * gives getImageThumbnailSafe a getter that reopens the content in a read-only transaction.
 * getImageThumbnailSafe turns any failure into null, so the caller falls back to the original
 * stream. getImageThumbnail decodes small files whole and larger ones as an n×n grid of source
 * regions; each part is shrunk by scale and the grid is rejoined by combineTiles. The result is
 * encoded in fileMeta.format, and fileMeta is changed along the way: its format and its size,
 * which becomes the encoded length.
 */
package jetbrains.charisma.persistence.attachments

import com.mortennobel.imagescaling.ThumbnailRescaleOp

import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.TimeoutException

import javax.imageio.IIOException
import javax.imageio.ImageIO

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.util.LightByteArrayOutputStream
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.persistent.XdAttachmentThumbnail

/**
 * Shared prefix for the info messages built by imageError and the catch-all error message.
 */
private const val originalImageMsg: String = "Failed to create thumbnail for image. Will return original image"

@JvmOverloads
fun XdPersistentFile.getThumbnail(maxWidth: Int, maxHeight: Int, cropped: Boolean, fileMeta: FileMeta = FileMeta(this)): InputStream {
    val e = entity
    // The thumbnail is read through contentGetter in a separate read-only transaction, so content
    // that is new or changed in the current transaction is refused here.
    if (e is TransientEntity && (e.isNew || e.hasChanges("content"))) {
        throw UnsupportedOperationException("Can't preview un-flushed file content")
    }

    // reopens the file content in a read-only transaction
    val contentGetter = {
        val store = e.store as TransientEntityStore
        store.transactional(readonly = true) { this@getThumbnail.content!! }
    }
    // The stream opened here is returned unchanged when no thumbnail comes back, for example an
    // unrecognised format or a caught failure. Otherwise it is closed and the thumbnail is
    // returned. Null content throws IllegalStateException.
    return content?.let { ucStream ->
        val result = getImageThumbnailSafe(maxWidth, maxHeight, cropped, fileMeta, contentGetter)
        if (result == null) {
            ucStream
        } else {
            ucStream.close()
            result
        }
    } ?: throw IllegalStateException("No file content")
}

/**
 * Prevents thumbnail generation failures from blowing up by catching everything; returns null on failure
 */
fun getImageThumbnailSafe(maxWidth: Int, maxHeight: Int, cropped: Boolean, fileMeta: FileMeta, getter: () -> InputStream): InputStream? {
    // Decoder failures are logged at info, with the stack at trace. Timeouts and removed entities
    // are logged at warn, and anything else at error.
    try {
        return getImageThumbnail(maxWidth, maxHeight, cropped, fileMeta, getter)
    } catch (e: ArrayIndexOutOfBoundsException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: NullPointerException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: IllegalArgumentException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: IIOException) {
        XdPersistentFile.logger.info { imageError(e, fileMeta) }
        XdPersistentFile.logger.trace("", e)
    } catch (e: TimeoutException) {
        XdPersistentFile.logger.warn(e) { "Timeout while calculating image thumbnail for ${fileMeta.name}, mime type: ${fileMeta.mimeType}" }
    } catch (e: EntityRemovedInDatabaseException) {
        XdPersistentFile.logger.warn { "Can't create image thumbnail: ${e.message}" }
    } catch (t: Throwable) {
        // yes, we log everything
        XdPersistentFile.logger.error(t) { "$originalImageMsg, mime type: ${fileMeta.mimeType}" }
    }
    // Reached only after one of the catch blocks.
    return null
}

private fun imageError(e: Throwable, fileMeta: FileMeta) = "$originalImageMsg. ${e.javaClass.name} ${e.message}, mime type: ${fileMeta.mimeType}"

fun BufferedImage.draw(part: BufferedImage, x: Int, y: Int) {
    val partRaster = part.raster
    val targetRaster = this.raster
    // With equal band counts, the raster is copied directly at (x, y). Otherwise
    // Graphics.drawImage converts between the two pixel layouts.
    if (partRaster.numBands != targetRaster.numBands) {
        this.graphics.drawImage(part, x, y, null)
    } else {
        targetRaster.setRect(x, y, partRaster)
    }
}

/*
 * get number of tiles from file slice to process separately to avoid memory shortage
*/
fun computeTilesNum(fileSizeBytes: Long): Int {
    // Integer division truncates, so 5.5 MB (5,767,168 bytes) gives mb = 5. Then red = (0.05 ×
    // 5^0.25) = 0.07, which becomes 0, and the result is 7. red stays 0 until mbInt reaches
    // 160000, and files under 1 MB give 2.
    val mb = fileSizeBytes / (1024 * 1024)
    val mbInt = Math.ceil(mb.toDouble()).toInt()
    val red = (0.05 * Math.pow(mbInt.toDouble(), 0.25)).toInt()
    return mbInt - red + 2
}


/*
 * Method uses getImageReaders API to read file in parts and decrease memory consumption.
*/
private fun getImageThumbnail(maxWidth: Int, maxHeight: Int, cropped: Boolean, fileMeta: FileMeta, streamGetter: () -> InputStream): InputStream? {
    // Declared outside the try so that the finally block disposes every tile read so far.
    val imageTiles = ArrayList<BufferedImage>()
    val sourceStream = streamGetter()
    val imageInputStream = ImageIO.createImageInputStream(sourceStream)
    val readers = ImageIO.getImageReaders(imageInputStream)
    // If no ImageIO reader recognises the data, null is returned and the caller keeps the original
    // stream.
    if (readers.hasNext()) {
        val reader = readers.next()
        try {
            reader.setInput(imageInputStream, true, true)
            val param = reader.defaultReadParam
            val width = reader.getWidth(0)
            val height = reader.getHeight(0)
            // Images already within both bounds are not re-encoded; a fresh copy of the original
            // is returned.
            if (width > maxWidth || height > maxHeight) {
                fileMeta.usePngAsDefault()
                val mimeType = fileMeta.mimeType
                if (mimeType != null && XdAttachmentThumbnail.formatsToConvertToPNG.contains(mimeType.lowercase(Locale.getDefault()))) {
                    fileMeta.forcePng() // force format to PNG
                }

                var image: BufferedImage?
                val isJpeg = mimeType == "image/jpeg"
                // if file is small (less than 50kb) read it as a single file
                if (fileMeta.size < 50 * 1024) {
                    image = reader.read(0, param)?.scale(maxWidth, maxHeight, width, height, cropped, isJpeg)
                } else {
                    // slice to n tiles by width and height to maintain image proportion
                    val n = computeTilesNum(fileMeta.size)
                    // For a 4000×3000 image with n = 7, each region is 571×428, so the tiles cover
                    // 3997×2996 pixels.
                    val tempHeight = height / n
                    val tempWidth = width / n
                    for (i in 0..n - 1) {
                        for (j in 0..n - 1) {
                            // Tiles are added row by row, matching combineTiles, which places tile
                            // k at column k % n and row k / n.
                            param.sourceRegion = Rectangle(j * tempWidth, i * tempHeight, tempWidth, tempHeight)
                            val buffImageTmp = reader.read(0, param)
                            // Each tile gets 1/n of the bounding box: maxWidth 200 with n = 7
                            // gives 28 pixels.
                            val scaledImage = buffImageTmp.scale(maxWidth / n, maxHeight / n, tempWidth, tempHeight, cropped, isJpeg)
                            imageTiles.add(scaledImage)
                        }
                    }
                    image = combineTiles(imageTiles, n, isJpeg)
                }
                try {
                    val buff = LightByteArrayOutputStream()
                    ImageIO.write(image, fileMeta.format, buff)
                    val byteArray = buff.toByteArray()
                    // Callers reading fileMeta.size afterwards see the thumbnail's byte count.
                    fileMeta.size = byteArray.size.toLong()
                    return ByteArrayInputStream(byteArray)
                } finally {
                    // Frees the assembled image after encoding; the tiles themselves are freed in
                    // the outer finally block.
                    image?.let { BigBufferedImage.dispose(it) }
                }
            } else {
                return streamGetter()
            }
        } finally {
            reader.dispose()
            // clean tiles bytes
            imageTiles.forEach { imageTile -> BigBufferedImage.dispose(imageTile) }
            imageInputStream.close()
            sourceStream.close()
        }
    }
    // Path with no reader: the streams are closed here because the try/finally above was not
    // entered.
    imageInputStream.close()
    sourceStream.close()
    return null
}


fun combineTiles(imageTiles: List<BufferedImage>, n: Int, noAlpha: Boolean): BufferedImage {
    // get single tiles size
    val ownWidth = imageTiles[0].width
    val ownHeight = imageTiles[0].height
    // The canvas assumes every tile has the first tile's size; 49 tiles with n = 7 give 7 rows.
    val canvasWidth = ownWidth * n
    val canvasHeight = ownHeight * (imageTiles.size / n)

    // combine imageTiles to one image
    val finalImage = if (noAlpha) BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_RGB) else BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB)
    // create a graphics which can be used to draw into the buffered image
    val g2d = finalImage.createGraphics()

    for (i in imageTiles.indices) {
        // For n = 7, tile 9 lands at column 2, row 1.
        val x = i % n * ownWidth
        val y = i / n * ownHeight
        g2d.drawImage(imageTiles[i], x, y, null)
    }
    g2d.dispose()
    return finalImage
}

fun BufferedImage.scale(maxWidth: Int, maxHeight: Int, width: Int, height: Int, cropped: Boolean, noAlpha: Boolean): BufferedImage {
    val ratioH = maxWidth.toDouble() / width
    val ratioV = maxHeight.toDouble() / height
    // Cropping takes the larger ratio so the image covers the box, and fitting takes the smaller.
    // Both are capped at 1, so images are never enlarged. Example: 800×400 into 200×200 gives
    // ratioH 0.25 and ratioV 0.5. Fitting yields 200×100, while cropping yields 400×200 and then
    // 200×200.
    val ratio = Math.min(1.0, if (cropped) Math.max(ratioH, ratioV) else Math.min(ratioH, ratioV))
    // Strong reductions use ThumbnailRescaleOp into a BigBufferedImage with the source colour
    // model. Others use BigImageMultiStepRescaleOp, with an RGB target for JPEG and otherwise a
    // null target left to the op.
    val thumbnail = ratio < FileMeta.MAX_RESAMPLING_RATIO

    var w = (width * ratio).toInt()
    var h = (height * ratio).toInt()
    val img: BufferedImage = if (thumbnail) {
        val op = ThumbnailRescaleOp(w, h)
        op.filter(this, BigBufferedImage.allocate(colorModel, w, h))
    } else {
        val target = if (noAlpha) BufferedImage(w, h, BufferedImage.TYPE_INT_RGB) else null
        val scaleOp = BigImageMultiStepRescaleOp(w, h)
        scaleOp.filter(this, target)
    }

    if (cropped) {
        w = Math.min(w, maxWidth)
        h = Math.min(h, maxHeight)
        // The crop is anchored at the top-left corner, so only the left and top part is kept;
        // getSubimage shares the raster of img.
        return img.getSubimage(0, 0, w, h)
    }
    return img
}
