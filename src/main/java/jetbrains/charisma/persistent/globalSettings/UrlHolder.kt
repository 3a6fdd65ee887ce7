package jetbrains.charisma.persistent.globalSettings

/**
 * The answer to an upload: the url of the stored file.
 */
class UrlHolder(val url: String?)
