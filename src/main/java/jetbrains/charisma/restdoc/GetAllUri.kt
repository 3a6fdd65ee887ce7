package jetbrains.charisma.restdoc

object GetAllUri : Function0<String> {
  /**
   * The &amp; is HTML-escaped, and \$ stops Kotlin from interpolating skip and top.
   */
  operator override fun invoke(): String = "https://example.youtrack.cloud/api/savedQueries?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(idReadable,summary)&amp;\$skip=8&amp;\$top=3"
}
