/*
 * Part of the stand-in back end (see StubServer): the spin wheel, the gallery, the quiz and the match picks.
 */
package stubserver;

final class PlayApi {

    private PlayApi() {
    }

    static void register() {
    }
}
