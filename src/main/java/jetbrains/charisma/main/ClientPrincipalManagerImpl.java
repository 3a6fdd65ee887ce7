/*
 * Turns a user entity into a cookie string and back. The string joins the stored password and
 * login with a colon. The reverse parse passes both parts to the user service bean, which looks
 * the user up.
 */
package jetbrains.charisma.main;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.service.UserService;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.webr.userManagement.runtime.ClientPrincipalManager;
import jetbrains.youtrack.spring.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class ClientPrincipalManagerImpl implements ClientPrincipalManager {

  @Override
  public String toCookieString(Object principal) {
    // The principal is cast to a User entity before formatting, and a null principal yields a null
    // cookie.
    return toCookieString_internal(DnqUtils.cast(principal, "User"));
  }

  // Cookie value has the form "password:login".
  private String toCookieString_internal(final Entity principal) {
    String cookieValue = null;
    if (principal != null) {
      cookieValue = (String) PrimitiveAssociationSemantics.get(principal, "password", String.class, null) + ":" +
          (String) PrimitiveAssociationSemantics.get(principal, "login", String.class, "<no user>");
    }
    return cookieValue;
  }

  @Override
  public Object fromCookieString(String cookieValue) {
    Entity principal = null;
    if (cookieValue != null) {
      // The limit of 2 splits only at the first colon, so "abc:jo:e" gives password "abc" and
      // login "jo:e". A value with no colon yields no principal.
      final String[] array = cookieValue.split(":", 2);
      if (array.length == 2) {
        final String password = array[0];
        final String login = array[1];
        final UserService userService = ((UserService) ServiceLocator.getBean("userService"));
        principal = userService.loginUserUsingCookies(login, password);
      }
    }
    return principal;
  }
}
