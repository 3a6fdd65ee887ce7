/*
 * Exposes the Issue parent property reference for use by the documentation code.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

internal val issueParentProperty = Issue::parent
