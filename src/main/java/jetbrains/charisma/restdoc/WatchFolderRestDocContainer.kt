/*
 * Registers REST documentation for saved-search folders, tags and their sharing settings into a
 * GapDocContainer when the singleton is invoked as a function. Each entity gets a GapEntityDocRef
 * whose property references are appended one by one. A guard before each append throws
 * IllegalStateException if that property is already in the list, and the finished entity is then
 * added to container.entities. Three root resources (saved queries, tags and the deprecated issue
 * tags) are built next and added to container.resources, with their method docs produced by
 * factory functions, most of which also receive the container. The only state touched is the
 * container passed in, and nothing checks it for earlier entries, so calling this twice on one
 * container adds every entity and resource twice.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.DeprecatedTagsResource
import jetbrains.charisma.persistent.issueFolders.IssueTag
import jetbrains.charisma.persistent.issueFolders.SavedQueriesResource
import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.charisma.persistent.issueFolders.TagSharingSettings
import jetbrains.charisma.persistent.issueFolders.TagsResource
import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertySubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * Implementing the function type lets the object be passed wherever a (GapDocContainer) -> Unit is
 * expected and be called as WatchFolderRestDocContainer(container).
 */
internal object WatchFolderRestDocContainer : (GapDocContainer) -> Unit {
    /**
     * Runs top to bottom with no branching other than the duplicate guards; if a guard throws, the
     * call stops and the container keeps every entity and resource already added before that
     * point.
     */
    override fun invoke(container: GapDocContainer) {
        // apply returns the configured reference, so watchFolderType is the same object whose
        // properties list has just been filled, and it is ready to be added to the container
        // below.
        val watchFolderType = GapEntityDocRef(WatchFolder::class).apply {
            doc(WatchFolderDescription)

            // The guard compares property references by equality, so declaring WatchFolder::name a
            // second time in this block would throw before the second add instead of listing the
            // property twice.
            if (properties.any { it.property == WatchFolder::name }) throw IllegalStateException("Property ${WatchFolder::name} has already been declared.")
            // Each property reference is built from the entity reference's type and the Kotlin
            // property reference, then documented inside its own apply before it is appended to
            // properties.
            properties.add(GapPropertyDocRef(type, WatchFolder::name).apply {
                doc(watchFolderPropertyDoc1)
            })

            if (properties.any { it.property == WatchFolder::default }) throw IllegalStateException("Property ${WatchFolder::default} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolder::default).apply {
                // A default is set only here and on SavedQuery::shortName in this file; every
                // other property gets a doc alone.
                default_(watchFolderPropertyDefault2)
                doc(watchFolderPropertyDoc2)
            })

            if (properties.any { it.property == WatchFolder::queries }) throw IllegalStateException("Property ${WatchFolder::queries} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolder::queries).apply {
                doc(watchFolderPropertyDoc3)
            })

            if (properties.any { it.property == WatchFolder::sharingSettings }) throw IllegalStateException("Property ${WatchFolder::sharingSettings} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolder::sharingSettings).apply {
                doc(watchFolderPropertyDoc4)
            })

            if (properties.any { it.property == WatchFolder::hasNewRecords }) throw IllegalStateException("Property ${WatchFolder::hasNewRecords} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolder::hasNewRecords).apply {
                doc(watchFolderPropertyDoc5)
            })

            if (properties.any { it.property == WatchFolder::totalRecords }) throw IllegalStateException("Property ${WatchFolder::totalRecords} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolder::totalRecords).apply {
                doc(watchFolderPropertyDoc6)
            })
        }

        // new entity
        container.entities.add(watchFolderType)

        // The watch folder's sharing settings follow the same pattern with three properties: view,
        // update and assign.
        val watchFolderSharingSettingsType = GapEntityDocRef(WatchFolderSharingSettings::class).apply {
            doc(SharingSettingsDescription)

            if (properties.any { it.property == WatchFolderSharingSettings::view }) throw IllegalStateException("Property ${WatchFolderSharingSettings::view} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolderSharingSettings::view).apply {
                doc(watchFolderSharingSettingsPropertyDoc1)
            })

            if (properties.any { it.property == WatchFolderSharingSettings::update }) throw IllegalStateException("Property ${WatchFolderSharingSettings::update} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolderSharingSettings::update).apply {
                doc(watchFolderSharingSettingsPropertyDoc2)
            })

            if (properties.any { it.property == WatchFolderSharingSettings::assign }) throw IllegalStateException("Property ${WatchFolderSharingSettings::assign} has already been declared.")
            properties.add(GapPropertyDocRef(type, WatchFolderSharingSettings::assign).apply {
                doc(watchFolderSharingSettingsPropertyDoc3)
            })
        }

        // new entity
        container.entities.add(watchFolderSharingSettingsType)

        // Tag sharing settings list view and assign but no update property, and they add
        // applyAssignLimitsWorkaround as a third entry.
        val tagSharingSettingsType = GapEntityDocRef(TagSharingSettings::class).apply {
            doc(TagSharingSettingsDescription)

            if (properties.any { it.property == TagSharingSettings::view }) throw IllegalStateException("Property ${TagSharingSettings::view} has already been declared.")
            properties.add(GapPropertyDocRef(type, TagSharingSettings::view).apply {
                doc(tagSharingSettingsPropertyDoc1)
            })

            if (properties.any { it.property == TagSharingSettings::assign }) throw IllegalStateException("Property ${TagSharingSettings::assign} has already been declared.")
            properties.add(GapPropertyDocRef(type, TagSharingSettings::assign).apply {
                doc(tagSharingSettingsPropertyDoc2)
            })

            if (properties.any { it.property == TagSharingSettings::applyAssignLimitsWorkaround }) throw IllegalStateException("Property ${TagSharingSettings::applyAssignLimitsWorkaround} has already been declared.")
            properties.add(GapPropertyDocRef(type, TagSharingSettings::applyAssignLimitsWorkaround).apply {
                doc(tagSharingSettingsPropertyDoc3)
            })
        }

        // new entity
        container.entities.add(tagSharingSettingsType)

        // IssueTag is registered with only an entity doc and no properties, matching its resource
        // further down, which also has only a doc and no methods.
        val issueTagType = GapEntityDocRef(IssueTag::class).apply {
            doc(DeprecatedTagDoc)
        }

        // new entity
        container.entities.add(issueTagType)

        // Of all the entities in this file, Tag is the only one with a property that carries its
        // own sub-resource (color).
        val tagType = GapEntityDocRef(Tag::class).apply {
            doc(TagDoc)

            if (properties.any { it.property == Tag::name }) throw IllegalStateException("Property ${Tag::name} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::name).apply {
                doc(tagPropertyDoc1)
            })

            if (properties.any { it.property == Tag::color }) throw IllegalStateException("Property ${Tag::color} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::color).apply {
                doc(TagColorDoc)
                // Guards against giving the color property a second sub-resource; it throws rather
                // than silently replacing one already present.
                if (subResource != null) throw IllegalStateException("Subresource has already been declared.")
                // parent and property resolve against the apply receivers in scope, tying the
                // sub-resource to the Tag::color entry being built.
                subResource = GapPropertySubResourceDocRef(parent, property).apply {
                    doc(tagPropertySubResourceDoc)
                    // The function reference is invoked immediately with the container, so getAll
                    // receives the value the factory returns at this moment, not a deferred call.
                    getAll(::tagPropertySubResourceGetAll.invoke(container))
                }
            })

            if (properties.any { it.property == Tag::isPublic }) throw IllegalStateException("Property ${Tag::isPublic} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::isPublic).apply {
                doc(tagPropertyDoc3)
            })

            if (properties.any { it.property == Tag::createdBy }) throw IllegalStateException("Property ${Tag::createdBy} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::createdBy).apply {
                doc(tagPropertyDoc4)
            })

            if (properties.any { it.property == Tag::owner }) throw IllegalStateException("Property ${Tag::owner} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::owner).apply {
                doc(tagPropertyDoc5)
            })

            if (properties.any { it.property == Tag::sharingSettings }) throw IllegalStateException("Property ${Tag::sharingSettings} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::sharingSettings).apply {
                doc(tagPropertyDoc6)
            })

            if (properties.any { it.property == Tag::visibleFor }) throw IllegalStateException("Property ${Tag::visibleFor} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::visibleFor).apply {
                doc(tagPropertyDoc7)
            })

            if (properties.any { it.property == Tag::updateableBy }) throw IllegalStateException("Property ${Tag::updateableBy} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::updateableBy).apply {
                doc(tagPropertyDoc8)
            })

            if (properties.any { it.property == Tag::usage }) throw IllegalStateException("Property ${Tag::usage} has already been declared.")
            properties.add(GapPropertyDocRef(type, Tag::usage).apply {
                doc(tagPropertyDoc9)
            })
        }

        // new entity
        container.entities.add(tagType)

        // The saved query entity lists seven properties, from name through updateableBy, in the
        // order they will appear in the properties list.
        val savedQueryType = GapEntityDocRef(SavedQuery::class).apply {
            doc(SavedQueryEntityDoc)

            if (properties.any { it.property == SavedQuery::name }) throw IllegalStateException("Property ${SavedQuery::name} has already been declared.")
            properties.add(GapPropertyDocRef(type, SavedQuery::name).apply {
                doc(savedQueryPropertyDoc1)
            })

            if (properties.any { it.property == SavedQuery::shortName }) throw IllegalStateException("Property ${SavedQuery::shortName} has already been declared.")
            properties.add(GapPropertyDocRef(type, SavedQuery::shortName).apply {
                default_(savedQueryPropertyDefault2)
                doc(savedQueryPropertyDoc2)
            })

            if (properties.any { it.property == SavedQuery::query }) throw IllegalStateException("Property ${SavedQuery::query} has already been declared.")
            properties.add(GapPropertyDocRef(type, SavedQuery::query).apply {
                doc(savedQueryPropertyDoc3)
            })

            if (properties.any { it.property == SavedQuery::owner }) throw IllegalStateException("Property ${SavedQuery::owner} has already been declared.")
            properties.add(GapPropertyDocRef(type, SavedQuery::owner).apply {
                doc(savedQueryPropertyDoc4)
            })

            if (properties.any { it.property == SavedQuery::sharingSettings }) throw IllegalStateException("Property ${SavedQuery::sharingSettings} has already been declared.")
            properties.add(GapPropertyDocRef(type, SavedQuery::sharingSettings).apply {
                doc(savedQueryPropertyDoc5)
            })

            if (properties.any { it.property == SavedQuery::visibleFor }) throw IllegalStateException("Property ${SavedQuery::visibleFor} has already been declared.")
            properties.add(GapPropertyDocRef(type, SavedQuery::visibleFor).apply {
                doc(savedQueryPropertyDoc6)
            })

            if (properties.any { it.property == SavedQuery::updateableBy }) throw IllegalStateException("Property ${SavedQuery::updateableBy} has already been declared.")
            properties.add(GapPropertyDocRef(type, SavedQuery::updateableBy).apply {
                doc(savedQueryPropertyDoc7)
            })
        }

        // new entity
        container.entities.add(savedQueryType)

        // new resource
        run {
            // One description string is shared by the get, update and delete docs, so the three
            // methods describe the ID with identical text.
            val idDescription = "Database ID of the saved search."

            // The root resource pairs the SavedQuery entity class with the SavedQueriesResource
            // class; it is added directly inside run, so idDescription stays local to this block.
            container.resources.add(GapRootResourceDocRef(SavedQuery::class, SavedQueriesResource::class).apply {
                doc(WatchFolderOverviewDoc)
                // Each method factory runs here, at registration time, with the container that is
                // being filled; the six entities registered above are already in it, while the tag
                // resources are not yet.
                getAll(::GetAllMethod.invoke(container))
                create(::CreateMethod.invoke(container))
                get(::SavedSearchGetDoc.invoke(idDescription, container))
                update(::SavedSearchUpdateDoc.invoke(idDescription, container))
                // The delete doc factory takes only the ID description, not the container, unlike
                // the get and update factories above it.
                delete(::SavedSearchDeleteDoc.invoke(idDescription))
            })
        }

        // Unlike the saved-search block, the tag resource is first built into a local value and
        // added afterwards; the order of entries in container.resources is unaffected by that
        // difference.
        val tagResource =
            GapRootResourceDocRef(Tag::class, TagsResource::class).apply {
                doc(TagsResourceDocText)
                // The tag methods use the WatchFolderRestDoc factories; the tag ID description is
                // repeated as a literal for get, update and delete rather than held in a shared
                // value.
                getAll(::WatchFolderRestDocGetAll.invoke(container))
                create(::WatchFolderRestDocCreate.invoke(container))
                get(::WatchFolderRestDocGet.invoke("Database ID of the tag.", container))
                update(::WatchFolderRestDocUpdate.invoke("Database ID of the tag.", container))
                delete(::WatchFolderRestDocDelete.invoke("Database ID of the tag."))
            }

        // new resource
        container.resources.add(tagResource)
            // The deprecated issue tag resource documents no methods, only a description, and it
            // is the last item added to the container.
            val issueTagResource = GapRootResourceDocRef(IssueTag::class, DeprecatedTagsResource::class).apply {
                doc(WatchFolderRestDocDeprecatedDoc)
            }

        // new resource
        container.resources.add(issueTagResource)

    }

}
