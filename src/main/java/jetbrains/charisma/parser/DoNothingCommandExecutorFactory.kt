/*
 * Gives default implementations of the command executor factory contract that decline every
 * request. An implementer inherits a factory that never claims a command and never builds an
 * executor.
 */
package jetbrains.charisma.parser

import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.parser.IField

interface DoNothingCommandExecutorFactory : ICommandExecutorFactory {
    /**
     * Returns false for every combination of context, command type, field and suggest flag.
     */
    override fun canCreateExecutor(context: ICommandContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        return false
    }

    /**
     * Returns null whatever the arguments, so code that calls create directly gets no executor
     * back.
     */
    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: ICommandContext): ICommandExecutor? {
        return null
    }
}
