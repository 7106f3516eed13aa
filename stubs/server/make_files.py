# Writes tiny solid-colour placeholder PNGs (16x16) for the stand-in server.
import struct, zlib, os
def png(path, rgb, w=16, h=16):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
colours = {
    'site_1': (0xE5, 0x39, 0x35), 'site_2': (0x1E, 0x88, 0xE5), 'site_3': (0x43, 0xA0, 0x47),
    'site_4': (0xFB, 0x8C, 0x00), 'site_5': (0x8E, 0x24, 0xAA),
    'gallery_1': (0xF4, 0x8F, 0xB1), 'gallery_2': (0x81, 0xD4, 0xFA), 'gallery_3': (0xA5, 0xD6, 0xA7),
    'gallery_4': (0xFF, 0xE0, 0x82),
    'eq_treadmill': (0x37, 0x47, 0x4F), 'eq_bike': (0x00, 0x89, 0x7B), 'eq_dumbbell': (0x6D, 0x4C, 0x41),
    'eq_rower': (0x3F, 0x51, 0xB5), 'eq_elliptical': (0xC0, 0xCA, 0x33), 'eq_bench': (0x79, 0x55, 0x48),
    'tutorial_1': (0xFF, 0x70, 0x43), 'tutorial_2': (0x26, 0xC6, 0xDA), 'tutorial_3': (0x9C, 0xCC, 0x65),
    'msg_1': (0xBA, 0x68, 0xC8),
    'avatar_default': (0xBD, 0xBD, 0xBD), 'avatar_1': (0x4D, 0xB6, 0xAC), 'avatar_2': (0xFF, 0xB7, 0x4D),
    'post_1': (0x90, 0xA4, 0xAE),
}
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'files')
for name, rgb in colours.items():
    png(os.path.join(out, name + '.png'), rgb)
