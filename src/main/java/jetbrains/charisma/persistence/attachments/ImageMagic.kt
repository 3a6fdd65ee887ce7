package jetbrains.charisma.persistence.attachments

import java.io.DataInputStream
import java.io.InputStream

import jetbrains.youtrack.api.misc.ImageSupport

object ImageMagic {
  fun dimensionsOf(input: InputStream): ImageSupport.Dimension? {
    val dis = DataInputStream(input)
    // Any read failure, such as truncated data, yields null. The stream is closed afterwards
    // either way.
    val result = try { readDimensions(dis) } catch (t: Throwable) { null }
    dis.close()
    return result
  }

  private fun readDimensions(dis: DataInputStream): ImageSupport.Dimension? {
    // The first two bytes, read big-endian, identify the format.
    val signature = dis.readUnsignedShort()
    return when (signature) {
      0xFFD8 -> {
        while (true) {
          val tag = dis.readUnsignedShort()
          when (tag) {
            // JPEG markers that don't contain size information
            0xFFD0, 0xFFD1, 0xFFD2, 0xFFD3,
            0xFFD4, 0xFFD5, 0xFFD6, 0xFFD7,
            0xFFD8, 0xFFD9 -> {
              // These markers don't have a length field, just continue
              continue
            }
            // Restart interval marker: skip its data
            0xFFDD -> {
              dis.readFully(ByteArray(dis.readUnsignedShort() - 2))
              continue
            }
            // Most JPEG markers - skip their data
            0xFFC4, 0xFFDA, 0xFFDB, 0xFFE0,
            0xFFE1, 0xFFE2, 0xFFE3, 0xFFE4,
            0xFFE5, 0xFFE6, 0xFFE7, 0xFFE8,
            0xFFE9, 0xFFEA, 0xFFEB, 0xFFEC,
            0xFFED, 0xFFEE, 0xFFEF, 0xFFFE -> {
              // The segment length counts its own two bytes.
              dis.readFully(ByteArray(dis.readUnsignedShort() - 2))
              continue
            }
            // Start of frame markers containing size information
            0xFFC0, 0xFFC2 -> {
              // In the frame header, height precedes width.
              dis.readUnsignedShort() // Skip Lf field
              dis.readByte()          // Skip P field
              val height = dis.readUnsignedShort()
              val width = dis.readUnsignedShort()
              return ImageDimensions(width, height)
            }
            else -> {
              // Invalid or unsupported marker
              return null
            }
          }
        }
        // The loop only exits through return or an exception.
        @Suppress("UNREACHABLE_CODE")
        null // This line will never be reached, but is required for the compiler
      }
      // GIF
      0x4749 -> {
        dis.readFully(ByteArray(4)) // skip remaining "F87a" or "F89a"
        // GIF stores 16-bit dimensions little-endian, right after the 6-byte header.
        val width = dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8)
        val height = dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8)
        ImageDimensions(width, height)
      }
      // BMP
      0x424D -> {
        // Width sits at byte offset 18, as a little-endian 32-bit value.
        dis.readFully(ByteArray(16))
        val width = dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8) or (dis.readUnsignedByte() shl 16) or (dis.readUnsignedByte() shl 24)
        val height = dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8) or (dis.readUnsignedByte() shl 16) or (dis.readUnsignedByte() shl 24)
        ImageDimensions(width, height)
      }
      // PNG
      0x8950 -> {
        // Skipping 16 bytes in total lands on the big-endian width and height.
        dis.readFully(ByteArray(14))
        val width = dis.readInt()
        val height = dis.readInt()
        ImageDimensions(width, height)
      }
      else -> null
    }
  }
}
