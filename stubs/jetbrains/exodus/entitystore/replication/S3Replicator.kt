// Stand-in for Xodus's S3 store replicator (jetbrains.exodus.entitystore.replication.S3Replicator), over the AWS SDK.
package jetbrains.exodus.entitystore.replication

import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.entitystore.BlobVault
import jetbrains.exodus.entitystore.DiskBasedBlobVault
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.EnvironmentImpl
import jetbrains.exodus.env.replication.EnvironmentReplicationDelta
import mu.KLogging
import software.amazon.awssdk.awscore.AwsRequestOverrideConfiguration
import software.amazon.awssdk.core.async.AsyncResponseTransformer
import software.amazon.awssdk.http.async.SdkAsyncHttpClient
import software.amazon.awssdk.services.s3.S3AsyncClient
import software.amazon.awssdk.services.s3.model.GetObjectRequest
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicLong

/**
 * Brings a read-only store over the S3 log (see S3DataReaderWriterProvider) up to the state the primary's
 * [MetaServerImpl] at [host]:[metaPort] reports, and copies the blobs the store lists from the bucket, where they
 * lie under "blobs/" plus the vault's own blob key. With [requireMetaServer] false an unreachable meta server
 * leaves the store at what the bucket holds.
 */
class S3Replicator(
    private val host: String,
    @Suppress("unused") private val httpClient: SdkAsyncHttpClient,
    private val metaPort: Int,
    private val s3: S3AsyncClient,
    private val bucket: String,
    private val extraHost: AwsRequestOverrideConfiguration?,
    private val requireMetaServer: Boolean
) : PersistentEntityStoreReplicator {
    companion object : KLogging() {
        private val ids = AtomicLong()
    }

    private class Delta(values: Map<String, String>) : EnvironmentReplicationDelta {
        override val id = ids.incrementAndGet()
        override val metaTreeAddress = values.getValue("metaTreeAddress").toLong()
        override val rootAddress = values.getValue("rootAddress").toLong()
        override val highAddress = values.getValue("highAddress").toLong()
        override val fileLengthBound = values.getValue("fileLengthBound").toLong()
        override val encrypted = values.getValue("encrypted").toBoolean()
        override val files = values.getValue("files").split(',').filter { it.isNotEmpty() }.map { it.toLong() }.toLongArray()
        override val startAddress = 0L
    }

    override fun beginReplication(env: Environment): EnvironmentReplicationDelta {
        val values = try {
            URL("http", host, metaPort, "/").readText().lines().filter { '=' in it }
                .associate { it.substringBefore('=') to it.substringAfter('=') }
        } catch (e: Exception) {
            if (requireMetaServer) throw IllegalStateException("Replication meta server $host:$metaPort is not available", e)
            logger.warn(e) { "Replication meta server $host:$metaPort is not available, the store is read as the bucket holds it" }
            val tip = (env as EnvironmentImpl).metaTree.logTip
            mapOf(
                "metaTreeAddress" to env.metaTree.treeAddress().toString(),
                "rootAddress" to env.metaTree.rootAddress().toString(),
                "highAddress" to tip.highAddress.toString(),
                "fileLengthBound" to env.log.fileLengthBound.toString(),
                "encrypted" to (env.cipherProvider != null).toString(),
                "files" to tip.allFiles.joinToString(",")
            )
        }
        return Delta(values)
    }

    /**
     * The environment reads the log from the bucket itself; this checks that it holds all the primary reported.
     */
    override fun replicateEnvironment(delta: EnvironmentReplicationDelta, env: Environment) {
        val highAddress = (env as EnvironmentImpl).log.highAddress
        if (highAddress < delta.highAddress) {
            throw IllegalStateException("The log in bucket $bucket ends at $highAddress, the primary at ${delta.highAddress}")
        }
    }

    override fun replicateBlobVault(delta: EnvironmentReplicationDelta, vault: BlobVault, blobsToReplicate: List<Pair<Long, Long>>) {
        for (blob in blobsToReplicate) {
            val handle = blob.first
            val target = vault.getBlobLocation(handle).toPath()
            if (Files.exists(target) && Files.size(target) == blob.second) continue
            Files.createDirectories(target.parent)
            Files.deleteIfExists(target)
            val request = GetObjectRequest.builder().bucket(bucket).key("blobs/" + vault.getBlobKey(handle))
                .overrideConfiguration(extraHost).build()
            s3.getObject(request, AsyncResponseTransformer.toFile(target)).join()
        }
    }

    override fun decorateBlobVault(vault: DiskBasedBlobVault, store: PersistentEntityStore): DiskBasedBlobVault = vault

    override fun endReplication(delta: EnvironmentReplicationDelta) {
        logger.info { "Replication ${delta.id} from $host ended at ${delta.highAddress}" }
    }
}
