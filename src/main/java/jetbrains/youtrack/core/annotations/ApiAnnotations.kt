package jetbrains.youtrack.core.annotations

/**
 * Marks the classes, properties and methods that the workflow and plugin scripting API exposes,
 * with the text its documentation is built from. Read by reflection, so all are kept at runtime.
 */
enum class ApiScope { WORKFLOW, PLUGIN }

/**
 * R is read-only, RW is readable and writable, PRIVATE is hidden from the scope.
 */
enum class Access { R, RW, PRIVATE }

enum class ApiMpsTypes { INSTANT }

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiClass(val disableExtensionPropertiesSearch: Boolean = false)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiPropertiesContainer

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiPropertyAccess(val access: Access = Access.R, val scope: ApiScope)

/**
 * An empty name or dbName means the name of the annotated property.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiProperty(val name: String = "", val dbName: String = "", val access: Array<ApiPropertyAccess> = [])

/**
 * An empty name means the name of the annotated function.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiMethod(val name: String = "", val scopes: Array<ApiScope> = [])

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiDoc(val value: String)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiDocReturns(val value: String)

/**
 * The version the member first appeared in.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiSince(val value: String)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiMpsType(val value: ApiMpsTypes)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsIgnore

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiKtIgnore

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsDocIgnore

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsOptional

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiVisualIgnore

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiMpsIgnore
