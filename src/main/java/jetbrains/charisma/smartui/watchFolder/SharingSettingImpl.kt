package jetbrains.charisma.smartui.watchFolder

/**
 * The legacy class of the "SharingSetting" entity type; its data is read through XdSharingSettings.
 */
open class SharingSettingImpl
