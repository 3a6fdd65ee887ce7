package jetbrains.youtrack.core

import java.util.concurrent.Executors
import jetbrains.charisma.main.TestStart
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.XdPersistentFile
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConcurrentSessionsTest {
    @Test
    fun `a session that another changes the store under keeps its changes and ends its transaction`() {
        TestStart.started
        val other = Executors.newSingleThreadExecutor()
        fun inOther(name: String) = other.submit { transactional { XdPersistentFile.new(name.byteInputStream(), "$name.txt") } }.get()
        val mine = DnqUtils.getTransientStore().beginSession()
        XdPersistentFile.new("mine".byteInputStream(), "mine.txt")
        inOther("other")
        // the other session committed first: this flush is refused, and the file written again
        mine.flush()
        inOther("late")
        // Xodus saves the sequence with the commit, which is refused: the other session committed after this one's flush
        mine.getSequence("concurrentSessions").increment()
        mine.commit()
        other.shutdown()
        assertTrue(mine.persistentTransaction.isFinished)
        assertEquals(listOf("mine", "other", "late"), transactional {
            listOf("mine", "other", "late").map { name -> XdPersistentFile.query(XdPersistentFile::name eq "$name.txt").first().content!!.reader().readText() }
        })
    }
}
