/*
 * Holds at most one email address with its display name, set directly by update or parsed from a
 * single-address string. parse rejects empty input, unparsable text and lists with zero or several
 * addresses, and the getters return empty strings while nothing is held.
 */
package jetbrains.charisma.main.config

import java.io.UnsupportedEncodingException

import javax.mail.internet.AddressException
import javax.mail.internet.InternetAddress
import javax.mail.internet.ParseException

import jetbrains.youtrack.core.l10n.localizer

class SingleSmtpAddressWrapper {
  private var address: InternetAddress? = null
  fun update(address: String?, personal: String?) {
    this.address = try {
      InternetAddress(address ?: "", personal)
    } catch (ignored: UnsupportedEncodingException) {
      null
    }
  }

  @Throws(AddressException::class, ParseException::class)
  fun parse(unparsed: String?) {
    if (unparsed.isNullOrEmpty()) {
      throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.Empty_email_and_personal"))
    }
    val addresses: Array<InternetAddress>
    try {
      addresses = InternetAddress.parse(unparsed)
    } catch (exception: AddressException) {
      throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.Cannot_parse_email_address"))
    }
    if (addresses.size > 1) {
      throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.Only_one_email_address_available"))
    }
    if (addresses.isEmpty()) {
      throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.No_email_has_been_specified"))
    }
    // Stored before validate runs, so if validate throws AddressException the rejected address
    // stays held.
    address = addresses[0]
    address!!.validate()
  }

  fun getAddress() : String {
    return address?.address ?: ""
  }

  fun getPersonal() : String {
    return address?.personal ?: ""
  }

  /**
   * Returns the address alone when there is no display name, the name alone when there is no
   * address, and both via toUnicodeString otherwise, e.g. "Support <help@host>".
   */
  fun getRaw() : String {
    return address?.let { addr ->
      val personal = addr.personal
      if (personal.isNullOrEmpty()) {
        addr.address
      } else if (addr.address.isNullOrEmpty()) {
        addr.personal
      } else {
        addr.toUnicodeString()
      }
    } ?: ""
  }
}
