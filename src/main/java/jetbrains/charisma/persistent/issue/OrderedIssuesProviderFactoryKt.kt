/*
 * Top-level accessors that fetch the OrderedIssuesProviderFactory bean from ServiceLocator, with
 * fixed JVM names so they can be called from Java.
 */
@file:JvmName("OrderedIssuesProviderFactoryKt")

package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.spring.runtime.ServiceLocator

val orderedIssuesProviderFactory: OrderedIssuesProviderFactory
    @JvmName("orderedIssuesProviderFactory")
    get() {
        // Lowercases the first letter of the class name, which gives
        // "orderedIssuesProviderFactory".
        val beanName = OrderedIssuesProviderFactory::class.java.simpleName.take(1).lowercase() + OrderedIssuesProviderFactory::class.java.simpleName.drop(1)

        return  ServiceLocator.getBean(beanName) as OrderedIssuesProviderFactory
    }

fun getOrderedIssuesProviderFactory(): OrderedIssuesProviderFactory = orderedIssuesProviderFactory
