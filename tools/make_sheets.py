# Writes the placeholder sprite sheets (src/main/resources/<id>.bin) in the format SpriteSheet.loadSprite
# reads: flat-coloured palette PNG frames with their delays and five anchors. Run: python3 tools/make_sheets.py
import struct, zlib, os

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

def png(w, h, palette, pixels):
    raw = b''.join(b'\0' + bytes(pixels[y * w:(y + 1) * w]) for y in range(h))
    plte = b''.join(struct.pack('>I', c)[1:] for c in palette)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', plte) + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def box(w, h, rects):
    pixels = [0] * (w * h)
    for (x0, y0, x1, y1, c) in rects:
        for y in range(max(0, y0), min(h, y1)):
            for x in range(max(0, x0), min(w, x1)):
                pixels[y * w + x] = c
    return pixels

def sheet(sid, frames):
    # frames: (png bytes, origin x, origin y, width, height, delay, anchors)
    head, images = b'', b''
    offset = 16 + 52 * len(frames) + 3 * 4 * 5 * len(frames)
    for (data, ox, oy, w, h, delay, anchors) in frames:
        head += struct.pack('<I6hhhiIiii12x', len(data), ox, oy, w, h, delay, 0, 0, 0, 0, offset + len(images), 0, 0, 5)[:52]
        images += data
    points = b''.join(struct.pack('<hh', *a) for f in frames for a in f[6])
    with open(os.path.join(OUT, '%d.bin' % sid), 'wb') as f:
        f.write(b'\0' * 12 + struct.pack('<I', len(frames)) + head + points * 3 + images)

GREY = [0, 0x9E9E9E, 0x424242, 0xEEEEEE]

def pet_frame(w, h, bob, delay):
    pixels = box(w, h, [(0, h // 3 + bob, w - 6, h, 1), (w - 10, bob, w, h // 2 + bob, 1), (w - 4, 3 + bob, w - 2, 5 + bob, 2)])
    ox, oy = w // 2, h - 1
    return (png(w, h, GREY, pixels), ox, oy, w, h, delay, [(ox, oy), (ox, h // 2), (w - 2, 6), (w - 2, 6), (ox, -4)])

# the pet's animations 0-21 and 25: standing 24x20, sitting 18x22, lying 28x12
SIZES = {1: (18, 22), 2: (28, 12), 14: (28, 12), 20: (18, 22), 21: (28, 12)}
COUNTS = {3: 6, 11: 4, 13: 3, 16: 4, 18: 4}
for a in list(range(22)) + [25]:
    w, h = SIZES.get(a, (24, 20))
    sheet(a, [pet_frame(w, h, i % 2, 150 if a < 20 else 200) for i in range(COUNTS.get(a, 2))])

# the room's items: sheet 30 + 2 * kind, 31 + 2 * kind its used look
ITEMS = {0: (8, 8, 0xE53935), 1: (26, 16, 0x8D6E63), 2: (14, 10, 0xFFCC80), 3: (12, 6, 0xFAFAFA), 4: (14, 8, 0x1E88E5),
         5: (22, 6, 0xFFB300), 7: (10, 14, 0xD81B60), 8: (14, 12, 0x546E7A), 9: (10, 10, 0x8E24AA), 10: (12, 8, 0x6D4C41),
         11: (20, 8, 0x3949AB), 12: (8, 6, 0xFDD835)}
for kind, (w, h, colour) in ITEMS.items():
    for used in ((0, 1) if kind == 9 else (0,)):
        pixels = box(w, h, [(0, 0, w, h, 1), (0, 0, w, 1, 2), (0, h - 1, w, h, 2)] + ([(0, 0, w // 2, h, 2)] if used else []))
        ox, oy = w // 2, h - 1
        sheet(30 + 2 * kind + used, [(png(w, h, [0, colour, 0x212121], pixels), ox, oy, w, h, 0, [(ox, oy)] * 5)])

# bubbles: 61 the pet's marker (standing, sitting, lying), 62 the cursor, 63 / 64 the page markers (down, up)
def bubble(sid, frames):
    sheet(sid, [(png(w, h, [0, c], box(w, h, rects)), ox, oy, w, h, 0, [(0, 0)] * 5) for (w, h, c, rects, ox, oy) in frames])

bubble(61, [(6, 6, c, [(0, 0, 6, 6, 1)], 3, 6) for c in (0x43A047, 0xFB8C00, 0x1E88E5)])
bubble(62, [(4, 10, 0xD84315, [(0, 0, 4, 10, 1)], 6, -2)])
bubble(63, [(8, 8, 0x5D4037, [(i, i, 8 - i, i + 1, 1) for i in range(4)], 0, 0)])
bubble(64, [(8, 8, 0x5D4037, [(3 - i, i + 4, 5 + i, i + 5, 1) for i in range(4)], 0, 0)])

# skin 70: the pet's coat, four palette entries of four bytes, then the new PLTE chunk's CRC
COAT = [0, 0xA1887F, 0x3E2723, 0xFFE0B2]
plte = b''.join(struct.pack('>I', c)[1:] for c in COAT)
with open(os.path.join(OUT, '70.bin'), 'wb') as f:
    f.write(b''.join(struct.pack('>I', c)[1:] + b'\0' for c in COAT) + struct.pack('>I', zlib.crc32(b'PLTE' + plte) & 0xffffffff))
