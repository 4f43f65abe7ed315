#!/usr/bin/env python3
"""Stand-in for the app's cloud server (a server that commands the gateways): not the real one.

    python3 stubs/server/server.py [bind-host]        (bind host: 127.0.0.1 unless given)

HTTP on port 80 for every endpoint the request classes in net/impl use (JSON in, JSON out), and the
APK that /sync/appVer names (/app/znjj.apk, sent with its Content-Length). UDP on port 5000: a
heartbeat (20 02) is answered with a 20 03 frame for each listed gateway whose online state here
differs from the one the app reports; alarms are pushed as 21 01 frames. Users, gateways, devices,
modes and their device links, webcams, messages, alarms and air readings live in memory; every
answer is computed from them. modifyTime values are ms since the epoch, unique and increasing.
/sync/addDevice adds a device; with a code that a live device of the same gateway has, it updates that
device's name and type instead (the edit screen sends its changes so), which /sync/device then brings as
syncType 2; a code that a device of another gateway has is refused (result 0, the app's "occupied").

Calls for what only the outside world makes happen (POST, JSON body unless noted):
  /stub/alarm    {"gatewayId": "12345678", "title": "...", "content": "..."}
                 raise an alarm: kept for /sync/alarm, its content pushed as a 21 01 frame to the
                 address that last sent a heartbeat
  /stub/message  {"userId": 1, "type": 0, "title": "...", "content": "..."}
                 post a user message (type 0) or notice (type 1) to a user, for /sync/message
  /stub/app?ver=2&verName=2.0&type=0&updateContent=...    body: the APK's bytes
                 publish a newer app version for /sync/appVer and /app/znjj.apk
  /stub/air      {"gatewayId": "12345678", "pm": 35, "temp": 22, "humidity": 40, "time": ms}
                 record an air reading (time defaults to now) for /sync/getEnvData
  /stub/online   {"gatewayId": "12345678", "online": false}
                 set a gateway online or offline, answered in the heartbeat replies
  /stub/deleteDevice  {"deviceId": 3}
                 delete a device (as its gateway or the owner's web account would): syncType 1 in /sync/device
"""
import json
import socket
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HOST = sys.argv[1] if len(sys.argv) > 1 else '127.0.0.1'
lock = threading.Lock()
db = {k: {} for k in ('users', 'gateways', 'devices', 'modes', 'links', 'webcams', 'alarms', 'messages')}
last_id = dict.fromkeys(db, 0)
app, apk = {'ver': 0}, [b'']
air, online, heartbeat, clock = [], {}, [None], [0]
udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)


def now():
    clock[0] = max(clock[0] + 1, int(time.time() * 1000))
    return clock[0]


def add(table, key, rec, t):
    """Stores rec under the next id of its table. Keys starting with _ are not sent."""
    last_id[table] += 1
    rec.update({key: last_id[table], '_c': t, '_t': t, '_del': False})
    db[table][last_id[table]] = rec
    return rec


def rows(table, **match):
    return [r for r in db[table].values() if all(r.get(k) == v for k, v in match.items())]


def wire(r, sync_type=0):
    return dict({k: v for k, v in r.items() if k[0] != '_'}, syncType=sync_type)


def changes(recs, since):
    """Records changed after since, as syncType 0 (new), 1 (deleted) or 2 (updated)."""
    return [wire(r, 1 if r['_del'] else 0 if r['_c'] > since else 2) for r in recs
            if r['_t'] > since and not (r['_del'] and r['_c'] > since)]


def sync(since, **lists):
    out = {k: changes(v, since) for k, v in lists.items()}
    if not any(out.values()):
        return {'result': 0}
    return dict(out, result=1, modifyTime=max(r['_t'] for v in lists.values() for r in v))


def page(recs, b, key):
    """flag 1: the changes since startTime; flag 0: up to 15 records older than endTime that the app lacks
    (it holds the one at startTime and those in ids); none is result 0, the app's "no more data"."""
    since = b.get('startTime', -1)
    if b.get('flag') == 1:
        return sync(since, message=recs)
    known = {i.get('id') for i in b.get('ids') or []}
    old = sorted((r for r in recs if not r['_del'] and r[key] not in known and r['createTime'] < b.get('endTime', 0)
                  and r['createTime'] != since), key=lambda r: -r['createTime'])[:15]
    if not old:
        return {'result': 0}
    return {'result': 1, 'modifyTime': max(r['_t'] for r in recs), 'message': [wire(r) for r in old]}


def login(b):
    u = rows('users', userName=b.get('userName'), password=b.get('password'))
    if not u:
        return {'result': 0}
    u = u[0]
    count = 3 if u['_androidId'] not in (None, b.get('androidId')) else 0
    u['_androidId'] = b.get('androidId')
    return {'result': 1, 'userId': u['userId'], 'email': u['email'], 'clientCount': count}


def regist(b):
    for error, k in ((1, 'userName'), (2, 'mobileNo'), (3, 'email')):
        if b.get(k) and rows('users', **{k: b[k]}):
            return {'result': 0, 'error': error}
    u = {k: b.get(k) for k in ('userName', 'password', 'realName', 'mobileNo', 'email')}
    u = add('users', 'userId', dict(u, _androidId=None), now())
    return {'result': 1, 'userId': u['userId'], 'email': u['email']}


def user(b):
    u = db['users'].get(b.get('userId'))
    if not u:
        return {'result': 0}
    return {'result': 1, 'user': {'name': u['realName'], 'email': u['email'], 'address': '', 'createTime': u['_c']}}


def change_password(b):
    u = db['users'].get(b.get('userId'))
    if not u or u['password'] != b.get('oldpassword'):
        return {'result': 0}
    u['password'] = b.get('password')
    return {'result': 1}


def feedback(b):
    print('feedback:', b, flush=True)
    return {'result': 1 if b.get('content') else 0}


def app_ver(b):
    if app['ver'] <= b.get('ver', 0):
        return {'result': 0}
    return dict(app, result=1, url='http://%s:80/app/znjj.apk' % HOST, appSize=len(apk[0]))


def gateway(b):
    return sync(b.get('modifyTime', -1), gateways=[g for g in db['gateways'].values() if g['userId'] == b.get('userId')])


def add_gateway(b):
    g = db['gateways'].get(b['gatewayId'])
    if g and g['userId'] != b.get('userId'):
        return {'result': 0, 'error': 1}
    if not g:
        t = now()
        db['gateways'][b['gatewayId']] = {'gatewayId': b['gatewayId'], 'name': b.get('name'), 'memo': '', 'model': '',
                                          'hardwareVer': '', 'softwareVer': '', 'userId': b.get('userId'),
                                          '_c': t, '_t': t, '_del': False}
    return {'result': 1}


def device(b):
    return sync(b.get('modifyTime', -1), device=rows('devices', gatewayId=b.get('gatewayId')))


def add_device(b):
    if b.get('device'):  # updates of known devices (syncType 2 items; arm or disarm)
        t = now()
        known = [change('devices', 'deviceId', d, t, ('name', 'memo', 'status')) for d in b['device']]
        return {'result': int(all(known)), 'updateTime': t}
    code = b.get('startCommand')
    taken = rows('devices', startCommand=code, _del=False)
    if code and taken and taken[0]['gatewayId'] == b.get('gatewayId'):  # the edit screen: same code, new name or type
        t = now()
        taken[0].update(name=b.get('name'), _type=b.get('deviceTypeId'), _t=t)
        return {'result': 1, 'updateTime': t}
    if not code or taken:
        return {'result': 0}
    d = add('devices', 'deviceId', {'name': b.get('name'), 'memo': '', 'status': -1, 'startCommand': code, 'endCommand': '',
                                    'gatewayId': b.get('gatewayId'), '_type': b.get('deviceTypeId')}, now())
    return {'result': 1, 'updateTime': d['_t']}


def mode_device(b):
    gw = b.get('gatewayId')
    return sync(b.get('modifyTime', -1), mode=rows('modes', gatewayId=gw), mode_device=rows('links', _gw=gw))


def change(table, key, item, t, fields):
    """Applies one syncType 1 (delete) or 2 (update) item; returns the record, or None if unknown."""
    r = db[table].get(item.get(key))
    if r and item.get('syncType') == 1:
        r.update(_del=True, _t=t)
    elif r:
        r.update({k: item.get(k) for k in fields}, _t=t)
    return r


def update(b):
    t = now()
    if 'webcam' in b:
        fields = ('name', 'gatewayId', 'serialNo')
        out = []
        for w in b['webcam']:
            if w.get('syncType', 0) == 0:
                r = add('webcams', 'webcamId', dict({k: w.get(k) for k in fields}, imgUrl=''), t)
            else:
                r = change('webcams', 'webcamId', w, t, fields)
            if r:
                out.append({'webcamId': r['webcamId'], 'syncType': w.get('syncType', 0)})
        return {'result': 1, 'modifyTime': t, 'webcamId': out[-1]['webcamId'] if out else 0, 'webcam': out}
    fields = ('name', 'memo', 'status', 'gatewayId')
    modes, links = [], []
    for m in b.get('mode') or []:
        if m.get('syncType', 0) == 0:
            r = add('modes', 'modeId', {k: m.get(k) for k in fields}, t)
        else:
            r = change('modes', 'modeId', m, t, fields)
            if m.get('syncType') == 1:
                for link in rows('links', modeId=m.get('modeId'), _del=False):
                    link.update(_del=True, _t=t)
        if r:
            modes.append({'modeId': r['modeId'], 'syncType': m.get('syncType', 0)})
    for d in b.get('mode_device') or []:
        if d.get('syncType', 0) == 0:
            mode_id = d.get('modeId') or (modes[0]['modeId'] if modes else 0)
            gw = db['modes'].get(mode_id, {}).get('gatewayId')
            r = add('links', 'modeDeviceId', {'deviceId': d.get('deviceId'), 'modeId': mode_id, '_gw': gw}, t)
            links.append({'modeDeviceId': r['modeDeviceId']})
        else:
            change('links', 'modeDeviceId', d, t, ('deviceId', 'modeId'))
    return {'result': 1, 'modifyTime': t, 'mode': modes, 'mode_device': links}


def webcam(b):
    return sync(b.get('modifyTime', -1), webcam=rows('webcams', gatewayId=b.get('gatwayId')))


def change_mode(b):
    """Switching a mode on switches the gateway's other modes off."""
    r = db['modes'].get(b.get('modeId'))
    if not r or r['_del'] or r['gatewayId'] != b.get('gatewayId'):
        return {'result': 0}
    t = now()
    if b.get('modestate') == 1:
        for other in rows('modes', gatewayId=r['gatewayId'], _del=False):
            if other is not r and other['status'] != -1:
                other.update(status=-1, _t=t)
    r.update(status=b.get('modestate'), _t=t)
    return {'result': 1}


def alarm(b):
    if 'gatewayId' in b:
        return page(rows('alarms', gatewayId=b['gatewayId']), b, 'alarmId')
    # the form by user: the alarms of all the user's gateways since modifyTime
    gateways = {g['gatewayId'] for g in db['gateways'].values() if g['userId'] == b.get('userId')}
    return sync(b.get('modifyTime', -1), message=[a for a in db['alarms'].values() if a['gatewayId'] in gateways])


def message(b):
    return page(rows('messages', userId=b.get('userId')), b, 'messageId')


def env_data(b):
    """The readings averaged per hour (flag 1), day (flag 2) or month (flag 3), oldest first."""
    span = {2: 86400000, 3: 30 * 86400000}.get(b.get('flag'), 3600000)
    groups = {}
    for r in air:
        if r['gatewayId'] == b.get('gatewayId'):
            groups.setdefault(r['time'] // span, []).append(r)
    if not groups:
        return {'result': 0}
    series = {k: ' '.join(str(round(sum(r[k] for r in g) / len(g), 1)) for _, g in sorted(groups.items()))
              for k in ('pm', 'temp', 'humidity')}
    return dict(series, result=1)


def stub_alarm(b):
    t = now()
    a = add('alarms', 'alarmId', {'title': b.get('title', ''), 'content': b.get('content', ''), 'status': -1,
                                  'createTime': t, 'gatewayId': b['gatewayId']}, t)
    text = a['content'].encode()[:115].decode(errors='ignore').encode()
    frame = (bytes([0xff, 0x55, 12 + len(text), 0x21, 0x01, 0, 0]) + bytes.fromhex(a['gatewayId'])
             + a['alarmId'].to_bytes(4, 'little') + text + b'\xfe')
    if heartbeat[0]:
        udp.sendto(frame, heartbeat[0])
    return {'result': 1, 'alarmId': a['alarmId'], 'pushed': bool(heartbeat[0])}


def stub_message(b):
    t = now()
    m = add('messages', 'messageId', {'title': b.get('title', ''), 'content': b.get('content', ''), 'status': -1,
                                      'type': b.get('type', 0), 'createTime': t, 'userId': b['userId']}, t)
    return {'result': 1, 'messageId': m['messageId']}


def stub_air(b):
    air.append(dict(b, time=b.get('time') or int(time.time() * 1000)))
    return {'result': 1}


def stub_delete_device(b):
    return {'result': int(bool(change('devices', 'deviceId', dict(b, syncType=1), now(), ())))}


def stub_online(b):
    online[b['gatewayId']] = bool(b['online'])
    return {'result': 1}


ROUTES = {'/sync/login': login, '/sync/regist': regist, '/sync/user': user, '/changePassword': change_password,
          '/sync/feedback': feedback, '/sync/appVer': app_ver, '/sync/gateway': gateway,
          '/sync/addGateway': add_gateway, '/sync/device': device, '/sync/addDevice': add_device,
          '/sync/modeDevice': mode_device, '/sync/update': update, '/sync/webcam': webcam, '/changeMode': change_mode,
          '/sync/alarm': alarm, '/sync/message': message, '/sync/getEnvData': env_data, '/stub/alarm': stub_alarm,
          '/stub/message': stub_message, '/stub/air': stub_air, '/stub/online': stub_online,
          '/stub/deleteDevice': stub_delete_device}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        with lock:
            if url.path == '/app/znjj.apk':
                return self.reply(apk[0], 'application/vnd.android.package-archive')
            if url.path == '/stub/app':
                q = dict(parse_qsl(url.query))
                app.update(ver=int(q.get('ver', 0)), verName=q.get('verName', ''), type=int(q.get('type', 0)),
                           updateContent=q.get('updateContent', ''))
                apk[0] = body
                return self.reply(b'{"result":1}')
            if url.path not in ROUTES:
                return self.reply(b'', code=404)
            try:
                out = ROUTES[url.path](json.loads(body or b'{}'))
            except Exception as e:
                print('error:', url.path, repr(e), flush=True)
                return self.reply(b'', code=500)
        self.reply(json.dumps(out, ensure_ascii=False).encode())

    do_GET = do_POST

    def reply(self, data, ctype='application/json;charset=utf-8', code=200):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def udp_loop():
    while True:
        data, addr = udp.recvfrom(1024)
        if data[11:13] != b'\x20\x02' or len(data) < 17 + 5 * data[15]:
            continue
        with lock:
            heartbeat[0] = addr
            for i in range(data[15]):
                gid, state = data[16 + 5 * i:20 + 5 * i], data[20 + 5 * i]
                g = gid.hex().upper()
                if g in db['gateways'] and online.get(g, True) != bool(state):
                    udp.sendto(b'\xff\x55\x09\x20\x03\x00\x00' + gid + bytes([online.get(g, True)]) + b'\xfe', addr)


if __name__ == '__main__':
    udp.bind((HOST, 5000))
    threading.Thread(target=udp_loop, daemon=True).start()
    print('cloud server stand-in on %s (HTTP 80, UDP 5000)' % HOST, flush=True)
    ThreadingHTTPServer((HOST, 80), Handler).serve_forever()
