/*
 * Holds one chat message read from JSON. parse URL-decodes the body, keeps the id, and loads the
 * sender into a PetData. The SenderInfo getters all delegate to that PetData, so parse must run
 * before them, because sender stays null until then.
 */
package unnamed;

import midano.system.SystemUtils;

public final class ChatMessage implements SenderInfo
{
	private PetData sender;
	private String body;
	private long messageId;


	@Override
	public final int getSenderId()
	{
		return sender.getSenderId();
	}


	public final void parse(JsonObject json)
	{
		body = TextUtil.urlDecode(json.getString("body"));
		SystemUtils.getTimeMillis();
		json.getLong("time_since_received");
		messageId = json.getLong("id");
		JsonObject senderJson = json.getObject("sender");
		PetData p2 = new PetData();
		p2.load(senderJson);
		sender = p2;
	}


	public final PetData getSender()
	{
		return sender;
	}


	public final String getBody()
	{
		return body;
	}


	@Override
	public final int getSenderLevel()
	{
		return sender.getSenderLevel();
	}


	@Override
	public final String getSenderName()
	{
		return sender.getSenderName();
	}


	@Override
	public final long getMessageId()
	{
		return messageId;
	}
}
