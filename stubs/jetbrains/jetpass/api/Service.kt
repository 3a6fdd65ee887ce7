// Stand-in for the sign-in service's registered service (jetbrains.jetpass.api.Service).
package jetbrains.jetpass.api

interface Service {
    val isTrusted: Boolean
    val homeUrl: String?
    val redirectUris: List<String?>
}
