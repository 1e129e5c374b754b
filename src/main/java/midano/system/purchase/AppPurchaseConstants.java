/*
 * Declares an empty interface in the purchase package, with no members.
 */
package midano.system.purchase;

public interface AppPurchaseConstants {
}
