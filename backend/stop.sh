#!/usr/bin/env bash
# Stops the Parse Server that backend/start.sh started, by its pid file.
cd "$(dirname "$0")"
[ -f parse-server.pid ] || exit 0
kill "$(cat parse-server.pid)" 2>/dev/null || true
rm -f parse-server.pid
