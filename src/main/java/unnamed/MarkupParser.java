/*
 * Turns a markup string into calls on a TextLayout. Plain runs go to appendText, and brace tags
 * such as {n}, {f3}, {i#key} or {a50,100} become newline, font, icon, gap and alignment calls.
 * parse walks the string one segment at a time, and static helpers read numbers and alignment
 * letters at a given index. Fixed-point values use 65536 as 1.0.
 */
package unnamed;

public final class MarkupParser {
    private LookupCache lookupCache = new LookupCache();
    /**
     * When non-null, fontMap and iconMap turn a parsed index into the value passed to setFont or
     * addIcon. Null passes the index through unchanged.
     */
    private int[] fontMap = null;
    private int[] iconMap = null;
    private int scale = 65536;

    /**
     * Scales a decimal number to 16.16 before roundFixed, so "12" gives 786432. Numbers from 32768
     * up no longer fit in an int after the multiply.
     */
    private int parseScaledNumber(String markup, int start) {
        return FadingSprite.roundFixed(parseNumber(markup, start) * this.scale);
    }

    /**
     * Reads one alignment as a 16.16 fraction. Digits are a percentage, so 50 gives (50<<16)/100 =
     * 32768. 'l' or 't' give 0, 'r' or 'b' give 65536, 'c' gives 32768, and any other character,
     * such as '}', gives 0.
     */
    private static int parseAlignment(String markup, int start) {
        int result = 0;
        int pos = start;
        char ch = markup.charAt(pos);
        if (ch >= '0' && ch <= '9') {
            result = (parseNumber(markup, pos) << 16) / 100;
        } else if (!(ch == 'l' || ch == 't')) {
            if (ch != 'r' && ch != 'b') {
                if (ch == 'c') {
                    result = 32768;
                }
            } else {
                result = 65536;
            }
        }
        return result;
    }

    /**
     * Accumulates digits until the first non-digit and returns 0 if there are none. Overflow is
     * not checked, and charAt throws if the digits run to the end of the string.
     */
    private static int parseNumber(String markup, int pos) {
        int result = 0;
        while (true) {
            int i = pos + 1;
            char ch = markup.charAt(pos);
            if (ch >= '0' && ch <= '9') {
                result = (result * 10) + (ch - '0');
                pos = i;
            } else {
                return result;
            }
        }
    }

    public final void parse(TextLayout markup, String layout) {
        int pos = 0;
        int m;
        int length = layout.length();
        while (pos < length) {
            // A tag ends just past its '}', or at the end of the string when it is unclosed.
            if (layout.charAt(pos) == '{') {
                m = layout.indexOf('}', pos + 1);
                if (m < 0) {
                    m = layout.length();
                } else {
                    m++;
                }
            } else {
                int s = pos;
                // A text run stops at the next '{' not preceded by a backslash. So "a\{b{n}"
                // yields the run "a\{b", handed to appendText with the backslash still in it.
                while (true) {
                    s = layout.indexOf('{', s);
                    if (s < 0) {
                        m = layout.length();
                        break;
                    }
                    if (s <= 0 || layout.charAt(s - 1) != '\\') {
                        m = s;
                        break;
                    }
                    s++;
                }
            }
            if (layout.charAt(pos) == '{') {
                pos++;
                char charAt = layout.charAt(pos);
                switch (charAt) {
                    case 'y'/*121*/:
                        pos++;
                        markup.setVerticalAlign(parseAlignment(layout, pos));
                        break;
                    // An optional 'v' or 'h' may follow 's'. {s} adds a space. With a number, a
                    // scaled gap is added unless the modifier is 'v'.
                    case 's'/*115*/:
                        char charAt2 = layout.charAt(pos + 1);
                        if (charAt2 == 'v' || charAt2 == 'h') {
                            pos++;
                        }
                        pos++;
                        if (layout.charAt(pos) != '}') {
                            int margin = parseScaledNumber(layout, pos);
                            if (charAt2 != 'v') {
                                markup.addGap(margin);
                            }
                            break;
                        }
                        markup.addSpace();
                        break;
                    // {n} is a bare newline, while {n12} also calls addLineEnd with 12 scaled to
                    // 786432 before roundFixed.
                    case 'n'/*110*/:
                        pos++;
                        if (layout.charAt(pos) != '}') {
                            int spacing = parseScaledNumber(layout, pos);
                            markup.addNewline();
                            markup.addLineEnd(spacing);
                            break;
                        } else {
                            markup.addNewline();
                            break;
                        }
                    case 'i'/*105*/:
                    case 'c'/*99*/:
                    case 'f'/*102*/:
                        pos++;
                        int index;
                        // After '#', a key runs to the next '}', which must exist, and is resolved
                        // through lookupCache. Otherwise the index is the decimal number after the
                        // letter.
                        if (layout.charAt(pos) == '#') {
                            int end;
                            int start = end = pos + 1;
                            for (; layout.charAt(end) != '}'; end++) {
                            }
                            String key = layout.substring(start, end);
                            index = this.lookupCache.lookup(key);
                        } else {
                            index = parseNumber(layout, pos);
                        }
                        if (charAt == 'f') {
                            if (this.fontMap != null) {
                                markup.setFont(this.fontMap[index]);
                                break;
                            }
                            markup.setFont(index);
                            break;
                        }
                        if (charAt == 'i') {
                            if (this.iconMap != null) {
                                markup.addIcon(this.iconMap[index]);
                                break;
                            }
                            markup.addIcon(index);
                        }
                        break;
                    case 'b'/*98*/:
                        markup.addEnd();
                        break;
                    // After an optional 'v' or 'h', a comma inside the tag gives a pair: {a50,100}
                    // calls setPosition(32768, 65536). A single value goes to setVerticalAlign for
                    // 'v' and to addIndent otherwise.
                    case 'a'/*97*/:
                        char charAt4 = layout.charAt(pos + 1);
                        if (charAt4 == 'v' || charAt4 == 'h') {
                            pos++;
                        }
                        int align = parseAlignment(layout, pos + 1);
                        int indexOf = layout.indexOf(44, pos);
                        // Checking against m ignores commas in later text, so {a0}x,y stays a
                        // single value.
                        if (indexOf <= pos || indexOf >= m) {
                            if (charAt4 == 'v') {
                                markup.setVerticalAlign(align);
                                break;
                            } else {
                                markup.addIndent(align);
                                break;
                            }
                        } else {
                            markup.setPosition(align, parseAlignment(layout, indexOf + 1));
                            break;
                        }
                    default:
                        break;
                }
            } else {
                markup.appendText(layout, pos, m);
            }
            pos = m;
        }
    }

    public final void setFontMap(int[] map) {
        this.fontMap = map;
    }

    public final void setIconMap(int[] map) {
        this.iconMap = map;
    }

    public MarkupParser() {
        this.lookupCache.reset();
    }
}
