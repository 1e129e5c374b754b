/*
 * Runs a static, event-driven sequence of numbered steps, with ids from 311 in chapter 0. begin
 * arms the current step by setting the event it waits for, sometimes acting on the room screen.
 * onEvent clears that wait when the event arrives and also flags later steps as done. advance then
 * moves past flagged steps. setGame must supply the screen before begin or onEvent use it.
 */
package unnamed;

public final class Storyline
    implements RenderData
{

    public static void onEvent(int event)
    {
        // Events may come before their step. Each one flags a pair of steps: 9005 marks steps 3
        // and 4 (ids 314 and 315), the same event begin makes id 314 wait on, so advance skips
        // them.
        if(event == 9005)
        {
            flags[flagFirst] = true;
            flags[flagFirst + 1] = true;
        }
        if(event == 4)
        {
            flags[flagSecond] = true;
            flags[flagSecond + 1] = true;
        }
        if(event == 9002)
        {
            flags[flagThird] = true;
            flags[flagThird + 1] = true;
        }
        if(event == 17)
        {
            flags[flagFourth] = true;
            flags[flagFourth + 1] = true;
        }
        if(event == 9003)
        {
            flags[flagFifth] = true;
            flags[flagFifth + 1] = true;
        }
        if(event == 12)
            flags[flagSixth] = true;
        // Only the awaited event releases the step; the id-specific actions below run on its
        // arrival, and only in chapter 0.
        if(event == expectedEvent)
        {
            expectedEvent = 0;
            waiting = true;
            if(chapter != 0)
                return;
            int id = currentId();
            switch(id)
            {
            case 312:
                game.getOverlay().spawnEffect(game.getCurrencyState().getPosition().xComponent, game.getCurrencyState().getPosition().yComponent, 1, 1000, 0);
                break;

            case 324:
                game.setPromoVisible(false);
                break;
            }
        }
    }

    public static void setGame(RoomScreen g)
    {
        // Flags are cleared on every call, so steps marked done earlier are no longer skipped;
        // step and expectedEvent are left as they are.
        game = g;
        for(int i = 0; i < flags.length; i++)
            flags[i] = false;

    }

    public static boolean hasMoreSteps()
    {
        // With the range 311 to 329, last - first is 17, so this is true while step is below 17,
        // that is, for ids up to 327.
        int last = chapterRanges[chapter * 2 + 1] - 1;
        int first = chapterRanges[chapter * 2];
        return step < last - first;
    }

    public static boolean isReady()
    {
        return expectedEvent == 0;
    }

    public static int currentId()
    {
        // Step 0 maps to id 311.
        return chapterRanges[chapter * 2] + step;
    }

    // Moves to the next step, skipping steps whose flag is already set
    public static void advance()
    {
        do
        {
            // Nothing moves while an event is awaited. With only flags 3 and 4 set, a call at step
            // 2 runs step through 3 and 4 and stops at 5.
            if(!isReady())
                break;
            step++;
            expectedEvent = 0;
            waiting = false;
            if(!flags[step])
                break;
        } while(true);
    }

    public static void begin()
    {
        // Sets expectedEvent for the current id, so advance is held until onEvent sees that event;
        // ids without a case wait for nothing. Every call in chapter 0 is logged with the id.
        if(chapter == 0)
        {
            int id = currentId();
            switch(id)
            {
            case 312:
                expectedEvent = 9000;
                break;

            case 314:
                expectedEvent = 9005;
                break;

            case 316:
                expectedEvent = 4;
                break;

            case 318:
                expectedEvent = 9002;
                break;

            case 320:
                game.getRoomSet().getItem(44).startTimer();
                expectedEvent = 17;
                break;

            case 322:
                expectedEvent = 9003;
                break;

            case 324:
                game.setPromoVisible(true);
                expectedEvent = 9004;
                break;

            case 325:
                // Item 39 may be absent; the step still waits on event 12.
                GameItem item = game.getRoomSet().getItem(39);
                if(item != null)
                {
                    item.setCount(item.getCount() + 1);
                    item.startTimer();
                }
                expectedEvent = 12;
                break;

            default:
                break;
            }
            Analytics.track((new StringBuilder()).append("Storyline - begin - ").append(currentId()).toString());
        }
    }

    private static RoomScreen game;

    protected static int expectedEvent = 0;
    protected static int chapter = 0;
    protected static int step = -1;
    protected static boolean waiting = false;
    /**
     * Pairs of (first id, end id) per chapter; only chapter 0 is defined.
     */
    private static int chapterRanges[] = {
        311, 329
    };
    
    private static int flagFirst = 3;
    private static int flagSecond = 5;
    private static int flagThird = 7;
    private static int flagFourth = 9;
    private static int flagFifth = 11;
    private static int flagSixth = 14;
    /**
     * Indexed by step, not by id; a true entry makes advance skip that step.
     */
    private static boolean flags[] = new boolean[19];

}
