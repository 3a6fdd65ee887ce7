/*
 * Resolves the provider bean on every read, naming it after the interface's simple name with the
 * first letter lowercased, which gives issueSecurityContextProvider.
 */
@file:JvmName("IssueSecurityContextProviderKt")

package jetbrains.charisma.plugin

import java.util.Locale

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueSecurityContextProvider: IssueSecurityContextProvider get() {
        return ServiceLocator.getBean(IssueSecurityContextProvider::class.java.simpleName.take(1).toLowerCase(Locale.ROOT) + IssueSecurityContextProvider::class.java.simpleName.drop(1)) as IssueSecurityContextProvider
    }
