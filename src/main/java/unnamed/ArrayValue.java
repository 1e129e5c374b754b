/*
 * Holds an ordered list of values read by a JsonTokenizer. parseArray reads a bracketed list and
 * stores each value, or the null marker for an empty slot. toString writes the list back with
 * JsonObject.valueToString and commas. getItem hands out only entries that are exactly JsonObject.
 */
package unnamed;

public class ArrayValue {
	private ObjectList items;

	public ArrayValue() {
		this.resetItems();
	}

	public ArrayValue(JsonTokenizer reader) {
		this.parseArray(reader);
	}

	private String joinItems(String separator) {
		int size = this.items.size();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(JsonObject.valueToString(this.items.elementAt(i)));
		}
		return sb.toString();
	}

	private void parseArray(JsonTokenizer reader) {
		this.resetItems();

		// Input that does not start with '[', and "[]", both leave the list empty.
		if (reader.nextChar() != '[') {
			return;
		}
		if (reader.nextChar() == ']') {
			return;
		}
		reader.stepBack();

		while (true) {
			// an empty slot between separators stands for the null marker
			if (reader.nextChar() == ',') {
				reader.stepBack();
				this.items.add(JsonObject.nullMarker);
			} else {
				reader.stepBack();
				this.items.add(reader.readValue());
			}

			// Either ',' or ';' separates items. A separator directly before ']' ends the array,
			// so a trailing separator adds nothing; any other character after a value stops
			// parsing.
			switch (reader.nextChar()) {
			case ',':
			case ';':
				if (reader.nextChar() == ']') {
					return;
				}
				reader.stepBack();
				continue;
			default:
				return;
			}
		}
	}

	private void resetItems() {
		this.items = new ObjectList();
	}

	public final int size() {
		return this.items.size();
	}

	/**
	 * Returns null for an index out of range, a null entry, or any value whose class is not
	 * exactly JsonObject, subclasses included.
	 */
	public final JsonObject getItem(int index) {
		Object value = null;
		if (index >= 0 && index < this.items.size()) {
			value = this.items.get(index);
		}

		if (value == null || value.getClass() != JsonObject.class) {
			return null;
		}
		return (JsonObject) value;
	}

	@Override
	public String toString() {
		return '[' + this.joinItems(",") + ']';
	}
}
