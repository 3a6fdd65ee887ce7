package jetbrains.youtrack.api.customfields

/**
 * Renders the values of a field its own way; a field without one shows values as they are.
 */
interface FieldValueRenderer
