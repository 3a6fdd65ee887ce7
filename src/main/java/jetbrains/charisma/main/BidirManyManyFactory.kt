/*
 * Used as a four-argument function, this builds a many-to-many link collection for a source entity
 * from the direct and opposite link names and an optional target type.
 */
package jetbrains.charisma.main

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany

object BidirManyManyFactory : Function4<DatabaseEntity, String, String, Class<*>?, Collection<DatabaseEntity>> {
  override fun invoke(source: DatabaseEntity, directName: String, oppositeName: String, type: Class<*>?): Collection<DatabaseEntity> {
    return LinkDatabaseEntitiesManyToMany<DatabaseEntity, DatabaseEntity>(source, directName, oppositeName, type) as Collection<DatabaseEntity>
  }
}
