/*
 * A debug record holding a hook name, an optional account record and a list of TimedTag
 * transitions. toString renders it as a brace-delimited summary that shows only the account name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class StateLogger {
    String hook;
    AuthCookieRecord ad;
    final List transitions = new ArrayList();

    StateLogger() {
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{hook: " + this.hook + ", ad: " + (this.ad == null ? null : this.ad.accountName) + ", transitions: [");
        Iterator iterator = this.transitions.iterator();
        while (iterator.hasNext()) {
            // Each entry is cast to TimedTag, and a comma follows every entry, including the last.
            builder.append((TimedTag) iterator.next());
            builder.append(",");
        }
        return builder.append("]}").toString();
    }
}
