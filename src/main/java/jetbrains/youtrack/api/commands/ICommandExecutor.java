/*
 * Pairs the issue change with its field, a tail flag, and debug and display texts.
 */
package jetbrains.youtrack.api.commands;

import java.util.Collections;

import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.api.parser.IFieldValue;
import jetbrains.youtrack.core.persistent.issue.XdIssue;

/**
 * Applies one parsed command to an issue.
 */
public interface ICommandExecutor {
    void execute(XdIssue issue);

    IField getField();

    boolean isTailCommand();

    String getDebugDescription();

    String getPresentation();

    /**
     * Empty by default; executors using no field values needn't override it.
     */
    default Iterable<IFieldValue<?>> getUsedValues() {
        return Collections.emptyList();
    }
}
