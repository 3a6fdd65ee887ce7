package jetbrains.youtrack.api.misc;

import java.io.File;

public interface LogFileService {
    Iterable<File> getLogFiles(LogFile file, String filter);

    /**
     * The log categories written at debug level; a category ending with ":trace" is written at trace level.
     */
    Iterable<String> getDebugCategories();

    void setDebugCategories(Iterable<String> value);
}
