/*
 * Serves a single issue draft as a REST sequence element and applies If-Unmodified-Since checks to
 * it. Both sub-resource lookups and update-access checks call assertUnmodifiedSince. That method
 * loads the current entity and passes its updated time to ifHasUnmodifiedSince, which supplies the
 * header date. Both times are truncated to whole seconds before comparing. A draft updated after
 * the header date, or one with no updated time, is rejected with 412 Precondition Failed.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.ClientErrorException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class IssueDraftElementResource(element: DatabaseEntity, resource: RootEntitySequenceResource<DatabaseEntity>) : RootSequenceElementResource<DatabaseEntity>(element, resource), DelegateBasedSubResourceGetter<DatabaseEntity> {

    override fun doGetSubResource(path: String): Any {
        assertUnmodifiedSince()
        return super.doGetSubResource(path)
    }

    override fun assertUpdateAccess() {
        super.assertUpdateAccess()
        // Runs after the base access check, so a caller without access fails there before any date
        // comparison.
        assertUnmodifiedSince()
    }

    private fun assertUnmodifiedSince() {
        (doGet() ?: return)
                .let { current ->
                    ifHasUnmodifiedSince {
                        val updated = (current as Issue).updated
                        // Example: updated 1500 and header 1000 both truncate to 1000, so the
                        // request passes.
                        if (updated != null && (adjustDate(updated) <= adjustDate(it))) {
                            return@ifHasUnmodifiedSince
                        } else {
                            throw ClientErrorException(Response.Status.PRECONDITION_FAILED)
                        }
                    }
                }
    }

    // Truncates to whole seconds, the precision of HTTP date headers
    fun adjustDate(date: Long): Long {
        return (date / 1000) * 1000
    }

    @Path("{path}")
    override fun getSubResource(@PathParam("path") path: String): Any {
        return super.getSubResource(path)
    }
}
