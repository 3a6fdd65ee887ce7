/*
 * Adds a String extension that URL-encodes text as UTF-8, turning spaces into plus signs.
 */
@file:JvmName("EntitySigningServiceKt")

package jetbrains.youtrack.security

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

fun String.urlEncode() = URLEncoder.encode(this, StandardCharsets.UTF_8.name())
