/*
 * Top-level accessors that look up beans by name from ServiceLocator on every read and cast them
 * to the expected type. Beside them sit the deployment domain name, read from the web context, and
 * a GapStoreProvider that hands out the current transient store.
 */
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl

import jetbrains.youtrack.api.ring.RingTelemetry
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.license.ReleaseDateManager
import jetbrains.youtrack.project.ProjectCloneHandlers
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator

val licenseUpdaters: LicenseUpdaters
  get() = ServiceLocator.getBean("licenseUpdaters") as LicenseUpdaters

val ringTelemetry: RingTelemetry
  get() = ServiceLocator.getBean("ringTelemetry") as RingTelemetry

val applicationReleaseDateManager: ReleaseDateManager
  get() = ServiceLocator.getBean("applicationReleaseDateManager") as ReleaseDateManager

val projectCloneHandlers: ProjectCloneHandlers
  get() = ServiceLocator.getBean("projectCloneHandlers") as ProjectCloneHandlers

/**
 * When the servlet context has no "domain" init parameter, the name falls back to "standalone".
 */
val domainName
  get() = WebLocalScope.getContainer().getContext().getInitParameter("domain") ?: "standalone"


val gapStoreProvider = object: GapStoreProvider {
  // The store is read from TransientStoreContainer on each call rather than captured once, and the
  // cast throws if it is not a TransientEntityStoreImpl.
  override fun getCurrentStore(): TransientEntityStoreImpl = TransientStoreContainer.store as TransientEntityStoreImpl
}
