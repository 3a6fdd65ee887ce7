/*
 * Serves GET /users/me/reactionsFeed, which returns the logged-in user's comment reactions feed as
 * JSON from the injected ReactionsFeedProvider.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

import jetbrains.charisma.event.ReactionsFeedProvider
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.core.security.loggedInUser

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@Path("/users/me/reactionsFeed")
open class ReactionsFeedResource : Resource<CommentReactionsFeedItem> {

    @Autowired
    lateinit var feedProvider: ReactionsFeedProvider

    /**
     * Missing parameters default to top 100, skip 0 and skipOwn false, so a bare request asks for
     * the first 100 items. The provider takes top before skip.
     */
    @GET
    @Produces("application/json")
    fun get(@QueryParam("\$skip") skip: Int?,
            @QueryParam("\$top") top: Int?,
            @QueryParam("skipOwn") skipOwn: Boolean?): List<CommentReactionsFeedItem> =
            feedProvider.loadReactionsFeed(loggedInUser, top ?: 100, skip ?: 0, skipOwn ?: false).toList()
}
