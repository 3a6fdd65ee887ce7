package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.GeneralUserProfile
import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPathSubResourceDocRef

/**
 * Each call appends fresh refs to the model and never checks for ones already there, so invoking
 * it twice on one container registers everything twice.
 */
object UserProfileDocBuilder : (GapDocContainer) -> Unit {
    override fun invoke(model: GapDocContainer) {
        // Both entity docs are added before either sub-resource, so the model passed to the
        // get/update builders below already holds them.
        model.entities += GapEntityDocRef(GeneralUserProfile::class).apply {
            doc(generalProfileEntityDoc)
            property(profileIdProperty) {
                doc(ProfileIdDescription)
            }
            property(dateFieldFormatProperty) {
                // Only properties 2 to 4 carry a default_; property 1 and every notifications
                // property are documented without one.
                default_(AlwaysTrueDateFieldFormat)
                doc(DateFieldFormatDescription)
            }
            property(timezoneProperty) {
                default_(AlwaysTrueTimezone)
                doc(TimezoneDescription)
            }
            property(localeProperty) {
                default_(AlwaysTrueLocale)
                doc(LocaleDescription)
            }
        }
        model.entities += GapEntityDocRef(NotificationsUserProfile::class).apply {
            doc(NotificationsDescription)
            property(notificationsProfileProperty1) {
                doc(notificationsProfileProperty1Doc)
            }
            property(notificationsProfileProperty2) {
                doc(notificationsProfileProperty2Doc)
            }
            property(notificationsProfileProperty3) {
                doc(notificationsProfileProperty3Doc)
            }
            property(notificationsProfileProperty4) {
                doc(notificationsProfileProperty4Doc)
            }
            property(notificationsProfileProperty5) {
                doc(notificationsProfileProperty5Doc)
            }
            property(notificationsProfileProperty6) {
                doc(notificationsProfileProperty6Doc)
            }
            property(notificationsProfileProperty7) {
                doc(notificationsProfileProperty7Doc)
            }
            property(notificationsProfileProperty8) {
                doc(notificationsProfileProperty8Doc)
            }
            property(notificationsProfileProperty9) {
                doc(notificationsProfileProperty9Doc)
            }
            property(notificationsProfileProperty10) {
                doc(notificationsProfileProperty10Doc)
            }
            property(notificationsProfileProperty11) {
                doc(notificationsProfileProperty11Doc)
            }
        }
        // The path is resolved under User, and GeneralUserProfile is the type the sub-resource
        // exposes.
        model.subResources += GapPathSubResourceDocRef(
            User::class, "profiles/general", false, GeneralUserProfile::class
        ).apply {
            doc(generalProfileSubResourceDoc)
            get(generalProfileGet(model))
            update(generalProfileUpdate(model))
        }
        // Differs from the general sub-resource only in path, exposed type and the boolean flag,
        // which is true here.
        model.subResources += GapPathSubResourceDocRef(
            User::class, "profiles/notifications", true, NotificationsUserProfile::class
        ).apply {
            doc(notificationsSubResourceDoc)
            get(notificationsGet(model))
            update(notificationsUpdate(model))
        }
    }
}
