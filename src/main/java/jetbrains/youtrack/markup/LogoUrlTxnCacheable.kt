/*
 * Looks up the LogoProvider bean by its decapitalized simple class name, "logoProvider", and
 * returns its logo URL on each call.
 */
package jetbrains.youtrack.markup

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.service.LogoProvider

internal object LogoUrlTxnCacheable : () -> String {

    override fun invoke(): String =
        LogoProvider::class.java.simpleName.let {
            ServiceLocator.getBean(
                it.decapitalize()
            ) as LogoProvider
        }.logoUrl
}
