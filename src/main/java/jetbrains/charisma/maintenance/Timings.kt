/*
 * Records how much time passes between named checkpoints, keeping the entries in the order they
 * were first added.
 */
package jetbrains.charisma.maintenance

import java.util.LinkedHashMap

class Timings {
    private var lastEncounter = System.nanoTime();
    private val dataMap = LinkedHashMap<String, Long>()

    fun getData():Map<String, Long>{return dataMap}

    fun checkpoint(title: String) {
        val nextEncounter = System.nanoTime()
        // The first interval is measured from construction. A repeated title overwrites its value
        // but keeps its first position.
        dataMap[title] = nextEncounter - lastEncounter
        lastEncounter = nextEncounter
    }

    fun getTotal() = dataMap.values.sum()

    companion object{
        // For example, 1_500_000 nanos gives "1.50", in milliseconds.
        fun formatNanos(nanos: Long) = String.format("%.2f", nanos.toDouble() / 1_000_000)
    }
}
