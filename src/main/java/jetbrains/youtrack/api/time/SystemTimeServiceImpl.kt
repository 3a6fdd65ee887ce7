/*
 * The clock bean, registered under the name the lookups use, reads System.currentTimeMillis on
 * each call.
 */
package jetbrains.youtrack.api.time

import org.springframework.stereotype.Service

@Service("systemTimeService")
class SystemTimeServiceImpl : SystemTimeService {
    override fun getNow(): Long = System.currentTimeMillis()
}
