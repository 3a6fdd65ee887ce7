/*
 * Gives the same Localizer bean as the localizer property, as a plain function.
 */
package jetbrains.youtrack.core.l10n

fun getLocalizer(): Localizer = localizer
