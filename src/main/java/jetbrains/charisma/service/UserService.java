package jetbrains.charisma.service;

import jetbrains.exodus.entitystore.Entity;
import jetbrains.youtrack.core.persistent.user.XdUser;
import jetbrains.youtrack.core.security.Security;
import jetbrains.youtrack.spring.runtime.ServiceLocator;
import org.springframework.stereotype.Service;

/**
 * The guest user, and the sign-in from a remembered cookie.
 */
@Service("userService")
public class UserService {
  public XdUser getGuest() {
    return XdUser.Companion.wrap(((Security) ServiceLocator.getBean("security")).getGuest());
  }

  /**
   * The user with that login when the cookie holds its stored password and the user is not banned; else null.
   */
  public Entity loginUserUsingCookies(String login, String password) {
    XdUser user = XdUser.Companion.findUser(login);
    if (user == null || user.getBanned() || !password.equals(user.getPassword())) {
      return null;
    }
    return user.getEntity();
  }
}
