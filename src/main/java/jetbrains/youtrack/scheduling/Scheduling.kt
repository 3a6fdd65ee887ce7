/*
 * Contract for a scheduled task: both checks default to true, and execute does the work.
 */
package jetbrains.youtrack.scheduling

interface Scheduling {

    fun shouldSchedule(): Boolean = true

    fun shouldExecute(): Boolean = true

    fun execute()

}
