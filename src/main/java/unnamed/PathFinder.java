/*
 * Finds a route on a 138 by 128 cell grid with an A*-style search and turns it into a short list
 * of waypoints. findPath first marks blocked cells, using the 128 by 128 tile map from loadMap and
 * the footprints of finished units. It then grows nodes from a pooled array and keeps the
 * unexpanded ones in a cost-sorted linked list. On reaching the target it writes the route into
 * steps through writeStep, which merges same-direction moves, and buildPath collapses steps joined
 * by clear straight lines into pathPoints. Callers read the current waypoint and move along with
 * advance until a -1 entry ends the path.
 */
package unnamed;

import midano.system.ResourceManager;

public final class PathFinder
{
    /**
     * Head of the free-node chain threaded through slot 5; nodes taken from it are not returned
     * during a search.
     */
    private int freeHead;
    /**
     * First node of the open list, ordered by ascending total cost, or -1 when the list is empty.
     */
    private int openHead;
    private int targetX;
    private int targetY;
    private int startCost;
    /**
     * One byte per grid cell, row-major with 138 per row; it becomes 1 once a node exists for the
     * cell, so each cell gets at most one node per search.
     */
    private byte[] visited;
    /**
     * 1 for cells the search must not enter; rebuilt at the start of every findPath call.
     */
    private byte[] blocked;
    /**
     * Six ints per node: 0 cost so far, 1 cost plus estimate, 2 x, 3 y, 4 parent node, 5 next node
     * in the free or open list; there are 17664 nodes, one per cell.
     */
    private int[] nodeData;
    /**
     * 60 triples of (cost value, x, y); a value of -1 marks the first unused triple.
     */
    private int[] steps;
    /**
     * 60 (x, y) waypoint pairs filled by buildPath; a -1 x marks the end of the path.
     */
    private int[] pathPoints;
    private Pet world;
    /**
     * Index of the current waypoint pair in pathPoints.
     */
    private int pathIndex;
    /**
     * 128 by 128 tile codes indexed y * 128 + x; they are all zero until loadMap replaces them, so
     * before that every in-range cell counts as walkable.
     */
    private byte[] tileMap;

    static { int[] dx = { 0, 0, -1, 1, 0, -1, 1, -1, 1, 0, -2, 2, 0, -1, 1, 1, -1, -2, 2, -2, 2 }, dy = { 0, 1, 0, 0, -1, 1, 1, -1, -1, 2, 0, 0, -2, 2, -2, 2, -2, 1, -1, -1, 1 }; }

    public PathFinder(Pet world)
    {
        int i = 0;
        visited = new byte[17664];
        blocked = new byte[17664];
        nodeData = new int[105984];
        steps = new int[180];
        pathPoints = new int[120];
        ArrayUtils.fill(steps, -1);
        this.world = world;
        pathIndex = 0;
        // Runs once, with i equal to 0, and marks every step and waypoint empty.
        for(; i <= 0; i++) resetBuffers();
        tileMap = new byte[16384];
    }

    /**
     * Takes the next free node and fills it for cell (x, y) with its cost and estimate. It then
     * links the node into the open list and marks the cell visited. The free chain must already be
     * set up, as findPath does before its first call.
     */
    private int addNode(int x, int y, int parent, int gCost)
    {
        int node = freeHead;
        freeHead = getLink(freeHead, 5);
        int total = heuristic(x, y) + gCost;
        setLink(node, 0, gCost);
        setLink(node, 1, total);
        setLink(node, 2, x);
        setLink(node, 3, y);
        setLink(node, 4, parent);
        setLink(node, 5, -1);
        insertOpen(node);
        visited[y * 138 + x] = 1;
        return node;
    }

    // Inserts the node into the open list, which is kept sorted by total cost
    private void insertOpen(int node)
    {
        if(openHead == -1)
        {
            openHead = node;
        }
        else
        {
            int cost = getLink(node, 1);
            int cur = openHead;
            // A node costing no more than the head goes in front of it. Otherwise the walk passes
            // entries of equal or lower cost, so ties land after existing ones: costs 20, 30, 30,
            // 50 plus a new 30 place it between the second 30 and 50.
            if(cost > getLink(cur, 1))
            {
                int prev = cur;
                int next = getLink(cur, 5);
                int nextCost = next != -1 ? getLink(next, 1) : -1;
                for(cur = next; cur != -1; cur = next)
                {
                    if(nextCost <= cost)
                    {
                        prev = cur;
                    } else
                    {
                        setLink(prev, 5, node);
                        setLink(node, 5, cur);
                        return;
                    }
                    next = getLink(cur, 5);
                    if(next != -1) nextCost = getLink(next, 1);
                }
                // The tail was reached, so the node is appended with cur, now -1, as its next
                // link.
                setLink(prev, 5, node);
                setLink(node, 5, cur);
            } else
            {
                setLink(node, 5, openHead);
                openHead = node;
            }
        }
    }

    private void setLink(int node, int slot, int value)
    {
        nodeData[node * 6 + slot] = value;
    }

    private static int sign(int i)
    {
        // Gives -1, 0 or 1 by the sign of i.
        return i >= 0 ? i <= 0 ? 0 : 1 : -1;
    }

    private int getLink(int node, int slot)
    {
        return nodeData[node * 6 + slot];
    }

    // Appends a step, replacing the last one when the direction does not change
    private void writeStep(int x, int y, int value)
    {
        int count = 0;
        int prevDy = 0;
        int prevDx = 0;
        int prevY = -1;
        int prevX = -1;
        // Walks the filled triples up to the first one whose value is -1, remembering the last
        // stored point and the direction into it. Once 60 are stored the loop ends and the new
        // step is dropped.
        for(int idx = 0; count < 60;)
        {
            boolean empty = steps[idx + 0] == -1;
            int px = empty ? x : steps[idx + 1];
            int py = empty ? y : steps[idx + 2];
            int dx = count > 0 ? px - prevX : 0;
            int dy = count > 0 ? py - prevY : 0;
            if(!empty)
            {
                count++;
                prevDy = dy;
                prevDx = dx;
                prevY = py;
                prevX = px;
                idx += 3;
            } else
            {
                // If the move from the last stored point has the same signs as the move into it,
                // that point is overwritten instead of appended. For example, stored (0,0),(1,1)
                // plus (2,2) gives (0,0),(2,2), while (3,1) would be appended.
                if(count > 0 && sign(prevDx) == sign(dx) && sign(prevDy) == sign(dy)) idx -= 3;
                steps[idx + 0] = value;
                steps[idx + 1] = x;
                steps[idx + 2] = y;
                return;
            }
        }
    }

    /**
     * Samples the segment at one point per unit of its longer axis, rounds each sample to the
     * nearest cell and fails on the first blocked one; the start cell is not tested. From (0,0) to
     * (4,2) it tests (1,1), (2,1), (3,2) and (4,2). Equal endpoints give no samples and return
     * true.
     */
    private boolean isLineClear(int x0, int y0, int x1, int y1)
    {
        int deltaX = x1 - x0;
        int deltaY = y1 - y0;
        int steps = MathUtil.abs(deltaX) > MathUtil.abs(deltaY) ? MathUtil.abs(deltaX) : MathUtil.abs(deltaY);
        float stepX = (float)deltaX / steps;
        float stepY = (float)deltaY / steps;
        float fx = x0;
        float fy = y0;
        for(int i = 0; i < steps; i++)
        {
            fx += stepX;
            fy += stepY;
            if(isBlocked((int)(fx + 0.5F), (int)(fy + 0.5F))) return false;
        }
        return true;
    }

    private void markBlocked(int x, int y)
    {
        blocked[y * 138 + x] = 1;
    }

    private boolean isBlocked(int x, int y)
    {
        return blocked[y * 138 + x] != 0;
    }

    /**
     * 14 for a diagonal neighbour, where |x| + |y| is 2, and 10 otherwise, so costs are roughly
     * ten times distance.
     */
    private static int moveCost(int x, int y)
    {
        return MathUtil.abs(x) + MathUtil.abs(y) != 2 ? 10 : 14;
    }

    /**
     * Estimates 10 per row or column between (x, y) and the target, ignoring diagonals.
     */
    private int heuristic(int x, int y)
    {
        return (MathUtil.abs(targetX - x) + MathUtil.abs(targetY - y)) * 10;
    }

    private boolean isWalkable(int x, int y)
    {
        // Cells outside 128 by 128 are never walkable. Inside, tile codes 1 to 8 block; bytes are
        // signed, so stored values 128 to 255 read as negative and pass.
        if(x < 0 || x >= 128 || y < 0 || y >= 128) return false;
        byte tile = tileMap[y * 128 + x];
        return tile <= 0 || tile >= 9;
    }

    private void resetBuffers()
    {
        int k = 0;
        for(int i = 0; i < 60; i++)
        {
            steps[k + 0] = -1;
            steps[k + 1] = -1;
            steps[k + 2] = -1;
            k += 3;
            pathPoints[i * 2 + 0] = -1;
            pathPoints[i * 2 + 1] = -1;
        }
    }

    public final void loadMap()
    {
        tileMap = ResourceManager.readBytes(8);
    }

    public final boolean isOccupied(int x, int y)
    {
        // True only for in-range cells whose tile code is 2.
        return x >= 0 && x < 128 && y >= 0 && y < 128 && tileMap[y * 128 + x] == 2;
    }

    /**
     * Returns true after storing steps and waypoints for a route. It returns false when start
     * equals target, when the target tile is not walkable or is covered by a unit, or when the
     * open list runs dry. startCost is the value of the first step, and each move adds 100 for a
     * straight step or 140 for a diagonal.
     */
    public final boolean findPath(int startX, int startY, int targetX, int targetY, int startCost)
    {
        if(startX == targetX && startY == targetY) return false;
        if(!isWalkable(targetX, targetY)) return false;
        ArrayUtils.clear(blocked);
        ArrayUtils.fill(nodeData, 0);
        for(int y = 0; y < 128; y++)
        {
            // The grid is 138 wide but isWalkable rejects x of 128 or more, so columns 128 to 137
            // are always blocked.
            for(int x = 0; x < 138; x++) if(!isWalkable(x, y)) markBlocked(x, y);

        }

        // Only units whose isFinished is true block cells. Each footprint is the position plus or
        // minus weight and a 0.25 margin, converted to tiles, with the far edges pulled in by one.
        ObjectList objects = world.getWorld().getObjects().getUnits();
        for(int j = 0; j < objects.size(); j++)
        {
            GameItem obj = (GameItem)objects.get(j);
            if(!obj.isFinished()) continue;
            int left = Viewport.tileXFromWorld((obj.getPosition().xComponent - obj.weight) - 0.25F);
            int top = Viewport.tileYFromWorld((obj.getPosition().yComponent - obj.weight) - 0.25F);
            int right = Viewport.tileXFromWorld((obj.getPosition().xComponent + obj.weight) + 0.25F) - 1;
            int bottom = Viewport.tileYFromWorld((obj.getPosition().yComponent + obj.weight) + 0.25F) - 1;
            switch(obj.getType())
            {
            default:
                for(int y = top; y <= bottom; y++)
                {
                    for(int x = left; x <= right; x++) markBlocked(x, y);

                }

                break;
            // Types 28 and 30 block only an outline: both side columns, the top row, and the
            // bottom row from one third across. With left 3 and right 9, the bottom row is blocked
            // from x = 5, leaving x = 3 and 4 open.
            case 28:
            case 30:
                for(int y = top; y <= bottom; y++)
                {
                    markBlocked(left, y);
                    markBlocked(right, y);
                }

                for(int x = left; x <= right; x++) markBlocked(x, top);

                for(int x = (left * 2 + right) / 3; x <= right; x++) markBlocked(x, bottom);

                break;
            }
        }

        // Steps from a previous route are cleared here, so a search that gets this far and then
        // fails leaves hasPath false.
        resetBuffers();
        if(isBlocked(targetX, targetY)) return false;
        ArrayUtils.clear(visited);
        // Chains every node into the free list 0, 1, ..., 17663, -1, so the first addNode call
        // takes node 0 for the start.
        for(int i = 0; i < 17664; i++) setLink(i, 5, i != 17663 ? i + 1 : -1);

        freeHead = 0;
        openHead = -1;
        this.targetX = targetX;
        this.targetY = targetY;
        this.startCost = startCost;
        addNode(startX, startY, -1, 0);
        while(openHead != -1) 
        {
            int node = openHead;
            // Pops the cheapest node; once out of the list it is not found again by the cost
            // update below.
            if(openHead != -1) openHead = getLink(openHead, 5);
            int cost = getLink(node, 0);
            int x = getLink(node, 2);
            int y = getLink(node, 3);
            // Visits the 3 by 3 block around the node, skipping cells that are off the grid or
            // blocked.
            for(int dy = -1; dy <= 1; dy++)
            {
                for(int dx = -1; dx <= 1; dx++)
                {
                    int nx = x + dx;
                    int ny = y + dy;
                    if(nx < 0 || nx >= 138 || ny < 0 || ny >= 128 || isBlocked(nx, ny)) continue;
                    // A cell seen for the first time gets a new node; any other cell falls through
                    // to the cost update below.
                    if(visited[ny * 138 + nx] == 0)
                    {
                        int child = addNode(nx, ny, node, moveCost(dx, dy) + cost);
                        if(nx != targetX || ny != targetY) continue;
                        // Reverse the parent links so the path runs from the start node
                        int prevNode = -1;
                        int next;
                        for(; child >= 0; child = next)
                        {
                            next = getLink(child, 4);
                            setLink(child, 4, prevNode);
                            prevNode = child;
                        }

                        // Node 0 is the start, so after the reversal slot 4 leads from it toward
                        // the target. Each step value is a running cost: startCost, then plus 100
                        // or 140 per move.
                        int pathCost = this.startCost;
                        int prevX = -100;
                        int idx = 0;
                        int prevY = -100;
                        while(true) 
                        {
                            int sx = getLink(idx, 2);
                            int sy = getLink(idx, 3);
                            // A positive startCost first records the start cell with value 0.
                            if(prevX == -100 && pathCost > 0) writeStep(sx, sy, 0);
                            if(prevX != -100 && prevY != -100)
                            {
                                int adx = MathUtil.abs(sx - prevX);
                                if(MathUtil.abs(sy - prevY) + adx == 2) pathCost += 140; else pathCost += 100;
                            }
                            writeStep(sx, sy, pathCost);
                            idx = getLink(idx, 4);
                            if(idx != -1)
                            {
                                prevY = sy;
                                prevX = sx;
                            } else
                            {
                                buildPath();
                                return true;
                            }
                        }
                    }
                    // For an already visited cell, an open node at that cell with a higher total
                    // gets the cheaper cost and this node as parent. It is then unlinked and
                    // reinserted so the list stays in order.
                    int newCost = cost + moveCost(dx, dy);
                    int cur = openHead;
                    int total = newCost + heuristic(nx, ny);
                    int prev = -1;
                    int next;
                    for(; cur != -1; cur = next)
                    {
                        next = getLink(cur, 5);
                        if(getLink(cur, 2) == nx && getLink(cur, 3) == ny && total < getLink(cur, 1))
                        {
                            setLink(cur, 0, newCost);
                            setLink(cur, 1, total);
                            setLink(cur, 4, node);
                            setLink(cur, 5, -1);
                            if(prev == -1) openHead = next; else setLink(prev, 5, next);
                            insertOpen(cur);
                        }
                        prev = cur;
                    }

                }

            }

        }
        return false;
    }

    // Merges steps that lie on a clear straight line into path points
    public final void buildPath()
    {
        for(int p = 0; p < 120; p++) pathPoints[p] = -1;

        // The first two waypoints copy the first two steps, and (x, y) is the anchor from which
        // straight lines are tested.
        pathPoints[0] = steps[1];
        pathPoints[1] = steps[2];
        pathPoints[2] = steps[4];
        pathPoints[3] = steps[5];
        int x = steps[1];
        int y = steps[2];
        int j = 1;
        int n = 1;
        do
        {
            if(j >= 60) break;
            int base = j * 3 + 0;
            // While a later step exists, a step reachable in a clear line from the anchor replaces
            // waypoint n. Otherwise waypoint n becomes the new anchor and the step starts waypoint
            // n + 1.
            if(j < 59 && steps[base + 3 + 0] >= 0)
            {
                if(isLineClear(x, y, steps[base + 1], steps[base + 2]))
                {
                    pathPoints[n * 2 + 0] = steps[base + 1];
                    pathPoints[n * 2 + 1] = steps[base + 2];
                } else
                {
                    x = pathPoints[n * 2 + 0];
                    y = pathPoints[n * 2 + 1];
                    n++;
                    pathPoints[n * 2 + 0] = steps[base + 1];
                    pathPoints[n * 2 + 1] = steps[base + 2];
                }
                j++;
                continue;
            }
            // The last step replaces waypoint n if it is in clear line from the anchor, and is
            // otherwise appended after it.
            if(isLineClear(x, y, steps[base + 1], steps[base + 2]))
            {
                pathPoints[n * 2 + 0] = steps[base + 1];
                pathPoints[n * 2 + 1] = steps[base + 2];
            } else
            {
                int last = n + 1;
                pathPoints[last * 2 + 0] = steps[base + 1];
                pathPoints[last * 2 + 1] = steps[base + 2];
            }
            break;
        } while(true);
        // Rewinds to the first waypoint.
        pathIndex = 0;
    }

    public final int currentX()
    {
        int idx = pathIndex * 2;
        return pathPoints[idx + 0];
    }

    public final int currentY()
    {
        int idx = pathIndex * 2;
        return pathPoints[idx + 1];
    }

    /**
     * True when the waypoint after the current one is empty (-1).
     */
    public final boolean isAtEnd()
    {
        int idx = (pathIndex + 1) * 2;
        return pathPoints[idx] < 0;
    }

    /**
     * Moves to the next waypoint and returns true if that slot is empty, meaning the path is used
     * up.
     */
    public final boolean advance()
    {
        pathIndex++;
        int idx = pathIndex * 2;
        return pathPoints[idx] < 0;
    }

    /**
     * True once a step has been stored since the last resetBuffers.
     */
    public final boolean hasPath()
    {
        return steps[0] >= 0;
    }

    public final boolean isPathFinished()
    {
        return isAtEnd();
    }

    public final int getNextTileX()
    {
        return currentX();
    }

    public final int getNextTileY()
    {
        return currentY();
    }

    /**
     * Rebuilds the waypoints from the stored steps and rewinds to the first; the steps themselves
     * are kept.
     */
    public final void clearPath()
    {
        buildPath();
    }

    public final void advancePath()
    {
        advance();
    }
}
