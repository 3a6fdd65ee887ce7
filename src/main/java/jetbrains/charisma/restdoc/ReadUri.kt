/*
 * Gives the sample read URI, which addresses one saved search by ID and chooses the returned
 * fields.
 */
package jetbrains.charisma.restdoc

object ReadUri : Function0<String> {
  operator override fun invoke(): String = """https://example.youtrack.cloud/api/savedQueries/51-33?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(id,idReadable,summary)"""
}
