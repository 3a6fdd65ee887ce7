package jetbrains.youtrack.gaprest.filters

import jetbrains.youtrack.core.persistent.user.XdUser
import javax.ws.rs.container.ContainerRequestContext

/** Marks resource methods whose requests are authenticated by their resource itself. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CustomAuth

/** Marks resources and methods served without authentication. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthIgnored

/** Finds the user of a request. */
interface Authenticator {
    fun resolveUser(req: ContainerRequestContext): XdUser?
}

/** A resource that authenticates its own requests, on its path, its [subResources] and its [CustomAuth] methods. */
interface CustomAuthResource : Authenticator {
    val subResources: List<List<Segment>> get() = emptyList()
}
