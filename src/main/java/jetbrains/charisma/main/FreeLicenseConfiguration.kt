package jetbrains.charisma.main

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * The free pack licence that the vendor's build would supply. Only the vendor can fill these, so they stay empty,
 * and no free licence is installed from them.
 */
@Configuration
open class FreeLicenseConfiguration {
    @Bean("defaultFreeLicenseName")
    open fun defaultFreeLicenseName(): String = ""

    @Bean("defaultFreeLicenseKey")
    open fun defaultFreeLicenseKey(): String = ""
}
