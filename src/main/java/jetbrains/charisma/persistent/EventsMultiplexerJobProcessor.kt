package jetbrains.charisma.persistent

import jetbrains.exodus.core.execution.ThreadJobProcessor

/**
 * The thread that runs the events multiplexer's jobs for the store named by [key].
 */
class EventsMultiplexerJobProcessor(key: String) : ThreadJobProcessor("EventsMultiplexerJobProcessor-$key")
