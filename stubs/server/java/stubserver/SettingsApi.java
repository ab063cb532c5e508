/*
 * Part of the stand-in back end (see StubServer): the app's settings, read by the launch screen.
 */
package stubserver;

final class SettingsApi {

    private SettingsApi() {
    }

    static void register() {
        StubServer.ROUTES.put("User/SettingEM", (request, state) -> Reply.ok(state.settings()));
    }
}
