/*
 * Drives an app through a stack of screen ids held in commandQueue. update() applies queued push,
 * pop and replace commands, lets the old top screen leave and each new top enter, then runs the
 * top screen in fixed 20 ms steps, with input delivered before each step. When a command leaves
 * the loader with requests, playing turns on. update() then feeds loader work until no more
 * requests can be granted, while render() shows onStep progress.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.InputQueue;
import midano.system.SystemUtils;
import midano.system.Task;

/**
 * Task that runs a stack of screens switched by queued commands, updating in fixed 20 ms steps.
 */
public abstract class GameScreen extends Task {
    /**
     * Time up to which steps have been simulated; it is static, so all instances share it.
     */
    private static long lastTick;
    public ScreenCommandQueue commandQueue;
    public ResourceLoader loader;
    private int elapsedMs;
    private boolean playing;
    private SortedObjectMap screens;
    /**
     * Set true in the constructor and not changed in this class, so playing ticks call
     * Graphics.enable().
     */
    private boolean drawScene;

    public GameScreen() {
        super();
        this.screens = new SortedObjectMap();
        this.drawScene = true;
    }

    /**
     * Zeroes the step counter and restarts the current screen; it reads the top of the stack, so
     * the stack must not be empty.
     */
    private void resetCurrent() {
        AppState screen = this.currentScreen();
        this.elapsedMs = 0;
        screen.restart();
    }

    public final AppState getScreen(int id) {
        return (AppState) this.screens.lookup(id);
    }

    @Override
    public void start() {
        // loader and commandQueue exist only after start(); every other method depends on them.
        this.loader = new ResourceLoader();
        this.commandQueue = new ScreenCommandQueue();
    }

    protected abstract void onStep(int pending, int total);

    protected final void addScreen(AppState screen) {
        this.screens.put(screen.id, screen);
    }

    @Override
    public void render() {
        if(this.playing) {
            this.onStep(this.loader.pending, this.loader.total);
        }
        else {
            AppState screen = this.currentScreen();
            if(screen != null) {
                screen.render();
            }
        }
    }

    @Override
    public final void end() {
        // Pops the whole stack, calling leave() on each screen from the top down.
        while (this.commandQueue.stack.size() > 0) {
            int screenId = this.commandQueue.stack.size() > 0 ? this.commandQueue.stack.pop() : 0;
            AppState screen = this.getScreen(screenId);
            screen.leave();
        }
    }

    public final AppState currentScreen() {
        // Id 0 stands for an empty stack, so 0 cannot be used as a screen id.
        int screenId = (this.commandQueue.stack.size() > 0 ? this.commandQueue.stack.peek() : 0);
        return ((screenId == 0) ? null : (AppState)this.screens.lookup(screenId));
    }

    @Override
    public final int update() {
        int result = 0;
        if(!this.playing) {
            if(this.commandQueue.hasPending()) {
                AppState screen = this.currentScreen();
                if(screen != null) {
                    // The current screen leaves before any queued command is applied.
                    screen.leave();
                }

                boolean done;
                while(true) {
                    if(!this.commandQueue.hasPending()) {
                        if(!this.playing) {
                            GameScreen.lastTick = SystemUtils.currentTime();
                            // Resyncing lastTick here stops the time spent switching screens from
                            // being replayed as catch-up steps.
                            this.resetCurrent();
                        }

                        done = this.playing;
                        break;
                    }

                    ScreenCommandQueue queue = this.commandQueue;
                    int outcome;
                    if(queue.commands.size() == 0) {
                        outcome = 0;
                    }
                    else {
                        int command = queue.commands.poll();
                        int argument = queue.arguments.poll();
                        // The top four bits pick the command: 0x10000000 pushes the argument,
                        // 0x20000000 pops and 0x30000000 replaces the top. Other values change
                        // nothing but still count as applied.
                        int type = command & 0xF0000000;
                        if(type == 0x20000000) {
                            queue.stack.pop();
                        }
                        else if(type == 0x10000000) {
                            queue.stack.push(argument);
                        }
                        else if(type == 0x30000000) {
                            queue.stack.set(queue.stack.size() - 1, argument);
                        }

                        // An empty stack after a command yields outcome 3, which exits the
                        // application.
                        outcome = queue.stack.size() > 0 ? 1 : 3;
                    }

                    switch(outcome) {
                        case 1:
                            // enter() runs on the top after every applied command, so a batch of
                            // two pushes enters both screens in turn.
                            this.currentScreen().enter();
                            // playing switches on only when no commands remain and the loader
                            // has resources to load or release.
                            if(!this.commandQueue.hasPending() && this.loader.updateRequests()) {
                                this.playing = true;
                            }
                            continue;
                        case 3:
                            SystemUtils.exit();
                            done = true;
                            break;
                        default:
                            continue;
                    }

                    break;
                }

                // When loading has started, this tick ends without running a step.
                if(done) {
                    return result;
                }
            }

            AppState screen = this.currentScreen();
            long newTime = SystemUtils.currentTime();
            int steps = 0;
            boolean interrupted;
            while(true) {
                if(GameScreen.lastTick >= newTime) {
                    interrupted = false;
                    break;
                }

                GameScreen.lastTick += 20;
                this.elapsedMs += 20;
                int nextSteps = steps + 1;
                // Catch-up is capped: the eleventh step sets lastTick to now, so after a 500 ms
                // stall only 11 steps (220 ms) run and the rest is dropped.
                if(steps >= 10) {
                    GameScreen.lastTick = newTime;
                }

                // Events are drained only while no screen command is queued; an event that queues
                // one leaves the remaining events for a later tick.
                while(!this.commandQueue.hasPending()) {
                    int event = InputQueue.peekEvent();
                    if(event == 0) {
                        break;
                    }

                    InputQueue.pollEvent();
                    this.currentScreen().handleEvent(event);
                }

                if(this.commandQueue.hasPending()) {
                    interrupted = true;
                    break;
                }

                // Updates the screen captured before this loop, even if the stack has changed
                // since.
                screen.update();
                if(this.commandQueue.hasPending()) {
                    interrupted = true;
                    break;
                }

                Graphics.enable();
                steps = nextSteps;
            }

            // Returns the milliseconds until the next step is due, or 0 when a command interrupted
            // the loop, so that the command is applied on the next call.
            if(!interrupted) {
                long currentTime = SystemUtils.currentTime();
                if(GameScreen.lastTick > currentTime) {
                    return ((int)(GameScreen.lastTick - currentTime));
                }
            }

            return result;
        }

        // While playing, rendering work is advanced instead of the screen steps.
        if(this.loader.pending == 0) {
            while (this.loader.releaseNextUnused() >= 0) {
            }
            SystemUtils.idle();
        }

        if(!this.loader.loadStep()) {
            // When no further allocation succeeds, playing ends, the clock resyncs, and the
            // current screen restarts.
            if(this.loader.grantNextRequested() < 0) {
                GameScreen.lastTick = SystemUtils.currentTime();
                this.playing = false;
                this.resetCurrent();
            }
        }

        if(this.drawScene) {
            Graphics.enable();
        }

        return result;
    }
}
