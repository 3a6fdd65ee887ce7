/*
 * Resource entity describing one usage limit: a title, the current amount, the maximum and a usage
 * fraction computed on first read. Because percent is cached once computed, later changes to max
 * through the protected setter do not refresh it.
 */
package jetbrains.youtrack.license

import jetbrains.gap.resource.Entity

open class Limitation() : Entity() {
	var title: String? = null
		private set
	var current: Long = 0
		private set
	var max: Long = 0L
		protected set
		get() = field

	private var noMaxValue: Long = 0L

	// -2 marks a value that is not computed yet, -1 means there is no maximum
	var percent: Float = -2f
		private set
		get() {
			// Example: current 50 with max 200 gives 0.25, and max 0 gives -1.
			if (field == -2f) {
				var percent = -1f
				if (max != 0L) {
					percent = (1f * current / max)
				}
				field = percent
			}
			return field
		}

	constructor(title: String?, current: Long, max: Long, noMaxValue: Long)
	:
	this() {
		this.noMaxValue = noMaxValue
		this.title = title
		this.current = current
		this.max = max
	}

	override val id: String
		get() = "limitation"

	override fun isAccessible(): Boolean = true

	fun getPresentation(value: Long): String = value.toString()

}
