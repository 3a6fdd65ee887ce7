package jetbrains.youtrack.api.application;

import org.springframework.stereotype.Service;

/**
 * What this start learned about the database: whether it was created by this run, and whether the welcome form is due.
 */
@Service("applicationStartupStateHolder")
public class ApplicationStartupStateHolder {
    private volatile boolean applicationFirstRun;
    private volatile boolean redirectToWelcomeForm;

    public boolean isApplicationFirstRun() {
        return applicationFirstRun;
    }

    public void setApplicationFirstRun(boolean applicationFirstRun) {
        this.applicationFirstRun = applicationFirstRun;
    }

    public boolean getRedirectToWelcomeForm() {
        return redirectToWelcomeForm;
    }

    public void setRedirectToWelcomeForm(boolean redirectToWelcomeForm) {
        this.redirectToWelcomeForm = redirectToWelcomeForm;
    }
}
