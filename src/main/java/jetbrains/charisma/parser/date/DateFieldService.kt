package jetbrains.charisma.parser.date

/**
 * The bean "dateFieldService"; ExtendedDateFieldService adds the members that are called.
 */
interface DateFieldService
