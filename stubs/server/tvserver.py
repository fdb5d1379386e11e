#!/usr/bin/env python3
"""Stand-in for the vendor's program server (the app's baseUrl + "kkmerr.php").

Written from the app's callers (General.loadProgram, sett_sl, feedback, CanalFeedbackDialog),
Python 3 standard library only. Run: python3 stubs/server/tvserver.py [port]  (127.0.0.1, 8080)
and start the app with -Dtvlist.server=http://127.0.0.1:<port>/

POST /kkmerr.php, form fields cd, i, a, t, jj; answers are UTF-8 text unless said otherwise:
  a=1   t = "city*region*cid1*cid2..." (or "city*region" when no channel is active): a zip of
        main.db and icon.db, programs for the listed cids (all channels when none) over 7 days.
  a=80  t=1, jj=1: load list code cd -> "0%<data>", "12" when the code is unknown.
        else: save t under cd when cd is a known code, else under a new 7-character code
        -> "0*<code>". Lists live in data/lists.json.
  a=16  feedback, a=17 missing channel: t of 6 or more lines is appended to data/feedback.txt /
        data/missing.txt -> "0", else "3".
  any other a -> "5".
Data: data/channels (cid|name|link|description), data/regions (regid|region|cities|default cids),
data/programs/<cid> (HH:MM|title|description, one day; rows after midnight end the day).
"""
import datetime, io, json, os, random, sqlite3, string, struct, sys, tempfile, zipfile, zlib
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
LISTS = os.path.join(DATA, "lists.json")


def rows(path):
    with open(path, encoding="utf-8") as f:
        return [line.rstrip("\n").split("|") for line in f if line.strip()]


def png(rgb, size=48):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    raw = (b"\x00" + bytes(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def resolve_region(regions, city, region):
    for name in (city, region):
        for r in regions:
            if name and name.lower() in [x.lower() for x in [r[1]] + r[2].split(",")]:
                return r[0]
    return regions[0][0]


def build_package(t):
    parts = t.split("*")
    city, region = parts[0], parts[1] if len(parts) > 1 else ""
    channels, regions = rows(os.path.join(DATA, "channels")), rows(os.path.join(DATA, "regions"))
    cids = [c for c in parts[2:] if c] or [c[0] for c in channels]
    regid, fallback = resolve_region(regions, city, region), regions[0][0]
    days = [(datetime.date.today() + datetime.timedelta(d)).strftime("%d.%m.%Y") for d in range(7)]
    tmp = tempfile.mkdtemp()
    main, icon = os.path.join(tmp, "main.db"), os.path.join(tmp, "icon.db")
    db = sqlite3.connect(main)
    db.executescript(
        "CREATE TABLE programm (_id integer primary key autoincrement,cid text,por integer,ptim text,"
        "pname text,dat text,des text,regid text);"
        "CREATE TABLE canals (_id integer primary key autoincrement,cid text,cname text,clink text,"
        "cdes text,cname_niz text);"
        "CREATE TABLE canals_def (_id integer primary key autoincrement,cid text,pos integer,regid text);"
        "CREATE TABLE dop_inf (_id integer primary key autoincrement,iid integer,inf text);"
        "PRAGMA user_version=1;")
    for cid, name, link, des in channels:
        db.execute("INSERT INTO canals (cid,cname,clink,cdes,cname_niz) VALUES (?,?,?,?,?)",
                   (cid, name, link, des, name.lower()))
    for r in regions:
        for pos, cid in enumerate(r[3].split(","), 1):
            db.execute("INSERT INTO canals_def (cid,pos,regid) VALUES (?,?,?)", (cid, pos, r[0]))
    db.execute("INSERT INTO canals_def (cid,pos,regid) VALUES ('1000',0,?)", (regid,))
    db.execute("INSERT INTO canals_def (cid,pos,regid) VALUES ('999',0,?)", (fallback,))
    for cid in cids:
        path = os.path.join(DATA, "programs", os.path.basename(cid))
        if not os.path.exists(path):
            continue
        template = rows(path)
        for dat in days:
            for por, (ptim, pname, des) in enumerate(template, 1):
                db.execute("INSERT INTO programm (cid,por,ptim,pname,dat,des,regid) VALUES (?,?,?,?,?,?,?)",
                           (cid, por, ptim, pname, dat, des, regid))
    db.execute("INSERT INTO dop_inf (iid,inf) VALUES (1,?)", (":".join(days),))
    db.commit()
    db.close()
    db = sqlite3.connect(icon)
    db.executescript("CREATE TABLE cicons (_id integer primary key autoincrement,cid text,icon BLOB);"
                     "PRAGMA user_version=1;")
    for n, c in enumerate(channels):
        rgb = [(n * 97 + k * 71) % 200 + 40 for k in range(3)]
        db.execute("INSERT INTO cicons (cid,icon) VALUES (?,?)", (c[0], png(rgb)))
    db.commit()
    db.close()
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        z.write(main, "main.db")
        z.write(icon, "icon.db")
    for p in (main, icon):
        os.remove(p)
    os.rmdir(tmp)
    return out.getvalue()


def lists_action(cd, t, jj):
    lists = {}
    if os.path.exists(LISTS):
        with open(LISTS, encoding="utf-8") as f:
            lists = json.load(f)
    if t == "1" and jj == "1":
        return "0%" + lists[cd] if cd in lists else "12"
    if cd not in lists:
        cd = "".join(random.choice(string.ascii_letters + string.digits) for _ in range(7))
        while cd in lists:
            cd = "".join(random.choice(string.ascii_letters + string.digits) for _ in range(7))
    lists[cd] = t
    with open(LISTS, "w", encoding="utf-8") as f:
        json.dump(lists, f, ensure_ascii=False, indent=1)
    return "0*" + cd


def report(name, cd, t):
    if len(t.split("\n")) < 6:
        return "3"
    with open(os.path.join(DATA, name), "a", encoding="utf-8") as f:
        f.write("==== %s cd=%s\n%s\n" % (datetime.datetime.now().strftime("%d.%m.%Y %H:%M:%S"), cd, t))
    return "0"


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.split("?")[0] != "/kkmerr.php":
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        a, cd, t, jj = form.get("a", ""), form.get("cd", ""), form.get("t", ""), form.get("jj", "")
        kind = "text/plain; charset=utf-8"
        if a == "1":
            answer, kind = build_package(t), "application/zip"
        elif a == "80":
            answer = lists_action(cd, t, jj)
        elif a == "16":
            answer = report("feedback.txt", cd, t)
        elif a == "17":
            answer = report("missing.txt", cd, t)
        else:
            answer = "5"
        if isinstance(answer, str):
            answer = answer.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("tvserver on http://127.0.0.1:%d/kkmerr.php" % port)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
