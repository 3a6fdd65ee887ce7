/*
 * DateFormatDescriptor wraps a date format id and resolves every pattern through dateFormatter.
 * Each getter looks the format up again by id, so nothing is cached here.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.date.FormatDescriptor
import jetbrains.charisma.date.dateFormatter
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
open class DateFormatDescriptor(private val formatId: Any? = "") : Entity() {

    /**
     * A null formatId yields "", and any other value is turned into a string; for example,
     * DateFormatDescriptor(null).id is "".
     */
    override val id get() = formatId?.toString() ?: ""

    private val formatDescriptor: FormatDescriptor
        get() = dateFormatter.getFormatDescriptorById(id)

    open val presentation: String
        get() = formatDescriptor.presentation

    open val pattern: String
        get() = formatDescriptor.dateTimePattern

    open val datePattern: String
        get() = formatDescriptor.datePattern

    @RestInternal
    open val dateNoYearPattern: String
        get() = formatDescriptor.dateNoYearPattern

    @RestInternal
    open val monthPattern: String
        get() = formatDescriptor.monthPattern

    @RestInternal
    open val dayPattern: String
        get() = formatDescriptor.dayPattern


    /**
     * Unlike AppearanceSettings, this entity needs no login to read.
     */
    override fun isAccessible() = true
}
