package jetbrains.youtrack.gaprest

import jetbrains.gap.resource.Entity
import org.springframework.stereotype.Component
import java.util.concurrent.CopyOnWriteArrayList

/** One audited REST call. */
class ApiAuditRecord(override val id: String) : Entity()

/** Keeps the audit records of REST calls. */
@Component("restApiAuditor")
class RestApiAuditor {
    private val records = CopyOnWriteArrayList<ApiAuditRecord>()

    val all: List<ApiAuditRecord> get() = records.toList()
}
