package jetbrains.youtrack.api.application;

public interface RuleEngine {
    /**
     * True while rules are not to react to this thread's changes.
     */
    boolean isIgnoreThread();
}
