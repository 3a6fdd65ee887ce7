/*
 * Supplies a fresh empty HashMap as a session variable's initial value; each call makes a new map.
 */
package jetbrains.charisma.main;

import java.util.HashMap;

import jetbrains.mps.webr.runtime.session.SessionVariableInitializer;

public class UploadedFilesSessionVaraibleInitializer implements SessionVariableInitializer {
  @Override
  public Object getInitialValue() {
    return new HashMap();
  }

}
