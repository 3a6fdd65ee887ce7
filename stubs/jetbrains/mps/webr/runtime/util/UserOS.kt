// Stands in for the old web framework's user-agent utilities (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.util

enum class UserOS { MACINTOSH, LINUX, UNKNOWN }
