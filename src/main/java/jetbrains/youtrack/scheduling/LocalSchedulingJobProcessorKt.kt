@file:JvmName("LocalSchedulingJobProcessorKt")

package jetbrains.youtrack.scheduling

import java.util.Locale
import jetbrains.youtrack.core.configuration.IntParameter
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Read from configuration on each access. The default is 4 threads.
 */
internal val maxPoolSize: IntParameter
    get() = IntParameter.fromConfig("jetbrains.youtrack.localScheduling.threads", 4)

// Looks the processor up by its default bean name (simple class name with a lower-case first letter)
internal val localSchedulingJobProcessor: LocalSchedulingJobProcessor
    get() {
        val name = LocalSchedulingJobProcessor::class.java.simpleName
        // For example, LocalSchedulingJobProcessor becomes localSchedulingJobProcessor.
        // Locale.ROOT keeps the case mapping independent of the default locale.
        return ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as LocalSchedulingJobProcessor
    }
