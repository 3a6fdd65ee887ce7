package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.ParseError

/**
 * A query that could not be parsed; field names the request parameter the query came from.
 */
class ParseErrorException(val errors: List<ParseError>, val context: IContext, val field: String, message: String) :
        RuntimeException(message)
