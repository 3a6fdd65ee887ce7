package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor

/**
 * Function object that returns a DateFormatDescriptor's id unchanged; its result type allows null.
 */
object DateFormatDescriptorId : (DateFormatDescriptor) -> String? {
    override fun invoke(receiver: DateFormatDescriptor): String? {
        return receiver.id
    }
}
