/*
 * Defines the time tracking operations: working calendar settings, conversion between minute
 * counts, text and Joda periods, and checks on which fields and projects take part in time
 * tracking. It also builds a command executor that records a work item and a predicate over work
 * type field values.
 */
package jetbrains.charisma.timetracking

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.XdEntity

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period

interface TimeTrackingProvider {

    val daysAWeek: Int

    val minutesPerDay: Int

    val lastWorkingDay: DateTime

    /**
     * Converts a minute count into a Period, and getMinutes converts a Period back into minutes.
     */
    fun getPeriod(minutes: Int): Period

    fun isWorkDay(day: Long, zone: DateTimeZone): Boolean

    /**
     * Turns a textual duration into a Period.
     */
    fun parse(value: String): Period

    fun getMinutes(period: Period): Int

    fun isPeriodField(prototype: Entity): Boolean

    /**
     * Type and description are nullable, while date is a long timestamp and duration a minute
     * count.
     */
    fun createWorkItemCommandExecutor(
        type: XdEntity?,
        date: Long,
        duration: Int,
        description: String?
    ): ICommandExecutor

    fun createWorkTypeFieldValuePredicate(context: IContext): IPredicate

    fun isTimeTrackingEnabled(project: XdProject): Boolean

    fun isTimeTrackingWriteAccessible(project: XdProject): Boolean
    fun isTimeTrackingSpentTime(project: Entity, prototype: Entity): Boolean
    fun getTimeTrackingSpentTime(project: Entity): Entity?

    fun isTimeTrackingRelated(field: IField): Boolean

    /**
     * The projects that track time.
     */
    val relatedProjects: Iterable<XdProject>

}
