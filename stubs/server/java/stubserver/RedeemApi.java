/*
 * Part of the stand-in back end (see StubServer): the redeems, their history and the payment proofs.
 */
package stubserver;

final class RedeemApi {

    private RedeemApi() {
    }

    static void register() {
    }
}
