/*
 * Creates and checks URL-safe Base64 tokens that bind a user, an optional entity id and an expiry
 * timestamp to a SHA-256 digest of those fields plus the user's secret. newSign builds and encodes
 * the fields. parseSign decodes them, resolves the user and entity, recomputes the digest and
 * rejects a mismatch or a past timestamp. Any failure to verify is raised as
 * MalformedSignatureException.
 */
package jetbrains.youtrack.security

import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest

import jetbrains.charisma.service.getUserService
import jetbrains.youtrack.api.misc.SignatureDuration
import jetbrains.youtrack.core.persistent.SecretProviderEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.tryFindById

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

import mu.KLogging

import org.apache.commons.codec.binary.Base64
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.springframework.stereotype.Service

@Service
class EntitySigningService {
    companion object : KLogging()

    data class EntitySignInfo<T>(val user: XdUser, val entity: T?)

    fun newSign(user: XdUser, entity: XdEntity? = null, duration: SignatureDuration) =
        newSign(user, entity, duration, entity?.xdId)

    // Token is "timestamp|userId|entityId|signature", URL-safe Base64 encoded
    fun <T> newSign(user: XdUser, entity: T? = null, duration: SignatureDuration, id: String?): String {
        val timeStamp = duration.getTimeStamp()
        /**
         * A null id is written as the text null. Base64(true) splits its output into lines, so
         * joining them keeps the token in one piece.
         */
        return "$timeStamp|${user.xdId}|${id}|${user.signature(entity, timeStamp, id)}".toByteArray(UTF_8)
            .let { Base64(true).encodeAsString(it).lines().joinToString("") }
    }

    fun <T : XdEntity> parseSign(token: String, type: XdEntityType<out T>) =
        parseSign(token, { type.tryFindById(it) }, { it?.xdId })

    fun <T> parseSign(token: String, find: (String) -> T?, getId: (T?) -> String?): EntitySignInfo<T> {
        val decoded = parseSign(token)
        val (user, entity) = extractInfo(decoded, find)
        val sign = decoded[3].toByteArray(UTF_8)
        // The digest is rebuilt from the token's own timestamp and the resolved entity's id, so
        // changing any field, or verifying against another user's secret, gives a different value.
        val expectedSign = user.signature(entity, decoded[0].toLong(), getId(entity)).toByteArray(UTF_8)

        if (!MessageDigest.isEqual(sign, expectedSign)) {
            throw MalformedSignatureException("URL signature is invalid")
        }

        // The timestamp is read as the expiry instant in epoch milliseconds, so a token stamped
        // 1000 is rejected once the clock passes 1000 ms.
        if (DateTime(System.currentTimeMillis(), DateTimeZone.UTC).millis > decoded[0].toLong()) {
            throw MalformedSignatureException("The link has expired")
        }

        return EntitySignInfo(user, entity)
    }

    /**
     * Resolves only the entity and returns the guest user in place of the signer. It skips the
     * user lookup, the digest check and the expiry check.
     */
    fun <T : XdEntity> parseExpiredOrDeletedUserSignature(token: String, type: XdEntityType<out T>): EntitySignInfo<T> {
        val decoded = parseSign(token)
        val entity = type.tryFindById(decoded[2])

        if (entity == null) {
            logger.warn("\"No entity found with id ${decoded[2]}\"")
            throw MalformedSignatureException("URL signature is invalid")
        }

        return EntitySignInfo(getUserService().getGuest(), entity)
    }

    internal fun XdUser.signature(entity: XdEntity? = null, timestamp: Long) =
        signature(entity, timestamp, entity?.xdId)

    /**
     * If the entity is a SecretProviderEntity, its secret is appended to the user's, so changing
     * either secret breaks every token issued earlier.
     */
    internal fun <T> XdUser.signature(entity: T, timestamp: Long, id: String?) =
        "${timestamp}|${xdId}|${id}|${(if (entity is SecretProviderEntity) secret + entity.secret else secret)}"
            .let { MessageDigest.getInstance("SHA-256").digest(it.toByteArray(UTF_8)) }
            .let { Base64(true).encodeAsString(it) }

    private fun parseSign(sign: String): List<String> {
        val decoded = try {
            String(Base64(true).decode(sign), UTF_8)
        } catch (e: IllegalArgumentException) {
            throw MalformedSignatureException("URL signature is invalid", e)
        }
            .split("|")

        // Four or five fields are accepted, but callers read only indices 0 to 3.
        if (decoded.size !in 4..5) {
            throw MalformedSignatureException("URL signature is invalid")
        }

        return decoded
    }

    private fun <T> extractInfo(decoded: List<String>, find: (String) -> T?): EntitySignInfo<T> {
        val user = XdUser.tryFindById(decoded[1]) ?: run {
            logger.warn("No user found with id ${decoded[1]}")
            throw MalformedSignatureException("URL signature is invalid")
        }

        // This matches what newSign writes for a null id: for example, "1000|42|null|…" yields
        // user 42 with no entity.
        return if (decoded[2] == "null") {
            EntitySignInfo(user, null)
        } else {
            val entity = find(decoded[2])
            if (entity != null) {
                EntitySignInfo(user, entity)
            } else {
                logger.warn("\"No entity found with id ${decoded[2]}\"")
                throw MalformedSignatureException("URL signature is invalid")
            }
        }
    }
}
