package jetbrains.charisma.bootstrap

import java.net.URI
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.component1
import jetbrains.charisma.main.component2
import jetbrains.exodus.entitystore.PersistentEntityStoreConfig
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.replication.S3Replicator
import jetbrains.exodus.env.EnvironmentConfig
import jetbrains.exodus.env.Environments
import jetbrains.exodus.log.LogConfig
import jetbrains.exodus.log.replication.S3DataReaderWriterProvider
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider
import software.amazon.awssdk.awscore.AwsRequestOverrideConfiguration
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration
import software.amazon.awssdk.core.client.config.SdkAdvancedClientOption.SIGNER
import software.amazon.awssdk.core.signer.NoOpSigner
import software.amazon.awssdk.http.async.SdkAsyncHttpClient
import software.amazon.awssdk.http.nio.netty.NettyNioAsyncHttpClient
import software.amazon.awssdk.regions.Region
import software.amazon.awssdk.services.s3.S3AsyncClient
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.S3Configuration

/**
 * host is used for the MinIO endpoint, for the Host header and as the address given to
 * S3Replicator together with metaPort.
 */
class YouTrackReplicator(val host: String) {
    companion object {
        /**
         * The keys under which ConfigurationParameter looks up the settings read below; only the
         * bucket, region and meta port keys have defaults.
         */
        const val hostProp = "jetbrains.youtrack.replication.host"
        const val accessKeyProp = "jetbrains.youtrack.replication.accessKey"
        const val secretKeyProp = "jetbrains.youtrack.replication.secretKey"
        const val minioPortProp = "jetbrains.youtrack.replication.minio.port"
        const val bucketProp = "jetbrains.youtrack.replication.bucket"
        const val regionProp = "jetbrains.youtrack.replication.region"
        const val metaPortProp = "jetbrains.youtrack.replication.meta.port"

        /**
         * One Netty client for all instances, built on first use. It is also handed to
         * S3Replicator.
         */
        private val httpClient: SdkAsyncHttpClient by lazy {
            // Default Netty settings: no timeouts or connection limits are set here.
            NettyNioAsyncHttpClient.builder()
                .build()
        }
    }

    /**
     * The same bucket receives the log files through newReaderWriter and is handed to the
     * replicator.
     */
    private val bucket = ConfigurationParameter.getParameter(bucketProp, "youtrack")
    /**
     * Region.of accepts any string, and the region is applied even when a MinIO endpoint overrides
     * the address.
     */
    private val region = ConfigurationParameter.getParameter(regionProp, "eu-west-1")
    /**
     * With either key missing, both clients use the SDK's default credentials chain; only both
     * keys together give static credentials.
     */
    private val accessKey = ConfigurationParameter.getParameter(accessKeyProp)
    private val secretKey = ConfigurationParameter.getParameter(secretKeyProp)
    private val minioPort = ConfigurationParameter.getParameter(minioPortProp)
    /**
     * Kept as a string and parsed only when the replicator is built.
     */
    private val metaPort = ConfigurationParameter.getParameter(metaPortProp, "8062")
    /**
     * Path-style access puts the bucket in the URL path rather than in the host name, so a plain
     * host:port endpoint can serve it.
     */
    private val s3 = S3AsyncClient.builder()
        .httpClient(httpClient)
        .region(Region.of(region))
        .endpointOverride(if(minioPort.isNullOrEmpty()) null else URI("http://$host:$minioPort"))
        .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).build())
        .overrideConfiguration(ClientOverrideConfiguration.builder().putAdvancedOption(SIGNER, NoOpSigner()).build())
        .credentialsProvider(if (accessKey == null || secretKey == null) {
            // The SDK resolves these from its usual sources, such as environment variables, system
            // properties and profile files.
            DefaultCredentialsProvider.create()
        } else {
            StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey))
        })
        .build()

    /**
     * Same settings as the async client, but it uses the SDK's default HTTP client.
     */
    private val s3sync = S3Client.builder()
        .region(Region.of(region))
        .endpointOverride(if(minioPort.isNullOrEmpty()) null else URI("http://$host:$minioPort"))
        .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).build())
        .overrideConfiguration(ClientOverrideConfiguration.builder().putAdvancedOption(SIGNER, NoOpSigner()).build())
        .credentialsProvider(if (accessKey == null || secretKey == null) {
            DefaultCredentialsProvider.create()
        } else {
            StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey))
        })
        .build()

    /**
     * Only with a MinIO port: requests carry Host "host:port". Otherwise this is null.
     */
    val extraHost = if(minioPort.isNullOrEmpty()) null else AwsRequestOverrideConfiguration.builder()
                .putHeader("Host", "$host:${minioPort}")
                .build()

    /**
     * metaPort defaults to "8062". A non-numeric value throws at construction.
     */
    private val replicator = S3Replicator(host, httpClient, metaPort.toInt(), s3, bucket, extraHost, true)

    /**
     * Returns a new store over an environment whose log lives in the bucket. config is changed in
     * place: its storeReplicator is set to this instance's replicator before the store is
     * constructed.
     */
    fun doReplicate(envConfig: EnvironmentConfig, config: PersistentEntityStoreConfig): PersistentEntityStoreImpl {
        val wasReadOnly = envConfig.envIsReadonly
        // This sets read-only on the caller's config object, so it stays read-only after this
        // call.
        if (!wasReadOnly) {
            // Set before newLogInstance and newInstance below read envConfig, so both the log and
            // the environment open read-only.
            envConfig.setEnvIsReadonly(true)
        }

 // Bootstrap process
        val (reader, writer) = S3DataReaderWriterProvider(extraHost).apply{
            // The provider gets both of this instance's clients, so reads and writes use the
            // endpoint, region and credentials set above.
            s3 = this@YouTrackReplicator.s3
            s3Sync = this@YouTrackReplicator.s3sync
        }.newReaderWriter(bucket)

        // The log reads its files through the bucket reader and writes through the bucket writer,
        // and takes the same envConfig as the environment.
        val log = Environments.newLogInstance(LogConfig.create(reader, writer), envConfig)
        val env = Environments.newInstance(log, envConfig)

        // The replicator must be on the store config before the store is built.
        return PersistentEntityStoreImpl(config.apply { storeReplicator = replicator }, env, null, DatabaseSettingsFactoryImpl.databaseKey)
    }
}
