/*
 * Runs scheduler commands inside the bean container captured at setup, either on the injected
 * global executor or on the calling thread.
 */
package jetbrains.youtrack.scheduling

import java.util.concurrent.Executor

import javax.annotation.PostConstruct

import jetbrains.youtrack.api.scheduling.QuartzExecutor

import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

class LocalQuartzExecutor : QuartzExecutor {
    lateinit var globalTaskExecutor: Executor

    private lateinit var beanContainer: BeanContainer

    /**
     * Captures the container that is current when the bean is built, so later commands run in that
     * scope even on pool threads; setup must run before any execute call.
     */
    @PostConstruct
    fun setup() {
        beanContainer = WebLocalScope.getContainer()
    }

    override fun execute(command: Runnable) {
        globalTaskExecutor.execute(asLocalRunnable(beanContainer) {
            command.run()
        })
    }

    override fun executeInPlace(command: () -> Unit) {
        asLocalRunnable(beanContainer, command).run()
    }

    /**
     * Dispatches like execute, but the command is not wrapped in a transaction.
     */
    override fun executeNonTransactional(command: () -> Unit) {
        globalTaskExecutor.execute(asNonTxLocalRunnable(beanContainer) { command() })
    }
}
