#!/bin/sh
# Stops OSGi container <n> of this instance (started by startContainer.sh) and waits up to 60 s
# for its process to end; on SIGTERM the container stops its framework and bundles and unbinds its
# remote object before its JVM ends. Exit status 1 when it was not running or did not end.
here=$(cd "$(dirname "$0")/.." && pwd)
[ -n "$1" ] || { echo "usage: stopContainer.sh <n>" >&2; exit 2; }
pidfile=$(ls "$here"/logs/*AC"$1".pid 2>/dev/null | head -n 1)
[ -f "$pidfile" ] || { echo "container $1 is not running" >&2; exit 1; }
pid=$(cat "$pidfile")
kill -TERM "$pid" 2>/dev/null || { rm -f "$pidfile"; echo "container $1 is not running" >&2; exit 1; }
i=0
while kill -0 "$pid" 2>/dev/null; do
	i=$((i + 1))
	[ $i -le 60 ] || { echo "container $1 did not stop" >&2; exit 1; }
	sleep 1
done
rm -f "$pidfile"
