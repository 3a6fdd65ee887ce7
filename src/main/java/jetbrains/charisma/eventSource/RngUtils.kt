/*
 * Draws a 150-bit random integer and renders it in base 32, giving at most 30 characters.
 */
package jetbrains.charisma.eventSource

import java.math.BigInteger
import java.security.SecureRandom

fun SecureRandom.nextToken(): String = BigInteger(150, this).toString(32)
