#!/usr/bin/env python3
"""Stand-in for the gateway's cloud backend (not the real service), for trying the gateway locally.

Usage: python3 backend.py RUNDIR   (RUNDIR made by setup.sh: cert.pem, key.pem)
- HTTPS on 127.0.0.1:443, named iot.gateway.example and firmware.example by the hosts file:
  GET /SmartControl2/SmartControlRequestObj[Auth]?command=X&...  answers data/X.json (read on each
  request, so edits apply at once); query_machine_info answers {"result":0} unless serial_number is
  a line of data/serials.txt; the other SmartControlRequestObj commands answer {"result":0} unless
  account_pass is that of data/query_machine_info.json.
  GET /firmware/NAME  answers data/firmware/NAME.
  IoT Hub device calls of DeviceClient 1.0.2 (HTTPS transport): POST /devices/ID/messages/events
  (each event body, or batch of them, is printed) and GET /devices/ID/messages/devicebound (no message): 204.
- TCP 127.0.0.1:11009, the cloud link: prints each frame it gets ('Z', length, command, payload) as
  the command and the payload as little-endian ints. Each hex line typed on standard input is the
  command byte and payload (e.g. "09 02000000" = scene 2); 'Z' and the length are added and the
  frame goes to every connected gateway.
"""
import json, os, socketserver, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
links = []


def log(*a):
    print(*a, flush=True)


class Http(BaseHTTPRequestHandler):
    def answer(self, code, body=b''):
        self.send_response(code)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        if u.path.startswith('/SmartControl2/SmartControlRequestObj'):
            cmd = os.path.basename(q.get('command', ''))
            if cmd == 'query_machine_info':
                with open(os.path.join(DATA, 'serials.txt')) as f:
                    if q.get('serial_number') not in f.read().split():
                        return self.answer(200, b'{"result":0}')
            elif not u.path.endswith('Auth') and q.get('account_pass') != str(self.load()['account_pass']):
                return self.answer(200, b'{"result":0}')
            self.file(os.path.join(DATA, cmd + '.json'))
        elif u.path.startswith('/firmware/'):
            self.file(os.path.join(DATA, 'firmware', os.path.basename(u.path)))
        elif u.path.endswith('/messages/devicebound'):
            self.answer(204)
        else:
            self.answer(404)

    def load(self):
        with open(os.path.join(DATA, 'query_machine_info.json')) as f:
            return json.load(f)

    def file(self, name):
        if not os.path.isfile(name):
            return self.answer(404)
        with open(name, 'rb') as f:
            self.answer(200, f.read())

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if not self.path.split('?')[0].endswith('/messages/events'):
            return self.answer(404)
        log('[EVENT]', body.decode(errors='replace'))  # one body, or a batch: [{"body":...},...]
        self.answer(204)


class Link(socketserver.BaseRequestHandler):
    def handle(self):
        s = self.request
        log('[LINK] connected', self.client_address)
        links.append(s)
        try:
            while True:
                head = self.read(3)
                data = self.read(head[1] | head[2] << 8)
                ints = [int.from_bytes(data[i:i + 4], 'little') for i in range(1, len(data) - 3, 4)]
                log('[LINK] cmd %d ints %s hex %s' % (data[0], ints, data[1:].hex()))
        except (OSError, IndexError):
            pass
        finally:
            links.remove(s)
            log('[LINK] closed', self.client_address)

    def read(self, n):
        buf = b''
        while len(buf) < n:
            part = self.request.recv(n - len(buf))
            if not part:
                raise OSError('closed')
            buf += part
        return buf


def typed():
    for line in sys.stdin:
        try:
            data = bytes.fromhex(line.strip())
        except ValueError:
            log('[LINK] not hex:', line.strip())
            continue
        if data:
            for s in list(links):
                s.sendall(b'Z' + len(data).to_bytes(2, 'little') + data)
            log('[LINK] sent to %d link(s)' % len(links))


if __name__ == '__main__':
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    socketserver.ThreadingTCPServer.daemon_threads = True
    tcp = socketserver.ThreadingTCPServer(('127.0.0.1', 11009), Link)
    threading.Thread(target=tcp.serve_forever, daemon=True).start()
    threading.Thread(target=typed, daemon=True).start()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(sys.argv[1], 'cert.pem'), os.path.join(sys.argv[1], 'key.pem'))
    web = ThreadingHTTPServer(('127.0.0.1', 443), Http)
    web.socket = ctx.wrap_socket(web.socket, server_side=True)
    log('[BACKEND] https 127.0.0.1:443, link 127.0.0.1:11009, data', DATA)
    web.serve_forever()
