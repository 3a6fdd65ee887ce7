/*
 * An abstract delegate-backed resource for an option with an optional presentation string.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.DelegateProvider

abstract class UserInputOption : DelegateProvider<UserInputOption>() {
    abstract val presentation: String?
}
