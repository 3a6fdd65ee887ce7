package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.XdReaction
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter

abstract class ConvertReactionLabelsRefactoringBase : XdRefactoring() {

    // Renamed reactions drop out of the query, so each batch is taken from its start.
    protected fun convertReactionLabel(oldLabel: String, newLabel: String) =
        XdReaction.filter { it.reaction eq oldLabel }.processInBatchesReducingSequence { it.reaction = newLabel }
}
