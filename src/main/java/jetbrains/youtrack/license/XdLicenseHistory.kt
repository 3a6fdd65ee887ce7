/*
 * Records which application version has been run with which license text, in the transient store.
 * Each entry is matched on both fields. update stores the pair for the running version.
 * isUpdateAfterLicenseExpirationAllowed is true only when that same pair was stored before.
 */
package jetbrains.youtrack.license

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.xdStringProp

open class XdLicenseHistory(entity: Entity) : XdEntity(entity) {

    private var version: String? by xdStringProp()
    private var license: String? by xdStringProp()

    companion object : XdNaturalEntityType<XdLicenseHistory>("LicenseHistory", TransientStoreContainer) {

        // Both version and license must match; an entry with the same license under another
        // version does not count.
        internal fun getLicense(version: String, license: String?): XdQuery<XdLicenseHistory> {
            return XdLicenseHistory.query(
                (XdLicenseHistory::version eq version) and
                        (XdLicenseHistory::license eq license)
            )
        }

        // Example: once update(L) has run under the current version, this returns true for L and
        // false for any other text.
        fun isUpdateAfterLicenseExpirationAllowed(license: String?): Boolean {
            val version = centralManager.applicationVersion
            return getLicense(version, license).isNotEmpty
        }

        // Runs in its own transaction and records the current version with the license text that
        // was checked.
        fun update(license: String?) {
            transactional {
                val version = centralManager.applicationVersion
                // findOrNew reuses a matching entry and sets the fields only on a new one, so
                // repeated calls leave one entry per pair.
                XdLicenseHistory.findOrNew(XdLicenseHistory.getLicense(version, license), {
                    this.version = version
                    this.license = license
                })
            }
        }
    }
}
