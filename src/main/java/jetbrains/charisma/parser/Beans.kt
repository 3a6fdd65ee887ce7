package jetbrains.charisma.parser

import jetbrains.charisma.parser.date.DateFieldService
import jetbrains.charisma.parser.search.IssueQuerySatisfier
import jetbrains.charisma.parser.search.QueryBuilderProvider
import jetbrains.charisma.parser.search.UsedValuesUtil
import jetbrains.youtrack.api.parser.ParseResultUtil
import jetbrains.youtrack.api.parser.RequestBuilderFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Each getter fetches the bean by name on every read, so nothing is cached here. A name bound to a
 * bean of another type fails the cast with ClassCastException.
 */
val ParseResultUtil: ParseResultUtil
    get() = ServiceLocator.getBean("parseResultUtil") as ParseResultUtil


val UsedValuesUtil: UsedValuesUtil
    get() = ServiceLocator.getBean("usedValuesUtil") as UsedValuesUtil


val QueryBuilderProvider: QueryBuilderProvider
    get() = ServiceLocator.getBean("queryBuilderProvider") as QueryBuilderProvider


val RequestBuilderFactory: RequestBuilderFactory
    get() = ServiceLocator.getBean("requestBuilderFactory") as RequestBuilderFactory


val DateFieldService: DateFieldService
    get() = ServiceLocator.getBean("dateFieldService") as DateFieldService


val IssueQuerySatisfier: IssueQuerySatisfier
    get() = ServiceLocator.getBean("issueQuerySatisfier") as IssueQuerySatisfier
