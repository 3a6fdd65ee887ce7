/*
 * Spring bean named "htmlProcessorWrapper" that renders wiki markup as HTML, or strips it, through
 * the shared CharismaHtmlTextWikiProcessor instance. markup builds a new processor for each input,
 * sets the caller's attribute manufacture and extra style class, a context provider for links and
 * the logo URL, then runs processSafe.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.wiki.CharismaHtmlTextWikiProcessor
import jetbrains.charisma.wiki.CharismaHtmlTextWikiProcessorMarkup
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlProcessorWrapper
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.service.LogoProvider

import org.springframework.stereotype.Component

@Component("htmlProcessorWrapper")
class YouTrackHtmlProcessorWrapper : HtmlProcessorWrapper {

    override fun markup(input: String?, attributeManufacture: AttributeManufacture?, additionalHtmlStyleClass: String?): String? {
        val appContextProvider = YouTrackWikiAppContextProvider()
        // The cast is needed to reach the setters below; a processor of another type would throw
        // ClassCastException.
        val processor = CharismaHtmlTextWikiProcessor.getInstance().createProcessor(input) as CharismaHtmlTextWikiProcessorMarkup
        // The bean name comes from the class name, so "LogoProvider" is looked up as
        // "logoProvider".
        val logoProvider = ServiceLocator.getBean(LogoProvider::class.java.simpleName.decapitalize()) as LogoProvider
        // The same context provider instance serves both query links and issue links.
        return processor
                .setCharismaHtmlTextWikiProcessor_attributeManufacture(attributeManufacture)
                .setCharismaHtmlTextWikiProcessor_additionalHtmlStyleClass(additionalHtmlStyleClass)
                .setQueryLinkcontextProvider(appContextProvider)
                .setIssueLinkappContextProvider(appContextProvider)
                .setIssueLinklogoUrl(logoProvider.logoUrl)
                .processSafe()
    }

    /**
     * Stripping uses a separate processor with none of the settings above.
     */
    override fun removeMarkup(input: String?): String? =
            CharismaHtmlTextWikiProcessor.getInstance().createRemoveMarkupProcessor(input).processSafe()

}
