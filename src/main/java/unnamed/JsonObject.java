package unnamed;

/**
 * Minimal JSON object representation backed by a
 * {@link KeyValueMap} of string keys.  Supports nested objects,
 * arrays, and numeric/string/boolean/null values.
 */
public class JsonObject {
    /**
     * Sentinel value used for JSON {@code null} entries.  Compared
     * by identity in {@link #valueToString(Object)}.
     */
    public static final Object nullMarker = new NullObject();

    private KeyValueMap map;

    /**
     * Creates an empty JSON object ({@code {}}).
     */
    public JsonObject() {
        reset();
    }

    /**
     * Creates a JSON object by parsing from the tokenizer.
     */
    public JsonObject(JsonTokenizer source) {
        parse(source);
    }

    /**
     * Creates a JSON object by parsing a JSON string.
     */
    public JsonObject(String source) {
        parse(new JsonTokenizer(source));
    }

    /**
     * Resets the object to an empty state.
     */
    private void reset() {
        this.map = new KeyValueMap();
    }

    /**
     * Parses an object from the JSON tokenizer.  Reads key-value
     * pairs separated by commas or semicolons until {@code }}, end of
     * input or a malformed entry.
     */
    private void parse(JsonTokenizer source) {
        reset();
        if (source.nextChar() == '{') {
            while (true) {
                switch (source.nextChar()) {
                    case '\u0000':
                        // End of input without closing brace
                        return;
                    case '}':
                        // Closing brace -- done
                        return;
                    default:
                        source.stepBack();
                        String key = source.readValue().toString();
                        char c = source.nextChar();
                        if (c == '=') {
                            // Accept "=>" as well as "=" before the value
                            if (source.next() != '>') {
                                source.stepBack();
                            }
                        } else if (c != ':') {
                            return;
                        }
                        Object value = source.readValue();
                        if (key != null && value != null && getMember(key) == null) {
                            if (value != null) {
                                if (isValidNumber(value)) {
                                    this.map.put(key, value);
                                }
                            } else {
                                this.map.get(key);
                                this.map.remove(key);
                            }
                        }
                        switch (source.nextChar()) {
                            case ',':
                            case ';':
                                if (source.nextChar() == '}') {
                                    return;
                                } else {
                                    source.stepBack();
                                    break;
                                }
                            default:
                                return;
                        }
                }
            }
        }
    }

    /**
     * Returns true if the object is a valid JSON value.  Rejects
     * IEEE special values (NaN, +Infinity, -Infinity).
     */
    public static boolean isValidNumber(Object value) {
        if (value == null) {
            return true;
        }
        if (value.getClass() == Double.class) {
            double d = ((Double) value).doubleValue();
            if (Double.isNaN(d) || d == Double.NEGATIVE_INFINITY || d == Double.POSITIVE_INFINITY) {
                return false;
            }
            return true;
        } else if (value.getClass() != Float.class) {
            return true;
        } else {
            float f = ((Float) value).floatValue();
            if (Float.isNaN(f) || f == Float.NEGATIVE_INFINITY || f == Float.POSITIVE_INFINITY) {
                return false;
            }
            return true;
        }
    }

    /**
     * Converts a Java value back to its JSON string representation.
     */
    public static String valueToString(Object value) {
        if (value == null || value == nullMarker) {
            return "null";
        }
        if (value.getClass() == Float.class) {
            return Float.toString(((Float) value).floatValue());
        }
        if (value.getClass() == Double.class) {
            return Double.toString(((Double) value).doubleValue());
        }
        if (value.getClass() == Integer.class) {
            return Integer.toString(((Integer) value).intValue());
        }
        if (value.getClass() == Long.class) {
            return Long.toString(((Long) value).longValue());
        }
        if (value.getClass() == Boolean.class) {
            return ((Boolean) value).booleanValue() ? "true" : "false";
        }
        if (value.getClass() == JsonObject.class) {
            return ((JsonObject) value).toString();
        }
        if (value.getClass() == ArrayValue.class) {
            return ((ArrayValue) value).toString();
        }
        if (value.getClass() == String.class) {
            return quote((String) value);
        }
        return quote(value.toString());
    }

    /**
     * Parses a JSON string value into its appropriate Java type.
     * Numbers (integer, long, double) and the literals
     * {@code true}/{@code false}/{@code null} are recognized;
     * everything else is returned as a String.
     */
    public static Object parseValue(String raw) {
        Object value = raw;
        if (raw.compareTo("") != 0) {
            String lower = TextUtil.toLowerCase(raw);
            if (lower.compareTo("true") == 0) {
                value = new Boolean(true);
            } else if (lower.compareTo("false") == 0) {
                value = new Boolean(false);
            } else if (lower.compareTo("null") == 0) {
                value = nullMarker;
            } else {
                char first = raw.charAt(0);
                if ((first >= '0' && first <= '9') || first == '.' || first == '-' || first == '+') {
                    if (first == '0' && raw.length() > 2 && (raw.charAt(1) == 'x' || raw.charAt(1) == 'X')) {
                        int hex = TextUtil.parseHex(raw.substring(2));
                        value = new Integer(hex);
                    } else if (raw.indexOf('.') < 0 && raw.indexOf('e') < 0 && raw.indexOf('E') < 0) {
                        long lo = TextUtil.parseLongOr(raw, 0L);
                        int intValue = (int) lo;
                        if (lo != TextUtil.parseLongOr(raw, 1L)) {
                            // Not an integer (each default came back): the value stays the string.
                        } else if (lo == intValue) {
                            value = new Integer(intValue);
                        } else {
                            value = new Long(lo);
                        }
                    } else {
                        double d = TextUtil.parseDoubleOr(raw, Double.NaN);
                        if (!Double.isNaN(d)) {
                            value = new Double(d);
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns the raw member value for the given key, or null if
     * the key is null or not found.
     */
    private Object getMember(String key) {
        return key == null ? null : this.map.get(key);
    }

    /**
     * Wraps a string in double quotes, escaping backslashes,
     * double quotes, control characters, and non-printable
     * Unicode ranges.  Returns {@code ""} for null or empty input.
     */
    private static String quote(String str) {
        String result;
        if (str == null || str.length() == 0) {
            result = "\"\"";
        } else {
            char c;
            int length = str.length();
            StringBuffer sb = new StringBuffer();
            sb.append('\"');
            char lastChar = '\u0000';
            for (int i2 = 0; i2 < length; i2++) {
                c = str.charAt(i2);
                switch (c) {
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\f':
                        sb.append("\\f");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\"':
                    case '\\':
                        sb.append('\\');
                        sb.append(c);
                        break;
                    case '/':
                        if (lastChar == '<') {
                            sb.append('\\');
                        }
                        sb.append(c);
                        break;
                    default:
                        if (c >= ' ' && ((c < 128 || c >= 160) && ((c < 8192 || c >= 8448))))
                            sb.append(c);
                        else {
                            // Escape non-printable characters
                            sb.append("\\u");
                            sb.append(TextUtil.toHex(c, 4));
                        }
                }
                lastChar = c;
            }
            return sb.append('\"').toString();
        }
        return result;
    }

    /**
     * Returns the raw object stored under the given key, or null
     * if the key does not exist.
     */
    public final Object get(String key) {
        Object value = null;
        if (key != null) {
            Object value2 = getMember(key);
            if (value2 != null) {
                value = value2;
            }
        }
        return value;
    }

    /**
     * Returns the integer value for the given key, or -1 if
     * the key is absent or not a number.
     */
    public final int getInt(String key) {
        Object value = get(key);
        if (value != null) {
            if (value.getClass() == Integer.class) {
                return ((java.lang.Integer) value).intValue();
            }
            if (value.getClass() == String.class) {
                return TextUtil.parseIntOr((String) value, -1);
            }
        }
        return -1;
    }

    /**
     * Returns the JSON array stored under the given key, or null
     * if the key is absent or not an array.
     */
    public final ArrayValue getArray(String key) {
        Object value = get(key);
        return value != null && value.getClass() == ArrayValue.class ? (ArrayValue) value : null;
    }

    /**
     * Returns the nested JsonObject stored under the given key,
     * or null if the key is absent or not a JsonObject.
     */
    public final JsonObject getObject(String key) {
        Object value = get(key);
        return value != null && value.getClass() == JsonObject.class ? (JsonObject) value : null;
    }

    /**
     * Returns the long value for the given key, or -1 if
     * the key is absent or not a number.
     */
    public final long getLong(String key) {
        Object obj = get(key);
        if (obj != null) {
            if (obj.getClass() == Long.class) {
                return ((java.lang.Long) obj).longValue();
            }
            if (obj.getClass() == Integer.class) {
                return ((Integer) obj).intValue();
            }
            if (obj.getClass() == String.class) {
                return TextUtil.parseLongOr((String) obj, -1L);
            }
        }
        return -1L;
    }

    /**
     * Returns the String value for the given key, or null
     * if the key is absent or not a string.
     */
    public final String getString(String key) {
        Object value = get(key);
        return value != null && value.getClass() == String.class ? (String) value : null;
    }

    /**
     * Returns true if the object contains a member with the
     * given key.
     */
    public final boolean has(String key) {
        return this.map.get(key) != null;
    }

    /**
     * Returns the JSON-formatted string representation.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < this.map.size(); i++) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(this.map.keyAt(i)));
            sb.append(':');
            sb.append(valueToString(this.map.get(i)));
        }
        return sb.append('}').toString();
    }
}
