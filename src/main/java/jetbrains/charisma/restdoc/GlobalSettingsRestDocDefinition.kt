package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings
import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor
import jetbrains.charisma.persistent.globalSettings.EmailSettings
import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.charisma.persistent.globalSettings.GlobalSettingsResource
import jetbrains.charisma.persistent.globalSettings.License
import jetbrains.charisma.persistent.globalSettings.Logo
import jetbrains.charisma.persistent.globalSettings.MailSendProtocol
import jetbrains.charisma.persistent.globalSettings.NotificationSettings
import jetbrains.charisma.persistent.globalSettings.RestCorsSettings
import jetbrains.charisma.persistent.globalSettings.SystemSettings
import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Because the object is itself a function of GapDocContainer, it can be passed wherever a
 * (GapDocContainer) -> Unit is expected. One call registers every entity and resource below, in
 * the order written.
 */
object GlobalSettingsRestDocDefinition : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        container.entity(GlobalSettings::class) {
            doc { """Global settings that applies to YouTrack as a whole""" }
            // Unlike the other properties here, license gets no default and no sub-resource, so it
            // is documented only as part of the whole entity.
            property(GlobalSettings::license) {
                doc { """Read-only reference to the active YouTrack license""" }
            }
            property(GlobalSettings::lastGeneratedNotificationId) {
                default_ { 0 }
                doc { """ID of the last notification that was sent to users""" }
                // Each scalar setting in this block has its own sub-resource with a plain-value
                // get and update, so one value can be read or written without sending the whole
                // settings entity.
                subResource {
                    doc { "The lastGeneratedNotificationId sub-resource" }
                    get {
                        response.asPlainInt {
                            // Plain values have no fields selection, so this note replaces a field
                            // list in the generated docs.
                            fields { "It always doesn't have fields selection." }
                        }
                    }
                    update {
                        request {
                            // The request default repeats the property default of 0. Change both
                            // together, or the sub-resource docs and the property docs will
                            // disagree.
                            body.asPlainInt { default(0) }
                        }
                    }
                }
            }
            property(GlobalSettings::sentNotificationInfo) {
                default_ { null }
                doc { """Information about last sent notification""" }
                subResource {
                    doc { "The sentNotificationInfo sub-resource" }
                    get {
                        response.asPlainString {
                            fields { "It always doesn't have fields selection." }
                        }
                    }
                    update {
                        request {
                            // The request default is null, matching the property default above, so
                            // an empty body documents clearing the value.
                            body.asPlainString { default(null) }
                        }
                    }
                }
            }
            property(GlobalSettings::publicLocatorKey) {
                default_ { null }
                doc { """Public locator key string""" }
                subResource {
                    doc { "The publicLocatorKey sub-resource" }
                    get {
                        response.asPlainString {
                            fields { "It always doesn't have fields selection." }
                        }
                    }
                    update {
                        request {
                            // Same as sentNotificationInfo: the property default and the request
                            // default are both null and must stay equal.
                            body.asPlainString { default(null) }
                        }
                    }
                }
            }
            property(GlobalSettings::properHttpCodesUsage) {
                default_ { true }
                doc { """If false then errors in REST are returned with 200 (OK) status code.""" }
                subResource {
                    doc { "Specifies whether youtrack use HTTP status ok (200) for all responses from REST API. It should be set to false to provide compatibility with the old behavior where youtrack returned 200 status for some validation errors. Setting properHttpCodesUsage to false should be considered as deprecated and protected may be removed in nearest versions." }
                    get {
                        response.asPlainBoolean {
                            fields { "It always doesn't have fields selection." }
                        }
                    }
                    update {
                        request {
                            // The request default is true, matching the property default. Per the
                            // property doc, false makes REST errors come back with status 200.
                            body.asPlainBoolean { default(true) }
                        }
                    }
                }
            }
            property(GlobalSettings::crowdSettings) {
                default_ { null }
                doc { """Configuration settings for Atlassian Crowd or other external user management system""" }
                subResource {
                    doc { """The crowdSettings sub-resource""" }
                    get {
                        response.asPlainReference {
                            // The backslash keeps "$id" literal, because an unescaped dollar sign
                            // in a Kotlin string starts a template and would be read as a
                            // reference to a variable named id.
                            fields { "It has only \$id field." }
                        }
                    }
                    update {
                        request {
                            body.asPlainReference {
                                // The body is a reference carrying only $id, and it defaults to
                                // null like the property.
                                default(null)
                                fields { "It has only \$id field." }
                            }
                        }
                    }
                }
            }
            property(GlobalSettings::totalNumberOfLicensedUsers) {
                default_ { 0 }
                doc { """Total number of licensed users for the instance""" }
                subResource {
                    doc { "The totalNumberOfLicensedUsers sub-resource" }
                    get {
                        response.asPlainInt {
                            fields { "It always doesn't have fields selection." }
                        }
                    }
                    update {
                        request {
                            // The request default of 0 mirrors the property default above.
                            body.asPlainInt { default(0) }
                        }
                    }
                }
            }
        }
        container.entity(License::class) {
            doc { """YouTrack license info.""" }
            property(License::license) {
                doc { """Key associated with the license""" }
            }
            property(License::error) {
                // In every entity below, each property except the first is marked primary; the
                // first one is not.
                primary { true }
                doc { """Error message for the invalid license""" }
            }
            property(License::warningMessage) {
                primary { true }
                doc { """Warning message for the license""" }
            }
            property(License::expirationDate) {
                primary { true }
                // expirationDate is the only property in this file marked readOnly.
                readOnly { true }
                doc { """Expiration date in timestamp format""" }
            }
        }
        container.entity(LocaleSettings::class) {
            doc { """Locale settings""" }
            property(LocaleSettings::locale) {
                doc { """Id of the locale that is used by default""" }
            }
            property(LocaleSettings::defaultTimeZone) {
                primary { true }
                doc { """Id of the default time zone for the instance. Anding Etc/UTC is the default which means that the date in the database is in UTC. The date is converted to the current user time zone in real-time on page refresh via a repeating AJAX request.""" }
            }
            property(LocaleSettings::defaultLanguage) {
                primary { true }
                doc { """Contains the default language code which is used for locale emails and for REST API responses""" }
            }
        }
        container.entity(AppearanceSettings::class) {
            doc { """Appearance settings for YouTrack as a whole.""" }
            property(AppearanceSettings::welcomeMessageText) {
                doc { """Welcome message text""" }
            }
            property(AppearanceSettings::welcomeMessagePanelEnabled) {
                primary { true }
                doc { """True if the welcome popup is shown for new users""" }
            }
            property(AppearanceSettings::showHdrTag) {
                primary { true }
                doc { """True if HDR (High Dynamic Range) is active. It is made for HiDPI (Windows) monitors.""" }
            }
            property(AppearanceSettings::ignoreHdrCookie) {
                doc { """Ignoring HDR parameters from cookies. It's for testing purposes""" }
            }
        }
        container.entity(SystemSettings::class) {
            doc { """System settings for YouTrack as a whole. Time zones and timestamps can be set with a time zone hint like Etc/UTC or UTC+07""" }
            property(SystemSettings::baseUrl) {
                doc { """The base URL for the YouTrack server which points to the main page of the application""" }
            }
            property(SystemSettings::administratorEmail) {
                primary { true }
                doc { """Contains default system email for sending notifications.""" }
            }
            property(SystemSettings::backupServiceEnabled) {
                primary { true }
                doc { """Indicates if the backup service is enabled""" }
            }
            property(SystemSettings::backupServiceTimeZone) {
                primary { true }
                doc { """Time zone for the next backup""" }
            }
            property(SystemSettings::backupServiceTimeToRun) {
                doc { """An hour with a minute of a day in 24-hour time format when the backup should take place""" }
            }
            property(SystemSettings::backupServiceFolderPath) {
                doc { """A folder path for the YouTrack backups""" }
            }
            property(SystemSettings::backupServiceNumberOfBackups) {
                primary { true }
                doc { """Number of backups that should be kept""" }
            }
        }
        container.entity(NotificationSettings::class) {
            doc { """Notification settings that applies to YouTrack as a whole.""" }
            property(NotificationSettings::useDraftsForTextFields) {
                doc { """Contains true if draft mechanism is enabled for all textFields.""" }
            }
            property(NotificationSettings::textFieldsAutoSaveInterval) {
                primary { true }
                doc { """Contains text fields auto save interval. Works only if useDraftsForTextFields is set to true.""" }
            }
        }
        container.entity(RestCorsSettings::class) {
            doc { """YouTrack CORS settings.""" }
            property(RestCorsSettings::corsEnabled) {
                doc { """Enable/Disable application access control""" }
            }
            property(RestCorsSettings::allowedOrigins) {
                primary { true }
                doc { """Set the CORS header isAllowedOrigin""" }
            }
            property(RestCorsSettings::corsAllowHeaders) {
                primary { true }
                doc { """Set the CORS header corsAllowHeaders""" }
            }
        }
        // This binds the GlobalSettings entity to GlobalSettingsResource. It is documented as one
        // singleton under admin scope, with get and update both working on the whole entity.
        container.resource(GlobalSettings::class, GlobalSettingsResource::class) {
            doc { """This is a singleton resource under admin-scope which keeps various global settings like default locale, global calendar settings etc.""" }
            get {
                response {
                    asEntity {
                        fields { "A full list of fields." }
                    }
                }
            }
            update {
                request {
                    body.asEntity {
                        // The update body defaults to null, and both the request and the response
                        // are documented with the full field list.
                        default(null)
                        fields { "A full list of fields." }
                    }
                }
                // The update response returns the whole entity again, with every field, rather
                // than only the fields that changed.
                response {
                    asEntity {
                        fields { "A full list of fields." }
                    }
                }
            }
        }
        container.entity(DateFormatDescriptor::class) {
            doc { """Date format description which is used in date widgets like date pickers etc.""" }
            property(DateFormatDescriptor::jodaDateFormat) {
                doc { """Joda Date format.""" }
            }
            property(DateFormatDescriptor::jodaDateTimeFormat) {
                primary { true }
                doc { """Joda DateTime format.""" }
            }
            property(DateFormatDescriptor::ecmaDateFormat) {
                primary { true }
                doc { """Standard EC date format.""" }
            }
            property(DateFormatDescriptor::ecmaDateTimeFormat) {
                primary { true }
                doc { """Standard EC datetime format.""" }
            }
        }
        container.entity(LocaleDescriptor::class) {
            doc { """Locale descriptor which is used on frontend to initialize the locale for humanizer lib, for calendars & date pickers etc""" }
            property(LocaleDescriptor::id) {
                // In a Kotlin raw string a closing run of four quotes ends the string on its last
                // three, so the first quote stays in the text and the doc ends with a quoted "jp".
                doc { """Locale id, fe "ru" or "jp"""" }
            }
            property(LocaleDescriptor::name) {
                primary { true }
                doc { """Human readable locale name, only used in selectors, farsi""" }
            }
            property(LocaleDescriptor::nativeName) {
                primary { true }
                doc { """Locale name in native language, e.g. "فارسی" for farsi""" }
            }
            property(LocaleDescriptor::unicodeCalendarCode) {
                primary { true }
                doc { """Unicode calendar code from http://www.unicode.org/repos/cldr-aux/json/28.0.0/main/""" }
            }
            property(LocaleDescriptor::momentLibLocale) {
                primary { true }
                doc { """Moment.js library locale, from https://github.com/moment/moment/tree/develop/min e.g. ru or es""" }
            }
        }
        container.entity(EmailSettings::class) {
            doc { """General email settings""" }
            property(EmailSettings::isEnabled) {
                doc { """Indicates if mail share should be enabled or not. In case of mail share is enabled emails can be sent from YouTrack and incoming emails can be processed by YouTrack""" }
            }
            property(EmailSettings::host) {
                primary { true }
                doc { """An IP address or DNS name of the SMTP server that should be used for sending emails""" }
            }
            property(EmailSettings::port) {
                doc { """A port that should be used to connect to the SMTP server""" }
            }
            property(EmailSettings::from) {
                doc { """Contains the email address that will be used as a sender""" }
            }
            property(EmailSettings::mailProtocol) {
                doc { """The protocol that is used for mail internet share""" }
                // The documented type is MailProtocol instead of the property's own declared type,
                // so readers see the protocol type rather than the raw property.
                returnType { MailSendProtocol::class }
                // These strings are the only values the docs list for the protocol, and they
                // change only here. Renaming a protocol value elsewhere leaves this list stale.
                allowedValues { listOf("smtp", "smpts", "smtpTls") }
            }
            property(EmailSettings::smtpFromPersonal) {
                doc { """Contains the name which is shown to the receiver in the email client""" }
            }
            property(EmailSettings::login) {
                doc { """If SMTP server requires authentication, then it the login that should be used for the authentication""" }
            }
            property(EmailSettings::password) {
                doc { """If SMTP server requires authentication, then it is the password that should be used for the authentication""" }
            }
            property(EmailSettings::contentType) {
                doc { """Indicates what content type should be used: text, html or both""" }
            }
            property(EmailSettings::appUrlTemplate) {
                doc { """""" }
            }
        }
        container.entity(Logo::class) {
            doc { """Logo, apparently: logo parameters like default flag and URL path to icon""" }
            property(Logo::isDefault) {
                doc { """Indicates if this type is default for YouTrack""" }
            }
            property(Logo::rootPath) {
                doc { """Root path like /hub if YouTrack is deployed under sub URL""" }
            }
        }
        container.entity(TimeZoneDescriptor::class) {
            doc { """Time zone descriptor is used in time zone picker to show time zone with current GMT offset & DST status""" }
            property(TimeZoneDescriptor::id) {
                doc { """Time zone logical id fe Europe/Moscow""" }
            }
            property(TimeZoneDescriptor::nameFull) {
                primary { true }
                doc { """Time zone full name""" }
            }
            property(TimeZoneDescriptor::nameShort) {
                primary { true }
                doc { """Time zone short name""" }
            }
        }
        container.entity(StorageEntry::class) {
            doc { """Key store entry with a certificate and its private key""" }
            property(StorageEntry::certificatePath) {
                doc { """Path to the certificate""" }
            }
            property(StorageEntry::keyPath) {
                doc { """Path to the private key""" }
            }
        }
    }
}
