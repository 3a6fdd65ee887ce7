// Stand-in for Xodus's S3 log reader/writer (jetbrains.exodus.log.replication.S3DataReaderWriterProvider), over the AWS SDK.
package jetbrains.exodus.log.replication

import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.io.Block
import jetbrains.exodus.io.DataReader
import jetbrains.exodus.io.DataReaderWriterProvider
import jetbrains.exodus.io.DataWriter
import jetbrains.exodus.io.RemoveBlockType
import jetbrains.exodus.log.LogUtil
import software.amazon.awssdk.awscore.AwsRequestOverrideConfiguration
import software.amazon.awssdk.services.s3.S3AsyncClient
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.model.GetObjectRequest
import software.amazon.awssdk.services.s3.model.HeadObjectRequest
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request

/**
 * Reads a Xodus log kept in an S3 bucket, one object per log file under the file's own name. The log is read-only
 * here: a replica reads what the primary wrote.
 */
class S3DataReaderWriterProvider(private val extraHost: AwsRequestOverrideConfiguration?) : DataReaderWriterProvider() {
    lateinit var s3: S3AsyncClient
    lateinit var s3Sync: S3Client

    override fun isReadonly(): Boolean = true

    override fun newReaderWriter(location: String): Pair<DataReader, DataWriter> {
        val reader = S3DataReader(s3Sync, location, extraHost)
        return Pair(reader, S3ReadonlyDataWriter(reader))
    }
}

class S3DataReader(
    private val s3: S3Client,
    private val bucket: String,
    private val extraHost: AwsRequestOverrideConfiguration?
) : DataReader {
    override fun getLocation(): String = bucket

    override fun getBlocks(): Iterable<Block> = getBlocks(0)

    override fun getBlocks(fromAddress: Long): Iterable<Block> {
        val request = ListObjectsV2Request.builder().bucket(bucket).overrideConfiguration(extraHost).build()
        return s3.listObjectsV2Paginator(request).contents()
            .filter { LogUtil.isLogFileName(it.key()) }
            .map { S3Block(LogUtil.getAddress(it.key()), it.size()) }
            .filter { it.address >= fromAddress }
            .sortedBy { it.address }
    }

    override fun close() {
    }

    inner class S3Block(private val address: Long, private val length: Long) : Block {
        private val key = LogUtil.getLogFilename(address)

        override fun getAddress(): Long = address

        override fun length(): Long = length

        override fun read(output: ByteArray, position: Long, offset: Int, count: Int): Int {
            val available = minOf(count.toLong(), length - position).toInt()
            if (available <= 0) return 0
            val request = GetObjectRequest.builder().bucket(bucket).key(key)
                .range("bytes=$position-${position + available - 1}")
                .overrideConfiguration(extraHost).build()
            val bytes = s3.getObjectAsBytes(request).asByteArray()
            System.arraycopy(bytes, 0, output, offset, bytes.size)
            return bytes.size
        }

        override fun refresh(): Block {
            val request = HeadObjectRequest.builder().bucket(bucket).key(key).overrideConfiguration(extraHost).build()
            return S3Block(address, s3.headObject(request).contentLength())
        }
    }
}

/**
 * Writes nothing: opens only the blocks that are in the bucket, and refuses any change.
 */
class S3ReadonlyDataWriter(private val reader: S3DataReader) : DataWriter {
    override fun isOpen(): Boolean = true

    override fun write(b: ByteArray, off: Int, len: Int): Block = readonly()

    override fun sync() {
    }

    override fun syncDirectory() {
    }

    override fun close() {
    }

    override fun clear() = readonly()

    override fun openOrCreateBlock(address: Long, length: Long): Block =
        reader.getBlocks(address).firstOrNull { it.address == address } ?: readonly()

    override fun removeBlock(blockAddress: Long, rbt: RemoveBlockType) = readonly()

    override fun truncateBlock(blockAddress: Long, length: Long) = readonly()

    override fun lock(timeout: Long): Boolean = true

    override fun release(): Boolean = true

    override fun lockInfo(): String = "read-only S3 log in ${reader.location}"

    private fun readonly(): Nothing = throw UnsupportedOperationException("The S3 log in ${reader.location} is read-only")
}
