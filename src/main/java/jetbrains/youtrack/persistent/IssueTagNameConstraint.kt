/*
 * Validates an issue tag's name when the tag is new or its name has changed, and reports conflicts
 * by returning a validation exception instead of throwing one. It first rejects a name already
 * used by another tag of the same owner. Then, for non-star tags, it rejects a name shared with
 * any other tag the owner can read. All checks are skipped while translation is in progress.
 */
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.database.PropertyConstraint

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.exodus.query.metadata.PropertyMetaData
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.security.tagSecurity

import kotlinx.dnq.toXd
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges

open class IssueTagNameConstraint : PropertyConstraint<String>() {

    override fun isValid(value: String?): kotlin.Boolean {
        TODO("not implemented")
    }

    override fun getExceptionMessage(propertyName: kotlin.String, propertyValue: kotlin.String?): kotlin.String {
        TODO("not implemented")
    }

    override fun check(entity: TransientEntity, propertyMetaData: PropertyMetaData, value: String?): SimplePropertyValidationException? {
        val xdTag: XdIssueTag = entity.toXd()
        val propertyName = propertyMetaData.name

        // Existing tags whose name is unchanged pass without any queries.
        if (xdTag.isNew || xdTag.hasChanges(XdIssueTag::name)) {

            if (localizationService.isTranslationInProgress) {
                return null
            }
            val user: XdUser = xdTag.owner
            // check the owner's own tags for the same name
            if (user.tags.toList().any { tag ->  tag.name == value && tag != xdTag }) {
                val msg: String =
                    localizer.localizedMsg("IssueTag.User_already_has_tag_with_name", value)
                return SimplePropertyValidationException(msg, msg, entity, propertyName)
            }
            val owner = xdTag.owner
            // Star tags only need to be unique among the owner's own tags.
            if (!starService.isStar(xdTag)) {
                // check other tags with the same name that the owner can read
                val foundBy = tagSecurity.filterReadAccessible(XdIssueTag.query(XdIssueTag::name eq value), owner)
                // Any readable tag with this name other than the one being checked is a conflict,
                // including tags of other users that the owner can read.
                if (foundBy.any({ tag ->  tag != xdTag })) {
                    val msg: String = localizer.localizedMsg(
                        "IssueTag.Tag_with_the_same_name_already_exists",
                        value
                    )
                    return SimplePropertyValidationException(msg, msg, entity, propertyName)
                }
            }
        }
        return null
    }
}
