package jetbrains.charisma.persistent.project

/**
 * The editable project templates; RefactoringCreateDefaultProjectTemplates asks it to create the default ones.
 */
interface ProjectTemplatesService {
    fun createDefaultTemplates()
}
