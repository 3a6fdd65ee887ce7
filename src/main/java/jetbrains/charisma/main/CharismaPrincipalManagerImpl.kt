/*
 * Extends the base principal manager so that the current user is visible to logging and to the web
 * request. Setting or clearing the server principal copies it into a request attribute, and
 * getPrincipal reads that attribute when the superclass has none. Temporary principals write
 * "login@remoteAddr" into the log4j MDC under the username key. isLoggedIn checks that the session
 * holds a user who is not banned.
 */
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import javax.annotation.PostConstruct
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.userManagement.runtime.ClientPrincipalManager
import jetbrains.mps.webr.userManagement.runtime.PrincipalManagerImpl
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.toXd
import mu.KLogging
import org.apache.log4j.MDC
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import jetbrains.youtrack.spring.controller.BaseApplication

@LocalScoped
@Service("principalManager")
class CharismaPrincipalManagerImpl : PrincipalManagerImpl() {

    @PostConstruct
    fun init() {
        // isLoggedIn reads the session field named by PRINCIPAL_NAME, so both places must use this
        // constant.
        principalName = PRINCIPAL_NAME
        loggedInName = "jetbrains.charisma.main.security.LOGGED_IN"
    }

    @Autowired
    override fun setClientPrincipalManager(clientPrincipalManager: ClientPrincipalManager) {
        super.setClientPrincipalManager(clientPrincipalManager)
    }

    public override fun setTemporaryServerPrincipal(userPrincipal: Any?) {
        super.setTemporaryServerPrincipal(userPrincipal)
        if (userPrincipal != null)
            putLoginToMDC(userPrincipal)
    }

    /**
     * Whatever principal the superclass returns is written back to the MDC, and a null result
     * removes the username entry so later log lines show no stale login.
     */
    override fun unsetTemporaryServerPrincipal(): Any? {
        val userPrincipal = super.unsetTemporaryServerPrincipal()
        if (userPrincipal == null)
            MDC.remove(USERNAME_KEY)
        else
            putLoginToMDC(userPrincipal)
        return userPrincipal
    }

  // Falls back to the principal stored on the current request
  override fun getPrincipal(): Any? {
      return super.getPrincipal() ?: BaseApplication.getRequest()?.getAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME)
  }

  override fun unsetServerPrincipal() {
        super.unsetServerPrincipal()
        BaseApplication.getRequest()?.removeAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME)
    }

    override fun setServerPrincipal(principal: Any?) {
        super.setServerPrincipal(principal)
        // The principal is stored on the request so that getPrincipal can fall back to it. Outside
        // a request nothing is stored.
        BaseApplication.getRequest()?.setAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME, principal)
    }

    private fun putLoginToMDC(userPrincipal: Any) {
        DnqUtils.getTransientStore().transactional {
            val login = PrimitiveAssociationSemantics[userPrincipal as Entity, "login", null]
            val sb = StringBuilder(20)
            if (login == null) {
                sb.append(INTERNAL_LOGIN)
            } else {
                sb.append(login)
            }
            BaseApplication.getRequest()?.let {
                sb.append('@').append(it.remoteAddr)
            }
            MDC.put(USERNAME_KEY, sb.toString())
        }
    }


    /**
     * Returns true only when the session holds an Entity whose user is not banned. A missing value
     * or any other type counts as logged out.
     */
    val isLoggedIn get() = DnqUtils.getTransientStore().transactional {
        val sessionPrincipal = BaseApplication.getSessionField(PRINCIPAL_NAME)
        when {
            sessionPrincipal == null -> false
            sessionPrincipal is Entity -> sessionPrincipal.toXd<XdUser>().let { !it.banned }
            else -> false
        }
    }


    companion object : KLogging() {
        val USERNAME_KEY = "username"
        val INTERNAL_LOGIN = "internal"
        val FALLBACK_LOGIN_ATTRIBUTE_NAME = "jetbrains.charisma.main.security.FALLBACK_PRINCIPAL"

        internal const val PRINCIPAL_NAME = "jetbrains.charisma.main.security.PRINCIPAL"
    }
}
