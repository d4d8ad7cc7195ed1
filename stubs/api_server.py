#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here (standard library only): serves
ApiPlaceHolder's three POST calls from api_data.json beside it, and the display page at any GET.
Listens on 127.0.0.1, port 8080 unless given another: python3 stubs/api_server.py [port]"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json")))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            body = {}
        user = next((u for u in DATA["users"]
                     if u["userid"] == body.get("userid") and u["appkey"] == body.get("appkey")), None)
        path = self.path.strip("/")
        if body.get("apikey") != DATA["apikey"]:
            reply = {"status": "failure", "message": "Invalid apikey"}
        elif user is None:
            reply = {"status": "failure", "message": "User not found"}
        elif path == "checkUserAccount":
            reply = {"status": "success", "data": {"0": user, "appsetting": {"0": DATA["appsetting"]}}}
        elif path == "gameList":
            reply = {"status": "success", "data": DATA["games"]}
        elif path == "deleteUserAccount":
            DATA["users"].remove(user)
            reply = {"status": "success", "message": "Account deleted"}
        else:
            reply = {"status": "failure", "message": "Unknown call"}
        self.send(json.dumps(reply).encode(), "application/json")

    def do_GET(self):
        self.send(DATA["display_page"].encode(), "text/html")

    def send(self, data, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler).serve_forever()
