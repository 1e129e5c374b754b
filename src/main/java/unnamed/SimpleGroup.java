/*
 * Final, empty concrete subclass of BaseGroup that adds no members.
 */
package unnamed;

final class SimpleGroup extends BaseGroup {
}
