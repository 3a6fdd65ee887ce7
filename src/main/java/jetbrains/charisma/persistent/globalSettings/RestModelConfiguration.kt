package jetbrains.charisma.persistent.globalSettings

/**
 * The REST model's settings from the sign-in service: the URLs of its services whose origins may call the API.
 */
interface RestModelConfiguration {
    val jetbrainsHubServices: Collection<String>
}
