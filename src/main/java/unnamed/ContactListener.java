package unnamed;

/**
 * Contact events for the room. Begin is handled in Contact.update; the end of a contact is
 * reported here, to both items, so their counts stay paired with onAttach.
 */
public final class ContactListener {
    public ContactListener() {
    }

    public static void endContact(Contact contact) {
        GameItem itemA = (GameItem) contact.fixtureA.body.userData;
        GameItem itemB = (GameItem) contact.fixtureB.body.userData;
        if (itemA != null && itemB != null) {
            itemA.onDetach(itemB);
            itemB.onDetach(itemA);
        }
    }

    /**
     * Called when a touching contact is destroyed.
     */
    public static void onContactEnd(Contact contact) {
        endContact(contact);
    }
}
