package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.job.XdClearIssueLinksUserJob
import org.springframework.stereotype.Service

@Service("issueLinkPrototypeService")
class IssueLinkPrototypeService {

    /**
     * Starts a job that drops the links of [prototype] from every issue.
     */
    fun clearIssueLinks(prototype: XdIssueLinkPrototype) {
        XdClearIssueLinksUserJob.new(prototype).onCreate()
    }
}
