/*
 * Serves the inherited TagsResource behaviour under the extra issueTags REST path.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path

import org.springframework.stereotype.Component

@Component
@Path("issueTags")
class DeprecatedTagsResource : TagsResource()
