/*
 * Generates a new random value for the "secret" property of each user entity and each attachment
 * entity. Matching types are found in the model metadata by their own or inherited type. For each
 * type, the entity ids are read in one read-only transaction and then written in batched exclusive
 * transactions. markApplied runs only after every type is done.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler
import mu.KLogging

class RefactoringSetupEntitiesSecrets : XdRefactoring() {
    companion object : KLogging()

    override fun apply() {
        val store = persistentEntityStore
        val random = SecretGenerationRegistrationHandler.newSecuredRandom()
        val types = userTypes() + attachmentTypes()
        val secretProperty = "secret"

        for (type in types) {
            val typeId = store.computeInReadonlyTransaction { store.getEntityTypeId(type) }
            // Only the local ids are kept, so the writes below work on this fixed list.
            val entities = store.computeInReadonlyTransaction { txn -> txn.getAll(type).map { it.id.localId } }
            var processed = 0

            // Entities are updated in batches of at most 10000 per transaction
            while (processed < entities.size) {
                store.executeInExclusiveTransaction {
                    // For example, 25000 ids give batches of 10000, 10000 and 5000. `processed`
                    // advances inside the batch, so the outer loop stops at the list size.
                    val count = minOf(10000, entities.size - processed)
                    for (i in 0 until count) {
                        val id = entities[processed++]
                        // Entities are addressed directly by type id and local id, with no second
                        // query.
                        val user = PersistentEntity(store, PersistentEntityId(typeId, id))
                        user.setProperty(secretProperty, SecretGenerationRegistrationHandler.newSecret(random))
                    }
                }
            }
        }
        markApplied()
    }

    private fun userTypes(): Set<String> {
        val modelMetaData = transientEntityStore.modelMetaData!!
        return modelMetaData.entitiesMetaData
                .filter { it.getThisAndSuperTypes().contains(XdUser.entityType) }.map { it.type }.toSet()
    }

    private fun attachmentTypes(): Set<String> {
        val modelMetaData = transientEntityStore.modelMetaData!!
        val types = modelMetaData.entitiesMetaData
                .filter { it.getThisAndSuperTypes().contains(XdBaseAttachment.entityType) }.map { it.type }
        // The issue attachment type is added explicitly, and the set drops it if the filter
        // already matched it.
        return (types + XdIssueAttachment.entityType).toSet()
    }
}
