/*
 * Validates and normalizes project names and short names in the listener hooks that run before
 * constraint checks, for both new and updated projects. While either name is still empty, no
 * checks run at all. A failing check throws ConstraintsValidationException wrapping a
 * field-related message that names the offending field.
 */
package jetbrains.charisma.persistent.project

import java.util.regex.Pattern

import jetbrains.charisma.Localization
import jetbrains.charisma.exception.Constraints
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.getEntityTypeId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.util.hasChanges

import mu.KLogging

import org.springframework.stereotype.Component

@Component
class ProjectNameChangeListener : SelfRegisteredXdListener<XdProject>() {
    companion object : KLogging()

    /**
     * On update, the name is trimmed and checked only if it changed, and the short name only if it
     * changed, but the forbidden path character check runs on every update where both names are
     * set.
     */
    override fun updatedSyncBeforeConstraints(old: XdProject, current: XdProject) {
        if (current.name.isNotEmpty() && current.shortName.isNotEmpty()) {
            if (current.hasChanges(XdProject::name)) {
                // Trimming comes before assertName, so a name like "  Global  " is rejected as
                // "Global".
                current.name = current.name.trim()
                assertName(current.name)
            }
            Constraints.assertNoForbiddenPathChars(current, XdProject::name, localizer.localizedMsg("Project.name"))
            if (current.hasChanges(XdProject::shortName)) {
                assertShortName(current.shortName)
            }
        }
    }

    override fun addedSyncBeforeConstraints(added: XdProject) {
        if (added.name.isNotEmpty() && added.shortName.isNotEmpty()) {
            // A new project has no earlier state to compare, so every check runs without a change
            // test.
            added.name = added.name.trim()
            assertName(added.name)
            Constraints.assertNoForbiddenPathChars(added, XdProject::name, localizer.localizedMsg("Project.name"))
            assertShortName(added.shortName)
        }
    }

    fun assertShortName(shortName: String) {
        // matches() needs the whole string to fit, so "ab-1" fails on the hyphen.
        if (!Pattern.compile("[a-zA-Z0-9_]+").matcher(shortName).matches()) {
            logger.warn("Invalid project short name: $shortName")
            throw ConstraintsValidationException(FieldRelatedUserConstraintValidationException(localizer.localizedMsg("Project.Forbidden_characters_in_project_ID_Only_letters_digits_and_underscore_are_allowed"), "shortName"))
        }
        // A short name equal to the issue entity type id, as text, is rejected with the numeric
        // project ID message.
        if (shortName.trim() == XdIssue.getEntityTypeId().toString()) {
            logger.warn("Invalid project short name: $shortName")
            throw ConstraintsValidationException(FieldRelatedUserConstraintValidationException(localizer.localizedMsg("Project.Numeric_project_ID_is_not_allowed", shortName), "shortName"))
        }
    }

    fun assertName(name: String) {
        // these prefixes are reserved
        if (name.startsWith("\$t\$-") || name.startsWith("\$s\$-")) {
            throw ConstraintsValidationException(FieldRelatedUserConstraintValidationException(
                    localizer.localizedMsg("Project.Project_name_can_not_start_with_{0}-_or_with_{1}-",
                            "\$t\$",
                            "\$s\$"),
                    "name"))
        }
        // The comparison is exact and case-sensitive, so "global" passes.
        if (name == "Global") {
            throw ConstraintsValidationException(FieldRelatedUserConstraintValidationException(
                    Localization.globalCantBeProjectName(),
                    "name"))
        }
    }
}
