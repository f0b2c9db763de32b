/*
 * Callbacks a host activity implements so fragments can pick its navigation control.
 */
package ralrotra.it.common.communicators;

public interface ActivityNavigationInterface {

    void showBackButton();

    void showDrawerToggle(int fragmentId);

    void showNoNavigation();
}
