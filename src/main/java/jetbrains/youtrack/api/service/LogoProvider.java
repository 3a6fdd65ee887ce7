package jetbrains.youtrack.api.service;

/**
 * The bean "logoProvider" gives the address of the logo the application shows.
 */
public interface LogoProvider {
    String getLogoUrl();
}
