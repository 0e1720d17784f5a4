// Stand-in for the a_vcard library's VCardParser (not served by any reachable registry), written
// from NBAConnectFragment's use of it: parses the text of a scanned QR code as vCards.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A small vCard reader. Lines may end in CRLF, LF or CR; a line that starts with a space or a tab
 * continues the line before it (the line break and that one blank are dropped), and a
 * QUOTED-PRINTABLE value ending in '=' goes on in the next line (the '=' is dropped). Each
 * property's name loses its group prefix ("item1.TEL" gives "TEL") and its parameters
 * ("TEL;TYPE=CELL" gives "TEL") and is upper-cased; its value is kept raw, as written after the
 * first ':' outside double quotes (N keeps its ';' separators, nothing is decoded).
 */
public class VCardParser {

    /**
     * Parses text holding one or more cards, BEGIN:VCARD ... END:VCARD, with only blank lines
     * around and between them, and adds one VNode per card to builder.vNodeList. Returns false,
     * adding nothing, when the text is not vCards (it does not open with BEGIN:VCARD, or something
     * else than a card follows one). Throws VCardException, adding nothing, when a card is broken:
     * a line without ':', a BEGIN or END of something else inside it, or no END:VCARD. The text is
     * already decoded; charset names its encoding and must be one the JVM knows.
     */
    public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException, IOException {
        try {
            Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(charset);
        }
        if (text == null) {
            return false;
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }

        List<String> lines = new ArrayList<>();
        for (String line : text.split("\r\n|\r|\n", -1)) {
            if (!lines.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"))) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + line.substring(1));
            } else {
                lines.add(line);
            }
        }

        List<VNode> cards = new ArrayList<>();
        VNode card = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.trim().isEmpty()) {
                continue;
            }
            int colon = nameEnd(line);
            if (colon < 0) {
                if (card == null) {
                    return false;
                }
                throw new VCardException("No ':' in line " + (i + 1) + ": " + line);
            }
            String head = line.substring(0, colon);
            String name = propertyName(head);
            String value = line.substring(colon + 1);
            if (head.toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE")) {
                while (value.endsWith("=") && i + 1 < lines.size()) {
                    value = value.substring(0, value.length() - 1) + lines.get(++i);
                }
            }
            boolean isBegin = "BEGIN".equals(name);
            boolean isEnd = "END".equals(name);
            boolean isVCard = "VCARD".equalsIgnoreCase(value.trim());
            if (card == null) {
                if (!isBegin || !isVCard) {
                    return false;
                }
                card = new VNode();
            } else if (isEnd && isVCard) {
                cards.add(card);
                card = null;
            } else if (isBegin || isEnd) {
                throw new VCardException("Unexpected " + name + " in a card at line " + (i + 1) + ": " + line);
            } else {
                PropertyNode prop = new PropertyNode();
                prop.propName = name;
                prop.propValue = value;
                card.propList.add(prop);
            }
        }
        if (card != null) {
            throw new VCardException("The last card has no END:VCARD");
        }
        if (cards.isEmpty()) {
            return false;
        }
        builder.vNodeList.addAll(cards);
        return true;
    }

    /**
     * Index of the first ':' outside double quotes (a parameter value may hold one), or -1.
     */
    private static int nameEnd(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "item1.TEL;TYPE=CELL" gives "TEL": parameters after the first ';' and a group prefix up to
     * the last '.' are dropped, and the rest is upper-cased.
     */
    private static String propertyName(String head) {
        int semicolon = head.indexOf(';');
        String name = semicolon < 0 ? head : head.substring(0, semicolon);
        name = name.substring(name.lastIndexOf('.') + 1);
        return name.trim().toUpperCase(Locale.ROOT);
    }
}
