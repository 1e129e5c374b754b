#!/usr/bin/env python3
"""Writes the runtime data the game loads from the class path into src/main/resources: the block
table /b1 (and /b2), the texts /t1, the sprite table /x2 with the atlas images /a<n>, the bitmap
fonts /f1-/f3 (glyph data /b9-/b11, glyph sheet image 0), silent sounds /s1-/s66, the placeholder key
bundle /b4, the pet sprites (/x14, /b5, palettes /b12-/b20), the room tile map /b8 and walls /b21,
the starting room /b3, and the game tables /x4, /x5, /x3 (items), /x7-/x9 (drum waves), /x10 (memory), /x11 (collect) and
the step and weight arrays they name. Everything is a plain placeholder worked out from the code
that reads it (see README.md, "Runtime data"). Python 3 standard library only; the glyph bitmaps
come from tools/glyphs.txt (made by tools/rasterfont.py). Run from the project's root:
    python3 tools/gendata.py"""
import colorsys, os, struct, zlib

OUT = "src/main/resources"

# ----------------------------------------------------------------------------------- formats

def int_array(values):
    """ResourceManager.readIntArray: int32 byte length, then the ints, big-endian."""
    return struct.pack(">i", 4 * len(values)) + b"".join(struct.pack(">i", v) for v in values)

def byte_block(data):
    """ResourceManager.readBytes: int32 length, then the bytes."""
    return struct.pack(">i", len(data)) + data

def utf(s):
    """DataInputStream.readUTF: u16 length and the (ASCII) bytes."""
    b = s.encode("ascii")
    return struct.pack(">H", len(b)) + b

def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)

def png_indexed(w, h, pixels, palette):
    """8-bit palette PNG (PLTE + tRNS). Each row uses the Up filter, so rows repeated down a
    solid shape deflate to almost nothing."""
    raw = bytearray()
    prev = bytes(w)
    for y in range(h):
        row = bytes(pixels[y * w:(y + 1) * w])
        raw.append(2)
        raw += bytes((a - b) & 255 for a, b in zip(row, prev)) if row != prev else bytes(w)
        prev = row
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    plte = b"".join(bytes(c[:3]) for c in palette)
    trns = bytes(c[3] for c in palette)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", plte) + chunk(b"tRNS", trns) + chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + chunk(b"IEND", b""))

def wav_silence(samples=551, rate=11025):
    """RIFF WAV with the 44-byte header SoundManager.loadSound parses: PCM, mono, 8-bit."""
    data = b"\x80" * samples
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt "
            + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8) + b"data" + struct.pack("<I", len(data)) + data)

# ----------------------------------------------------------------------------------- texts

# Texts a caller formats keep the markers it fills (LocalizedFormat: %0U, %1U, ...; TextUtil
# replaceAll "%s"), and texts whose caller says what they are get a short word.
TEXTS = {
    7: "Hunger", 8: "Fun", 9: "Clean", 10: "Care",          # UpgradeableBuilding.nameIds: the four stats
    11: "Back", 13: "OK", 14: "Start", 15: "Close", 16: "Accept",
    112: "T112 %0U %1U",                                      # LocalizedFormat.formatTwo(level, stat name)
    113: "T113 %0U",                                          # formatWithString(113, level)
    126: "T126 %0U", 127: "x%0U",                             # DefenseGame score, combo multiplier
    131: "T131 %0U", 132: "T132 %0U",                         # formatWithArray(time left), (score)
    133: "T133 %0U",                                          # best score (formatWithInt/formatNumber)
    134: "%0U", 135: "%0U", 136: "%0U", 137: "%0U",           # DefenseGame score columns
    138: "T138 %0U",                                          # level name
    151: "Connect", 154: "Friends", 155: "Requests", 156: "Hotels", 157: "Invite",
    158: "Visit", 160: "Challenge", 162: "T162 ",
    167: "Feed", 168: "Play", 169: "Groom",
    171: "T171 %0U",                                          # formatWithString(171, item name)
    192: "Username", 193: "Password", 194: "OK", 195: "Cancel",
    218: "T218 %0U", 224: "T224 %0U",                         # formatArgs(score), formatText(mode name)
    229: "T229 %0U", 230: "T230 %0U", 233: "T233 %0U", 234: "T234 %0U",
    332: "Message", 333: "Send", 345: "OK", 346: "Cancel",
    348: "T348 %0U",                                          # TextFormat.format(348, item name)
    349: "T349 %0U %1U %2U", 350: "T350 %0U %1U %2U", 351: "T351 %0U %1U %2U",  # item, friend, player
    352: "T352 %0U", 353: "T353 %0U",                         # amount
    367: "T367 %0U",
    376: "T376 %0U", 377: "T377 %0U",                         # slot number
    472: "Connect", 474: "Homepage", 475: "Close",
    483: "Easy", 484: "Medium", 485: "Hard",                  # level names (getText(level + 483))
    557: "T557 %s",                                           # replaceAll(557, "%s", icon path)
    559: "Visit",
}

def texts():
    # All texts are one block (1), so ResourceManager reads /t1 from index 0 to 578.
    out = [""] + [TEXTS.get(i, "T%d" % i) for i in range(1, 579)]
    return b"".join(utf(s) for s in out)

# ----------------------------------------------------------------------------------- fonts

def load_glyphs():
    fonts = {}
    cur = None
    for line in open("tools/glyphs.txt"):
        line = line.rstrip("\n")
        if line.startswith("font "):
            _, slot, asc, desc = line.split()
            cur = fonts[int(slot)] = {"ascent": int(asc), "descent": int(desc), "chars": {}}
        else:
            code, adv, rows = (line.split(" ", 2) + [""])[:3]
            cur["chars"][int(code)] = (int(adv), [r for r in rows.split("/")] if rows else [])
    return fonts

GLYPHS = load_glyphs()
SPACING = 1

def font_sheet():
    """Lays the three fonts out in one glyph sheet (image 0, under 256 px wide, since BitmapFont
    reads the x offset as an unsigned byte). Returns (w, h, cells, data per slot); cells hold
    (x, y, level rows)."""
    x, y, rowh = 0, 0, 0
    cells, data = [], {}
    for slot in (1, 2, 3):
        f = GLYPHS[slot]
        height = f["ascent"] + f["descent"]
        if x:
            x, y = 0, y + rowh + 1
        rowh = height
        recs = []
        for code in range(32, 127):
            adv, rows = f["chars"][code]
            if x + adv + 2 > 250:
                x, y = 0, y + rowh + 1
            cells.append((x, y, rows))
            # offX (unsigned byte), offY (short), advance, clip height, top (= baseline: the cell
            # starts at the drawing y)
            recs.append(struct.pack(">BhbbB", x, y, adv, height, f["ascent"]))
            x += adv + 2
        head = struct.pack(">hbbb", len(recs), SPACING, f["ascent"], f["descent"])
        data[slot] = head + struct.pack(">BH", len(recs), 32) + b"".join(recs)
    return 250, y + rowh + 1, cells, data

def text_width(slot, word):
    return sum(GLYPHS[slot]["chars"][ord(c)][0] + SPACING for c in word)

# ----------------------------------------------------------------------------------- images

# Roles: bg full-screen backdrop, panel (a frame or nine-patch), btn / btnp a button's normal and
# pressed images, on / off a toggle's two states, bar, icon. Sizes come from the code that lays
# them out (see README.md); the rest are 32x32 icons.
IMAGES = {}

def img(ids, w, h, role="icon", label=None):
    for i in ([ids] if isinstance(ids, int) else ids):
        IMAGES[i] = (w, h, role, label)

# PetEditScreen's nine swatch colours; palette /b(12+colour) (SpriteCache reads plan + 12).
PET_COLOURS = [-7052453, -11191755, -3037554, -4765385, -8555663, -1072128, -3841343, -11757917, -8963196]

R = lambda a, b: range(a, b + 1)
img([586, 589], 480, 320, "bg")                   # splash / loading backgrounds (drawn full screen)
img(R(1192, 1201), 480, 320, "bg")                # Popup slot pictures (drawn full screen)
img(587, 180, 27, "barframe")                     # MainGame loading bar frame ...
img(588, 180, 27, "bar")                          # ... and its fill, cropped to the progress
img(637, 40, 40, "btn", "X"); img(638, 40, 40, "btnp", "X")      # close button (id 150 closes)
img(639, 112, 36, "btn"); img(640, 112, 36, "btnp")              # text button, label drawn by code (FriendsPanel: 116 apart)
img(641, 112, 36, "overlay")                                      # its overlay (disabled look)
img(808, 140, 36, "btn"); img(809, 140, 36, "btnp")              # connect button
img(998, 160, 60, "btn", "LOGIN"); img(999, 160, 60, "btnp", "LOGIN")   # header: showLogin; "Connect to" drawn 6 px in
for a, b, word in [(800, 801, "MUSIC"), (802, 803, "SOUND"), (804, 805, "VIBRA"), (806, 807, "HINTS")]:
    img(a, 64, 48, "on", word); img(b, 64, 48, "off", word)      # MenuScreen toggles: on, off
img(816, 48, 48, "btn", "X"); img(817, 48, 48, "btnp", "X")
# HotelLoginScreen's account list: centerX() = (W - 2 * w990) / 2 puts the list (FRAME_TABLE 996,
# 248 wide) at centerX + 115, inside 480 from w990 123 on; a row is hit from centerX + 50 to
# centerX + 50 + w993, past the names drawn from centerX + 123
img(990, 124, 36, "btn", "UP"); img(991, 124, 36, "btnp", "UP"); img(992, 124, 36, "overlay")
img(993, 124, 36, "btn", "DOWN"); img(994, 124, 36, "btnp", "DOWN"); img(995, 124, 36, "overlay")
img(832, 80, 36)                                  # sets the account page's OK at W - w832 - 40: on screen from 72
for a, b in [(796, 797), (798, 799), (945, 946)]:
    img(a, 120, 36, "btn"); img(b, 120, 36, "btnp")
# panel tabs at x 7, 94, 181, 268 (FriendsPanel, PetItemScreen): selected 769 / 772 (last tab),
# normal and pressed 770/771 and 773/774, the disabled veil 795
img([769, 770, 772, 773], 86, 34, "btn"); img([771, 774], 86, 34, "btnp"); img(795, 86, 34, "overlay")
# friends list: three slots of 791 from x 104, 10 apart, 55..167 above the details at y 213; the
# pet portrait 818 + colour centred in a slot (and in the 150x176 card, and the popup's 89 px row),
# the level badge 792 in the slot's corner, the new-message mark 952
img(791, 100, 112, "panel"); img(792, 24, 24); img(952, 16, 16)
for c, argb in enumerate(PET_COLOURS):
    img(818 + c, 72, 88, ("pet", argb))
img(632, 360, 240, "panel")                       # Popup / panel frame (FrameImage, drawDecorated)
img(942, 300, 190, "panel")                       # message view frame
img(944, 256, 76, "panel")                        # its message field (FriendMessageView): x 79 to the Send button at
                                                  # 413 + 64 - w639 - 30 = 335; as high as the Send button, 8 px and
                                                  # the reward icon 949 above it, so the field holds four lines
img([948, 949], 10, 10)                           # its reward row's icons (949 XP, 948 coins; also the reply
                                                  # button's badges): 949 starts at 340 - w/2, clear of the
                                                  # field's end at 335, and the row ends inside the frame at 477
img(1024, 220, 60, "panel")                       # tooltip frame
img([658, 1115], 48, 48, "panel")                 # nine-patches
img([985, 996, 987, 988], 48, 48, "panel")       # nine-patches that drawDecorated stretches to their FRAME_TABLE
                                                  # size (985 456x103, 996 248x251, 987/988 138x90): thirds under half of it
img(755, 413, 268, "panel")                       # friend card frame: FRAME_TABLE 413x268 with borders 203/100, 114/59
img(997, 300, 36, "panel")
img([633, 634, 635, 636, 768], 16, 16)            # frame corners
img(R(827, 830), 32, 32)                          # screen corners
img(775, 100, 110, "panel"); img(779, 60, 12, "bar")             # shop cell, its price bar
img(1165, 480, 320, "bg")                        # PetEditScreen: backdrop, its height the content's (preview at y 255)
img(1166, 200, 60, "panel"); img(1167, 160, 70, "panel")          # title plate; pedestal under the preview (x 252-412)
img(1173, 140, 87, "panel")                                       # the empty-name hint bubble (text area 88..175)
for c, argb in enumerate(PET_COLOURS):
    img(1174 + c, 90, 110, ("pet", argb)); img(1183 + c, 90, 110, ("petblink", argb))   # preview, blink
img(1170, 36, 36, "white")                                        # colour swatch: fill, tinted with its colour,
img(1168, 36, 36, "ring"); img(1169, 36, 36, "ringsel")           # and the frame over it: normal, selected
img(1172, 140, 36, "btn")                                         # pet name label
img(675, 1024, 1024, "bg")                                       # the room (Viewport: world x*64, y*32)
for n, word in enumerate(["SHOP", "PET", "BOOK", "MENU"]):       # room HUD buttons, normal/pressed
    img(780 + 2 * n, 60, 56, "btn", word); img(781 + 2 * n, 60, 56, "btnp", word)
img(1114, 480, 320, "bg")                                         # drum floor: at (0,0) native size, tiled only on wider screens
img(1155, 440, 290, "panel"); img(1153, 200, 50, "panel"); img(1154, 400, 40, "panel")
img([1116, 1117], 40, 60); img(R(1118, 1120), 40, 20); img(R(1122, 1128), 40, 40)
img(1129, 161, 24, "barframe"); img(1131, 1, 14, "bar"); img(1132, 3, 14, "bar")   # combo bar: 1 px a step, end
img(1130, 24, 24)                                                 # a lost life (marks step 26 px)
img(1027, 480, 320, "bg")                                         # memory game board
img(1066, 110, 24, "barframe"); img(1067, 26, 24)                 # timer bar at x 305 and its clock (fill from 331)
img(1068, 1, 12, "bar"); img(1069, 3, 12, "bar")                  # timer fill, drawn 1 px a step, and its end
img(1065, 300, 60, "panel")                                       # round result plate (text 238 inside)
img(1034, 32, 28, "panel")                                        # memory top bar tile, drawn across the top in play
img(1035, 56, 46, "panel")                                        # its right end behind the pause button (scene, top right)
img(1091, 480, 320, "bg")                                         # collect game board
img(1101, 68, 128, "barframe"); img(1102, 68, 120, "bar")         # timer column at x W-68, its fill rows 36..120
img(1103, 66, 50, "panel")                                        # score box (W-66, 128, 66x50)
for i in range(5):
    img(1036 + 3 * i, 64, 64, "btn", str(i + 1)); img(1037 + 3 * i, 64, 64, "btnp", str(i + 1))

# Palette: 0 transparent, 1-3 white glyph levels, 4 black, 5 white, 6 translucent grey, then the fills.
HUES = 16
palette = [(0, 0, 0, 0), (255, 255, 255, 85), (255, 255, 255, 170), (255, 255, 255, 255),
           (0, 0, 0, 255), (255, 255, 255, 255), (96, 96, 96, 150)]
colour_index = {}

def colour(rgb):
    if rgb not in colour_index:
        colour_index[rgb] = len(palette)
        palette.append(rgb + (255,))
    return colour_index[rgb]

def hsv(h, s, v):
    return tuple(int(round(c * 255)) for c in colorsys.hsv_to_rgb(h, s, v))

ROLE_TONES = {  # (saturation, value) of the fill; the border is the same hue, darker
    "bg": (0.55, 0.45), "panel": (0.35, 0.55), "icon": (0.65, 0.80), "btn": (0.30, 0.95),
    "btnp": (0.55, 0.65), "overlay": (0.0, 0.5), "barframe": (0.0, 0.25)}

def fill_and_border(i, role):
    if isinstance(role, tuple):              # the pet preview in its swatch colour; its blink darker
        r, g, b = (role[1] >> 16) & 255, (role[1] >> 8) & 255, role[1] & 255
        k = 1.0 if role[0] == "pet" else 0.6
        return colour((int(r * k), int(g * k), int(b * k))), colour((r // 3, g // 3, b // 3)), 5
    if role == "on":
        return colour(hsv(0.33, 0.6, 0.85)), colour(hsv(0.33, 0.8, 0.45)), 4
    if role == "off":
        return colour(hsv(0.0, 0.0, 0.6)), colour(hsv(0.0, 0.0, 0.3)), 4
    if role in ("ring", "ringsel"):          # a frame over a tinted fill: clear inside
        return 0, colour((60, 60, 60)) if role == "ring" else colour((255, 220, 0)), 4
    if role == "white":                      # drawn tinted with a colour (IconButton's 1170)
        return 5, colour((200, 200, 200)), 4
    if role == "overlay":                    # a disabled button's veil: translucent, the label shows through
        return 6, 6, 4
    if role == "bar":
        return colour(hsv(0.30, 0.8, 0.9)), colour(hsv(0.30, 0.8, 0.9)), 4
    s, v = ROLE_TONES[role]
    # a pressed image follows its normal one and keeps its hue, darker
    hue = (((i - 1 if role == "btnp" else i) * 7) % HUES) / HUES
    text = 4 if v > 0.7 else 5
    return colour(hsv(hue, s, v)), colour(hsv(hue, min(1, s + 0.2), v * 0.55)), text

def image_spec(i):
    return IMAGES.get(i, (32, 32, "icon", None))

def build_atlases(sheet):
    """Shelf-packs every distinct image (the glyph sheet as image 0) into 1024-wide atlases."""
    sw, sh, cells, _ = sheet
    items = {0: ("sheet", sw, sh)}
    for i in range(1, 1203):
        w, h, role, label = image_spec(i)
        f, b, t = fill_and_border(i, role)
        items[i] = ("rect", w, h, f, b, t, label, 4 if role == "ringsel" else 2)
    regions, order = {}, sorted(items, key=lambda i: (-items[i][2], i))
    atlases, place = [], {}
    W, H = 1024, 1024
    ax, ay, shelf, cur = 0, 0, 0, None
    for i in order:
        key = items[i]
        if key in regions:
            place[i] = regions[key]
            continue
        w, h = key[1], key[2]
        if cur is None or ax + w > W:
            ax, ay, shelf = 0, ay + shelf + 1, 0
            if cur is None or ay + h > H:
                cur = len(atlases)
                atlases.append([])
                ax, ay, shelf = 0, 0, 0
        regions[key] = (cur, ax, ay)
        place[i] = regions[key]
        atlases[cur].append((key, ax, ay))
        ax += w + 1
        shelf = max(shelf, h)
    pngs = []
    for parts in atlases:
        used_h = max(y + k[2] for k, x, y in parts)
        ah = 64
        while ah < used_h:
            ah *= 2
        px = bytearray(W * ah)
        for key, x0, y0 in parts:
            if key[0] == "sheet":
                for cx, cy, rows in cells:
                    for ry, row in enumerate(rows):
                        for rx, c in enumerate(row):
                            if c != "0":
                                px[(y0 + cy + ry) * W + x0 + cx + rx] = int(c)
                continue
            _, w, h, f, b, t, label, k = key
            for y in range(h):
                # a shape no wider than its two borders is all border
                edge = y < k or y >= h - k or w <= 2 * k
                base = (y0 + y) * W + x0
                px[base:base + w] = bytes([b]) * w if edge else bytes([b] * k) + bytes([f]) * (w - 2 * k) + bytes([b] * k)
            if label:
                draw_word(px, W, x0, y0, w, h, label, t)
        pngs.append(png_indexed(W, ah, px, palette))
    return place, pngs

def draw_word(px, W, x0, y0, w, h, word, ink):
    f = GLYPHS[3]
    x = x0 + (w - text_width(3, word)) // 2
    y = y0 + (h - f["ascent"] - f["descent"]) // 2
    for c in word:
        adv, rows = f["chars"][ord(c)]
        for ry, row in enumerate(rows):
            for rx, v in enumerate(row):
                if v in "23":
                    px[(y + ry) * W + x + rx] = ink
        x += adv + SPACING

# ----------------------------------------------------------------------------------- pet sprites

def pet_sprites():
    """/x14: 9 ints per sprite id (texture, w, h, x, y, extra w, extra h, dx, dy), every id the
    ShapeTables frame lists use (1..393) showing the one pet shape of texture 1 (/b5), which fits
    the 63x69 box drawScaledAt centres. /b5: log2 width, log2 height, then palette indices
    (0 body, 1 outline, 255 transparent)."""
    table = []
    for sid in range(394):
        table += [1, 48, 60, 0, 0, 0, 0, 8, 5]
    w, h = 64, 64
    pix = bytearray([255]) * (w * h)
    for y in range(60):
        for x in range(48):
            edge = x < 2 or x >= 46 or y < 2 or y >= 58
            pix[y * w + x] = 1 if edge else 0
    return int_array(table), byte_block(bytes([6, 6]) + bytes(pix))

def palette_bytes(argb):
    """The swatch colour, and the outline at half its value."""
    r, g, b = (((argb >> k) & 255) for k in (16, 8, 0))
    dark = tuple(c // 2 for c in (r, g, b))
    return byte_block(bytes([r, g, b]) + bytes(dark))

# ----------------------------------------------------------------------------------- room

def tile_map():
    """/b8 (PathFinder): 128x128 tiles over the room, y*128+x; 1 blocks (the back wall strip,
    world y -16..-10 = tile rows 0..23), 0 is floor."""
    return byte_block(bytes([1]) * (24 * 128) + bytes(104 * 128))

def room_walls():
    """/b21 (ModelLoader): "v" lines (x in field 2, y in field 4, pixels: x/64 and y/32 give world
    units) and "f" lines (1-based vertices, a last field that is skipped, stored reversed): the
    back wall as one box, listed clockwise so the reversal gives the counter-clockwise polygon."""
    text = ("v  -512.0  -320.0\nv  512.0  -320.0\nv  512.0  -512.0\nv  -512.0  -512.0\n"
            "f 1 2 3 4 \n")
    return byte_block(text.encode("ascii"))

def starting_room():
    """/b3: the room a new player starts with, as UnitManager.readPacket reads it: int 1001
    (which also adds types 82, 83, 89 and 90), then (int type, float x, float y, int count) per
    item, world units: the two counters that kinds 15 and 16 add to, and type 8 (kind 4, the
    Collect game's first level, which the shop's groom tab does not sell)."""
    data = struct.pack(">i", 1001)
    for t, x, y in ((44, -3.0, 2.0), (45, 3.0, 2.0), (8, 0.0, 3.0)):
        data += struct.pack(">iffi", t, x, y, 0)
    return byte_block(data)

# ----------------------------------------------------------------------------------- tables

def config():
    """/x4 (SessionTimer.loadConfig, UpgradeableBuilding): [1] stats (4, nameIds), [2] happiness
    maximum, [3] stage points moved into happiness (finishAction: at most the cap, or it never
    happens), [4] stage cap, [5] energy maximum, [7] seconds per energy point, [8] happiness
    decay period at full happiness (s), [9] seconds added per point of deficit, [10] seconds per
    stage point, [11] initial energy."""
    return int_array([0, 4, 100, 5, 10, 100, 0, 60, 300, 6, 1800, 100])

# Item types (rows of 55 in /x3, UnitManager/GameItem). Columns as the code reads them.
def item_row(t, kind=0, image=0, frames=1, name=True, desc=False, **kw):
    row = [0] * 55
    row[0] = t                 # group head: each item its own
    row[1] = kind
    row[2] = image             # base image id
    row[3] = row[4] = -1       # measure the bitmap
    row[5] = 512 + ((t * 37) % 9 - 4) * 60   # spawn point in room-image (675) pixels; 512 is the
    row[6] = 560 + ((t * 53) % 5) * 60       # world origin, and the floor lies below y 192
    row[7], row[8] = 50, 100   # pivot: centre, bottom
    row[9], row[10], row[11] = 1, frames, 1000   # anim mode (1 static), frame count, duration ms
    row[14], row[15] = 50, 100
    row[17], row[18], row[19], row[20] = 50, 50, 100, 100  # touch box: anchor, size
    row[23] = 17 + t if name else 0
    row[24] = desc if desc else 0
    row[35], row[37] = 100, 100
    row[41] = 0
    row[54] = 1
    for k, v in kw.items():
        row[int(k[1:])] = v
    return row

def items():
    rows = {t: item_row(t, name=False) for t in range(94)}
    descs = iter(range(242, 304))
    def item(t, **kw):
        kw.setdefault("desc", next(descs))
        rows[t] = item_row(t, image=100 + 4 * t, **kw)
    # the pet (type 0 draws the pet sprite), with a body; its touch size (3, 4) is the 63 x 69 box
    # that ScreenLayout.drawScaledAt draws it in, as it has no image of its own to measure
    rows[0] = item_row(0, name=False, c3=63, c4=69, c28=1, c29=1, c30=40, c31=1000, c32=300, c34=5000)
    # groom tab: kinds 1..9 (boost groups), price in coins (43), gains read by getMinigameGain,
    # the cost that the minigame charges on its first start (44: startMinigame's cost) by its level;
    # a ghost body (26: static) that the pet can be sent to and that stays where it was placed
    for n, t in enumerate([2, 4, 6, 8, 10, 12, 14, 16, 18]):
        item(t, kind=n + 1, c43=20 + 10 * n, c44=5 + 5 * (n % 3), c46=5 + n, c47=10 + 2 * n, c49=1, c50=3, c16=1, c54=1,
             c26=1, c28=1, c29=1, c30=30, c31=800, c32=300, c34=2000)
    # feed tab: food (kind 17, count in 52), energy gain as a negative level (44)
    for n, t in enumerate([93, 33, 19, 25, 35, 20, 27, 28, 36, 26, 21, 32, 23, 22, 34, 24, 37, 30]):
        kind = {19: 19, 20: 20, 22: 22, 23: 23, 28: 24, 30: 24, 26: 26, 21: 18}.get(t, 17)
        item(t, kind=kind, c43=5 + 5 * n, c44=-(5 + 5 * (n % 4)), c52=3, c16=1, c54=3,
             c28=1, c29=1, c30=25, c31=500, c32=300, c34=3000)
    rows[25][2] = 591; rows[25][10] = 2                          # type 25: frames 591/592 -> 593/594
    rows[22][9], rows[22][10] = 1, 4
    rows[23][10] = 4; rows[24][10] = 4
    # play tab: toys (kinds 13/14 count food givers, 12 a bag)
    for n, t in enumerate([61, 62, 58, 59, 60]):
        item(t, kind=[13, 14, 12, 28, 0][n], c43=50 + 25 * n, c16=1, c54=1,
             c28=1, c29=1, c30=30, c31=800, c32=300, c34=2000)
    # shop tab: currency packs bought with money (41), kind 10 adds 52 coins, 11 premium
    for n, t in enumerate([48, 49, 50, 51, 53, 54, 55]):
        item(t, kind=10 if n < 4 else 11, c41=1, c52=[100, 250, 600, 1500, 10, 30, 80][n], c48=4, c54=99)
    # rewards and room pieces the code creates by id
    for t in (44, 45):             # counters that kinds 15/16 add to
        item(t, kind=0, c54=1)
    item(46, kind=10, c52=50); item(47, kind=11, c52=5)             # level-up bonus currencies
    item(56, kind=0, c44=-10, c28=1, c29=1, c30=20, c31=300, c32=300, c34=3000)
    item(57, kind=0, c44=-20, c28=1, c29=1, c30=20, c31=300, c32=300, c34=3000)
    for t in (78, 79, 82, 83, 88, 89, 90, 91):
        item(t, kind=0, c22=1000 if t in (78, 88) else 0)
    rows[88][9], rows[88][10], rows[88][11] = 3, 4, 1000
    rows[78][9], rows[78][10], rows[78][11] = 6, 4, 500
    rows[11] = item_row(11, image=100 + 44, desc=next(descs))   # fallback row of unknown types
    out = []
    for t in range(94):
        out += rows[t]
    return int_array(out)

def levels():
    """/x5: 10 levels of 22 ints; row k is level k+1. [1] total of stat values at which level k+1
    starts (getOffset counts progress from row level-1, so row 0 is 0), [5] reward item,
    [6] amount; per stat (0: 12,13,14; 1: 16,17,18; 2: 8,9,10; 3: 19,20,21) the value at which
    the stat level starts, its reward item and amount."""
    out = []
    for lv in range(10):
        row = [0] * 22
        row[0] = lv + 1
        row[1] = 80 * lv * (lv + 1)            # 0 at level 1; the stat caps (4 x 2250) reach level 10 (7200)
        row[5], row[6] = (46, 100 * (lv + 1)) if lv % 2 == 0 else (47, lv + 1)
        for start, reward in ((12, 46), (16, 47), (8, 46), (19, 47)):
            row[start] = 25 * lv * (lv + 1) // 2 * 2
            row[start + 1] = reward
            row[start + 2] = 10 * (lv + 1)
        out += row
    return int_array(out)

DRUM_WAVES = [41, 27, 44]            # DefenseGame.waveCounts
DRUM_LANES = [2, 3, 4]               # laneCount = level + 2

def drum(level, first_id):
    """/x(7+level): rows of (group, spawn interval ms, id of a step array). Group 0 opens the
    round once; later groups are picked at random. Each step's decimal digits are lane numbers
    (1-based, at most the level's lane count; 0 = none)."""
    lanes = DRUM_LANES[level]
    pats = [
        [1000, 0, 2000, 0, 1000, 0, 2000, 0],
        [1000, 2000, 1000, 2000, 1200, 0, 1200, 0],
        [lanes * 1000, 0, 1000, 0, lanes * 1000 + 100, 0, 2000, 0],
        [1200, 0, lanes * 1000, 2000, 1000, 0, lanes * 1000 + 100, 0],
    ]
    arrays = {first_id + k: int_array(p) for k, p in enumerate(pats)}
    rows = []
    for r in range(DRUM_WAVES[level]):
        group = 0 if r == 0 else 1 + (r - 1) % 4
        rows += [group, [500, 450, 400][level] - 10 * (group % 3), first_id + (r % 4)]
    return int_array(rows), arrays

def memory():
    """/x10: per level (0..2) digit count, low and high score thresholds, step budget ms, budget
    per sequence element, bonus per ms left (/1000), base points per sequence, starting time.
    A round scores base + length * (budget left) * bonus / 1000 and gives back what is left of
    the step budget, so tighter budgets also shorten the run: the levels keep one step budget,
    and the thresholds are what a slow and a quick player reach in the 30 s (more digits: the
    same quick player scores less)."""
    return int_array([3, 1500, 6000, 2000, 500, 100, 50, 30000,
                      4, 1500, 7000, 2000, 450, 100, 60, 30000,
                      5, 1500, 7000, 2000, 400, 100, 80, 30000])

def collect(weight_ids):
    """/x11: 10 difficulty rows of 14: round time ms, points of types 0, 1 and 7, clock bonus
    ms, penalty ms of type 4, swipe bonus of 4, penalty ms of 5, swipe bonus of 5, time bonus of
    a full combo, ids of the cell-type weight arrays at the start and end of the round, score
    range that maps to 0..100: a full combo of five slots pays 40 times their points (2000 and
    more in row 0), and time bonuses stretch the round, so the range runs from about one combo
    to a round of quick play."""
    out = []
    for d in range(10):
        lo, hi = weight_ids[0 if d <= 4 else 1 if d <= 7 else 2]
        out += [60000, 10 + 2 * d, 20 + 3 * d, 50 + 5 * d, 3000, 5000, 50, 3000, 30, 2000,
                lo, hi, 2000 + 1000 * d, 40000 + 15000 * d]
    return int_array(out)

# cell types 0 A, 1 B, 2 time, 3 clock, 4 bomb, 5 bad, 6 lock
WEIGHTS = [([30, 20, 10, 10, 5, 5, 20], [25, 20, 10, 10, 10, 10, 15]),
           ([25, 20, 10, 8, 10, 10, 17], [20, 20, 8, 8, 15, 15, 14]),
           ([20, 20, 8, 8, 15, 15, 14], [15, 20, 6, 6, 20, 20, 13])]

# ----------------------------------------------------------------------------------- main

def main():
    os.makedirs(OUT, exist_ok=True)
    for name in os.listdir(OUT):
        os.remove(os.path.join(OUT, name))
    sheet = font_sheet()
    place, pngs = build_atlases(sheet)
    sprite = []
    for i in range(1203):
        atlas, x, y = place[i]
        w, h = (sheet[0], sheet[1]) if i == 0 else image_spec(i)[:2]
        sprite += [atlas, w, h, x, y, 0, 0, 0, 0]
    write("x2", int_array(sprite))
    for n, data in enumerate(pngs):
        write("a%d" % n, data)
    # Block table: rows of 6 (b, t, i, s, f, x) starts; block b owns [row b, row b+1). Block 1:
    # texts and fonts; 2: images 1..1191; 3: sounds; 7..16: Popup slot pictures 1192..1201.
    rows = []
    for b in range(19):
        t = 0 if b <= 1 else 579
        i = 1 if b <= 2 else 1192 if b <= 7 else min(1192 + b - 7, 1202)
        s = 1 if b <= 3 else 67
        f = 1 if b <= 1 else 4
        rows += [0, t, i, s, f, 0]
    write("b1", int_array(rows))
    write("b2", int_array([]))
    write("t1", texts())
    for slot in (1, 2, 3):
        # type 2 (BitmapFont): glyph data /b(8 + slot), glyph image 0
        write("f%d" % slot, int_array([2, 8 + slot, 0]))
        write("b%d" % (8 + slot), byte_block(sheet[3][slot]))
    for sid in range(1, 67):
        write("s%d" % sid, wav_silence())
    write("b4", byte_block(bytes(64)))      # placeholder for the request-signing key bundle
    x14, b5 = pet_sprites()
    write("x14", x14)
    write("b5", b5)
    for n, argb in enumerate(PET_COLOURS):
        write("b%d" % (12 + n), palette_bytes(argb))
    write("b8", tile_map())
    write("b21", room_walls())
    write("x4", config())
    write("x5", levels())
    write("x3", items())
    write("b3", starting_room())
    next_id = 15
    for level in range(3):
        table, arrays = drum(level, next_id)
        write("x%d" % (7 + level), table)
        for k, data in arrays.items():
            write("x%d" % k, data)
        next_id += len(arrays)
    write("x10", memory())
    ids = []
    for lo, hi in WEIGHTS:
        write("x%d" % next_id, int_array(lo)); write("x%d" % (next_id + 1), int_array(hi))
        ids.append((next_id, next_id + 1))
        next_id += 2
    write("x11", collect(ids))

if __name__ == "__main__":
    main()
