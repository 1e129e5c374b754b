#!/usr/bin/python3
"""Rasterises the printable ASCII glyphs of three DejaVu fonts (Debian's fonts-dejavu-core) into
tools/glyphs.txt, the glyph bitmaps that tools/gendata.py packs into the bitmap fonts /f1-/f3.
Needs python3-pil (apt-get install python3-pil fonts-dejavu-core); run from the project's root:
    /usr/bin/python3 tools/rasterfont.py && python3 tools/gendata.py
Output, one block per font: "font <slot> <ascent> <descent>", then per char
"<code> <advance> <rows>" where rows are '/'-separated strings of alpha levels 0-3 (empty for a
blank glyph), each row the glyph cell's full line height from the top of the ascent."""
from PIL import Image, ImageDraw, ImageFont

DIR = "/usr/share/fonts/truetype/dejavu/"
# slot: body text (1), titles (2), button labels and numbers (3)
FONTS = [(1, "DejaVuSans.ttf", 11), (2, "DejaVuSans-Bold.ttf", 14), (3, "DejaVuSans-Bold.ttf", 11)]

out = []
for slot, name, size in FONTS:
    font = ImageFont.truetype(DIR + name, size)
    ascent, descent = font.getmetrics()
    height = ascent + descent
    out.append("font %d %d %d" % (slot, ascent, descent))
    for code in range(32, 127):
        ch = chr(code)
        advance = int(round(font.getlength(ch)))
        img = Image.new("L", (advance + 4, height), 0)
        ImageDraw.Draw(img).text((0, 0), ch, font=font, fill=255)
        px = img.load()
        rows = []
        for y in range(height):
            rows.append("".join(str(min(3, (px[x, y] + 42) // 85)) for x in range(advance + 4)).rstrip("0"))
        while rows and not rows[-1]:
            rows.pop()
        out.append("%d %d %s" % (code, advance, "/".join(rows)))
open("tools/glyphs.txt", "w").write("\n".join(out) + "\n")
