/*
 * Collects every LicenseParamsChangeListener bean; with none registered the list stays empty
 * because injection is optional.
 */
package jetbrains.youtrack.license

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class LicenseChangedListenerContainer {
	@Autowired(required = false)
	var listeners: List<LicenseParamsChangeListener> = emptyList()
}
