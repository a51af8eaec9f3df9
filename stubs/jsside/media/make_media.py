# Stand-in media for the JS-side stand-in's sample data (the app's server and its media are not in
# this tree): writes the tiny PNG, GIF and MP4 files sample.json refers to. Run: python3 make_media.py
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
COLORS = [(230, 90, 70), (70, 140, 230), (90, 190, 110), (240, 190, 60), (160, 90, 200), (60, 190, 200)]


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png(name, w, h, color, stripe):
    rows = b""
    for y in range(h):
        row = b"\x00"
        for x in range(w):
            c = color if (x // stripe + y // stripe) % 2 == 0 else tuple(min(255, v + 40) for v in color)
            row += bytes(c)
        rows += row
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")
    open(os.path.join(HERE, name), "wb").write(data)


def gif(name, w, h, colors):
    # 128-entry palette, 8-bit LZW codes with a clear code every 100 pixels (no code-width growth)
    palette = b"".join(bytes(c) for c in colors) + b"\x00" * (3 * (128 - len(colors)))
    out = b"GIF89a" + struct.pack("<HHBBB", w, h, 0xF6, 0, 0) + palette
    out += b"\x21\xff\x0bNETSCAPE2.0\x03\x01\x00\x00\x00"
    for frame in range(len(colors)):
        out += b"\x21\xf9\x04\x04" + struct.pack("<H", 20) + b"\x00\x00"
        out += b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0) + b"\x07"
        codes = []
        for i in range(w * h):
            if i % 100 == 0:
                codes.append(128)
            x, y = i % w, i // w
            codes.append((frame + (x * 4 // w) + (y * 4 // h)) % len(colors))
        codes.append(129)
        raw = bytes(codes)
        for i in range(0, len(raw), 255):
            part = raw[i:i + 255]
            out += bytes([len(part)]) + part
        out += b"\x00"
    open(os.path.join(HERE, name), "wb").write(out + b"\x3b")


def box(kind, data):
    return struct.pack(">I", 8 + len(data)) + kind + data


def mp4(name, seconds):
    ftyp = box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isomiso2mp41")
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = box(b"mvhd", struct.pack(">IIIII", 0, 0, 0, 1000, seconds * 1000) + struct.pack(">IH", 0x10000, 0x100)
               + b"\x00" * 10 + matrix + b"\x00" * 24 + struct.pack(">I", 2))
    open(os.path.join(HERE, name), "wb").write(ftyp + box(b"moov", mvhd) + box(b"mdat", b""))


for i, c in enumerate(COLORS):
    png("avatar%d.png" % (i + 1), 32, 32, c, 8)
    png("cover%d.png" % (i + 1), 64, 36, c, 6)
for i in range(3):
    gif("clip%d.gif" % (i + 1), 32, 32, [COLORS[(i + k) % len(COLORS)] for k in range(3)])
for i in range(3):
    mp4("clip%d.mp4" % (i + 1), 4 + 3 * i)
