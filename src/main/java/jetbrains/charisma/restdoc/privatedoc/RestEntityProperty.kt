/*
 * One documented entity property: name, Kotlin type and read-only flag.
 */
package jetbrains.charisma.restdoc.privatedoc

import kotlin.reflect.KType

class RestEntityProperty(val name: String, val returnType: KType, val readonly: Boolean)
