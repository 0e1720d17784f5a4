// Stand-in for the a_vcard library's VDataBuilder (not served by any reachable registry),
// written from NBAConnectFragment's use of it: collects the cards VCardParser.parse finds.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the parsed cards, one VNode per BEGIN:VCARD ... END:VCARD, in text order.
 */
public class VDataBuilder {

    public List<VNode> vNodeList = new ArrayList<>();
}
