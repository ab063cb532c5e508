/*
 * Part of the stand-in back end (see StubServer): the offer wall and the offers' credits.
 */
package stubserver;

final class OfferApi {

    private OfferApi() {
    }

    static void register() {
    }
}
