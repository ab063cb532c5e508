/*
 * Part of the stand-in back end (see StubServer): the user's own pages: profile, performance, notifications, devices and earnings.
 */
package stubserver;

final class UserApi {

    private UserApi() {
    }

    static void register() {
    }
}
