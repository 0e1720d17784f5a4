// Stand-in for the a_vcard library's VCardException (not served by any reachable registry),
// written from NBAConnectFragment's use of it: thrown by VCardParser.parse for a broken vCard.
package a_vcard.android.syncml.pim.vcard;

/**
 * A text that starts as a vCard but breaks its form (no END:VCARD, a line without ':').
 */
public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
