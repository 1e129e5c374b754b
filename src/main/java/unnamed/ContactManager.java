/*
 * Keeps the contacts between pairs of fixtures. addContact creates a contact only when the pair is
 * new and both filters pass. It links the contact into a doubly linked global list headed by
 * firstContact and into each body's edge list. solveContacts walks the global list, drops contacts
 * that fail a requested re-filter or whose proxy boxes no longer overlap, and updates the rest.
 * removeContact undoes all three links and hands the contact back to the factory, and contactCount
 * follows both add and remove.
 */
package unnamed;

public final class ContactManager {
  public Contact firstContact = null;
  public int contactCount = 0;
  private ShapeFilter filter = new ShapeFilter();
  public ContactListener listener = null;
  public ContactList contactList = new ContactList();
  private final PhysicsWorld contactFactory;

  public ContactManager(PhysicsWorld factory) {
    contactFactory = factory;
  }

  public final void updateContacts() {
    contactList.flush(this);
  }

  public final void addContact(Object a, Object b) {
    ContactNode fixtureA = (ContactNode) a;
    ContactNode fixtureB = (ContactNode) b;

    RigidBody bodyA = fixtureA.body;
    RigidBody bodyB = fixtureB.body;

    // Two fixtures on the same body never get a contact.
    if (bodyA == bodyB)
      return;

    // Walk all contacts on bodyB to check if a contact between A and B exists
    TreeNode edge = bodyB.contactEdges;
    while (edge != null) {
      // Either fixture order counts as the same pair, so a repeated pair returns without creating
      // a second contact.
      if (edge.other == bodyA) {
        Contact contact = edge.contact;
        ContactNode contactFixtureA = contact.getFixtureA();
        ContactNode contactFixtureB = contact.getFixtureB();
        if (contactFixtureA == fixtureA && contactFixtureB == fixtureB
            || contactFixtureA == fixtureB && contactFixtureB == fixtureA)
          return;
      }
      edge = edge.previous;
    }

    // The body-level check runs first, then the per-fixture filter.
    if (!bodyB.shouldCollide(bodyA))
      return;
    if (filter != null && !ShapeFilter.canCollide(fixtureA, fixtureB))
      return;

    // The bodies are taken from the created contact rather than from the arguments, so the edge
    // nodes follow the contact's own fixture order.
    Contact contact = contactFactory.createContact(fixtureA, fixtureB);
    ContactNode firstFixture = contact.getFixtureA();
    ContactNode secondFixture = contact.getFixtureB();
    RigidBody firstBody = firstFixture.body;
    RigidBody secondBody = secondFixture.body;

    // The new contact is pushed onto the head of the global list.
    contact.prev = null;
    contact.next = firstContact;
    if (firstContact != null)
      firstContact.prev = contact;
    firstContact = contact;

    // Link nodeA into the first body's edge list
    contact.nodeA.contact = contact;
    contact.nodeA.other = secondBody;
    contact.nodeA.next = null;
    // The new node becomes the body's head. Older nodes are reached through previous, and the
    // head's next is always null, which is the direction the duplicate walk above follows.
    contact.nodeA.previous = firstBody.contactEdges;
    if (firstBody.contactEdges != null)
      firstBody.contactEdges.next = contact.nodeA;
    firstBody.contactEdges = contact.nodeA;

    // Link nodeB into the second body's edge list
    contact.nodeB.contact = contact;
    contact.nodeB.other = firstBody;
    contact.nodeB.next = null;
    contact.nodeB.previous = secondBody.contactEdges;
    if (secondBody.contactEdges != null)
      secondBody.contactEdges.next = contact.nodeB;
    secondBody.contactEdges = contact.nodeB;

    contactCount++;
  }

  public final void removeContact(Contact contact) {
    ContactNode fixtureA = contact.getFixtureA();
    ContactNode fixtureB = contact.getFixtureB();
    RigidBody bodyA = fixtureA.body;
    RigidBody bodyB = fixtureB.body;

    // The end notification is sent only when a listener is set and the contact is touching.
    if (listener != null && contact.isTouching())
      ContactListener.onContactEnd(contact);

    // The contact is unlinked from the global list, and the head moves on if it was the first
    // contact.
    if (contact.prev != null)
      contact.prev.next = contact.next;

    if (contact.next != null)
      contact.next.prev = contact.prev;

    if (contact == firstContact)
      firstContact = contact.next;

    // Each edge node is unlinked the same way. If it was the body's head, the head falls back to
    // the older node through previous.
    if (contact.nodeA.next != null)
      contact.nodeA.next.previous = contact.nodeA.previous;
    if (contact.nodeA.previous != null)
      contact.nodeA.previous.next = contact.nodeA.next;
    if (contact.nodeA == bodyA.contactEdges)
      bodyA.contactEdges = contact.nodeA.previous;

    if (contact.nodeB.next != null)
      contact.nodeB.next.previous = contact.nodeB.previous;
    if (contact.nodeB.previous != null)
      contact.nodeB.previous.next = contact.nodeB.next;
    if (contact.nodeB == bodyB.contactEdges)
      bodyB.contactEdges = contact.nodeB.previous;

    // The contact is destroyed only after every list has dropped it.
    contactFactory.destroyContact(contact);
    contactCount--;
  }

  public final void solveContacts() {
    Contact contact = firstContact;
    while (contact != null) {
      ContactNode fixtureA = contact.getFixtureA();
      ContactNode fixtureB = contact.getFixtureB();
      RigidBody bodyA = fixtureA.body;
      RigidBody bodyB = fixtureB.body;

      // Contacts whose bodies are both asleep are kept as they are and not updated.
      if (!bodyA.isAwake() && !bodyB.isAwake()) {
        contact = contact.getNext();
        continue;
      }

      // Flag 8 asks for the collision filter to be checked again
      if ((contact.flags & 8) == 8) {
        if (!bodyB.shouldCollide(bodyA)) {
          // next is read before removeContact, because removal unlinks the contact and its own
          // link could no longer be followed.
          Contact next = contact.getNext();
          removeContact(contact);
          contact = next;
          continue;
        }

        if (filter != null && !ShapeFilter.canCollide(fixtureA, fixtureB)) {
          Contact next = contact.getNext();
          removeContact(contact);
          contact = next;
          continue;
        }

        // The flag is cleared only after both checks pass, so the re-filter runs once per request.
        contact.flags &= ~8;
      }

      BroadphaseProxy proxyA = fixtureA.proxy;
      BroadphaseProxy proxyB = fixtureB.proxy;
      AABB aabbA = proxyA.aabb;
      AABB aabbB = proxyB.aabb;
      // Boxes count as separated only when there is a positive gap on an axis, so touching edges
      // still overlap. For example, A's upper x of 5 and B's lower x of 5.5 give 0.5 > 0, and the
      // contact is removed.
      boolean separated = aabbB.lowerBound.xComponent - aabbA.upperBound.xComponent > 0.0f
          || aabbB.lowerBound.yComponent - aabbA.upperBound.yComponent > 0.0f
          || aabbA.lowerBound.xComponent - aabbB.upperBound.xComponent > 0.0f
          || aabbA.lowerBound.yComponent - aabbB.upperBound.yComponent > 0.0f;
      if (separated) {
        Contact next = contact.getNext();
        removeContact(contact);
        contact = next;
        continue;
      }

      // Only contacts that survive every check are updated, with the current listener.
      contact.update(listener);
      contact = contact.getNext();
    }
  }
}
