#!/usr/bin/env python3
"""Stand-in for the five servers AdReport talks to, which can't be reached here (see README).

Each is served under a path named after its original host:
  /www.googleapis.com/oauth2/v4/token              Google's OAuth 2.0 token endpoint
  /admob.googleapis.com/v1/...                      AdMob API v1 (accounts, networkReport:generate)
  /adsense.googleapis.com/v2/...                    AdSense Management API v2 (accounts, reports, payments, alerts)
  /login.yandex.ru/info                             Yandex login (profile of an OAuth token)
  /partner2.yandex.ru/api/statistics2/get.json      Yandex partner statistics

Its users, sign-in codes, tokens and accounts live in api_data.json beside it. It issues Google access and refresh
tokens and checks a token on every call. Every report is computed from per-day figures: each ad unit (or Yandex
block) has, per country, a list of [earnings, impressions, clicks(, hits)] that repeats over the days, the figure of
a date being entry (days since 1970-01-01) % length. AdSense and AdMob rows leave out days without events.
Standard library only.

  python3 stubs/api_server.py [--port N] [--data FILE]     (port 0 picks a free one; prints "listening on PORT")
"""
import argparse
import datetime
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

EPOCH = datetime.date(1970, 1, 1)


class ApiError(Exception):
    def __init__(self, status, body, reason=None):
        super().__init__(reason)
        self.status, self.body, self.reason = status, body, reason


def google_error(status, state, message):
    return ApiError(status, {"error": {"code": status, "message": message, "status": state}})


def figure(daily, day):
    return daily[(day - EPOCH).days % len(daily)]


def days(start, end):
    if end < start:
        raise google_error(400, "INVALID_ARGUMENT", "The end date is before the start date.")
    return [start + datetime.timedelta(n) for n in range((end - start).days + 1)]


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.lock = threading.Lock()
        # access token -> [user id, expiry (epoch s)]; refresh token -> user id
        self.access = {t["access_token"]: [t["user"], t["expires"]] for t in self.data["google_tokens"]}
        self.refresh = {t["refresh_token"]: t["user"] for t in self.data["google_tokens"]}

    def google_user(self, key, value):
        return next((u for u in self.data["google_users"] if value in (u[key] if key == "auth_codes" else [u[key]])), None)

    def issue(self, user_id, with_refresh):
        with self.lock:
            token = "ya29." + secrets.token_urlsafe(24)
            self.access[token] = [user_id, time.time() + self.data["access_token_seconds"]]
            body = {"access_token": token, "token_type": "Bearer", "expires_in": self.data["access_token_seconds"]}
            if with_refresh:
                refresh = "1//" + secrets.token_urlsafe(24)
                self.refresh[refresh] = user_id
                body["refresh_token"] = refresh
            return body

    def bearer(self, header):
        token = header[len("Bearer "):] if header and header.startswith("Bearer ") else None
        entry = self.access.get(token)
        if entry is None or entry[1] <= time.time():
            raise google_error(401, "UNAUTHENTICATED", "Request had invalid authentication credentials. "
                                                       "Expected OAuth 2 access token, login cookie or other valid "
                                                       "authentication credential.")
        return self.google_user("id", entry[0])

    def yandex_user(self, header):
        token = header[len("OAuth "):] if header and header.startswith("OAuth ") else None
        user = next((u for u in self.data["yandex_users"] if token in u["tokens"]), None)
        if user is None:
            raise ApiError(401, {"result": "error", "message": "Invalid OAuth token"})
        return user


# ---------- Google OAuth ----------

def oauth_token(store, form):
    if store.data["oauth_clients"].get(form.get("client_id")) != form.get("client_secret"):
        raise ApiError(401, {"error": "invalid_client", "error_description": "The OAuth client was not found."},
                       "The OAuth client was not found.")
    grant = form.get("grant_type")
    if grant == "authorization_code":
        user = store.google_user("auth_codes", form.get("code"))
        if user is None:
            raise ApiError(400, {"error": "invalid_grant", "error_description": "Malformed auth code."},
                           "Malformed auth code.")
        return store.issue(user["id"], True)
    if grant == "refresh_token":
        user_id = store.refresh.get(form.get("refresh_token"))
        if user_id is None:
            raise ApiError(400, {"error": "invalid_grant", "error_description": "Token has been expired or revoked."},
                           "Token has been expired or revoked.")
        return store.issue(user_id, False)
    raise ApiError(400, {"error": "unsupported_grant_type", "error_description": "Invalid grant_type: %s" % grant},
                   "Invalid grant_type.")


# ---------- AdSense and AdMob: facts, one per ad unit, country and day ----------

def facts(units, start, end):
    """Yields (dimension values, [earnings, impressions, clicks]) for every unit, country and day with events. A unit
    with "active_days_ago": [first, last] has events only from that many days before today to that many; as in the
    real APIs, a day without events has no row."""
    for parent, unit in units:
        first, last = unit.get("active_days_ago", [None, None])
        for country, daily in sorted(unit["daily"].items()):
            for day in days(start, end):
                if first is None or last <= (datetime.date.today() - day).days <= first:
                    yield parent, unit, country, day, figure(daily, day)


def group(rows, dimensions, metrics, dimension_value, metric_names):
    unknown = [m for m in metrics if m not in metric_names] + [d for d in dimensions if d not in dimension_value]
    if unknown:
        raise google_error(400, "INVALID_ARGUMENT", "Unknown dimension or metric: %s" % ", ".join(unknown))
    sums = {}
    for fact in rows:
        key = tuple(dimension_value[d](*fact[:4]) for d in dimensions)
        total = sums.setdefault(key, [0.0, 0, 0])
        for i, value in enumerate(fact[4][:3]):
            total[i] += value
    return sorted(sums.items())


def account_of(user, service, account):
    name = "accounts/" + account
    if user is None or user.get(service) != name:
        raise google_error(403, "PERMISSION_DENIED", "The caller does not have permission")
    return name


def adsense(store, method, parts, query, auth):
    user = store.bearer(auth)
    accounts = store.data["adsense_accounts"]
    if parts == ["accounts"]:
        return {"accounts": [{"name": user["adsense"], "displayName": user["name"]}]} if user.get("adsense") else {}
    if len(parts) != 3 or parts[0] != "accounts":
        raise google_error(404, "NOT_FOUND", "Requested entity was not found.")
    account = accounts[account_of(user, "adsense", parts[1])]
    if parts[2] == "payments":
        return {"payments": account["payments"]}
    if parts[2] == "alerts":
        return {"alerts": account["alerts"]}
    if parts[2] != "reports:generate":
        raise google_error(404, "NOT_FOUND", "Requested entity was not found.")
    try:
        start, end = (datetime.date(*(int(query["%s.%s" % (which, f)][0]) for f in ("year", "month", "day")))
                      for which in ("startDate", "endDate"))
    except (KeyError, ValueError):
        raise google_error(400, "INVALID_ARGUMENT", "A valid startDate and endDate are required.")
    dimensions, metrics = query.get("dimensions", []), query.get("metrics", [])
    units = [(site, unit) for site in account["sites"] for unit in site["ad_units"]]
    rows = group(facts(units, start, end), dimensions, metrics, {
        "DATE": lambda s, u, c, d: d.isoformat(),
        "AD_UNIT_ID": lambda s, u, c, d: u["id"],
        "AD_UNIT_NAME": lambda s, u, c, d: u["name"],
        "OWNED_SITE_ID": lambda s, u, c, d: s["id"],
        "OWNED_SITE_DOMAIN_NAME": lambda s, u, c, d: s["domain"],
        "COUNTRY_CODE": lambda s, u, c, d: c,
    }, ("ESTIMATED_EARNINGS", "IMPRESSIONS", "CLICKS"))
    cell = {"ESTIMATED_EARNINGS": lambda t: "%.2f" % t[0], "IMPRESSIONS": lambda t: str(t[1]),
            "CLICKS": lambda t: str(t[2])}
    headers = [{"name": d, "type": "DIMENSION"} for d in dimensions] + [
        {"name": m, "type": "METRIC_CURRENCY", "currencyCode": account["currency"]} if m == "ESTIMATED_EARNINGS"
        else {"name": m, "type": "METRIC_TALLY"} for m in metrics]
    return {"headers": headers, "totalMatchedRows": str(len(rows)),
            "rows": [{"cells": [{"value": v} for v in key] + [{"value": cell[m](t)} for m in metrics]}
                     for key, t in rows],
            "startDate": {"year": start.year, "month": start.month, "day": start.day},
            "endDate": {"year": end.year, "month": end.month, "day": end.day}}


def admob(store, method, parts, body, auth):
    user = store.bearer(auth)
    if parts == ["accounts"]:
        return {"account": [{"name": user["admob"], "publisherId": user["admob"].split("/")[1]}]} \
            if user.get("admob") else {}
    if len(parts) != 3 or parts[0] != "accounts" or parts[2] != "networkReport:generate" or method != "POST":
        raise google_error(404, "NOT_FOUND", "Requested entity was not found.")
    account = store.data["admob_accounts"][account_of(user, "admob", parts[1])]
    try:
        spec = body["reportSpec"]
        start, end = (datetime.date(spec["dateRange"][k]["year"], spec["dateRange"][k]["month"],
                                    spec["dateRange"][k]["day"]) for k in ("startDate", "endDate"))
    except (KeyError, TypeError, ValueError):
        raise google_error(400, "INVALID_ARGUMENT", "reportSpec.dateRange is required.")
    dimensions, metrics = spec.get("dimensions", []), spec.get("metrics", [])
    units = [(app, unit) for app in account["apps"] for unit in app["ad_units"]]
    value = {"DATE": lambda a, u, c, d: (d.strftime("%Y%m%d"), None),
             "AD_UNIT": lambda a, u, c, d: (u["id"], u["name"]),
             "APP": lambda a, u, c, d: (a["id"], a["name"]),
             "COUNTRY": lambda a, u, c, d: (c, None)}
    rows = group(facts(units, start, end), dimensions, metrics, value, ("ESTIMATED_EARNINGS", "IMPRESSIONS", "CLICKS"))
    metric = {"ESTIMATED_EARNINGS": lambda t: {"microsValue": str(round(t[0] * 1000000))},
              "IMPRESSIONS": lambda t: {"integerValue": str(t[1])}, "CLICKS": lambda t: {"integerValue": str(t[2])}}
    answer = [{"header": {"dateRange": spec["dateRange"],
                          "localizationSettings": {"currencyCode": account["currency"]}}}]
    for key, t in rows:
        answer.append({"row": {
            "dimensionValues": {d: dict({"value": v[0]}, **({"displayLabel": v[1]} if v[1] else {}))
                                for d, v in zip(dimensions, key)},
            "metricValues": {m: metric[m](t) for m in metrics}}})
    answer.append({"footer": {"matchingRowCount": str(len(rows))}})
    return answer


# ---------- Yandex ----------

def yandex_info(store, auth):
    user = store.yandex_user(auth)
    return {"id": user["id"], "login": user["login"], "default_email": user["email"], "real_name": user["name"]}


def yandex_statistics(store, query, auth):
    user = store.yandex_user(auth)
    try:
        start, end = (datetime.date.fromisoformat(p) for p in query["period"])
    except (KeyError, ValueError):
        raise ApiError(400, {"result": "error", "message": "period needs a start and an end date"})
    fields = query.get("field", [])
    dimensions = query.get("dimension_field", [])
    entities = query.get("entity_field", [])
    measure = {"partner_wo_nds": 0, "shows": 1, "clicks_direct": 2, "hits": 3}
    dimension = {"date|day": ("date", lambda p, b, c, d: [d.isoformat()]),
                 "geo|country": ("geo", lambda p, b, c, d: c)}
    entity = {"page_id": lambda p, b: p["id"], "page_caption": lambda p, b: p["caption"],
              "complex_block_id": lambda p, b: b["id"], "block_caption": lambda p, b: b["caption"]}
    unknown = [f for f in fields if f not in measure] + [d for d in dimensions if d not in dimension] + \
        [e for e in entities if e not in entity]
    if unknown:
        raise ApiError(400, {"result": "error", "message": "Unknown field: %s" % ", ".join(unknown)})
    sums = {}
    for page in user["pages"]:
        for block in page["blocks"]:
            for country, daily in sorted(block["daily"].items()):
                for day in days(start, end):
                    key = tuple(json.dumps(dimension[d][1](page, block, country, day)) for d in dimensions) + \
                        tuple(entity[e](page, block) for e in entities)
                    total = sums.setdefault(key, [0.0, 0, 0, 0])
                    for i, v in enumerate(figure(daily, day)):
                        total[i] += v
    rounded = lambda f, t: round(t[measure[f]], 2) if f == "partner_wo_nds" else t[measure[f]]
    points = [{"dimensions": dict([(dimension[d][0], json.loads(v)) for d, v in zip(dimensions, key)] +
                                  list(zip(entities, key[len(dimensions):]))),
               "measures": [{f: rounded(f, t) for f in fields}]} for key, t in sorted(sums.items())]
    total = [sum(t[i] for t in sums.values()) for i in range(4)]
    currency = user["currency"]
    return {"result": "ok", "data": {"points": points, "currencies": [currency], "is_last_page": True,
                                     "totals": {str(currency["id"]): [{f: rounded(f, total) for f in fields}]}}}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        auth = self.headers.get("Authorization")
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        host, _, path = url.path.lstrip("/").partition("/")
        reason = None
        try:
            if host == "www.googleapis.com" and path == "oauth2/v4/token" and method == "POST":
                body = oauth_token(self.store, {k: v[0] for k, v in parse_qs(raw.decode()).items()})
            elif host == "adsense.googleapis.com" and path.startswith("v2/"):
                body = adsense(self.store, method, path[3:].split("/"), query, auth)
            elif host == "admob.googleapis.com" and path.startswith("v1/"):
                body = admob(self.store, method, path[3:].split("/"), json.loads(raw or b"{}"), auth)
            elif host == "login.yandex.ru" and path == "info":
                body = yandex_info(self.store, auth)
            elif host == "partner2.yandex.ru" and path == "api/statistics2/get.json":
                body = yandex_statistics(self.store, query, auth)
            else:
                raise ApiError(404, {"error": {"code": 404, "message": "Not found: " + url.path, "status": "NOT_FOUND"}})
            status = 200
        except ApiError as e:
            status, body, reason = e.status, e.body, e.reason
        data = json.dumps(body).encode()
        self.send_response(status, reason)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("api_server: %s\n" % (fmt % args))


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json"))
    args = parser.parse_args()
    Handler.store = Store(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
