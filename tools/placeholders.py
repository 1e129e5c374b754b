#!/usr/bin/env python3
"""Writes the Android-side placeholder media under res/: silent WAV music, a stub video file and a
solid 'close' button image. No art is drawn or fetched; run from the project's root to make them again."""
import struct, zlib, os

def wav(path, seconds=1, rate=11025):
    data = b"\x80" * (rate * seconds)          # 8-bit mono silence
    hdr = b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt " + struct.pack(
        "<IHHIIHH", 16, 1, 1, rate, rate, 1, 8) + b"data" + struct.pack("<I", len(data))
    open(path, "wb").write(hdr + data)

def png(path, w, h, rgba):
    raw = b"".join(b"\x00" + bytes(rgba) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    open(path, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                           + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

if __name__ == "__main__":
    os.makedirs("res/raw", exist_ok=True)
    os.makedirs("res/drawable", exist_ok=True)
    for name in ["game_world_ambient_music", "drum_song_1", "drum_song_2_110610", "drum_song_3_110610",
                 "banana_background_song", "typewriter_background_song"]:
        wav("res/raw/%s.wav" % name)
    # an MP4 'ftyp' box alone: a placeholder that the player is handed, with no picture in it
    open("res/raw/video.mp4", "wb").write(struct.pack(">I", 20) + b"ftypisom" + struct.pack(">I", 512) + b"isom")
    png("res/drawable/close.png", 32, 32, (200, 40, 40, 255))
