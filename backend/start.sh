#!/usr/bin/env bash
# Starts the app's backend on this machine: PostgreSQL, then the Parse Server in the background.
# Waits until http://127.0.0.1:1337/parse/health answers; backend/stop.sh ends it.
set -euo pipefail
cd "$(dirname "$0")"
here=$(pwd)

[ -d node_modules/parse-server ] || npm ci

pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
until pg_isready -q -h 127.0.0.1; do sleep 1; done
cd /
if ! su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1; then
    su postgres -c "psql -c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
    su postgres -c "createdb -O parse parse"
fi
cd "$here"

if [ -f parse-server.pid ] && kill -0 "$(cat parse-server.pid)" 2>/dev/null; then
    echo "parse-server already running"
    exit 0
fi
# the email adapter's module path must be absolute
sed "s#STUBS_DIR#$(cd ../stubs && pwd)#" config.json > config.local.json
nohup node node_modules/parse-server/bin/parse-server config.local.json > parse-server.log 2>&1 &
echo $! > parse-server.pid
for _ in $(seq 60); do
    if curl -fs http://127.0.0.1:1337/parse/health >/dev/null; then
        echo "parse-server up (pid $(cat parse-server.pid))"
        exit 0
    fi
    sleep 1
done
cat parse-server.log
exit 1
