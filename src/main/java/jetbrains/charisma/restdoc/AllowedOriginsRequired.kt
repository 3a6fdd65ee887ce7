/*
 * Returns true on every call, marking the allowedOrigins field as required.
 */
package jetbrains.charisma.restdoc

internal object AllowedOriginsRequired : Function0<Boolean> {
    override fun invoke(): Boolean = true
}
