/*
 * Produces names that do not clash, checked either by a callback or against a case-insensitive
 * set.
 */
package jetbrains.charisma.service

import org.apache.commons.io.FilenameUtils

object UniqueNameUtil {
  /**
   * Suffixes pile up on the base before numbering starts. With base "a", suffixes ["x","y"] and
   * "a" and "ax" taken, the result is "axy". If that is taken too, the result is "axy_2", because
   * counter already equals suffix.size.
   */
  fun generateUniqueName(base: String, suffix: Array<String>, isNameUnique: (String) -> Boolean): String {
    var baseName = base
    var counter = 0
    var name: String = baseName

    while (!isNameUnique(name)) {
      name = if (counter < suffix.size) {
        baseName += suffix[counter]
        baseName
      } else {
        "${baseName}_${counter}"
      }
      counter++
    }

    return name
  }

  /**
   * The lowercased result is added to existingNames, so "Report.PDF" with "report.pdf" present
   * returns "Report_0.PDF".
   */
  fun generateUniqueName(baseName: String, existingNames: MutableSet<String>): String {
    val lowerBaseName = baseName.lowercase()
    if (existingNames.add(lowerBaseName)) {
      return baseName
    }

    val fileName = FilenameUtils.getBaseName(baseName)
    val extension = FilenameUtils.getExtension(baseName).let {
      if (it.isNotEmpty())
        ".${it}"
      else
        it
    }

    var index = 0
    while (!existingNames.add("${fileName}_${index}${extension}".lowercase())) {
      index += 1
    }

    return "${fileName}_${index}${extension}"

  }
}
