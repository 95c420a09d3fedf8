#!/usr/bin/env python3
"""Stand-in for the gateway's ZigBee (NHR) dongle or XBee dongle (not a real device), for trying the
gateway locally. It opens one end of a pty pair made by socat, e.g.
    socat -d -d pty,raw,echo=0,link=DIR/zigbee-dongle pty,raw,echo=0,link=DIR/zigbee-gw &
    python3 dongle.py DIR/zigbee-dongle             (the gateway gets DIR/zigbee-gw as first argument)
    python3 dongle.py --xbee DIR/xbee-dongle        (XBee API frames; the gateway's fourth argument)
Each hex line on standard input is a payload; the framing is added: 'A' 'T' '+' N payload checksum
(N = payload + 4), or for --xbee 7E, length (2), frame data, checksum. "init" sends the NHR initial
packet ('A' 'T' '+' 'S' 47 03 11 00 00, no checksum); "raw HEX" sends bytes as they are (e.g. a
bad checksum). What the gateway writes back is printed, decoded.
Examples (sample account): NHR report of Button 11 = 1:
    91 00124B0001020304 1A2B 01 0006 0001
  XBee report of Moisture 22 = 0x1234 (ZCL report attributes):
    91 0013A20040A1B2C3 3C4D E8 E8 0405 0104 01 18 01 0A 0000 21 3412
  XBee node identification with short address 5566:
    95 0013A20040A1B2C3 5566 02 5566 0013A20040A1B2C3 47617264656E00 FFFE 01 01 C105 101E
"""
import os, sys, threading

xbee = sys.argv[1] == '--xbee'
fd = os.open(sys.argv[-1], os.O_RDWR | os.O_NOCTTY)


def cs(data):
    return 0xFF - (sum(data) & 0xFF)


def frame(p):
    if xbee:
        return bytes([0x7E, len(p) >> 8, len(p) & 0xFF]) + p + bytes([cs(p)])
    f = b'AT+' + bytes([len(p) + 4]) + p
    return f + bytes([cs(f)])


def decode(p):
    h = p.hex().upper()
    if xbee and p[0] == 0x11:
        zcl = p[20:]
        what = {0: 'off', 1: 'on'}.get(zcl[2], '?') if zcl[0] & 3 == 1 else 'cmd %02X %s' % (zcl[2], zcl[3:].hex().upper())
        if zcl[0] & 3 == 0 and zcl[2] == 2:
            what = 'write attr %s type %02X value %d' % (zcl[4:2:-1].hex().upper(), zcl[5], int.from_bytes(zcl[6:8], 'little'))
        return 'explicit tx id %d to %s short %s ep %02X->%02X cluster %s profile %s: %s' % (
            p[1], h[4:20], h[20:24], p[12], p[13], h[28:32], h[32:36], what)
    if not xbee and p[0] == 0x53:
        return 'initial answer ' + h
    if not xbee and p[0] == 0x01:
        return 'value to %s short %s ep %s cluster %s value %d' % (h[2:18], h[18:22], h[22:24], h[24:28], int(h[28:32], 16))
    return 'frame ' + h


def reader():
    buf = b''
    while True:
        buf += os.read(fd, 256)
        while True:
            start = buf.find(b'\x7e' if xbee else b'AT+')
            if start < 0:
                buf = buf[-2:]
                break
            buf = buf[start:]
            if xbee:
                if len(buf) < 3 or len(buf) < 4 + (buf[1] << 8 | buf[2]):
                    break
                n = 4 + (buf[1] << 8 | buf[2])
                f, p, ok = buf[:n], buf[3:n - 1], cs(buf[3:n - 1]) == buf[n - 1]
            else:
                if len(buf) < 4 or len(buf) < buf[3] + 1:
                    break
                n = buf[3] + 1
                f, p, ok = buf[:n], buf[4:n - 1], cs(buf[:n - 1]) == buf[n - 1]
            buf = buf[n:]
            print('<- %s%s' % (decode(p), '' if ok else ' (bad checksum)'), flush=True)


threading.Thread(target=reader, daemon=True).start()
for line in sys.stdin:
    line = line.strip()
    try:
        if line == 'init':
            f = b'AT+S' + bytes.fromhex('4703110000')
        elif line.startswith('raw '):
            f = bytes.fromhex(line[4:].replace(' ', ''))
        elif line:
            f = frame(bytes.fromhex(line.replace(' ', '')))
        else:
            continue
    except ValueError as e:
        print('bad hex:', e, flush=True)
        continue
    os.write(fd, f)
    print('-> ' + f.hex().upper(), flush=True)
