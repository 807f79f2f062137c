#!/usr/bin/env python3
# Stand-in for the game's online points server, which cannot be had: runs on this machine.
# Usage: python3 stubs/points-server.py [port (8765)] [log file (points.log)]
# POST /points with the form body qq=<digits>&points=<number> appends the line "qq points"
# to the log and answers 200 "OK"; a missing or non-numeric field answers 400; anything else 404.
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
LOG = sys.argv[2] if len(sys.argv) > 2 else "points.log"
FIELDS = {"qq": re.compile(r"[0-9]+"), "points": re.compile(r"-?[0-9]+")}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, text):
        body = text.encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_POST(self):
        if urlsplit(self.path).path != "/points":
            return self.reply(404, "Not Found")
        n = self.headers.get("Content-Length", "0")
        form = parse_qs(self.rfile.read(int(n)).decode("latin-1")) if n.isdigit() else {}
        values = [form.get(k, []) for k in FIELDS]
        if any(len(v) != 1 or not p.fullmatch(v[0]) for v, p in zip(values, FIELDS.values())):
            return self.reply(400, "Bad Request")
        with open(LOG, "a") as f:
            f.write("%s %s\n" % (values[0][0], values[1][0]))
        self.reply(200, "OK")

    def do_GET(self):
        self.reply(404, "Not Found")

    do_PUT = do_DELETE = do_HEAD = do_GET


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", PORT), Handler)
    print("points server listening on http://127.0.0.1:%d/points, log %s" % (PORT, LOG), flush=True)
    server.serve_forever()
