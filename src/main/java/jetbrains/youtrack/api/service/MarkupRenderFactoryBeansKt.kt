/*
 * Does the same named bean lookup as the markupRenderFactory property, but as a plain function.
 */
package jetbrains.youtrack.api.service

import jetbrains.youtrack.api.markup.MarkupRenderFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getMarkupRenderFactory() = ServiceLocator.getBean("markupRenderFactory") as MarkupRenderFactory
