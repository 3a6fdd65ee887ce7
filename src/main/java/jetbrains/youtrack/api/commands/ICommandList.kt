package jetbrains.youtrack.api.commands

/**
 * The commands parsed from one command line.
 */
interface ICommandList {
    val commands: List<ICommand>
}

interface ICommand {
    val commandExecutor: ICommandExecutor?
}
