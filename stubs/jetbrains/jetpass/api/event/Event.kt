// Stand-in for the sign-in service's change event (jetbrains.jetpass.api.event.Event).
package jetbrains.jetpass.api.event

interface Event
