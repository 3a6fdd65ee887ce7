/*
 * Exercises the admin/projects REST resource through TestStart, mostly as root. It covers creating
 * a project with its team, updating fields, refusing a bad short name or a post without a user,
 * and deleting a project through a background job. It also covers leader rights, starting numbers,
 * lookup by a former short name, and archiving. Users and organizations are made directly in store
 * transactions where the tests need them. The first test deletes the removed project's team group
 * at its end.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.TestStart
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ProjectsResourceTest {
    @Test
    fun `projects are made with their team, updated, refused a bad short name or a guest, and deleted with an issue limited to its team and tagged by the delete-project job`() {
        val made = TestStart.postProject("Made", "MADE")
        val second = TestStart.postProject("Second", "SECOND")
        // Reads the new project's team to check its name and members.
        val team = TestStart.json("GET", "admin/projects/$made?fields=team(name,users(login))")["team"]
        assertEquals("Made Team", team["name"].asText())
        // The team is named after the project plus Team, and root is its only user.
        assertEquals(listOf("root"), team["users"].map { it["login"].asText() })

        // Posting to an existing project updates only the given fields; the next read shows the
        // short name and leader unchanged.
        TestStart.json("POST", "admin/projects/$second?fields=id", """{"name":"Second renamed","description":"The second"}""")
        val read = TestStart.json("GET", "admin/projects/$second?fields=name,shortName,description,leader(login)")
        assertEquals(listOf("Second renamed", "SECOND", "The second", "root"),
            listOf(read["name"], read["shortName"], read["description"], read["leader"]["login"]).map { it.asText() })

        val root = TestStart.json("GET", "users/me?fields=id")["id"].asText()
        // A space in the short name must be refused.
        val bad = TestStart.request("POST", "admin/projects?fields=id", """{"name":"Gamma","shortName":"GAM MA","leader":{"id":"$root"}}""", "root")
        // The exact status is not fixed, only that it is not 200 and the answer carries the
        // localization key.
        assertNotEquals(200, bad.first)
        assertTrue(bad.second.contains("Project.Forbidden_characters_in_project_ID"), bad.second)
        // Without a user the post goes as the default user and is refused with 403.
        assertEquals(403, TestStart.request("POST", "admin/projects?fields=id", """{"name":"Delta","shortName":"DELTA","leader":{"id":"$root"}}""").first)
        val names = TestStart.json("GET", "admin/projects?fields=name").map { it["name"].asText() }
        // Neither refused project was stored.
        assertFalse(names.contains("Gamma") || names.contains("Delta"), names.toString())

        // The team id is kept so the issue can be limited to it and the group deleted at the end.
        val secondTeam = TestStart.json("GET", "admin/projects/$second?fields=team(id)")["team"]["id"].asText()
        val limited = TestStart.postIssue(second, "Team only")
        // Limiting visibility to the team hides the issue from the default user, who gets 404.
        TestStart.json("POST", "issues/$limited?fields=id", """{"visibility":{"${'$'}type":"LimitedVisibility","permittedGroups":[{"id":"$secondTeam"}]}}""")
        assertEquals(404, TestStart.request("GET", "issues/$limited?fields=id").first)
        val tag = TestStart.json("POST", "tags?fields=id", """{"name":"Kept in Made"}""")["id"].asText()
        val kept = TestStart.postIssue(made, "Kept tagged")
        // One tag goes on an issue in each project, so the delete must untag only the issue of the
        // deleted project.
        listOf(kept, limited).forEach { TestStart.json("POST", "issues/$it/tags?fields=id", """{"id":"$tag"}""") }
        // Deletion answers 204, and the removal runs as a job named after the project's new name.
        assertEquals(204, TestStart.request("DELETE", "admin/projects/$second", user = "root").first)
        // Exactly one ended job has that name, and it must have completed.
        assertEquals("COMPLETED", TestStart.endedJobs { it == "Remove project Second renamed" }.single()["state"]["name"].asText())
        // The filter keeps only this test's projects, so projects made by other tests do not
        // matter.
        assertEquals(listOf("Made"), TestStart.json("GET", "admin/projects?fields=name").map { it["name"].asText() }.filter { it == "Made" || it.startsWith("Second") })
        // The tag keeps only the issue of the surviving project.
        assertEquals(listOf(kept), TestStart.json("GET", "tags/$tag?fields=issues(id)")["issues"].map { it["id"].asText() })
        // the team of the removed project stays a group that root is in: it goes too
        assertEquals(204, TestStart.request("DELETE", "groups/$secondTeam", user = "root").first)
    }

    @Test
    fun `a project's leader is in its team and its Project Admin, and its issues start at its starting number`() {
        TestStart.started
        // users come from the sign-in service
        val leader = transactional { XdUser.new { login = "pleader"; fullName = "P Leader"; password = MessageDigestUtil.sha256("secret") }.entity.toIdString() }
        // Root makes the project with pleader as its leader and 40 as its starting number.
        val led = TestStart.json("POST", "admin/projects?fields=id", """{"name":"Led","shortName":"GLED","leader":{"id":"$leader"},"startingNumber":40}""")["id"].asText()
        // The team holds only the leader.
        assertEquals(listOf("pleader"), TestStart.json("GET", "admin/projects/$led?fields=team(users(login))")["team"]["users"].map { it["login"].asText() })
        // The leader's own update of the description succeeds, and so does the leader's read
        // below.
        TestStart.json("POST", "admin/projects/$led?fields=id", """{"description":"The leader's own"}""", user = "pleader")
        assertEquals("The leader's own", TestStart.json("GET", "admin/projects/$led?fields=description", user = "pleader")["description"].asText())
        // The first issue gets number 40.
        assertEquals("GLED-40", TestStart.json("GET", "issues/${TestStart.postIssue(led, "Fortieth")}?fields=idReadable")["idReadable"].asText())
        // the starting number reads and sets the number the next issue gets; a project made without one starts at 1
        val unnumbered = TestStart.postProject("Unnumbered", "UNNUM")
        // After one issue the led project reports 41, the next number; the project made without a
        // number reports 1.
        assertEquals(listOf(41L, 1L), listOf(led, unnumbered).map { TestStart.json("GET", "admin/projects/$it?fields=startingNumber")["startingNumber"].asLong() })
        TestStart.json("POST", "admin/projects/$unnumbered?fields=id", """{"startingNumber":100}""")
        // Setting 100 makes the next issue UNNUM-100.
        assertEquals("UNNUM-100", TestStart.json("GET", "issues/${TestStart.postIssue(unnumbered, "Hundredth")}?fields=idReadable")["idReadable"].asText())
        // A leader id that matches no user gets 404.
        assertEquals(404, TestStart.request("POST", "admin/projects?fields=id", """{"name":"Nobody led","shortName":"NLED","leader":{"id":"1-999"}}""", "root").first)
    }

    @Test
    fun `an issue is still found by its id under its project's former short name`() {
        val renamed = TestStart.postProject("Renamed", "FORMER")
        TestStart.postIssue(renamed, "Kept")
        TestStart.json("POST", "admin/projects/$renamed?fields=id", """{"shortName":"LATTER"}""")
        // The old id FORMER-1 still resolves, to the issue now read as LATTER-1.
        assertEquals("LATTER-1", TestStart.json("GET", "issues/FORMER-1?fields=idReadable")["idReadable"].asText())
    }

    @Test
    fun `root keeps its global rights while a project is archived, and un-archives it`() {
        val shelf = TestStart.postProject("Shelf", "SHELF")
        TestStart.json("POST", "admin/projects/$shelf?fields=id", """{"archived":true}""")
        // once the hub stored an organization, root suggests the users it reads in the global scope
        transactional { XdOrganization.new { key = "shelving"; name = "Shelving"; iconUrl = "/shelving.png" } }
        // filterFields/By with the prefix gu lists suggested users.
        val suggested = TestStart.json("GET", "filterFields/By?fields=values(id)&prefix=gu")["values"].map { it["id"].asText() }
        // The organization is deleted before the assertion, so a failed match does not leave it in
        // the store.
        transactional { XdOrganization.query(XdOrganization::key eq "shelving").first().delete() }
        assertEquals(listOf("guest"), suggested)
        // The default user's un-archive post gets 404 while the project is archived.
        assertEquals(404, TestStart.request("POST", "admin/projects/$shelf?fields=id", """{"archived":false}""").first)
        // Root's same post succeeds.
        TestStart.json("POST", "admin/projects/$shelf?fields=id", """{"archived":false}""")
        assertEquals(false, TestStart.json("GET", "admin/projects/$shelf?fields=archived")["archived"].asBoolean())
    }
}
