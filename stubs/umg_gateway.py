#!/usr/bin/env python3
"""Stand-in for the messaging gateway's directory: a small HTTP server, not the gateway itself.

It serves the remote locations and users of a JSON data file (see directory.json) to
VMGatewayDirLookup: GET /directory?lookup=location|number|dialpad&value=...&max=N answers one
tab-separated line per entry:
    location <id> <abbreviation> <phone prefix> <domain> <broadcast id>
    user <id> <location id> <extension> <name>
Start: python3 stubs/umg_gateway.py [--port 8081] [--data stubs/directory.json]
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

KEYS = "22233344455566677778889999"


def keypad(name):
    return "".join(KEYS[ord(c) - 97] for c in name.lower() if "a" <= c <= "z")


def name_matches(name, digits):
    """Does the name, from the start of any of its words, spell the digits?"""
    words = name.split()
    return any(keypad("".join(words[i:] + words[:i])).startswith(digits) for i in range(len(words)))


class Directory:
    def __init__(self, path):
        with open(path) as f:
            data = json.load(f)
        self.locations = {l["id"]: l for l in data.get("locations", [])}
        self.users = data.get("users", [])

    def prefixed(self, number):
        """The locations whose phone prefix starts the number."""
        return [l for l in self.locations.values() if l.get("prefix") and number.startswith(l["prefix"])]

    def lookup(self, kind, value, limit):
        if kind == "location":
            found = [self.locations[value]] if value in self.locations else self.prefixed(value)
            return found, []
        if kind == "number":
            users = [u for u in self.users
                     if self.locations.get(u["location"], {}).get("prefix", "") + u["extension"] == value]
            locations = [self.locations[u["location"]] for u in users] or self.prefixed(value)
            return locations, users
        users = [u for u in self.users if name_matches(u["name"], value)]
        users = users[:limit] if limit > 0 else users
        return [self.locations[u["location"]] for u in users if u["location"] in self.locations], users


def line(*fields):
    return "\t".join(fields) + "\n"


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8081)
    parser.add_argument("--data", default="stubs/directory.json")
    args = parser.parse_args()
    directory = Directory(args.data)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            if url.path != "/directory" or "lookup" not in query:
                self.send_error(404)
                return
            locations, users = directory.lookup(query["lookup"], query.get("value", ""), int(query.get("max", "0")))
            body = "".join(line("location", l["id"], l.get("abbreviation", ""), l.get("prefix", ""), l.get("domain", ""),
                                l.get("broadcast_id", "")) for l in {l["id"]: l for l in locations}.values())
            body += "".join(line("user", u["id"], u["location"], u["extension"], u["name"]) for u in users)
            data = body.encode()
            self.send_response(200)
            self.send_header("Content-Type", "text/plain; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
