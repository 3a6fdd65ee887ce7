package jetbrains.youtrack.config

import jetbrains.youtrack.api.application.ApplicationStateHolder
import jetbrains.youtrack.spring.runtime.ServiceLocator

val applicationStateHolder: ApplicationStateHolder
    get() = ServiceLocator.getBean("applicationStateHolder") as ApplicationStateHolder

val ringConfig: RingConfig
    get() = ServiceLocator.getBean("ringConfig") as RingConfig
