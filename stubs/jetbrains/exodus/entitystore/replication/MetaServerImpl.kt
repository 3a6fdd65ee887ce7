// Stand-in for Xodus's replication meta server (jetbrains.exodus.entitystore.replication.MetaServerImpl).
package jetbrains.exodus.entitystore.replication

import com.sun.net.httpserver.HttpServer
import jetbrains.exodus.entitystore.MetaServer
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.EnvironmentImpl
import java.net.InetSocketAddress

/**
 * Tells replicas, over HTTP on [port], the state of the environment's log they can read up to: one `name=value`
 * line each for the meta tree and root addresses, the high address, the file length and the log files.
 */
class MetaServerImpl(private val port: Int) : MetaServer {
    private var server: HttpServer? = null

    @Synchronized
    override fun start(env: Environment) {
        val environment = env as EnvironmentImpl
        server = HttpServer.create(InetSocketAddress(port), 0).apply {
            createContext("/") { exchange ->
                val body = environment.computeInReadonlyTransaction {
                    val metaTree = environment.metaTree
                    val tip = metaTree.logTip
                    listOf(
                        "metaTreeAddress=${metaTree.treeAddress()}",
                        "rootAddress=${metaTree.rootAddress()}",
                        "highAddress=${tip.highAddress}",
                        "fileLengthBound=${environment.log.fileLengthBound}",
                        "encrypted=${environment.cipherProvider != null}",
                        "files=${tip.allFiles.joinToString(",")}"
                    ).joinToString("\n")
                }.toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    @Synchronized
    override fun stop(env: Environment) {
        server?.stop(0)
        server = null
    }
}
