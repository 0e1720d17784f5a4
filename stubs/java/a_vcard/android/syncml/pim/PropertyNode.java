// Stand-in for the a_vcard library's PropertyNode (not served by any reachable registry),
// written from NBAConnectFragment's use of it: one property line of a parsed vCard.
package a_vcard.android.syncml.pim;

/**
 * One property of a vCard: the name in upper case without group prefix or parameters, and the
 * raw value as written after the first ':'.
 */
public class PropertyNode {

    public String propName;

    public String propValue;
}
