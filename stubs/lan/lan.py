#!/usr/bin/env python3
"""Stand-in for the gateway and the webcam on the LAN (devices): a plain stand-in that lets the app's
LAN code run. start.sh runs it in a network namespace of its own.

UDP 5008, frames 31 01 00 01 | gateway id | FF 55 L ...:
  - gateway discovery [12]=0x81: answers [12]=0x82 with its gateway id at bytes 4..7;
  - device-code search [12]=0x31, answered only when bytes 17..20 are its gateway id: [12]=0x32 with a
    5-byte code at bytes 14..18 (the request's bytes 15..16, then the count of devices found so far);
  - every few seconds it broadcasts an air reading for its gateway id: [11]=0x10 [12]=0x21, PM at
    15..16 (high byte first), humidity at 17, temperature at 19.
UDP 8600: webcam search 44 48 01 01, answered to the sender with a 720-byte record: the camera id
(16 characters from "PSD"), one skipped byte, then name, IP and user, each ending in 0x00.

The gateway id is 8 decimal digits (default 12345678), sent as the 4 bytes 12 34 56 78.
Usage: lan.py [--gateway 12345678] [--camera PSD-000001-ABCDE] [--broadcast 10.208.0.255] [--every 5]
"""
import argparse
import random
import select
import socket
import time


def udp(port):
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    s.setsockopt(socket.SOL_SOCKET, socket.SO_BROADCAST, 1)
    s.bind(('', port))
    return s


def gateway_answer(req, gw, found):
    """The answer to a request on 5008, built from it; None when it is not a request for this gateway."""
    if len(req) >= 13 and req[8:10] == b'\xff\x55' and req[12] == 0x81:
        return req[0:4] + gw + req[8:12] + b'\x82\xfe'
    if len(req) >= 23 and req[8:10] == b'\xff\x55' and req[12] == 0x31 and req[17:21] == gw:
        code = req[15:17] + found.to_bytes(3, 'big')
        return req[0:4] + gw + b'\xff\x55\x0a\x20\x32\x00' + code + b'\x00\x00\xfe'
    return None


def air_frame(gw, pm, humidity, temperature):
    return (b'\x31\x01\x00\x01' + gw + b'\xff\x55\x0a\x10\x21\x00\x00'
            + bytes([pm >> 8, pm & 0xff, humidity, 0, temperature & 0xff, 0, 0xfe]))


def webcam_answer(req, camera, ip):
    if req[:4] != b'DH\x01\x01':
        return None
    record = b'DH\x01\x02' + camera + b'\x00' + b'LAN-Cam\x00' + ip.encode() + b'\x00' + b'admin\x00'
    return record.ljust(720, b'\x00')


def own_address(peer):
    """The address of this side of the link that the requester reached."""
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    s.connect(peer)
    address = s.getsockname()[0]
    s.close()
    return address


def drift(value, low, high, step):
    return max(low, min(high, value + random.randint(-step, step)))


def main():
    p = argparse.ArgumentParser(description='LAN gateway and webcam stand-in')
    p.add_argument('--gateway', default='12345678', help='8 decimal digits')
    p.add_argument('--camera', default='PSD-000001-ABCDE', help='16 characters starting with PSD')
    p.add_argument('--broadcast', default='10.208.0.255', help='where the air readings go')
    p.add_argument('--every', type=float, default=5, help='seconds between air readings')
    a = p.parse_args()
    if len(a.gateway) != 8 or not a.gateway.isdigit() or len(a.camera) != 16 or not a.camera.startswith('PSD'):
        p.error('the gateway id takes 8 digits, the camera id 16 characters starting with PSD')
    gw = bytes.fromhex(a.gateway)
    gateway, webcam = udp(5008), udp(8600)
    found, pm, humidity, temperature = 0, 60, 50, 24
    next_air = time.time()
    print('listening: gateway', a.gateway, 'camera', a.camera, flush=True)
    while True:
        ready, _, _ = select.select([gateway, webcam], [], [], max(0, next_air - time.time()))
        for s in ready:
            req, peer = s.recvfrom(2048)
            if s is gateway:
                answer = gateway_answer(req, gw, found + 1)
                if answer and req[12] == 0x31:
                    found += 1
            else:
                answer = webcam_answer(req, a.camera.encode(), own_address(peer))
            if answer:
                s.sendto(answer, peer)
                print(peer, req.hex(), '->', answer[:24].hex(), flush=True)
        if time.time() >= next_air:
            pm, humidity, temperature = drift(pm, 5, 400, 15), drift(humidity, 20, 90, 3), drift(temperature, 5, 38, 1)
            gateway.sendto(air_frame(gw, pm, humidity, temperature), (a.broadcast, 5008))
            next_air = time.time() + a.every


if __name__ == '__main__':
    main()
