package jetbrains.charisma.maintenance

/**
 * The legacy type of XdTextIndexSettings: its name gives the stored entity type "TextIndexSettings".
 */
class TextIndexSettingsImpl
