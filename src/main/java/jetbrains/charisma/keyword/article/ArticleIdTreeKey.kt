/*
 * Declares the Spring bean "articleIdTreeKey", a prefix collection key whose trees hold prefix
 * iterables of article field values.
 */
package jetbrains.charisma.keyword.article

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable

import org.springframework.stereotype.Component

@Component("articleIdTreeKey")
class ArticleIdTreeKey : PrefixCollectionKey<PrefixIterable<IFieldValue<XdArticle>>, IFieldValue<XdArticle>>
