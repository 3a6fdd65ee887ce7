package jetbrains.youtrack.markup

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.markup.cache.MarkdownTreeSerializer

val markdownProcessingContext: MarkdownProcessingContext
    get() = ServiceLocator.getBean("markdownProcessingContext") as MarkdownProcessingContext

/**
 * The lookup uses the derived bean name, e.g. "markdownTreeSerializer", so renaming the class
 * changes which bean is fetched.
 */
val treeSerializer: MarkdownTreeSerializer
    get() {
        val classname =  MarkdownTreeSerializer::class.java.simpleName
        // Bean name is the simple class name with a lower-cased first letter
        return ServiceLocator.getBean("${classname.take(1).toLowerCase()}${classname.drop(1)}") as MarkdownTreeSerializer
    }
