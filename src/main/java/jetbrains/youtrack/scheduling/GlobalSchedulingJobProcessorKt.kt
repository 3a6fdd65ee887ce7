/*
 * Resolves the global scheduling job processor bean through ServiceLocator, and reads the global
 * scheduling thread count from configuration, which defaults to 4.
 */
@file:JvmName("GlobalSchedulingJobProcessorKt")

package jetbrains.youtrack.scheduling

import java.util.Locale
import jetbrains.youtrack.core.configuration.IntParameter
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlin.text.drop
import kotlin.text.take

fun getGlobalSchedulingJobProcessor(): GlobalSchedulingJobProcessor {
    // Spring bean name is the simple class name with a lowercase first letter
    val name = GlobalSchedulingJobProcessor::class.java.simpleName
    // For example, GlobalSchedulingJobProcessor becomes globalSchedulingJobProcessor; Locale.ROOT
    // keeps the lowercasing independent of the default locale.
    return ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as GlobalSchedulingJobProcessor
}

internal val globalMaxPoolSize: IntParameter
    get() = IntParameter.fromConfig("jetbrains.youtrack.globalScheduling.threads", 4)
