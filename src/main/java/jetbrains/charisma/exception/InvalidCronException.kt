/*
 * Logic exception with a localized message for an invalid cron expression. Passing a
 * ParseException selects the first constructor, whose message includes the error offset. Any other
 * exception, or null, gets a generic message.
 */
package jetbrains.charisma.exception

import java.text.ParseException
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.l10n.localizer

class InvalidCronException : LogicException {

    constructor(e: ParseException) : super(localizer.localizedMsg("InvalidCronException.Cron_expression_is_incorrect_at_position", e.getErrorOffset()), e) {}

    constructor(e: Exception?) : super(localizer.localizedMsg("InvalidCronException.Cron_expression_is_invalid"), e) {}
}
