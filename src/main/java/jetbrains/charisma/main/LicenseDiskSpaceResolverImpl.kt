/*
 * Supplies the disk space granted by the license, letting an optional LicenseDiskSpaceTweaker bean
 * adjust the value.
 */
package jetbrains.charisma.main

import jetbrains.youtrack.api.application.LicenseDiskSpaceResolver

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("licenseDiskSpaceResolver")
open class LicenseDiskSpaceResolverImpl : LicenseDiskSpaceResolver {

  @Autowired(required = false)
  var diskSpaceTweaker: LicenseDiskSpaceTweaker? = null

  override fun resolveLicenseDiskSpace(diskSpaceFromLicense: Int): Int {
    // With no tweaker bean registered, or a null result from it, the license value is returned
    // unchanged.
    return diskSpaceTweaker?.tweakDiskSpace(diskSpaceFromLicense) ?: diskSpaceFromLicense
  }
}
