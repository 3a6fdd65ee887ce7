/*
 * Empty Spring configuration class that exists only to carry the EnableJobProcessing annotation.
 */
package jetbrains.youtrack.job

import jetbrains.youtrack.core.job.config.EnableJobProcessing
import org.springframework.context.annotation.Configuration

@EnableJobProcessing
@Configuration
open class JobProcessing {
}
