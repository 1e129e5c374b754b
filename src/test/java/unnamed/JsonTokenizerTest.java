/*
 * Parses server-style text with JsonObject and checks the typed reads. Covered are nested objects
 * and arrays, string escapes, a number past int range read as a long, a fraction read as Double,
 * booleans and the shared null marker, lenient syntax, and text cut off mid-object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Server answers as PetSessionManager parses them: new JsonObject(text) over the tokenizer. */
public class JsonTokenizerTest {

    @Test
    public void readsNestedValuesStringsAndNumbers() {
        JsonObject json = new JsonObject(" {\"status\" : \"ok\",\n\t\"friends\":[{\"petid\":3,\"petname\":\"R\\u00e9x \\\"the\\\"\\/dog\\\\\\n\"}, {}],"
                + "\"accountid\":4294967296,\"x\":-1.5,\"t\":true,\"n\":null}");
        assertEquals("ok", json.getString("status"));
        ArrayValue friends = json.getArray("friends");
        assertEquals(2, friends.size());
        assertEquals(3, friends.getItem(0).getInt("petid"));
        assertEquals("R\u00e9x \"the\"/dog\\\n", friends.getItem(0).getString("petname"));
        assertEquals(4294967296L, json.getLong("accountid"));
        assertEquals(-1.5, (Double) json.get("x"), 0);
        assertEquals(Boolean.TRUE, json.get("t"));
        assertSame(JsonObject.nullMarker, json.get("n"));
    }

    @Test
    public void acceptsTheLenientFormsAndStopsQuietlyAtTheEnd() {
        // Lenient forms: = and => as key separators, ; between pairs and elements, single-quoted
        // and unquoted strings, and an empty array slot that reads as null, so c holds 3 items.
        JsonObject json = new JsonObject("{a=1;'b'=>'x y',c:[1,,2;],d:word}");
        assertEquals(1, json.getInt("a"));
        assertEquals("x y", json.getString("b"));
        ArrayValue c = json.getArray("c");
        assertEquals(3, c.size());
        assertEquals("[1,null,2]", c.toString());
        assertEquals("word", json.getString("d"));

        // A cut-off answer keeps what was read before the end.
        JsonObject cut = new JsonObject("{\"status\":\"account_id_needed\",\"accounts\":[{\"name\":\"ann\",\"accountid\":7");
        assertEquals("account_id_needed", cut.getString("status"));
        assertEquals(7, cut.getArray("accounts").getItem(0).getLong("accountid"));
    }
}
