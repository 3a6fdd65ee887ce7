package jetbrains.charisma.event

import jetbrains.charisma.context.StatefulContext
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Holds the producer that turns the changes of a flushed transaction into events; null while no producer bean is
 * registered.
 */
@Component("eventProducerManager")
class EventProducerManager {
    @Autowired(required = false)
    var producer: EventProducer? = null
}

interface EventProducer {
    fun produce(data: InMemoryTransactionEventsData, context: StatefulContext?)
}
