package jetbrains.charisma.main.config

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.mail.SimpleMailMessage
import org.springframework.mail.javamail.JavaMailSenderImpl

/**
 * The mail sender and the message template that the mailing service and [EmailConfigurator] share; the configurator
 * fills both from the stored notification settings.
 */
@Configuration
open class MailConfiguration {
    @Bean("mailSender")
    open fun mailSender(): JavaMailSenderImpl = JavaMailSenderImpl()

    @Bean("templateMessage")
    open fun templateMessage(): SimpleMailMessage = SimpleMailMessage()
}
