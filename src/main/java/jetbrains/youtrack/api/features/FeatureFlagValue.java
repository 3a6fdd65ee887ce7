package jetbrains.youtrack.api.features;

import jetbrains.youtrack.core.persistent.user.XdUserGroup;
import kotlinx.dnq.query.XdQuery;

/**
 * The state of a feature flag: on for everyone, off, or on for some groups.
 */
public interface FeatureFlagValue {
    /**
     * Whether the flag is on for the current user.
     */
    boolean isEnabled();

    XdQuery<XdUserGroup> getUserGroups();
}
