package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.date.suitableTimezones
import jetbrains.gap.resource.Entity
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo
import org.springframework.stereotype.Component

@Component
@Produces("application/json")
@Path("admin/settings/timeZones")
class TimeZonesResource : InMemorySequenceResource() {
    @Context
    private lateinit var args: UriInfo

    /**
     * Entries are sorted by their exposed id, so UTC sorts as "Etc/UTC"; each id is listed once, as the aliases of a
     * zone give that zone. The whole list is built on each call, and the sequence only wraps it.
     */
    public override fun getAll(): Sequence<Entity> {
        return suitableTimezones.timezones.map {
            TimeZoneDescriptor(it.id)
        }.distinctBy { it.id }.sortedBy { it.id }.asSequence()
    }
}
