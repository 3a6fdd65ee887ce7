package jetbrains.charisma.persistence.attachments

import java.io.DataInputStream
import java.io.InputStream

import jetbrains.youtrack.api.misc.ImageSupport

object ImageBlackMagic {
    /**
     * Reads only the header bytes. Unknown formats, truncated data or any read failure give null.
     * The input stream is always closed on return.
     */
    fun dimensionsOf(input: InputStream): ImageSupport.Dimension? {
        val dis = DataInputStream(input)
        val result = try {
            val b1 = dis.readUnsignedShort()

            if (b1 == 0x8950) { // PNG 137 80
                // The remaining 6 signature bytes plus IHDR length and type total 14 bytes. Width
                // and height follow as big-endian ints.
                dis.readFully(ByteArray(14))
                ImageDimensions(dis.readInt(), dis.readInt())
            } else if (b1 == 0xFFD8) { // JPG  255 216
                var jpgDimension: ImageDimensions? = null
                loop@ while (true) {
                    val marker = dis.readUnsignedShort()
                    when (marker) {
                        in 0xFFE0 .. 0xFFEF,
                        0xFFFE,
                        0xFFDA,
                        0xFFDB,
                        0xFFC4 -> { dis.readFully(ByteArray(dis.readUnsignedShort() - 2)) }

                        0xFFC0,
                        0xFFC2 -> {
                            // After the segment length and sample precision, SOF0/SOF2 store the
                            // height before the width.
                            dis.readUnsignedShort()
                            dis.readByte()
                            val h = dis.readUnsignedShort()
                            val w = dis.readUnsignedShort()
                            jpgDimension = ImageDimensions(w, h)
                            break@loop
                        }

                        in 0xFFD0 .. 0xFFD9 -> {}
                        0xFFDD -> dis.readFully(ByteArray(dis.readUnsignedShort() - 2))
                        else -> break@loop
                    }
                }
                jpgDimension
            } else if (b1 == 0x424D) { // BMP 66 77
                // Width and height are little-endian 32-bit values at byte offset 18.
                dis.readFully(ByteArray(16))
                ImageDimensions(
                    dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8) or (dis.readUnsignedByte() shl 16) or (dis.readUnsignedByte() shl 24),
                    dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8) or (dis.readUnsignedByte() shl 16) or (dis.readUnsignedByte() shl 24))
            } else if (b1 == 0x4749) { // GIF 71 73
                // Skips the rest of the 6-byte header. Width and height are little-endian 16-bit
                // values.
                dis.readFully(ByteArray(4))
                ImageDimensions(
                    dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8),
                    dis.readUnsignedByte() or (dis.readUnsignedByte() shl 8))
            } else {
                null
            }
        } catch (t: Throwable) {
            // unreadable image: no dimensions
            null
        }
        dis.close()
        return result
    }
}
