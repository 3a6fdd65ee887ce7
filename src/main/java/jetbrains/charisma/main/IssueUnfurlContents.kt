/*
 * Builds the page from fixed text and per-issue values in order. Each fixed piece ends by opening
 * a content attribute's quote, and the next closes it, so every value lands inside an attribute.
 */
package jetbrains.charisma.main

import jetbrains.charisma.staticContent.ContentItem
import jetbrains.charisma.staticContent.DynamicStringContent
import jetbrains.charisma.staticContent.StaticContentBuilder

/**
 * The page that link previews read: the issue's url, title, site name and description as Open Graph meta tags.
 */
internal val IssueUnfurlContents: StaticContentBuilder<IssueUnfurl>.() -> Unit = {
    fun text(s: String) = content(object : ContentItem<IssueUnfurl> {
        // Each call opens a new UTF-8 stream over the same string, which matches the declared
        // charset, so one item can serve any number of receivers.
        override fun inputStream(receiver: IssueUnfurl) = s.byteInputStream()
    })
    text("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>\n<meta property=\"og:url\" content=\"")
    content(DynamicStringContent { it.url })
    text("\"/>\n<meta property=\"og:title\" content=\"")
    content(DynamicStringContent { it.title })
    text("\"/>\n<meta property=\"og:site_name\" content=\"")
    content(DynamicStringContent { it.siteName })
    text("\"/>\n<meta property=\"og:description\" content=\"")
    content(DynamicStringContent { it.description })
    text("\"/>\n</head><body></body></html>\n")
}
