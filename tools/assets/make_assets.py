#!/usr/bin/env python3
# Makes the placeholder assets the game reads (images, sprite sheets, texts, tables, sounds)
# from code: python3 tools/assets/make_assets.py  (writes src/main/assets/).
# Formats follow the readers: SpriteCache (image<N>.bin, pak/<id>.chr), MessageBox (msg1.bin),
# GameRenderer.initGame (misc.dat), anim.Animator (act.bin), engine.SoundBank (sound/<id>.wav).
# All multi-byte values are little-endian (engine.InputState), texts UTF-8.
import math, os, struct, wave, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'src', 'main', 'assets')

# ---- palette (index 0 is transparent) ----
PAL = [(0, 0, 0), (0, 0, 0), (255, 255, 255), (90, 90, 90), (190, 190, 190), (220, 30, 30),
       (120, 10, 10), (240, 140, 20), (250, 220, 40), (40, 170, 60), (10, 90, 40), (40, 90, 220),
       (20, 40, 120), (40, 200, 220), (130, 80, 40), (150, 60, 180), (240, 130, 180), (20, 110, 60),
       (255, 240, 200), (0, 120, 130)]
(TRANSPARENT, BLACK, WHITE, GREY, LGREY, RED, DRED, ORANGE, YELLOW, GREEN, DGREEN, BLUE, DBLUE, CYAN,
 BROWN, PURPLE, PINK, FELT, CREAM, TEAL) = range(20)

# ---- 5x7 font: 7 rows of 5 bits (bit 4 = left) as hex pairs ----
FONT = {c: g for c, g in zip(
    'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+-x/.!?:<>^v$\',=# *♠♥♦♣', """
    0E11111F111111 1E11111E11111E 0E11101010110E 1E11111111111E 1F10101E10101F 1F10101E101010
    0E11101711110F 1111111F111111 0E04040404040E 0702020202120C 11121418141211 1010101010101F
    111B1515111111 11111915131111 0E11111111110E 1E11111E101010 0E11111115120D 1E11111E141211
    0F10100E01011E 1F040404040404 1111111111110E 11111111110A04 1111111515150A 11110A040A1111
    11110A04040404 1F01020408101F 0E11131519110E 040C040404040E 0E11010204081F 1F02040201110E
    02060A121F0202 1F101E0101110E 0608101E11110E 1F010204080808 0E11110E11110E 0E11110F01020C
    0004041F040400 0000001F000000 0000110A040A11 01010204081010 00000000000C0C 04040404040004
    0E110102040004 000C0C000C0C00 02040810080402 08040201020408 040E1504040404 04040404150E04
    040F140E051E04 04040800000000 000000000C0408 00001F001F0000 0A0A1F0A1F0A0A 00000000000000
    0004150E150400 040E1F1F15040E 000A1F1F0E0400 00040E1F0E0400 0E0E151F15040E""".split())}


class Img:
    def __init__(self, w, h, c=TRANSPARENT):
        self.w, self.h, self.px = w, h, bytearray([c]) * (w * h)

    def fill(self, x, y, w, h, c):
        for yy in range(max(0, y), min(self.h, y + h)):
            x0, x1 = max(0, x), min(self.w, x + w)
            if x1 > x0:
                self.px[yy * self.w + x0:yy * self.w + x1] = bytes([c]) * (x1 - x0)

    def box(self, x, y, w, h, c, edge=BLACK, t=2):
        self.fill(x, y, w, h, edge)
        self.fill(x + t, y + t, w - 2 * t, h - 2 * t, c)

    def text(self, txt, x, y, c, k=1):
        for ch in txt:
            g = FONT.get(ch, FONT['?'])
            for r in range(7):
                bits = int(g[2 * r:2 * r + 2], 16)
                for b in range(5):
                    if bits & (16 >> b):
                        self.fill(x + b * k, y + r * k, k, k, c)
            x += 6 * k

    def ctext(self, txt, x, y, w, h, c, kmax=4):
        """Centres txt in the box with the largest scale that fits (at least 1)."""
        k = max([1] + [k for k in range(1, kmax + 1) if len(txt) * 6 * k - k <= w - 2 and 7 * k <= h - 2])
        self.text(txt, x + (w - len(txt) * 6 * k + k) // 2, y + (h - 7 * k) // 2, c, k)

    def paste(self, o, x, y):
        for yy in range(o.h):
            for xx in range(o.w):
                v = o.px[yy * o.w + xx]
                if v and 0 <= x + xx < self.w and 0 <= y + yy < self.h:
                    self.px[(y + yy) * self.w + x + xx] = v


def png(im):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(im.px[y * im.w:(y + 1) * im.w]) for y in range(im.h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', im.w, im.h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(v for rgb in PAL for v in rgb)) + chunk(b'tRNS', b'\0')
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ---- image builders ----
def button(w, h, word, c, fg=WHITE, edge=BLACK):
    im = Img(w, h)
    im.box(0, 0, w, h, c, edge, 3)
    im.ctext(word, 3, 3, w - 6, h - 6, fg)
    return im


def cells(cw, ch, words, c, fg, edge=None):
    """A row of cw x ch cells, cell i showing words[i] (Canvas2D reads cells row-major)."""
    im = Img(cw * len(words), ch)
    for i, wd in enumerate(words):
        if c != TRANSPARENT:
            im.box(i * cw, 0, cw, ch, c, edge if edge is not None else c, 1)
        im.ctext(wd, i * cw, 0, cw, ch, fg)
    return im


def frame_tiles(n, c, edge, layout):
    """24 px frame tiles; layout gives per cell which sides carry the edge (t, b, l, r)."""
    im = Img(24 * n, 24 * (len(layout) // n))
    for i, sides in enumerate(layout):
        x, y = i % n * 24, i // n * 24
        im.fill(x, y, 24, 24, c)
        if 't' in sides: im.fill(x, y, 24, 4, edge)
        if 'b' in sides: im.fill(x, y + 20, 24, 4, edge)
        if 'l' in sides: im.fill(x, y, 4, 24, edge)
        if 'r' in sides: im.fill(x + 20, y, 4, 24, edge)
    return im


SUITS = '♠♥♦♣'
SUIT_C = [DBLUE, RED, ORANGE, DGREEN]
RANKS = ['A', '2', '3', '4', '5', '6', '7', '8', '9', '10', 'J', 'Q', 'K']


def card_faces(s):
    im = Img(66 * 13, 90)
    for r in range(13):
        x = r * 66
        im.box(x, 0, 66, 90, WHITE, SUIT_C[s], 3)
        im.text(RANKS[r], x + 6, 6, SUIT_C[s], 2)
        im.text(SUITS[s], x + 6, 24, SUIT_C[s], 2)
        im.ctext(SUITS[s], x, 30, 66, 56, SUIT_C[s], 6)
    return im


def card_back(w, h, c, edge=WHITE):
    im = Img(w, h)
    im.box(0, 0, w, h, c, edge, 3)
    im.box(w // 4, h // 4, w - w // 2, h - h // 2, edge, edge, 1)
    im.box(w // 4 + 2, h // 4 + 2, w - w // 2 - 4, h - h // 2 - 4, c, c, 1)
    return im


def panel(w, h, c, edge=BLACK, word='', fg=WHITE):
    im = Img(w, h)
    im.box(0, 0, w, h, c, edge, 2)
    if word:
        im.ctext(word, 2, 2, w - 4, h - 4, fg)
    return im


def level_parts(widths, words, c):
    im = Img(sum(widths), 48)
    x = 0
    for w, wd in zip(widths, words):
        im.box(x, 0, w, 48, c, BLACK, 2)
        im.ctext(wd, x, 0, w, 48, WHITE)
        x += w
    return im


def glyph_grid():
    im = Img(120, 40, DBLUE)
    chars = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 .-!?:+x/\'$#'
    for i, ch in enumerate(chars):
        im.text(ch, i % 12 * 10 + 2, i // 12 * 10 + 1, WHITE)
    return im


def pointer(w, h, c, dirn):
    """A solid triangle pointing right (dirn 0), left (1), up (2) or down (3)."""
    im = Img(w, h)
    for i in range(h if dirn < 2 else w):
        n = (h if dirn < 2 else w)
        span = (n // 2 - abs(i - n // 2)) * (w if dirn < 2 else h) * 2 // n
        if dirn == 0: im.fill(0, i, span, 1, c)
        if dirn == 1: im.fill(w - span, i, span, 1, c)
        if dirn == 2: im.fill(i, h - span, 1, span, c)
        if dirn == 3: im.fill(i, 0, 1, span, c)
    return im


def images():
    imgs = {}
    digits = [str(d) for d in range(10)] + ['+', '-', 'x']
    # digit strips: 13 frames (0-9, then the signs + - x that drawScore uses as suffix frames 10-12)
    imgs[11], imgs[12], imgs[13], imgs[14] = (cells(10, 18, digits, TRANSPARENT, c) for c in (WHITE, YELLOW, RED, GREEN))
    imgs[15] = cells(26, 24, digits[:10], TRANSPARENT, YELLOW)
    imgs[16] = cells(22, 24, digits, TRANSPARENT, WHITE)
    imgs[29] = cells(20, 20, digits, TRANSPARENT, CYAN)
    imgs[95] = cells(36, 34, digits, TRANSPARENT, ORANGE)
    imgs[9] = cells(8, 8, ['>', ' ', '>'], TRANSPARENT, YELLOW)                  # blinking cursor cells 0 / 2
    imgs[8] = imgs[30] = panel(8, 8, GREY)                                 # loaded, never drawn
    imgs[17] = cells(22, 22, [':', '-', '/'], TRANSPARENT, WHITE)                 # cell 2 is the "/" of hand n/N
    imgs[18] = panel(24, 3, LGREY, LGREY)                               # row divider
    imgs[19] = panel(140, 60, DBLUE, LGREY)                             # seat score panel
    imgs[21] = Img(32, 22)
    imgs[21].paste(pointer(16, 22, YELLOW, 1), 0, 0); imgs[21].paste(pointer(16, 22, YELLOW, 0), 16, 0)
    imgs[22] = Img(44, 16)
    imgs[22].paste(pointer(22, 16, YELLOW, 2), 0, 0); imgs[22].paste(pointer(22, 16, YELLOW, 3), 22, 0)
    imgs[23] = panel(354, 168, PURPLE, YELLOW, 'BONUS!', YELLOW)
    imgs[24] = panel(368, 137, TEAL, YELLOW, 'GREAT!', YELLOW)
    imgs[25] = panel(148, 18, YELLOW, ORANGE, 'BONUS', DRED)
    imgs[26] = panel(330, 144, CREAM, CREAM)                            # glow band
    imgs[27] = cells(40, 40, ['', '*', '**', '***'], ORANGE, YELLOW, RED)
    imgs[28] = pointer(64, 118, RED, 3); imgs[28].ctext('V', 0, 0, 64, 40, WHITE)
    imgs[32] = card_back(66, 90, DBLUE, LGREY)                          # deck pile card
    imgs[33] = card_back(66, 90, DBLUE, YELLOW)                         # lifted deck card
    imgs[34] = button(200, 60, 'DEAL', GREEN)
    imgs[35] = button(200, 60, 'REDEAL', RED)
    imgs[36] = button(80, 40, 'OUT', RED)
    imgs[37] = button(40, 26, '<', ORANGE, BLACK)
    imgs[38] = button(90, 26, 'TOTAL', DBLUE)
    imgs[44] = Img(60, 60); imgs[44].box(0, 0, 60, 60, TRANSPARENT, YELLOW, 3)     # seat cursor ring
    imgs[83] = Img(56, 58); imgs[83].box(0, 0, 56, 58, TRANSPARENT, WHITE, 2)      # seat frame
    imgs[84] = button(46, 30, 'WIN', YELLOW, BLACK)                     # winner star
    imgs[50] = button(20, 22, '$', YELLOW, BLACK)                       # total score icon
    imgs[51] = button(20, 22, 'P', WHITE, BLACK)                        # hand points icon
    imgs[56] = glyph_grid()
    imgs[59] = panel(88, 60, PURPLE, PURPLE)
    imgs[60] = panel(88, 120, TEAL, TEAL)
    imgs[61] = panel(80, 144, DBLUE, YELLOW)
    imgs[63] = Img(72, 20)
    for s in range(4):
        imgs[63].box(s * 18, 0, 18, 20, WHITE, WHITE, 1); imgs[63].ctext(SUITS[s], s * 18, 0, 18, 20, SUIT_C[s])
    ranks = ['0', '1'] + RANKS[1:9] + ['J', 'Q', 'K']                 # frame 1 is also the 1 of "10"
    imgs[64] = cells(14, 20, ranks, WHITE, RED)
    imgs[65] = cells(14, 20, ranks, WHITE, BLACK)
    imgs[67] = Img(186, 62)                                             # header bar: left cap, middle, right cap
    for i in range(3):
        imgs[67].box(i * 62, 6, 62, 50, BROWN, YELLOW if i != 1 else BROWN, 3)
    imgs[67].fill(60, 9, 66, 44, BROWN)
    imgs[68] = imgs[69] = panel(92, 22, BLACK, GREY)                       # score badge
    imgs[73] = panel(56, 56, DGREEN, BROWN)
    imgs[77] = frame_tiles(3, DBLUE, LGREY, ['tl', 't', 'tr', 'l', '', 'r', 'bl', 'b', 'br'])
    imgs[87] = frame_tiles(8, WHITE, BLACK, ['tl', 't', 'tr', 'l', 'r', 'bl', 'b', 'br'])
    imgs[85] = panel(48, 24, LGREY, GREY)
    imgs[86] = Img(600, 24)                                             # speech tail: cells 0, 1, 24 drawn
    for i in range(25):
        imgs[86].paste(pointer(24, 24, WHITE, 3), i * 24, 0)
    imgs[89] = card_back(66, 90, DBLUE)
    imgs[94] = card_back(43, 58, DBLUE)
    for s in range(4):
        imgs[90 + s] = card_faces(s)
    imgs[96] = Img(104, 42)                                             # "NO." [n] "HAND" / "TIER"
    for x, w, wd in ((0, 32, 'NO.'), (32, 36, 'HAND'), (68, 36, 'TIER')):
        imgs[96].box(x, 0, w, 42, DRED, YELLOW, 2); imgs[96].ctext(wd, x, 0, w, 42, YELLOW)
    for i, wd in ((97, 'STAGE'), (98, 'FREE PLAY'), (99, 'PICK 3'), (100, 'RESULT'), (101, 'RECORDS')):
        imgs[i] = button(248, 44, wd, BROWN, YELLOW)
    imgs[102] = button(120, 30, 'HANDS', DBLUE)
    imgs[103] = button(100, 30, 'STAKE', DBLUE)
    imgs[105] = level_parts([76], ['LV1'], GREEN)
    imgs[106] = level_parts([76], ['LV2'], GREEN)
    imgs[107] = level_parts([36, 40], ['3', '4'], BLUE)                 # levels 3 / 4 are its halves
    imgs[108] = level_parts([34, 44], ['5', '6'], PURPLE)               # level 5 whole, level 6 the right part
    imgs[109] = level_parts([76], ['LV7'], RED)
    imgs[110] = button(40, 48, 'LV', GREY)
    bg = lambda c, word: panel(480, 320, c, c, word, LGREY)
    imgs[131] = bg(DBLUE, 'SEVENS')
    imgs[132] = Img(480, 320); imgs[132].paste(button(60, 24, 'LITE', RED), 410, 290)
    for k, wd in enumerate(['STORY', 'FREE', 'LOAD', 'OPTIONS', 'EXTRA']):
        imgs[138 + k] = button(170, 40, wd, DBLUE)                      # title items, plain
        imgs[143 + k] = button(190, 46, wd, YELLOW, BLACK, RED)         # title items, selected
    imgs[148] = button(170, 40, 'FREE', GREY, LGREY)                    # locked item (4-row menu)
    imgs[149] = button(190, 46, 'FREE', LGREY, GREY, RED)
    imgs[158] = button(100, 40, 'SKIP', GREY)
    imgs[159] = button(130, 40, 'PLAY', GREEN)
    imgs[160] = button(130, 40, 'LOAD', GREEN)
    imgs[163] = button(130, 40, 'SAVE', BLUE)
    imgs[164] = button(130, 40, 'QUIT', RED)
    imgs[161] = button(100, 40, 'REDO', RED)
    imgs[162] = button(100, 40, 'OK', GREEN)
    imgs[165] = button(100, 40, 'ALL', BLUE)
    imgs[166] = button(100, 40, 'NEXT', GREEN)
    imgs[167] = button(60, 60, '<', ORANGE, BLACK)
    imgs[168] = button(60, 60, '>', ORANGE, BLACK)
    imgs[170] = bg(TEAL, 'THE END')
    imgs[171] = panel(480, 480, DGREEN, DGREEN)
    imgs[172] = panel(128, 128, DBLUE, DBLUE); imgs[172].fill(0, 56, 128, 16, BLUE)  # menu backdrop tile
    imgs[173] = bg(FELT, '')
    imgs[174] = panel(480, 40, DGREEN, DGREEN)
    imgs[175] = panel(480, 30, BROWN, BLACK)
    imgs[176] = bg(DGREEN, '')
    imgs[178] = panel(124, 50, BROWN, YELLOW)
    imgs[179] = button(70, 30, 'PLAY', GREEN)
    imgs[180] = button(70, 30, 'COVER', RED)
    imgs[257] = button(160, 32, 'OPTIONS', BROWN, YELLOW)
    imgs[258] = panel(380, 260, DBLUE, LGREY)
    imgs[259] = button(100, 28, 'MUSIC', DBLUE)
    imgs[260] = button(40, 28, 'ON', GREEN)
    imgs[261] = button(50, 28, 'OFF', RED)
    imgs[262] = panel(30, 30, WHITE)
    imgs[263] = panel(20, 20, GREEN, DGREEN)
    imgs[264] = button(100, 28, 'VOLUME', DBLUE)
    imgs[265] = panel(20, 36, YELLOW)
    imgs[266] = button(90, 40, 'OK', GREEN)
    imgs[267] = button(90, 40, 'BACK', RED)
    imgs[268] = pointer(20, 24, YELLOW, 0)
    imgs[275] = Img(60, 38)
    imgs[275].paste(pointer(30, 38, YELLOW, 3), 0, 0); imgs[275].paste(pointer(30, 38, ORANGE, 3), 30, 6)
    for n, s, wd in ((269, 273, 'RESUME'), (284, 285, 'COVERED'), (270, 274, 'RULES'),
                     (271, 276, 'OPTIONS'), (272, 277, 'TITLE')):
        imgs[n] = button(200, 36, wd, DBLUE)                            # in-game menu, plain
        imgs[s] = button(210, 40, wd, YELLOW, BLACK, RED)               # in-game menu, selected
    imgs[278] = button(100, 80, 'OPEN', GREEN)
    imgs[280] = button(100, 80, 'BACK', GREY)
    imgs[281] = button(100, 80, 'BACK', RED)
    imgs[282] = button(300, 80, 'EXTRA', BROWN, YELLOW)
    imgs[283] = button(50, 40, 'MENU', ORANGE, BLACK)
    return imgs


def archive(entries):
    """int T=129, T offsets (relative to the data), data; byte 0 (129) doubles as the entry count."""
    offs, data = [], b''
    for e in range(128):
        offs.append(len(data))
        data += entries.get(e, b'')
    offs.append(len(data))
    return struct.pack('<i', len(offs)) + struct.pack('<%di' % len(offs), *offs) + data


# ---- sprite sheets (.chr) ----
FRAMES = 32  # every sheet has 32 frames, so a caller's frame plus an animation pose stays inside


def chr_file(sheet, rects, frames):
    """rects: [(x, y, w, h)] (part id k draws rect k, rect 0 is never drawn);
    frames: [[(part, dx, dy), ...], ...]."""
    b = bytearray(10) + bytes([len(rects)])
    for r in rects:
        b += struct.pack('<hhHH', *r)
    b += bytes([len(frames)])
    for f in frames:
        b += bytes([len(f)]) + b''.join(struct.pack('<hhh', *p) for p in f)
    p = png(sheet)
    return bytes(b + struct.pack('<H', len(p)) + p)


def strip_chr(items, anchor):
    """One rect per (w, h, painter) item; frame i shows item i, anchored by anchor(w, h)."""
    sheet = Img(sum(w for w, h, _ in items), max(h for w, h, _ in items))
    rects, frames, x = [(0, 0, 0, 0)], [], 0
    for i, (w, h, paint) in enumerate(items):
        sheet.paste(paint, x, 0)
        rects.append((x, 0, w, h))
        frames.append([(i + 1, *anchor(w, h))])
        x += w
    return chr_file(sheet, rects, [frames[i % len(frames)] for i in range(FRAMES)])


CHAR_C = [GREY, BLUE, RED, GREEN, ORANGE, PURPLE, TEAL, PINK, BROWN, CYAN, DGREEN, YELLOW, DRED, LGREY, DBLUE]


def character(cid):
    """Frames 0-4 poses (bottom-centre anchor), 14 ring portrait (bottom-centre), 15 small icon
    (top-left), the others repeat pose 0."""
    c, name = CHAR_C[cid - 1], 'YOU' if cid == 1 else 'P%d' % cid
    fg = BLACK if c in (YELLOW, LGREY, CYAN, PINK, ORANGE) else WHITE
    sheet = Img(5 * 80 + 64 + 30, 110)
    rects = [(0, 0, 0, 0)]
    for p, wd in enumerate(['', 'HI', 'WIN', 'LOSE', 'HMM']):
        sheet.box(p * 80 + 20, 0, 40, 34, c, BLACK, 2)               # head
        sheet.box(p * 80 + 4, 30, 72, 80, c, BLACK, 2)               # body
        sheet.ctext(name, p * 80 + 6, 38, 68, 28, fg)
        sheet.ctext(wd, p * 80 + 6, 72, 68, 28, fg)
        rects.append((p * 80, 0, 80, 110))
    sheet.box(400, 38, 64, 72, c, WHITE, 2); sheet.ctext(name, 402, 40, 60, 68, fg)
    sheet.box(464, 0, 30, 30, c, WHITE, 2); sheet.ctext(name, 464, 0, 30, 30, fg)
    rects += [(400, 38, 64, 72), (464, 0, 30, 30)]
    pose = lambda r: [(r, -40, -110)]
    frames = [pose(p + 1) for p in range(5)] + [pose(1)] * 9 + [[(6, -32, -72)], [(7, 0, 0)]]
    frames += [pose(1)] * (FRAMES - len(frames))
    return chr_file(sheet, rects, frames)


def sprites():
    S = {k: character(k) for k in range(1, 16)}
    lab = lambda w, h, wd, c=DBLUE: (w, h, button(w, h, wd, c))
    top_left = lambda w, h: (0, 0)
    # 26: labels; frame 10 titles the covered-cards view
    S[26] = strip_chr([lab(112, 32, w) for w in ['HAND', 'TABLE', 'TURN', 'PLAY', 'COVER', 'PASS',
                       'BONUS', 'ROW', 'SEVEN', 'OUT', 'COVERED', 'RESULT', 'WIN', 'LOSE', 'DRAW',
                       'TOTAL']], top_left)
    # 27: settlement row labels 0-7
    S[27] = strip_chr([lab(76, 30, w, BROWN) for w in ['SCORE', 'BASE', 'STAKE', 'RATE', 'DIFF', 'x2',
                       'EXTRA', 'TOTAL']], top_left)
    # 29: tier table banners, frames 4-7 game over and 8-11 story cleared (4 blink steps each)
    S[29] = strip_chr([lab(160, 40, w, c) for w, c in [('TIERS', DBLUE)] * 4 + [('GAME OVER', RED),
                       ('GAME OVER', DRED)] * 2 + [('CLEAR!', GREEN), ('CLEAR!', DGREEN)] * 2], top_left)
    return S


# ---- animations (act.bin, read by anim.Animator) ----
def act():
    """int actCount, int actOffset[]; act: int animCount, int animOffset[]; anim: short count,
    count x 10 shorts (imageId, frameIndex, flags, srcX, srcY, srcW, srcH, offsetX, offsetY,
    duration). Act = SpriteUnit sheet id: 12-25 are characters 2-15 (id + 10), 1-9 the sprite set
    of that id, the others the player (set 1). Anim = the unit's animation id (MenuItem.setIndex:
    1/3 talk, 4 think, 6/9 cheer, 7 cover or lose, others idle), one frame of the matching pose;
    the caller's pose is added to the frame."""
    pose = {1: 1, 2: 2, 3: 1, 4: 4, 6: 2, 7: 3, 8: 3, 9: 2}
    anims, body, base, acts = {}, bytearray(), 4 + 4 * 32, []
    for a in range(32):
        s = a - 10 if 12 <= a <= 25 else a if 1 <= a <= 9 else 1
        offs = []
        for k in range(16):
            rec = struct.pack('<h10h', 1, 1000 + s, pose.get(k, 0), 0, 0, 0, 0, 0, 0, 0, 1)
            anims.setdefault(rec, len(body))
            if anims[rec] == len(body):
                body += rec
            offs.append(base + anims[rec])
        acts.append(offs)
    tables = base + len(body)
    return (struct.pack('<i32i', 32, *[tables + 68 * a for a in range(32)]) + bytes(body)
            + b''.join(struct.pack('<i16i', 16, *o) for o in acts))


# ---- texts (msg1.bin) ----
MSG = {
    1: 'Credits',
    2: 'Ending: you are the champion',
    3: 'Ending: the last table is over',
    4: 'Story mode',
    5: ('RULES OF SEVENS%N'                                         # one screen: ~12 lines
        '13 cards each. Whoever holds the 7 of the turned card\'s suit starts.%N'
        'A 7 opens its suit, then play on: next card down (6..A) or up (8..K).%N'
        'No legal card? Cover one face down and lose its value (A=1..K=13); no A or K in round one.%N'
        'Bonus: suit A-K done +5, last card a 7 +20, out with no cover +10, 13 covered +15.%N'
        'Fewest points lost wins; each other player pays the gap times the stake (x2 if over 50 lost).'),
    # 13..20: a random one when you win a hand (GameData.currentLevel 13 + 0..7)
    **{k: 'You win this hand!' for k in range(13, 21)},
    23: 'Story: win through seven tables of ten hands',
}
# Remarks, one set for the three character pages (GameData.levelIndices picks the page); entry k
# of a page is a pool of %N-separated lines: 6 last card a 7, 7 over 50 lost, 8 won the hand, 9
# and 10 idle talk, 11 must cover, 13 finished a suit row; the others are spare. Pools 10 to 12
# get two lines: their bags (setRange(0, lines - 1)) never give the same value twice running.
REMARKS = ['Hello!', 'Good luck!', 'Nice!', 'Oops!', 'Yes!', 'Ha ha!', 'A seven to finish!', 'Over fifty!',
           'I win this one!', 'Your move!', 'Come on!%NTake your time!', 'Nothing to play.%NI must cover.',
           'Hmm...%NLet me see.', 'Suit complete!']


def msg_file():
    ent = dict(MSG)
    for p in range(3):
        ent[10 + p] = ''.join(t + '%Q' for t in REMARKS)
    n = max(ent) + 2                                                 # entry k ends at offset k+1
    offs, data = [], b''
    for k in range(n):
        offs.append(len(data))
        data += ent.get(k, '').encode('utf-8')
    return struct.pack('<h', n) + struct.pack('<%dh' % n, *offs) + data


# ---- tables (misc.dat) ----
def misc():
    """Header shorts at 0..24 give each table's offset (slot 22 unused); as initGame files them:
    0 rateTable, 3 shorts at +5 (hands per tier); 2 / 4 defaultScores / defaultBestScores, 5 ints at +5
    (default record scores and their second values); 7 shorts per tier at +2: 6 startPoints
    (points a tier starts with), 8 spriteSteps ([1] != 0 shows the hand score), 18 pickChanceSteps
    (AI chance base, summed up to the tier), 20 presetPileLevels (hand of the tier dealt with presets);
    10 messagePages, 15 bytes at +2 (remark page per character); grids, rows at +2, row r =
    2 bytes + 7 shorts per tier, rows = characters 2..15 and row 14: 12 playPickChance (AI play chance),
    14 presetPilePercents (preset-deal percent, row 14 the human), 16 passPickChance (AI cover chance);
    24 portraitOffsetX / portraitOffsetY, rows at +2, row = short 30 + 3 (dx, dy) byte pairs per seat."""
    tiers = range(7)
    rows = range(15)
    t = {
        0: struct.pack('<hBh3h', 0, 3, 0, 10, 10, 10),
        2: struct.pack('<hBh5i', 2, 5, 0, 3000, 2500, 2000, 1500, 1000),
        4: struct.pack('<hBh5i', 4, 5, 0, 5, 4, 3, 2, 1),
        6: struct.pack('<h7h', 6, *[0] * 7),
        8: struct.pack('<h7h', 8, *[1] * 7),
        18: struct.pack('<h7h', 18, *[40 if k == 0 else 5 for k in tiers]),
        20: struct.pack('<h7h', 20, *[9] * 7),
        10: struct.pack('<h15b', 10, *[r % 3 for r in rows]),
        24: struct.pack('<hB', 24, 15) + b''.join(struct.pack('<h6b', 30, 0, 0, 0, 0, 0, 0) for r in rows),
    }
    grid = lambda f: b''.join(struct.pack('<h7h', r, *[f(r, k) for k in tiers]) for r in rows)
    t[12] = struct.pack('<hB', 12, 15) + grid(lambda r, k: r % 5 * 3 + k * 2)
    t[14] = struct.pack('<hB', 14, 15) + grid(lambda r, k: 0 if r == 14 else 10 + r % 4 * 5 + k)
    t[16] = struct.pack('<hB', 16, 15) + grid(lambda r, k: r % 4 * 4 + k * 2)
    head, body = [0] * 13, b''
    for slot in sorted(t):
        head[slot // 2] = 26 + len(body)
        body += t[slot]
    return struct.pack('<13h', *head) + body


# ---- sounds: 8 kHz mono 8-bit; music ids 0, 1, 6, 7 are ~1 s loops ----
def tone(notes, dur):
    out = bytearray()
    for f in notes:
        n = int(8000 * dur)
        for i in range(n):
            env = min(1.0, (n - i) / 400.0, i / 40.0 + 0.01)
            out.append(128 + int(50 * env * (1 if math.sin(2 * math.pi * f * i / 8000) >= 0 else -1)))
    return bytes(out)


def sounds():
    music = {0: [262, 330, 392, 523], 1: [294, 370, 440, 370], 6: [392, 494, 587, 784],
             7: [220, 262, 330, 262]}
    S = {}
    for i in range(30):
        S[i] = tone(music[i], 0.25) if i in music else tone([300 + 40 * i, 450 + 40 * i], 0.06 + i % 4 * 0.03)
    return S


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def main():
    pngs = {k: png(v) for k, v in images().items()}
    for a in (1, 2, 3):
        write('image%d.bin' % a, archive({k & 127: v for k, v in pngs.items() if k >> 7 == a - 1}))
    write('image12.bin', archive({k & 127: v for k, v in pngs.items() if k >> 7 == 1}))
    for k, v in sprites().items():
        write('pak/%d.chr' % k, v)
    write('msg1.bin', msg_file())
    write('misc.dat', misc())
    write('act.bin', act())
    for k, v in sounds().items():
        path = os.path.join(OUT, 'sound', '%d.wav' % k)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with wave.open(path, 'wb') as w:
            w.setnchannels(1); w.setsampwidth(1); w.setframerate(8000); w.writeframes(v)


if __name__ == '__main__':
    main()
