package unnamed;

import java.util.Iterator;
import java.util.List;

final class StateLogger {
    StateLogger() {
    }

    /**
     * Output has the form {hook: ..., ad: ..., transitions: [...]}, with a comma after every
     * transition, including the last.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{hook: " + (String) null + ", ad: " + ((AuthCookieRecord) null).accountName + ", transitions: [");
        Iterator iterator = ((List) null).iterator();
        while (iterator.hasNext()) {
            builder.append((TimedTag) iterator.next());
            builder.append(",");
        }
        return builder.append("]}").toString();
    }
}
