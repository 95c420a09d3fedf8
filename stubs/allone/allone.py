#!/usr/bin/env python3
# Stand-in for an Orvibo AllOne IR blaster: listens on UDP 127.0.0.1:10000, prints each packet
# it gets (hex) and answers the discovery packet ("hd" len "qa") with the MAC it is given.
# Usage: python3 allone.py ACCF232AB980
import socket, sys

mac = bytes.fromhex(sys.argv[1])
sp = b' ' * 6
body = b'qa\x00' + mac + sp + mac[::-1] + sp + b'IRD005' + b'\x00' * 5
answer = b'hd' + (len(body) + 4).to_bytes(2, 'big') + body
s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
s.bind(('127.0.0.1', 10000))
print('AllOne', sys.argv[1], 'on 127.0.0.1:10000', flush=True)
while True:
    data, addr = s.recvfrom(4096)
    print(addr, data.hex(), flush=True)
    if data[:2] == b'hd' and data[4:6] == b'qa':
        s.sendto(answer, addr)
