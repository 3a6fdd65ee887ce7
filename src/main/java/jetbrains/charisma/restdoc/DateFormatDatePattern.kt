/*
 * Function object that returns a DateFormatDescriptor's datePattern unchanged; its result type
 * allows null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor

object DateFormatDatePattern : (DateFormatDescriptor) -> String? {
    override fun invoke(receiver: DateFormatDescriptor): String? {
        return receiver.datePattern
    }
}
