/*
 * Combines the context and query project sets: an empty side defers to the other, otherwise their
 * intersection is used; for example, {A,B} and {B,C} give {B}.
 */
@file:JvmName("ResourcesKt")

package jetbrains.charisma.keyword

import jetbrains.youtrack.core.persistent.issue.XdProject

fun defineRequestedProjects(contextProjectsFrom: Set<XdProject>,
                            queryProjects: Set<XdProject>): Set<XdProject> {
    return (if (contextProjectsFrom.isEmpty())
        queryProjects
    else if (queryProjects.isEmpty())
        contextProjectsFrom
    else
        contextProjectsFrom.intersect(queryProjects)).toSet()
}
