/*
 * Maps startup parameters onto fields of an XdNotificationsConfig or onto global services, each
 * constant holding a setter, a guard and an ordered list of lookup keys. Raw values come from
 * ParameterLoader through getParameter. servletInitParams gathers every key that resolves into one
 * map, and apply reads a constant's keys from such a map and runs its setter only when the guard
 * passes or checks are ignored. STRATEGY exposes the same key lookup to exodus as a
 * ConfigurationStrategy.
 */
package jetbrains.charisma.main.config

import jetbrains.exodus.ConfigurationStrategy
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.application.applicationStartupStateHolder
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.core.configuration.ParameterLoader
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.spring.controller.WebLocalScope
import mu.KLogging

/**
 * applyClosure receives the raw string and the config; checkConditionClosure decides from the
 * current config whether overwriting is allowed; key lists the names looked up, in the order apply
 * scans them.
 */
enum class ConfigurationParameter(private val applyClosure: (String, XdNotificationsConfig) -> Unit,
                                  private val checkConditionClosure: (XdNotificationsConfig) -> Boolean,
                                  vararg val key: String) {

    /**
     * The new base URL is written before validation because validateBaseUrl reads it from the
     * config, so a throw must restore the previous value before it propagates.
     */
    BASE_URL({ it, nc ->
        val previous = nc.baseUrl
        nc.baseUrl = it
        try {
            ConfigurationUtil.validateBaseUrl(nc)
        } catch (e: Throwable) {
            nc.baseUrl = previous
            throw e
        }
    }, { nc -> !ConfigurationUtil.isYoutrackHosted() || nc.baseUrl.isNullOrBlank() },
            "baseUrl", "jetbrains.youtrack.baseUrl"),
    DOMAIN(applyDomain(), "domain"),
    ROOT_PASSWORD(applyRootPassword(), "overrideRootPassword", "jetbrains.youtrack.overrideRootPassword"),
    ENABLE_SMTP(applyEnableSmtp(), { nc -> !nc.enableSmtp },
            "enableSmtp", "jetbrains.youtrack.notification.enableSmtp", "jetbrains.youtrack.enableSmtp"),
    /**
     * This guard ignores the config: default SMTP is applied only on a hosted first run.
     */
    DEFAULT_SMTP(applyDefaultSmtp(), { ConfigurationUtil.isYoutrackHosted() && applicationStartupStateHolder.isApplicationFirstRun },
            "defaultSmtp", "jetbrains.youtrack.notification.defaultSmtp", "jetbrains.youtrack.defaultSmtp"),
    SMTP_HOST(applySmtpHost(), { nc -> !ConfigurationUtil.isYoutrackHosted() && nc.smtpHost.isNullOrEmpty() },
            "smtpHost", "jetbrains.youtrack.smtpHost"),
    /**
     * toInt throws on non-numeric text, and the guard lets the port be overwritten only while it
     * is zero or negative.
     */
    SMTP_PORT({ v, nc -> nc.smtpPort = v.toInt() }, { nc -> nc.smtpPort <= 0 },
            "smtpPort", "jetbrains.youtrack.smtpPort"),
    MAIL_PROTOCOL(applyMailProtocol(), { nc -> nc.mailProtocol == null },
            "mailProtocol", "jetbrains.youtrack.mailProtocol"),
    SMTP_FROM(applySmtpFrom(), { nc -> !ConfigurationUtil.isYoutrackHosted() && nc.smtpFrom.isNullOrEmpty() },
            "smtpFrom", "jetbrains.youtrack.smtpFrom"),
    SMTP_ENVELOPE_FROM(applySmtpEnvelopeFrom(), { nc -> !ConfigurationUtil.isYoutrackHosted() && nc.smtpEnvelopeFrom.isNullOrEmpty() },
            "smtpEnvelopeFrom", "jetbrains.youtrack.smtpEnvelopeFrom"),
    SMTP_ANONYMOUS(applySmtpAnonymous(), { nc -> !nc.smtpAnonymous },
            "smtpAnonymous", "jetbrains.youtrack.smtpAnonymous"),
    SMTP_LOGIN(applySmtpLogin(), { nc -> !ConfigurationUtil.isYoutrackHosted() && nc.smtpLogin.isNullOrEmpty() },
            "smtpLogin", "jetbrains.youtrack.smtpLogin"),
    SMTP_PASSWORD(applySmtpPassword(), { nc -> !ConfigurationUtil.isYoutrackHosted() && nc.smtpPassword.isNullOrEmpty() },
            "smtpPassword", "jetbrains.youtrack.smtpPassword"),
    JABBER_SERVER({ v, nc -> nc.jabberServer = v }, { nc -> !ConfigurationUtil.isYoutrackHosted() && nc.jabberServer.isNullOrEmpty() },
            "jabberServer", "jetbrains.youtrack.jabberServer"),
    /**
     * toBoolean yields true only for "true" in any case, so any other text turns collection off;
     * the value goes to the statistics service, not the config.
     */
    COLLECT_USAGE_STATISTICS({ v, _ -> statisticsService.isAllowedToCollectStat = v.toBoolean() }, { true },
            "collectStatistics", "jetbrains.youtrack.statistics.enabled"),
    /**
     * Built through the one-argument constructor, so its guard always passes and the config is
     * ignored.
     */
    STATISTICS_INSTANCE_ID({ v -> xdApplicationMetaData.uuid = v }, "jetbrains.youtrack.statistics.uuid"),

    ENABLE_PERSISTENT_NOTIFICATIONS({ v, nc -> nc.enablePersistentNotifications = v.toBoolean() }, { true },
            "jetbrains.youtrack.notification.enablePersistent"),
    ENABLE_NOTIFICATION_REST({ v, nc -> nc.enableRestNotifications = v.toBoolean() }, { true },
            "jetbrains.youtrack.notification.enableRest"),
    /**
     * Applying does nothing here, but the keys are still collected by servletInitParams.
     */
    DISABLE_NOTIFICATIONS({}, "jetbrains.youtrack.notification.disable",
            "jetbrains.youtrack.dumbMode");

    /**
     * Adapts a setter that needs only the value, pairing it with a guard that always returns true.
     */
    constructor(applyValue: (String) -> Unit, vararg key: String) :
            this({ v, _ -> applyValue(v) }, { true }, *key)
    companion object : KLogging() {
        @Suppress("LeakingThis")
        val STRATEGY: ConfigurationStrategy = ConfigurationStrategy { getParameter(it) }

        private const val IGNORE_CHECKS_KEY = "jetbrains.youtrack.configuration.ignore_checks"


        // A fresh map is built on each read, and a key whose lookup returns null is left out. When
        // two aliases of one parameter both resolve, both entries are kept, and apply later picks
        // between them.
        val servletInitParams: MutableMap<String, String?>
            get() {
                return ConfigurationParameter.values().fold(hashMapOf()) { res, v ->
                    res.apply {
                        v.key.forEach {
                            getParameter(it)?.let { pv ->
                                this.put(it, pv)
                            }
                        }
                    }
                }
            }

        // Unions the servlet context's init parameter names with the system property names,
        // dropping any property key that is not a String.
        fun getParameterKeySet(): Set<String> {
            return HashSet<String>().apply {
                addAll(WebLocalScope.container.context.initParameterNames.asSequence())
                addAll(System.getProperties().keys.asSequence().mapNotNull { it as? String })
            }
        }

        fun getParameter(key: String): String? {
            return ParameterLoader.load(key)
        }

        fun getParameter(key: String, defaultValue: String): String {
            return this.getParameter(key) ?: defaultValue
        }

        // Boolean.getBoolean is true only when the system property holds "true"; dumb mode also
        // bypasses every guard.
        private fun ignoreCheck(): Boolean {
            return java.lang.Boolean.getBoolean(IGNORE_CHECKS_KEY) || centralManager.isAppDumbMode
        }
    }

    fun apply(params: Map<String, String?>, config: XdNotificationsConfig) {
        // the value of the last matching key wins
        var value: String? = null
        // For ENABLE_SMTP with "enableSmtp"="false" and "jetbrains.youtrack.enableSmtp"="true"
        // both present, value ends as "true", since that key comes later in the list.
        this.key.forEach {
            val v = params[it]
            if (v != null) {
                value = v
            }
        }
        // With no matching key nothing is applied; ignoreCheck is consulted only when the guard
        // fails.
        if (value != null && (this.checkConditionClosure(config) || ignoreCheck())) {
            this.applyClosure(value!!, config)
        }
    }

}
