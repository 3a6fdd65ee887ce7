/*
 * Gives the sample create URI, whose fields parameter selects the attributes returned in the
 * response.
 */
package jetbrains.charisma.restdoc

object CreateUri : Function0<String> {
  operator override fun invoke(): String = "https://example.youtrack.cloud/api/savedQueries?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(id,idReadable,summary)"
}
