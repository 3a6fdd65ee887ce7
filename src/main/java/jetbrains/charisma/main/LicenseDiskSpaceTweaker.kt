package jetbrains.charisma.main

/**
 * An optional bean that changes the disk space a licence allows.
 */
interface LicenseDiskSpaceTweaker {
    fun tweakDiskSpace(diskSpaceFromLicense: Int): Int
}
