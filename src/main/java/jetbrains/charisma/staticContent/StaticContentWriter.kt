/*
 * Streams an array of content items to an asynchronous servlet response, one after another, as a
 * WriteListener. Progress lives in two fields: the current item's index and its open stream. Each
 * onWritePossible call therefore resumes where the previous call stopped once the output stopped
 * being ready. The async context is completed after the last item or on error.
 */
package jetbrains.charisma.staticContent

import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import javax.servlet.AsyncContext
import javax.servlet.ServletOutputStream
import javax.servlet.WriteListener

open class StaticContentWriter<T>(
    val async: AsyncContext,
    val out: ServletOutputStream,
    val contents: Array<ContentItem<T>>,
    val receiver: T? = null
) : WriteListener {
    val i = AtomicInteger(0)
    var currentInput = AtomicReference<InputStream?>()

    override fun onWritePossible() {
        val buffer = ByteArray(256)
        while (out.isReady) {
            // The first item's stream is opened lazily on the first call, so contents must hold at
            // least one item. A null receiver is replaced by the writer itself, cast to T.
            var read = (currentInput.get() ?: contents[0].inputStream(receiver ?: this as T).also { currentInput.set(it) })
                .read(buffer)
            if (read < 0) {
                // current item is exhausted, continue with the next one
                val pos = i.incrementAndGet()
                if (pos >= contents.size) {
                    async.complete()
                    return
                }
                currentInput.set(contents[pos].inputStream(receiver ?: this as T).also {
                    read = it.read(buffer)
                })
            }
            // An empty next item reads -1 here and writes nothing. The next loop pass reads -1
            // again and moves past it.
            if (read > 0) out.write(buffer, 0, read)
        }
    }

    override fun onError(t: Throwable) {
        async.complete()
    }
}
