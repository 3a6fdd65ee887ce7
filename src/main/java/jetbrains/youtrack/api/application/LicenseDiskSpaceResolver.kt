/*
 * Turns a license's disk space figure into the figure to use.
 */
package jetbrains.youtrack.api.application

interface LicenseDiskSpaceResolver {
    fun resolveLicenseDiskSpace(diskSpaceFromLicense: Int): Int
}
