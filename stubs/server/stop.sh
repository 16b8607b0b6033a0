#!/bin/bash
# Stops the backend stand-in that start.sh started (by its pid file).
P="$(dirname "$0")/work/server.pid"
[ -f "$P" ] && grep -q Server /proc/"$(cat "$P")"/cmdline 2>/dev/null && kill "$(cat "$P")"
rm -f "$P"
