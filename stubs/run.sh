#!/bin/sh
# Runs a command with the stand-ins up: the cloud server (stubs/server) on 127.0.0.1, the pom's default
# znjj.server, and the LAN stand-in (stubs/lan) in its own network namespace, whose broadcast address the
# command gets as -Dznjj.broadcast. Stops both when the command ends. Needs root (ip netns).
# Usage: sh stubs/run.sh mvn -q test
dir=$(dirname "$0")
mkdir -p target
python3 "$dir/server/server.py" 127.0.0.1 >target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; sh "$dir/lan/start.sh" stop' EXIT
broadcast=$(sh "$dir/lan/start.sh") || exit 1
"$@" -Dznjj.broadcast="$broadcast"
