package jetbrains.youtrack.persistent

// Applies the companion's default initialisation before the caller's init block.
internal class XdUserProfileCompanionNew1(val init: (XdUserProfile) -> Unit) : (XdUserProfile) -> Unit {
    public override fun invoke(newProfile: XdUserProfile) {
        // Runs first, so the caller's init can override companion defaults.
        XdUserProfile.Companion.doInit(newProfile)
        init(newProfile)
    }
}
