/*
 * Empty abstract base class with no members; SimpleGroup extends it.
 */
package unnamed;

abstract class BaseGroup {
}
