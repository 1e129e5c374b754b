/*
 * Read-only view of a message's sender id, level, name and message id.
 */
package unnamed;

public interface SenderInfo
{
	 int getSenderId();

	 int getSenderLevel();

	 String getSenderName();

	 long getMessageId();
}
