package unnamed;

public final class IdleTimeout extends BaseScreen
{

    public IdleTimeout(ScreenHost screenHost)
    {
        super(6, screenHost);
    }

    @Override
    public final void load()
    {
    }

    @Override
    public final void onTouch(int i, int i1, int i2)
    {
    }

    @Override
    public final void reset()
    {
        // Restarts the countdown each time the screen is reset.
        elapsed = 0;
    }

    @Override
    public final void onEvent(int type, int x, int y)
    {
        if(type == 65) MenuScreen.showScreen(11);
    }

    @Override
    public final void update()
    {
        // Each update adds 20, so screen 11 opens after 100 updates; event type 65 opens it at
        // once.
        elapsed += 20;
        if(elapsed >= 2000) MenuScreen.showScreen(11);
    }

    @Override
    public final void paint()
    {
        ScreenLayout.drawFullscreenImage(586);
    }

    private int elapsed;
}
