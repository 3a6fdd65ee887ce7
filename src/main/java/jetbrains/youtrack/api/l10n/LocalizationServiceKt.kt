/*
 * Returns the same bean as the localizationService property, looked up anew on each call.
 */
package jetbrains.youtrack.api.l10n

fun getLocalizationService(): LocalizationService = localizationService
