/*
 * Exposes parser services as top-level read-only properties. Each getter asks ServiceLocator for a
 * Spring bean by name and casts it to the declared type. Nothing is cached: every read repeats the
 * lookup.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.date.DateFieldService
import jetbrains.charisma.parser.search.IssueQuerySatisfier
import jetbrains.charisma.parser.search.QueryBuilderProvider
import jetbrains.charisma.parser.search.UsedValuesUtil
import jetbrains.youtrack.api.parser.ParseResultUtil
import jetbrains.youtrack.api.parser.RequestBuilderFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The `as` cast throws ClassCastException if the bean registered under this name has a different
 * type, and it does so at the point of access rather than at startup.
 */
val parseResultUtil: ParseResultUtil
    get() = ServiceLocator.getBean("parseResultUtil") as ParseResultUtil


val usedValuesUtil: UsedValuesUtil
    get() = ServiceLocator.getBean("usedValuesUtil") as UsedValuesUtil


val queryBuilderProvider: QueryBuilderProvider
    get() = ServiceLocator.getBean("queryBuilderProvider") as QueryBuilderProvider


val requestBuilderFactory: RequestBuilderFactory
    get() = ServiceLocator.getBean("requestBuilderFactory") as RequestBuilderFactory


val dateFieldService: DateFieldService
    get() = ServiceLocator.getBean("dateFieldService") as DateFieldService


val issueQuerySatisfier: IssueQuerySatisfier
    get() = ServiceLocator.getBean("issueQuerySatisfier") as IssueQuerySatisfier
