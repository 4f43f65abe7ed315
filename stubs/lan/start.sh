#!/bin/sh
# Starts the stand-in for the gateway and the webcam on the LAN (lan.py) in a network namespace of its
# own, linked to this machine by a veth pair (10.208.0.1 here, 10.208.0.2 there), so that it holds
# UDP 5008 while the app holds it too. Prints the broadcast address to give the app as znjj.broadcast.
# Needs root and `ip netns`. Log: /tmp/znjj-lan.log.
# Usage: start.sh [lan.py options, e.g. --gateway 12345678]    start.sh stop
NS=znjj-lan
HOST_IF=znjj-lan0
LAN_IF=znjj-lan1
BROADCAST=10.208.0.255
LOG=/tmp/znjj-lan.log

stop() {
	for pid in $(ip netns pids $NS 2>/dev/null); do
		kill "$pid"
	done
	ip netns del $NS 2>/dev/null
	# the veth pair goes with the namespace once its processes have ended
	for i in $(seq 50); do
		ip link show $HOST_IF >/dev/null 2>&1 || return 0
		sleep 0.1
	done
}

stop
[ "$1" = stop ] && exit 0
set -e
ip netns add $NS
ip link add $HOST_IF type veth peer name $LAN_IF netns $NS
ip addr add 10.208.0.1/24 broadcast $BROADCAST dev $HOST_IF
ip link set $HOST_IF up
ip -n $NS addr add 10.208.0.2/24 broadcast $BROADCAST dev $LAN_IF
ip -n $NS link set $LAN_IF up
ip -n $NS link set lo up
ip netns exec $NS python3 "$(dirname "$0")/lan.py" --broadcast $BROADCAST "$@" >$LOG 2>&1 &
for i in $(seq 50); do
	if grep -qs '^listening' $LOG; then
		echo $BROADCAST
		exit 0
	fi
	sleep 0.1
done
cat $LOG >&2
stop
exit 1
