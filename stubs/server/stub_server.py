#!/usr/bin/env python3
"""Stand-in, on this machine, for the servers the code names by fixed host.

The app and its ad SDK keep their URLs; the JVM's http.proxyHost / http.proxyPort point them at
this program, which reads the host from the request and answers from the files in data/.

Ad services (a plain stand-in serving data files, it rebuilds no ad platform):
  api.adserver.example        GET  /v1/distribute?appId=..&adFormat=..  distribution config
  as.adserver.example         POST /v2/cts/ch/1  (https; base64 cp body, TOKEN header)  fmobi ad
  api.v2.sdk.adserver.example GET  /v1/event?id=..&type=..&status=..  counted event
                              GET  /track/...  counted tracking url
                              GET  /files/NAME  an image or APK of data/files (Range honoured)
  as.adserver.example         GET  /v2/yifu/ads?imei=..&page=..  the earn-money ads, 5 a page
                              GET  /stub/events  what was counted, in order

The app's own server (a small working replacement doing the real work over data/app/):
  api.talrilia.example        GET  /api/tabs  the news tabs
                              GET  /api/news?code=..&offset=..&limit=..  a tab's page, newest first
                              GET  /api/banners  the recommend tab's banners
                              GET  /api/news/detail?content_id=..  an article; counts one view
                              GET  /api/news/comments?content_id=..  its comments
                              GET  /pages/NAME  the web pages the banners open
                              GET  /api/points?imei=..  the device's account (made on first sight)
                              GET  /api/points/add?imei=..&points=..&type=..  credits it
                              GET  /api/earnings?imei=..&offset=..&limit=..  its credits, newest first
                              GET  /api/wallet?memberid=..  a member's balance
                              POST /api/update  the newest version; forced below minVersionCode
                              POST /api/device  device info, kept; GET /api/device/list reads it back

https: a CONNECT through this proxy opens a tunnel that the stand-in answers itself, with the
certificate of the folder given as the second argument (cert.pem, key.pem); the build makes them.

Run: python3 stubs/server/stub_server.py [port] [certificate folder]   (default 18080)
"""
import base64
import json
import os
import socketserver
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
EVENTS = []
LOCK = threading.Lock()
TLS = None


def read_json(*parts):
    path = os.path.join(DATA, *parts)
    if not os.path.isfile(path):
        return None
    with open(path, encoding="utf-8") as f:
        return json.load(f)


class AppServer:
    """The news app's server: its articles and their view counts live in memory."""

    def __init__(self):
        self.lock = threading.Lock()
        self.news = read_json("app", "news.json")
        self.accounts = read_json("app", "accounts.json")
        self.devices = []

    def page(self, query):
        code = query.get("code", [""])[0]
        offset = int(query.get("offset", ["0"])[0])
        limit = int(query.get("limit", ["10"])[0])
        with self.lock:
            chosen = [a for a in self.news if code == "recommend" or a["code"] == code]
            chosen.sort(key=lambda a: a["publishTime"], reverse=True)
            return {"homeListItemEntries": [self.entry(a) for a in chosen[offset:offset + limit]]}

    @staticmethod
    def entry(article):
        keys = ("id", "title", "keywords", "category", "views", "status", "itemType", "imageUrl", "publishTime")
        return {k: article[k] for k in keys}

    def find(self, content_id):
        return next((a for a in self.news if a["id"] == content_id), None)

    def detail(self, query):
        with self.lock:
            article = self.find(query.get("content_id", [""])[0])
            if article is None:
                return None
            article["views"] += 1
            keys = ("id", "title", "source", "publishTime", "views", "content")
            return {k: article[k] for k in keys}

    def account(self, imei):
        """The device's account, opened with no points the first time the device is seen."""
        if imei not in self.accounts:
            self.accounts[imei] = {"memberid": "M%d" % (1001 + len(self.accounts)), "points": 0, "history": []}
        return self.accounts[imei]

    def points(self, query, add=False):
        with self.lock:
            account = self.account(query.get("imei", [""])[0])
            if add:
                points = int(query.get("points", ["0"])[0])
                kind = {"0": "点击广告"}.get(query.get("type", ["0"])[0], "其他奖励")
                account["points"] += points
                account["history"].insert(0, {"adType": kind, "price": points,
                                               "createTime": time.strftime("%Y-%m-%d %H:%M")})
            return [{"points": account["points"], "memberid": account["memberid"]}]

    def earnings(self, query):
        offset = int(query.get("offset", ["0"])[0])
        limit = int(query.get("limit", ["10"])[0])
        with self.lock:
            return self.account(query.get("imei", [""])[0])["history"][offset:offset + limit]

    def wallet(self, query):
        memberid = query.get("memberid", [""])[0]
        with self.lock:
            found = [a for a in self.accounts.values() if a["memberid"] == memberid]
        return {"points": found[0]["points"], "memberid": memberid} if found else None

    def comments(self, query):
        comments = read_json("app", "comments.json").get(query.get("content_id", [""])[0], [])
        return {"total": len(comments), "comments": comments}


APP = AppServer()


def update_info(body):
    """The newest version; forced when the asking version is below minVersionCode."""
    asked = json.loads(body.decode("utf-8") or "{}").get("versionCode", 0)
    update = read_json("app", "update.json")
    latest = dict(update["latest"])
    latest["forceUpdate"] = 1 if asked < update["minVersionCode"] else 0
    return latest


def yifu_ads(query):
    page = max(1, int(query.get("page", ["1"])[0]))
    return {"adspace": read_json("ads", "yifu.json")[(page - 1) * 5:page * 5]}


def record(entry):
    with LOCK:
        EVENTS.append(entry)


def distribute(query):
    """The platforms configured for this app key and ad format."""
    configs = read_json("ads", "distribute", os.path.basename(query.get("appId", [""])[0]) + ".json")
    if configs is None:
        return {"status": 1, "message": "unknown appId"}
    return {"status": 0, "data": configs.get(query.get("adFormat", ["0"])[0], [])}


def fmobi_ad(body, headers):
    """The fmobi ad of the ad space named by the request's aid."""
    if not headers.get("TOKEN"):
        return {"status": 2, "message": "no token"}
    try:
        cp = json.loads(base64.b64decode(body).decode("utf-8"))
    except ValueError:
        return {"status": 3, "message": "bad cp"}
    ad = read_json("ads", "fmobi", str(cp.get("aid")) + ".json")
    return ad if ad is not None else {"status": 0, "message": "no ad", "data": {"adspace": []}}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def target(self):
        url = urlsplit(self.path)
        host = (url.hostname or self.headers.get("Host", "")).split(":")[0]
        return host, url.path, parse_qs(url.query), url

    def send(self, code, body, content_type="application/json; charset=utf-8", headers=None):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        # one request a connection, so a client never keeps a route that a proxy setting changed
        self.send_header("Connection", "close")
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def do_GET(self):
        host, path, query, url = self.target()
        if host == "api.adserver.example" and path == "/v1/distribute":
            return self.send(200, distribute(query))
        if path == "/v1/event":
            record({"host": host, "path": path, "query": url.query})
            return self.send(200, {"status": 0})
        if path.startswith("/track/"):
            record({"host": host, "path": path, "query": url.query})
            return self.send(200, {"status": 0})
        if host == "api.talrilia.example":
            return self.app_get(path, query)
        if host == "as.adserver.example" and path == "/v2/yifu/ads":
            return self.send(200, yifu_ads(query))
        if path == "/stub/events":
            with LOCK:
                return self.send(200, list(EVENTS))
        if path.startswith("/files/"):
            return self.send_file(os.path.basename(path))
        return self.send(404, {"status": 404, "message": "not found"})

    def app_get(self, path, query):
        if path == "/api/tabs":
            return self.send(200, read_json("app", "tabs.json"))
        if path == "/api/news":
            return self.send(200, APP.page(query))
        if path == "/api/banners":
            return self.send(200, read_json("app", "banners.json"))
        if path == "/api/news/detail":
            article = APP.detail(query)
            return self.send(200, article) if article else self.send(404, {"message": "no such article"})
        if path == "/api/news/comments":
            return self.send(200, APP.comments(query))
        if path in ("/api/points", "/api/points/add"):
            return self.send(200, APP.points(query, path.endswith("/add")))
        if path == "/api/earnings":
            return self.send(200, APP.earnings(query))
        if path == "/api/wallet":
            wallet = APP.wallet(query)
            return self.send(200, wallet) if wallet else self.send(404, {"message": "no such member"})
        if path == "/api/device/list":
            with APP.lock:
                return self.send(200, list(APP.devices))
        if path.startswith("/pages/"):
            page = os.path.join(DATA, "pages", os.path.basename(path))
            if os.path.isfile(page):
                with open(page, "rb") as f:
                    return self.send(200, f.read(), "text/html; charset=utf-8")
        if path.startswith("/files/"):
            return self.send_file(os.path.basename(path))
        return self.send(404, {"status": 404, "message": "not found"})

    def do_CONNECT(self):
        """The tunnel of an https request: answered here, inside TLS, as any other request."""
        if TLS is None:
            return self.send(501, {"status": 501, "message": "no certificate"})
        self.send_response(200, "Connection Established")
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = socketserver._SocketWriter(self.connection)
        self.close_connection = False

    def do_POST(self):
        host, path, query, url = self.target()
        body = self.body()
        if host == "as.adserver.example" and path == "/v2/cts/ch/1":
            # the ad request carries the device's ids, so it is taken over https only
            if not isinstance(self.connection, ssl.SSLSocket):
                return self.send(403, {"status": 403, "message": "https only"})
            return self.send(200, fmobi_ad(body, self.headers))
        if host == "api.talrilia.example" and path == "/api/update":
            return self.send(200, update_info(body))
        if host == "api.talrilia.example" and path == "/api/device":
            with APP.lock:
                APP.devices.append(json.loads(body.decode("utf-8")))
            return self.send(200, {"status": 0})
        return self.send(404, {"status": 404, "message": "not found"})

    def send_file(self, name):
        path = os.path.join(DATA, "files", name)
        if not os.path.isfile(path):
            return self.send(404, {"status": 404, "message": "no such file"})
        with open(path, "rb") as f:
            content = f.read()
        kind = "image/png" if name.endswith(".png") else "application/vnd.android.package-archive"
        ranged = self.headers.get("Range", "")
        if not ranged.startswith("bytes="):
            return self.send(200, content, kind)
        start = int(ranged[6:].split("-")[0] or 0)
        if start >= len(content):
            return self.send(416, b"", kind, {"Content-Range": "bytes */%d" % len(content)})
        self.send(206, content[start:], kind,
                  {"Content-Range": "bytes %d-%d/%d" % (start, len(content) - 1, len(content))})

    def log_message(self, fmt, *args):
        sys.stderr.write("stub %s\n" % (fmt % args))


def main():
    global TLS
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    if len(sys.argv) > 2:
        TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        TLS.load_cert_chain(os.path.join(sys.argv[2], "cert.pem"), os.path.join(sys.argv[2], "key.pem"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    server.serve_forever()


if __name__ == "__main__":
    main()
