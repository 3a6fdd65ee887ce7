/*
 * Exposes the markup render factory bean as a top-level property, which is read anew on each
 * access.
 */
package jetbrains.youtrack.api.service

import jetbrains.youtrack.api.markup.MarkupRenderFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val markupRenderFactory: MarkupRenderFactory
    get() = ServiceLocator.getBean("markupRenderFactory") as MarkupRenderFactory
