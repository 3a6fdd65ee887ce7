/*
 * Returns true on every call, marking the allowAllOrigins field as required.
 */
package jetbrains.charisma.restdoc

internal object AllowAllOriginsRequired : Function0<Boolean> {
    override fun invoke(): Boolean = true
}
