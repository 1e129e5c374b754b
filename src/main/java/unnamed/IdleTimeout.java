/*
 * Shows one fullscreen image and switches to screen 11 either once elapsed reaches 2000 or earlier
 * on a touch of type 65. Elapsed grows by 20 per update, so the switch comes after 100 updates.
 */
package unnamed;

public final class IdleTimeout extends GameState
{

    public IdleTimeout(ScreenHost screenHost)
    {
        super(6, screenHost);
    }

    @Override
    public final void setup()
    {
    }

    @Override
    public final void onPointer(int ev, int x, int y)
    {
    }

    @Override
    public final void restart()
    {
        // Zeroing the count makes the full wait run again each time the screen restarts.
        elapsed = 0;
    }

    @Override
    public final void onTouch(int type, int x, int y)
    {
        if(type == 65) ScreenHostRegistry.setScreen(11);
    }

    @Override
    public final void update()
    {
        elapsed += 20;
        if(elapsed >= 2000) ScreenHostRegistry.setScreen(11);
    }

    @Override
    public final void draw()
    {
        ScreenLayout.drawFullscreenImage(586);
    }

    private int elapsed;
}
