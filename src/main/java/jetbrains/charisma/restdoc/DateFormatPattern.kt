package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor

/**
 * Function object that returns a DateFormatDescriptor's pattern unchanged; its result type allows
 * null.
 */
object DateFormatPattern : (DateFormatDescriptor) -> String? {
    override fun invoke(receiver: DateFormatDescriptor): String? {
        return receiver.pattern
    }
}
