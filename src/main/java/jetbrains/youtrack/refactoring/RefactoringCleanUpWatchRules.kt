/*
 * Moves obsolete bits in watch rule masks into per-user settings on the rules' watch folders, then
 * deletes rules whose mask is zero. apply loads candidate rules in one transaction and works
 * through them in batches of 1000 with the watch rule audit listener disabled. For each obsolete
 * bit it finds, it applies the matching folder setting and then clears that bit. Only after that
 * pass does it query for zero-mask rules, so rules emptied by the migration are deleted too.
 * requireTnx returns false because apply opens its own transactions.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.util.ByteUtil
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.XdWatchRule
import jetbrains.youtrack.persistent.listeners.watchRuleAuditListener
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging

/**
 * Migrates obsolete watch rules functionality. Resets rule that has obsolete bits in mask.
 */
class RefactoringCleanUpWatchRules : XdRefactoring() {
    companion object : KLogging() {
        /**
         * ORs the four obsolete masks together: bits 6, 9, 10 and 12 give 64 + 512 + 1024 + 4096 =
         * 5696.
         */
        private val OBSOLETE_MASK = ObsoleteRuleType.values().fold(0) { acc, type -> acc or type.mask }

        enum class ObsoleteRuleType(val mask: Int) {
            UNTAG_ON_RESOLVE(ByteUtil.shiftLeft(1, 6)),
            PINNED(ByteUtil.shiftLeft(1, 9)),
            UNPINNED(ByteUtil.shiftLeft(1, 10)),
            PINNED_IN_HD(ByteUtil.shiftLeft(1, 12))
        }
    }

    override fun requireTnx(): Boolean = false

    override fun apply() {
        val nonEmptyRules = transactional {
            findNonEmptyIssueWatchRules()
        }
        runWith(watchRuleAuditListener.disabled) {
            nonEmptyRules.processInTransactionalBatches(1000,
                { processed ->
                    logger.info {
                        "Extracted obsolete rule types for $processed out of ${nonEmptyRules.size} watch rules"
                    }
                },
                { xdWatchRule ->
                    if (!RuleType.matches(xdWatchRule.mask, OBSOLETE_MASK)) return@processInTransactionalBatches
                    val initiator = xdWatchRule.owner
                    val watchFolder = xdWatchRule.watchFolder

                    ObsoleteRuleType.values().forEach {
                        if (xdWatchRule.isRuleTypeOn(it)) {
                            val isSuperUser = initiator.isSystem || initiator.isService
                            when {
                                isSuperUser -> {
                                    // system and service users only keep the untag-on-resolve setting
                                    if (it == ObsoleteRuleType.UNTAG_ON_RESOLVE) {
                                        (watchFolder as? XdIssueTag)?.setUntagOnResolve(initiator)
                                    }
                                }
                                // Guest owners get no folder setting, but their obsolete bits are
                                // still cleared below.
                                initiator.isGuest -> {}
                                else -> when (it) {
                                    ObsoleteRuleType.UNTAG_ON_RESOLVE -> {
                                        (watchFolder as? XdIssueTag)?.setUntagOnResolve(initiator)
                                    }
                                    ObsoleteRuleType.PINNED -> watchFolder.setPinned(initiator, true)
                                    ObsoleteRuleType.UNPINNED -> watchFolder.setPinned(initiator, false)
                                    ObsoleteRuleType.PINNED_IN_HD -> watchFolder.setPinnedInHelpdesk(initiator, true)
                                }
                            }
                            // Clears the bit on every branch, so a rule can reach mask 0 and be
                            // removed in the deletion pass.
                            xdWatchRule.removeRuleType(it)
                        }
                    }
                })
        }
        transactional {
            // Runs after the migration pass, so it also finds rules whose last bits were just
            // cleared.
            XdWatchRule.query(XdWatchRule::mask eq 0).toList()
        }.processInTransactionalBatches(1000,
            { processed -> logger.info { "Removed $processed watch rules with empty mask" } },
            { emptyWatchRule ->
                emptyWatchRule.delete()
            })

        // Marks the refactoring applied in its own transaction, after both passes have run.
        transactional { markApplied() }
    }

    /**
     * Loads rules with a non-zero mask, leaving out rules on the "Ticket CCs" and "Ticket
     * Assignees" folders with the matching entity types; if either folder is not found, its
     * condition is dropped.
     */
    private fun findNonEmptyIssueWatchRules(): List<XdWatchRule> {
        val ticketCcFolder = XdWatchFolder.filter { folder -> folder.name eq "Ticket CCs" }.asSequence()
            .find { it.entity.type == "TicketCcFolder" }
        val ticketAssigneeFolder = XdWatchFolder.filter { folder -> folder.name eq "Ticket Assignees" }.asSequence()
            .find { it.entity.type == "TicketAssigneeFolder" }

        val nonEmptyRules = transactional {
            val folderNodes = listOfNotNull(
                ticketCcFolder?.let { XdWatchRule::watchFolder ne it },
                ticketAssigneeFolder?.let { XdWatchRule::watchFolder ne it })
            // With both folders found, the query is (folder ne assignee) and ((folder ne cc) and
            // (mask ne 0)).
            val ruleNode = folderNodes.fold(XdWatchRule::mask ne 0) { acc, node -> node and acc }
            XdWatchRule.query(ruleNode).toList()
        }
        return nonEmptyRules
    }

    private fun XdWatchRule.isRuleTypeOn(type: ObsoleteRuleType) = RuleType.matches(mask, type.mask)

    private fun XdWatchRule.removeRuleType(type: ObsoleteRuleType) {
        // XOR with -1 inverts every bit, so for PINNED (512) a mask of 1536 becomes 1536 and not
        // 512, which is 1024.
        mask = ByteUtil.and(mask, ByteUtil.xor(type.mask, -1))
    }

    private fun XdIssueTag.setUntagOnResolve(user: XdUser) {
        // Sets the flag only when the user owns the tag; for any other user the call changes
        // nothing.
        if (user == owner) {
            untagOnResolve = true
        }
    }
}
