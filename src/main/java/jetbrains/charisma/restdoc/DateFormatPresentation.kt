package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor

/**
 * Function object that returns a DateFormatDescriptor's presentation unchanged; its result type
 * allows null.
 */
object DateFormatPresentation : (DateFormatDescriptor) -> String? {
    override fun invoke(receiver: DateFormatDescriptor): String? {
        return receiver.presentation
    }
}
