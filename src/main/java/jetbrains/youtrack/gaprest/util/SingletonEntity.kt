package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.metadata.DelegateProvider

/** A REST object that is not stored: one value served by a root resource; its properties are delegates. */
open class SingletonEntity : DelegateProvider<SingletonEntity>()
