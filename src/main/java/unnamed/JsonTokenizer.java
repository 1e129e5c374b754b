package unnamed;

/**
 * Reads JSON text one char at a time for {@link JsonObject} and {@link ArrayValue}, which pass it
 * on to the nested objects and arrays they find. Reading past the end gives char 0.
 */
public final class JsonTokenizer {
    private String source;
    /** Index of the next char; it may pass the end by the chars read there, so stepBack undoes them. */
    private int index;

    public JsonTokenizer(String source) {
        this.source = source;
        this.index = 0;
    }

    /** Returns the next char, white space included, or 0 at the end. */
    public final char next() {
        char c = this.index < this.source.length() ? this.source.charAt(this.index) : '\u0000';
        ++this.index;
        return c;
    }

    /** Returns the next char that is not white space, or 0 at the end. */
    public final char nextChar() {
        char c;
        do {
            c = this.next();
        } while (c != '\u0000' && c <= ' ');
        return c;
    }

    /** Un-reads the last char read. */
    public final void stepBack() {
        if (this.index > 0) {
            --this.index;
        }
    }

    /**
     * Reads a quoted string, an object, an array, or a bare token (a number, true, false, null or
     * an unquoted word) up to the next delimiter or white space.
     */
    public final Object readValue() {
        char c = this.nextChar();
        switch (c) {
            case '"':
            case '\'':
                return this.readString(c);
            case '{':
                this.stepBack();
                return new JsonObject(this);
            case '[':
                this.stepBack();
                return new ArrayValue(this);
            default:
                StringBuffer token = new StringBuffer();
                while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
                    token.append(c);
                    c = this.next();
                }
                this.stepBack();
                return JsonObject.parseValue(token.toString().trim());
        }
    }

    /** Reads the rest of a string opened by quote; an unterminated string ends at the line end. */
    private String readString(char quote) {
        StringBuffer sb = new StringBuffer();
        while (true) {
            char c = this.next();
            if (c == quote || c == '\u0000' || c == '\n' || c == '\r') {
                return sb.toString();
            }
            if (c == '\\') {
                c = this.next();
                switch (c) {
                    case 'b':
                        c = '\b';
                        break;
                    case 't':
                        c = '\t';
                        break;
                    case 'n':
                        c = '\n';
                        break;
                    case 'f':
                        c = '\f';
                        break;
                    case 'r':
                        c = '\r';
                        break;
                    case 'u':
                        int end = Math.min(this.index + 4, this.source.length());
                        c = (char) TextUtil.parseHex(this.source.substring(Math.min(this.index, end), end));
                        this.index += 4;
                        break;
                    default:
                        // \" \\ \/ \' stand for the char itself
                        break;
                }
            }
            sb.append(c);
        }
    }
}
