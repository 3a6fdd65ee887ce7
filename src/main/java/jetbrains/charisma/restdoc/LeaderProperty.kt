/*
 * Holds a reference to the leader property of Project as a reusable value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Project

internal val LeaderProperty = Project::leader
