/*
 * Buffers input events from the touch handlers and other producers until the game loop reads them.
 * Each queue method runs under the class lock and appends an int array along with a timestamp from
 * getElapsedNanos. peekEvent or pollEvent decodes the head entry into static fields, which the
 * getters then return. init must run first: until it does, queued events are dropped, and peek or
 * poll would find no list to read.
 */
package midano.system;

import java.util.ArrayList;

import unnamed.LongQueue;

public final class InputQueue implements Lifecycle
{
    /**
     * Each entry holds its event type at index 1; eventTimes holds one timestamp per entry, and
     * the two are added and removed together.
     */
    private static ArrayList events;
    private static LongQueue eventTimes;

    private static int x;
    private static int y;
    private static int eventType;

    private static int touchX;
    private static int touchY;
    private static int pointerId;

    /**
     * The high nibble of the type picks the layout. Types in the 0x40 group set touchX, touchY and
     * pointerId from indices 2, 3 and 5, types in the 0x30 group set x and y, and any other type
     * sets only eventType. Example: 0x43 masked with 0xF0 gives 0x40, so a touch move updates the
     * touch fields.
     */
    private static int readEvent(boolean remove)
    {
        int []event;

        if (remove)
        {
            // Only peekEvent and pollEvent call this, and both hold the lock, so a timestamp and
            // its event always leave together.
            eventTimes.remove();
            event = (int[]) events.remove(0);
        }
        else
            event = (int[]) events.get(0);

        eventType = event[1];
        switch (eventType & 0xF0)
        {
            case 0x40:
                touchX = event[2];
                touchY = event[3];
                pointerId = event[5];
                break;
            case 0x30:
                x = event[2];
                y = event[3];
                break;
            default:
                break;
        }

        return eventType;
    }

    public static synchronized void queueCommand(int command)
    {
        if (events != null)
        {
            eventTimes.add(SystemUtils.getElapsedNanos());
                int []b = new int[3];
                b[0] = 0;
                b[1] = command;
                b[2] = 0;
                events.add(b);
        }
    }

    public static synchronized void queueKeyEvent(int type, int keyCode)
       {
               if (events != null)
               {
               eventTimes.add(SystemUtils.getElapsedNanos());


                       int []b = new int[4];
                       b[0] = 0;
                       b[1] = type;
                       b[2] = keyCode;
                       b[3] = 13;
                       events.add(b);
               }
       }

       /**
        * Uses the six-slot layout that readEvent expects for 0x40-group types, with the pointer id
        * at index 5.
        */
       public static synchronized void queueTouchEvent(int type, int x, int y, int id)
       {
               if (events != null)
               {
               eventTimes.add(SystemUtils.getElapsedNanos());


                       int []b = new int[6];
                       b[0] = 0;
                       b[1] = type;
                       b[2] = x;
                       b[3] = y;
                       b[4] = 0;
                       b[5] = id; //Pointer id.
                       events.add(b);
            }
        }

       /**
        * Writes the touch fields directly, without the lock; the next decoded touch event
        * overwrites them.
        */
       public static void setTouchPosition(final int x, final int y)
    {
        touchX = x;
        touchY = y;
    }

    /**
     * Returns 0 on an empty queue. Otherwise it returns the head's type and leaves the entry
     * queued, while the getters already show its fields.
     */
    public static synchronized int peekEvent()
    {
        int et = 0;
        if (events.size() > 0)
            et = readEvent(false);

        return et;
    }

    /**
     * Works like peekEvent but removes the head, so each event is decoded as current only once.
     */
    public static synchronized int pollEvent()
    {
        int et = 0;
        if (events.size() > 0)
            et = readEvent(true);

        return et;
    }

    /**
     * These getters reflect the last decoded event, not whatever is queued next.
     */
    public static int getEventType()
    {
        return eventType;
    }

    public static int getY()
    {
        return y;
    }
    public static int getX()
    {
        return x;
    }
    public static int getPointerId()
    {
        return pointerId;
    }

    public static int getTouchX()
    {
        return touchX;
    }
    public static int getTouchY()
    {
        return touchY;
    }

    @Override
    public final void init()
    {
        // Replaces both containers under the lock, so a producer never sees one new and one old;
        // any queued events are discarded.
        synchronized (InputQueue.class)
        {
            events = new ArrayList();
            eventTimes = new LongQueue();
        }
        new ArrayList();
    }

    @Override
    public final void update()
    {
    }
}
