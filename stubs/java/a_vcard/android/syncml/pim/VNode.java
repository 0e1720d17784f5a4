// Stand-in for the a_vcard library's VNode (not served by any reachable registry), written from
// NBAConnectFragment's use of it: one card, BEGIN:VCARD to END:VCARD.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;

/**
 * One parsed vCard: its properties in the order they appear (BEGIN and END are not kept).
 */
public class VNode {

    public ArrayList<PropertyNode> propList = new ArrayList<>();
}
