/*
 * Item filter that ignores the body and answers from Condition.test().
 */
package unnamed;

final class NullCondition implements ItemFilter {
    @Override
    public final boolean accepts(BroadphaseProxy body) {
        return ((Condition) (null)).test();
    }
}
