/*
 * Exposes the widget-side property listing profiles for which a widget is collapsed.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.app.XdWidget
import kotlin.reflect.KProperty1
import kotlinx.dnq.query.XdMutableQuery

internal val XdUserProfileCollapsedWidgets2: KProperty1<XdWidget, XdMutableQuery<XdUserProfile>> = XdWidget::collapsedForUsers
